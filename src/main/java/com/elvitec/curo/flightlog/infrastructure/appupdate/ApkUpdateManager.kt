/*
 * Downloads an update APK and hands it to the system package installer. downloadApk rejects links
 * that normalize to blank, writes to a fixed file name in the app's external files directory (or
 * cache), and reports progress and one final Completed or Failed event as a flow run on the IO
 * dispatcher. Callers then pass the completed file to installApk. canInstallPackages and
 * openInstallPermissionSettings let the caller check and request the per-app install permission on
 * API 26+. On API 24+ the file is shared through a FileProvider content URI, while older versions
 * copy it to public Downloads and use a file URI.
 */
package com.elvitec.curo.flightlog.infrastructure.appupdate

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import androidx.core.content.FileProvider
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.flowOn
import timber.log.Timber

@Singleton
class ApkUpdateManager @Inject constructor(
    @ApplicationContext private val context: Context
) {
    private val googleDriveDownloader = GoogleDriveApkDownloader()

    fun canInstallPackages(): Boolean {
        // Before API 26 there is no per-app install permission to query, so true is returned.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.packageManager.canRequestPackageInstalls()
        } else {
            true
        }
    }

    fun openInstallPermissionSettings() {
        // The per-app settings screen exists only from API 26; on older versions this call does
        // nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).apply {
            data = Uri.parse("package:${context.packageName}")
            // Required because an application context, not an activity, starts the screen.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }

    fun downloadApk(url: String): Flow<ApkDownloadEvent> = callbackFlow {
        val normalizedUrl = GoogleDriveUrlNormalizer.toDirectDownloadUrl(url)
        // A blank link ends the flow with a single Failed event and no download.
        if (normalizedUrl.isBlank()) {
            trySend(ApkDownloadEvent.Failed("Download link is empty"))
            close()
            return@callbackFlow
        }

        // Falls back to internal cache when external storage is unavailable.
        val outputDir = context.getExternalFilesDir("updates")
            ?: context.cacheDir
        outputDir.mkdirs()
        // Fixed name, so each download replaces the previous update file.
        val apkFile = File(outputDir, "curo-update.apk")

        runCatching {
            Timber.tag(TAG).i("Start APK download from %s", normalizedUrl)
            // trySend does not suspend, so a progress update is dropped if the channel buffer is
            // full.
            when (val result = googleDriveDownloader.download(
                url,
                apkFile
            ) { fraction -> trySend(ApkDownloadEvent.Progress(fraction)) }) {
                is GoogleDriveApkDownloader.DownloadResult.Success ->
                    trySend(ApkDownloadEvent.Completed(apkFile))
                is GoogleDriveApkDownloader.DownloadResult.Failure ->
                    trySend(ApkDownloadEvent.Failed(result.message))
            }
        }.onFailure { error ->
            Timber.tag(TAG).e(error, "APK download failed")
            // Exceptions thrown during the download also become a Failed event, so collectors
            // receive a terminal event instead of an exception; a null message falls back to
            // generic text.
            trySend(ApkDownloadEvent.Failed(error.message ?: "Download failed"))
        }
        close()

        // callbackFlow requires awaitClose; the channel is already closed and there is nothing to
        // release.
        awaitClose { }
    }.flowOn(Dispatchers.IO)

    fun installApk(apkFile: File) {
        // Throws IllegalStateException when the file is absent, for example when the download
        // never completed.
        check(apkFile.isFile) { "Downloaded APK is missing" }
        val intent = createInstallIntent(apkFile)
        try {
            context.startActivity(intent)
        } catch (error: ActivityNotFoundException) {
            throw IllegalStateException(
                "This controller cannot open the APK installer. " +
                    "Copy the APK from an SD card instead.",
                error
            )
        }
    }

    internal fun createInstallIntent(apkFile: File): Intent {
        // From API 24 sharing file URIs with other apps throws, so a content URI is used instead.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority must match a FileProvider registered under packageName.fileprovider,
            // or getUriForFile throws.
            val apkUri = FileProvider.getUriForFile(
                context,
                "${context.packageName}.fileprovider",
                apkFile
            )
            Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(apkUri, "application/vnd.android.package-archive")
                // Gives the installer temporary read access to the content URI.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
        } else {
            // A plain file URI needs the APK somewhere the installer process can read, so it is
            // copied out of app storage.
            val publicApk = copyToPublicDownloads(apkFile)
            Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(Uri.fromFile(publicApk), "application/vnd.android.package-archive")
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
        }
    }

    @Suppress("DEPRECATION")
    private fun copyToPublicDownloads(apkFile: File): File {
        val downloads = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DOWNLOADS
        ) ?: File(Environment.getExternalStorageDirectory(), "Download")
        downloads.mkdirs()
        val target = File(downloads, "curo-update.apk")
        // copyTo with overwrite deletes the target first, so copying a file onto itself would
        // destroy the source.
        if (apkFile.canonicalFile != target.canonicalFile) {
            apkFile.copyTo(target, overwrite = true)
        }
        // Makes the file world-readable and the directory traversable so the installer, a separate
        // app, can open it.
        target.setReadable(true, false)
        target.parentFile?.setExecutable(true, false)
        Timber.tag(TAG).i(
            "Legacy APK install path=%s size=%d",
            target.absolutePath,
            target.length()
        )
        return target
    }

    private companion object {
        const val TAG = "ApkUpdate"
    }
}
