// Stand-in for ML Kit's Latin-script recogniser options: the tesseract languages to read.
package com.google.mlkit.vision.text.latin

class TextRecognizerOptions private constructor(internal val languages: String) {
    companion object {
        @JvmField
        val DEFAULT_OPTIONS = TextRecognizerOptions("eng+deu")
    }
}
