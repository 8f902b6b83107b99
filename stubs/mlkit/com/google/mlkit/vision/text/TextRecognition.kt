// Stand-in for ML Kit's text recognition client: runs Debian's tesseract (English and German
// data) on the image, off the calling thread, and fails the task when tesseract fails.
package com.google.mlkit.vision.text

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import java.io.File
import java.io.IOException
import java.util.concurrent.Executor

/**
 * ML Kit's TextRecognizer also has close(); this stub declares only process.
 */
interface TextRecognizer {
    fun process(image: InputImage): Task<Text>
}

object TextRecognition {
    private val background = Executor { command -> Thread(command, "text-recognition").apply { isDaemon = true }.start() }

    @JvmStatic
    fun getClient(options: TextRecognizerOptions): TextRecognizer = object : TextRecognizer {
        override fun process(image: InputImage): Task<Text> = Tasks.call(background) { Text(tesseract(image.bytes, options.languages)) }
    }

    private fun tesseract(bytes: ByteArray, languages: String): String {
        val input = File.createTempFile("recognition", ".img")
        try {
            input.writeBytes(bytes)
            // This needs a tesseract program installed; without one, start throws and the task
            // fails.
            val process = ProcessBuilder("tesseract", input.path, "stdout", "-l", languages).start()
            val output = process.inputStream.bufferedReader().readText()
            val errors = process.errorStream.bufferedReader().readText()
            if (process.waitFor() != 0) throw IOException("Text recognition failed: ${errors.trim().lines().last()}")
            return output
        } finally {
            input.delete()
        }
    }
}
