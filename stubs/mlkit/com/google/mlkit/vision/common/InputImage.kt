// Stand-in for ML Kit's InputImage (its engine ships only as Android-native libraries, which the
// JVM cannot load): holds the picked image's bytes, read through the content resolver.
package com.google.mlkit.vision.common

import android.content.Context
import android.net.Uri
import java.io.IOException

class InputImage private constructor(internal val bytes: ByteArray) {
    companion object {
        @JvmStatic
        @Throws(IOException::class)
        fun fromFilePath(context: Context, uri: Uri): InputImage {
            val stream = context.contentResolver.openInputStream(uri) ?: throw IOException("Cannot open $uri")
            return InputImage(stream.use { it.readBytes() })
        }
    }
}
