package app.analytics

import android.content.Context
import java.io.InputStream
import java.util.Properties
import logging.Log2

object PropertiesReader {

    /**
     * This method reads the properties file and returns the Properties object.
     * @param filePath the file path of the properties file in assets directory
     * @param context current application context
     * @return returns the Properties read from properties file with the given file path
     */

    fun loadProperties(filePath: String, context: Context): Properties {
        // This is returned even on failure, so a missing or unreadable file yields an empty
        // Properties object instead of an exception.
        val properties = Properties()
        try {
            context.assets.open(filePath).use { inputStream: InputStream ->
                properties.load(inputStream)
            }
        } catch (t: Throwable) {
            // Any Throwable is logged and swallowed, so callers cannot tell a failed read from an
            // empty file.
            Log2.e("Failed to read properties file")
        }

        return properties
    }
}
