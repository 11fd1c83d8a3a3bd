/*
 * Downloads an APK from a Google Drive link by trying candidate URLs in turn until one produces a
 * file that passes a ZIP-header check. download keeps a queue of URLs, and tryDownload sorts each
 * GET response into success, failure or an HTML page. For an HTML page, GoogleDriveWarningPage
 * supplies a follow-up URL that is tried next. Bytes are streamed to the output file with
 * monotonic progress callbacks. The default client shares one in-memory cookie jar across all
 * hops, so cookies from earlier responses reach later requests.
 */
package com.elvitec.curo.flightlog.infrastructure.appupdate

import com.elvitec.curo.flightlog.core.network.installLetsEncryptTrustIfNeeded
import timber.log.Timber
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.ArrayDeque
import java.util.concurrent.TimeUnit
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * Downloads APK binaries from Google Drive, following the warning page that Google Drive
 * may return instead of the file.
 */
class GoogleDriveApkDownloader(
    private val httpClient: OkHttpClient = createDefaultClient()
) {

    /**
     * Returns on the first attempt that writes a valid APK; otherwise it returns the message of
     * the last failed or HTML attempt. Each attempt overwrites outputFile.
     */
    fun download(
        sourceUrl: String,
        outputFile: File,
        onProgress: (Float) -> Unit
    ): DownloadResult {
        val fileId = GoogleDriveUrlNormalizer.extractFileId(sourceUrl)
        val queue = ArrayDeque<String>().apply {
            if (fileId != null) {
                addAll(GoogleDriveUrlNormalizer.buildDownloadCandidates(fileId))
            } else {
                add(GoogleDriveUrlNormalizer.toDirectDownloadUrl(sourceUrl))
            }
        }

        val visited = mutableSetOf<String>()
        var lastFailure = "Invalid APK link. Check Google Drive sharing settings."

        var hops = 0
        // hops counts only URLs actually requested, so a call makes at most MAX_HOPS (6) requests
        // even if warning pages keep yielding new URLs; skipped duplicates do not count.
        while (queue.isNotEmpty() && hops < MAX_HOPS) {
            val url = queue.removeFirst()
            if (!visited.add(url)) continue
            hops++

            when (val attempt = tryDownload(url, outputFile, onProgress)) {
                is Attempt.Success -> return DownloadResult.Success
                is Attempt.Failure -> {
                    lastFailure = attempt.message
                    Timber.tag(TAG).w("Google Drive download failed for %s: %s", url, attempt.message)
                }
                is Attempt.HtmlPage -> {
                    // The follow-up URL is pushed to the front, so it runs before the remaining
                    // candidates; an already requested URL is not queued again, which stops a page
                    // linking back to itself from looping.
                    val nextUrl = GoogleDriveWarningPage.nextDownloadUrl(attempt.html, fileId)
                    Timber.tag(TAG).i("Google Drive returned HTML; nextUrl=%s", nextUrl ?: "(none)")
                    if (nextUrl != null && nextUrl !in visited) {
                        queue.addFirst(nextUrl)
                    }
                    lastFailure = HTML_INSTEAD_OF_APK
                }
            }
        }

        return DownloadResult.Failure(lastFailure)
    }

    /**
     * A non-2xx status or a missing body is a failure, and an APK-like payload is streamed
     * straight to disk. Anything else is read fully into memory, then either returned as HTML or
     * written out and checked like an APK.
     */
    private fun tryDownload(
        url: String,
        outputFile: File,
        onProgress: (Float) -> Unit
    ): Attempt {
        executeGet(url).use { response ->
            if (!response.isSuccessful) {
                return Attempt.Failure("Download failed (${response.code})")
            }

            val body = response.body ?: return Attempt.Failure("Empty download response")
            if (!isApkPayload(response)) {
                val bytes = body.bytes()
                // ISO-8859-1 maps every byte to exactly one char, so this string is only for
                // sniffing and can be turned back into identical bytes; the HTML passed on is
                // re-decoded with the response charset, or UTF-8.
                val html = String(bytes, Charsets.ISO_8859_1)
                if (GoogleDriveWarningPage.looksLikeHtml(html)) {
                    return Attempt.HtmlPage(String(bytes, body.contentType()?.charset() ?: Charsets.UTF_8))
                }
                // Non-HTML content with an unrecognised type is still written out, and the ZIP
                // header check in streamToFile decides whether it counts.
                return when (val result = streamStringPayload(html, outputFile, onProgress)) {
                    is DownloadResult.Success -> Attempt.Success
                    is DownloadResult.Failure -> Attempt.Failure(result.message)
                }
            }

            return when (
                val result = streamToFile(
                    input = body.byteStream(),
                    totalBytes = body.contentLength(),
                    outputFile = outputFile,
                    onProgress = onProgress
                )
            ) {
                is DownloadResult.Success -> Attempt.Success
                is DownloadResult.Failure -> Attempt.Failure(result.message)
            }
        }
    }

    /**
     * The client follows redirects, so this is the final response of the chain; the caller must
     * close it, as tryDownload does with use.
     */
    private fun executeGet(url: String): Response {
        val request = Request.Builder()
            .url(url)
            .header("User-Agent", USER_AGENT)
            .header("Accept", "*/*")
            .header("Referer", "https://drive.google.com/")
            .get()
            .build()
        return httpClient.newCall(request).execute()
    }

    /**
     * text/html is checked first, so it always loses. With no recognised type, a
     * Content-Disposition naming a .apk file decides.
     */
    private fun isApkPayload(response: Response): Boolean {
        val contentType = response.body?.contentType()?.toString().orEmpty()
        if (contentType.contains("text/html", ignoreCase = true)) return false
        if (contentType.contains("application/vnd.android.package-archive", ignoreCase = true)) return true
        if (contentType.contains("application/octet-stream", ignoreCase = true)) return true
        if (contentType.contains("application/zip", ignoreCase = true)) return true

        val disposition = response.header("Content-Disposition").orEmpty()
        return disposition.contains(".apk", ignoreCase = true)
    }

    private fun streamStringPayload(
        payload: String,
        outputFile: File,
        onProgress: (Float) -> Unit
    ): DownloadResult {
        val payloadBytes = payload.toByteArray(Charsets.ISO_8859_1)
        return streamToFile(
            input = payloadBytes.inputStream(),
            totalBytes = payloadBytes.size.toLong(),
            outputFile = outputFile,
            onProgress = onProgress
        )
    }

    private fun streamToFile(
        input: InputStream,
        totalBytes: Long,
        outputFile: File,
        onProgress: (Float) -> Unit
    ): DownloadResult {
        // Any exception, including the invalid-APK IOException thrown below, becomes a Failure
        // carrying its message.
        return runCatching {
            if (outputFile.exists()) outputFile.delete()

            input.use { stream ->
                FileOutputStream(outputFile).use { fileOutput ->
                    val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                    var totalRead = 0L
                    // Starts below zero so the first computed value, even 0f, is reported.
                    var reportedProgress = -1f

                    while (true) {
                        val bytesRead = stream.read(buffer)
                        if (bytesRead == -1) break
                        fileOutput.write(buffer, 0, bytesRead)
                        totalRead += bytesRead

                        // With a known length, 250 of 1000 bytes gives 0.25, capped at 0.99 so 1f
                        // comes only after the stream ends. An unknown length (-1) reports a flat
                        // 0.5 once data arrives. Only increases are sent.
                        val progress = when {
                            totalBytes > 0L -> (totalRead.toFloat() / totalBytes).coerceIn(0f, 0.99f)
                            totalRead > 0L -> 0.5f
                            else -> 0f
                        }
                        if (progress > reportedProgress) {
                            reportedProgress = progress
                            onProgress(progress)
                        }
                    }
                    fileOutput.flush()
                }
            }

            // Sent before validation, so the callback reaches 1f even when the result is a
            // Failure.
            onProgress(1f)
            if (!isApkFile(outputFile)) {
                outputFile.delete()
                throw IOException("Downloaded file is not a valid APK. Check Google Drive sharing settings.")
            }
        }.fold(
            onSuccess = { DownloadResult.Success },
            onFailure = { error -> DownloadResult.Failure(error.message ?: "Download failed") }
        )
    }

    /**
     * Only the first two bytes are compared with the ZIP signature; files under four bytes or a
     * short read are rejected.
     */
    private fun isApkFile(file: File): Boolean {
        if (!file.exists() || file.length() < 4L) return false
        FileInputStream(file).use { stream ->
            val header = ByteArray(4)
            val read = stream.read(header)
            // An APK is a ZIP archive, which starts with "PK".
            return read == 4 &&
                header[0] == 0x50.toByte() &&
                header[1] == 0x4B.toByte()
        }
    }

    private sealed class Attempt {
        data object Success : Attempt()
        data class Failure(val message: String) : Attempt()
        data class HtmlPage(val html: String) : Attempt()
    }

    sealed class DownloadResult {
        data object Success : DownloadResult()
        data class Failure(val message: String) : DownloadResult()
    }

    /**
     * Stores cookies for the client's lifetime and hands back those matching each request URL;
     * access is synchronised on lock for concurrent calls.
     */
    private class MemoryCookieJar : CookieJar {
        private val lock = Any()
        private val cookies = mutableListOf<Cookie>()

        /**
         * A new cookie replaces any stored one with the same name, domain and path.
         */
        override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
            synchronized(lock) {
                cookies.forEach { newCookie ->
                    this.cookies.removeAll {
                        it.name == newCookie.name &&
                            it.domain == newCookie.domain &&
                            it.path == newCookie.path
                    }
                }
                this.cookies.addAll(cookies)
            }
        }

        override fun loadForRequest(url: HttpUrl): List<Cookie> {
            synchronized(lock) {
                return cookies.filter { it.matches(url) }
            }
        }
    }

    private companion object {
        const val TAG = "GoogleDriveApk"
        const val MAX_HOPS = 6
        const val USER_AGENT =
            "Mozilla/5.0 (Linux; Android 13) AppleWebKit/537.36 " +
                "(KHTML, like Gecko) Chrome/114.0.0.0 Mobile Safari/537.36"
        const val HTML_INSTEAD_OF_APK =
            "Google Drive returned a web page instead of the APK file."

        /**
         * The cookie jar is set before the builder goes to installLetsEncryptTrustIfNeeded, so
         * each default client gets its own jar; read and write timeouts are five minutes, connect
         * is 30 seconds.
         */
        fun createDefaultClient(): OkHttpClient {
            return installLetsEncryptTrustIfNeeded(OkHttpClient.Builder().cookieJar(MemoryCookieJar()))
                .followRedirects(true)
                .followSslRedirects(true)
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.MINUTES)
                .writeTimeout(5, TimeUnit.MINUTES)
                .build()
        }
    }
}
