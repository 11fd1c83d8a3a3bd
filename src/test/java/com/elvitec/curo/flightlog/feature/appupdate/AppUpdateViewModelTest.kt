/*
 * Drives AppUpdateViewModel against the AppGraph's fetched remote config, Robolectric's package
 * manager and a real ApkUpdateManager. The first test runs from the update offer, through the
 * install-permission check, to the installer intent. State changes arrive asynchronously, so the
 * until helper idles the main looper and polls the state. A second test checks that the
 * maintenance notice is off. A third runs GoogleDriveApkDownloader over an interceptor-only client
 * to check that a body without a content type is saved unchanged.
 */
package com.elvitec.curo.flightlog.feature.appupdate

import android.app.Application
import android.content.Intent
import android.os.Looper
import java.io.File
import com.elvitec.curo.flightlog.AppGraph
import com.elvitec.curo.flightlog.domain.usecase.CheckAppUpdateUseCase
import com.elvitec.curo.flightlog.domain.usecase.GetMaintenanceNoticeUseCase
import com.elvitec.curo.flightlog.infrastructure.appupdate.ApkUpdateManager
import com.elvitec.curo.flightlog.infrastructure.appupdate.GoogleDriveApkDownloader.DownloadResult
import com.elvitec.curo.flightlog.infrastructure.appupdate.FirebaseAppUpdateConfigRepository
import com.elvitec.curo.flightlog.infrastructure.appupdate.GoogleDriveApkDownloader
import java.io.ByteArrayOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Remote config offers a newer version, the APK is downloaded and handed to the installer. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppUpdateViewModelTest {
    /**
     * The config is fetched when the graph is built, so the repository and use cases below read
     * values that are already fetched.
     */
    private val g = AppGraph().apply {
        fetchRemoteConfig()
    }
    private val config = FirebaseAppUpdateConfigRepository(g.remoteConfig)
    private val vm = AppUpdateViewModel(CheckAppUpdateUseCase(config), GetMaintenanceNoticeUseCase(config), ApkUpdateManager(g.context))
    /**
     * The shadow package manager lets the test switch whether the app may request package
     * installs.
     */
    private val pm = shadowOf(g.context.packageManager)

    private fun until(what: String, cond: (AppUpdateUiState) -> Boolean) {
        // Polls up to 1500 times, idling the main looper before each check and sleeping 20 ms
        // after it. A condition gets about 30 seconds, after which the test fails with the current
        // state in the message.
        repeat(1500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond(vm.state.value)) return
            Thread.sleep(20)
        }
        throw AssertionError("$what: ${vm.state.value}")
    }

    @Test
    fun newerVersionIsOfferedDownloadedAfterInstallPermissionAndHandedToTheInstaller() {
        vm.checkForUpdateIfNeeded()
        until("update offered") { it.showUpdate }
        assertEquals("1.0.0-beta.18", vm.state.value.versionName)
        assertFalse(vm.state.value.isMaintenance)

        // With install permission denied, confirming is expected to ask for the permission without
        // starting a download.
        pm.setCanRequestPackageInstalls(false)
        vm.onConfirmUpdate()
        assertTrue(vm.state.value.needsInstallPermission && !vm.state.value.isDownloading)

        pm.setCanRequestPackageInstalls(true)
        // Resuming the host after the permission is granted continues the flow until the installer
        // is awaited or an error is set.
        vm.onHostResumed()
        until("installer opened") { it.awaitingInstaller || it.errorMessage != null }
        assertNull(vm.state.value.errorMessage)
        // The installer is opened with ACTION_VIEW, the package-archive MIME type and a content
        // URI, so the file is passed through a content provider rather than as a file path.
        val install = shadowOf(g.context as Application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("content", install.data?.scheme)
        // The download is saved as curo-update.apk in the updates external files directory and
        // starts with PK, the zip signature.
        assertEquals("PK", File(g.context.getExternalFilesDir("updates"), "curo-update.apk").readText().take(2))
    }

    @Test
    fun maintenanceIsOffWhenRemoteConfigSaysSo() = runBlocking {
        assertNull(GetMaintenanceNoticeUseCase(config)())
    }

    @Test
    fun aPackageServedWithoutContentTypeIsSavedByteForByte() {
        // Builds a small zip holding one text entry. Its exact bytes are what the download must
        // reproduce.
        val apk = ByteArrayOutputStream().also { out ->
            ZipOutputStream(out).use { it.putNextEntry(ZipEntry("version.txt")); it.write("versionName=1.0.0-beta.18\n".toByteArray()) }
        }.toByteArray()
        // The interceptor answers every request itself with 200 and a body whose media type is
        // null. No network is used, and the response carries no content type.
        val client = OkHttpClient.Builder().addInterceptor { chain ->
            Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(apk.toResponseBody(null)).build()
        }.build()
        val file = File(g.context.cacheDir, "update.apk")
        val result = GoogleDriveApkDownloader(client).download("https://drive.google.com/file/d/update-file/view", file) {}
        assertEquals(DownloadResult.Success, result)
        // Byte equality shows that the missing content type neither makes the downloader reject
        // the body nor changes it.
        assertArrayEquals(apk, file.readBytes())
    }
}
