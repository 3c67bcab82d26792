/*
 * Fetches a web page over HTTP and reports the value of its version meta tag to a listener.
 * downloadHtml starts the work on an IO coroutine. downloadHtmlFromUrl reads the whole body as
 * text, and getVersionInfo pulls the tag value out of it. Both the result and any error are passed
 * to the listener on the main thread.
 */
package jp.co.garnetia.helper

import android.util.Log
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.util.regex.Pattern
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HtmlDownloader {

    /**
     * Returns at once, and the outcome arrives later through the listener. Any exception raised
     * while downloading or parsing goes to onFailure, including a malformed URL or a timeout.
     */
    fun downloadHtml(urlString: String, filePath: String, listener: DownloadListener) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val html = downloadHtmlFromUrl(urlString)
                withContext(Dispatchers.Main) {
                    // An empty string here means the page had no matching tag. The download itself
                    // still succeeded.
                    listener.onSuccess(getVersionInfo(html))
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    listener.onFailure(e)
                }
            }
        }
    }

    private fun downloadHtmlFromUrl(urlString: String): String {
        val url = URL(urlString)
        // The connection is wrapped for Firebase Performance monitoring. The cast requires an http
        // or https URL, and any other scheme throws an exception that downloadHtml catches.
        val urlConnection =
            FirebasePerfUrlConnection.instrument(url.openConnection()) as HttpURLConnection
        urlConnection.requestMethod = "GET"
        urlConnection.connectTimeout = 10000
        // Both timeouts are 10 seconds. When one expires, a SocketTimeoutException is thrown,
        // which is an IOException, so it takes the catch path below.
        urlConnection.readTimeout = 10000

        val htmlContent = StringBuilder()
        try {
            // An IOException here is logged and rethrown, so the listener's onFailure receives it.
            val inputStreamReader = InputStreamReader(urlConnection.inputStream)
            // Line breaks are kept, so attributes separated only by a newline still match the
            // version pattern.
            inputStreamReader.forEachLine { htmlContent.append(it).append('\n') }
            inputStreamReader.close()
        } catch (e: IOException) {
            Log.e("HTML Download", "Error downloading HTML", e)
            throw e
        } finally {
            // Runs on success and on failure, so the connection is released either way.
            urlConnection.disconnect()
        }
        return htmlContent.toString()
    }

    /**
     * Write errors are only logged, so the caller gets no sign that the file is missing. The text
     * is written as UTF-8, which is Kotlin's default for toByteArray.
     */
    private fun saveHtmlToFile(html: String, filePath: String) {
        try {
            FileOutputStream(filePath).use { fileOutputStream ->
                fileOutputStream.write(html.toByteArray())
            }
        } catch (e: IOException) {
            Log.e("Save HTML", "Error saving HTML", e)
        }
    }

    interface DownloadListener {
        fun onSuccess(metaTag: String)
        fun onFailure(exception: Exception)
    }

    /**
     * For example, <meta name="version" content="1.2.3"> gives "1.2.3". The name must come before
     * content, both in double quotes, and only the first match counts.
     */
    fun getVersionInfo(html: String): String {
        val pattern = Pattern.compile("<meta\\s+name=\"version\"\\s+content=\"([^\"]+)\"")
        val matcher = pattern.matcher(html)
        return if (matcher.find()) {
            matcher.group(1) ?: ""
        } else {
            ""
        }
    }
}
