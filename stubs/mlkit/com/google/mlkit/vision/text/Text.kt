// Stand-in for ML Kit's recognised Text: the whole text, one recognised line per text line.
package com.google.mlkit.vision.text

class Text(val text: String)
