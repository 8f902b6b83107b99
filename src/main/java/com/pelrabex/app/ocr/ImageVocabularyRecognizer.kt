package com.pelrabex.app.ocr

import android.content.Context
import android.net.Uri
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import java.util.concurrent.ExecutionException

/**
 * Reads word pairs from a picture with on-device text recognition. Blocks until the text is
 * recognised, so it must not run on the main thread.
 */
class ImageVocabularyRecognizer(private val context: Context) {
    private val textRecognizer = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS)

    fun recognize(uri: Uri): List<ParsedVocabularyPair> {
        val image = InputImage.fromFilePath(context, uri)
        val text = try {
            Tasks.await(textRecognizer.process(image))
        } catch (error: ExecutionException) {
            // The task's own failure is reported, not the wrapper around it.
            throw error.cause ?: error
        }
        return parseLines(text.text)
    }

    companion object {
        // A tab, "=", ":", ";" or a dash with a space on each side; a dash inside a word such as
        // "T-Shirt" does not split the line.
        private val SEPARATOR = Regex("""\t|=|:|;|\s[-–—]\s""")

        /**
         * Each line that holds two non-blank sides around its first separator becomes a pair;
         * every other line is skipped.
         */
        internal fun parseLines(text: String): List<ParsedVocabularyPair> =
            text.lines().mapNotNull { line ->
                val separator = SEPARATOR.find(line) ?: return@mapNotNull null
                val source = line.substring(0, separator.range.first).trim()
                val target = line.substring(separator.range.last + 1).trim()
                if (source.isEmpty() || target.isEmpty()) null else ParsedVocabularyPair(source, target)
            }
    }
}
