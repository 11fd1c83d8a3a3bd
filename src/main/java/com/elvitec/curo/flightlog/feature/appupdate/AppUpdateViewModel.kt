package com.elvitec.curo.flightlog.feature.appupdate

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.elvitec.curo.flightlog.domain.appupdate.AppUpdateInfo
import com.elvitec.curo.flightlog.domain.usecase.CheckAppUpdateUseCase
import com.elvitec.curo.flightlog.domain.usecase.GetMaintenanceNoticeUseCase
import com.elvitec.curo.flightlog.infrastructure.appupdate.ApkDownloadEvent
import com.elvitec.curo.flightlog.infrastructure.appupdate.ApkUpdateManager
import dagger.hilt.android.lifecycle.HiltViewModel
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import timber.log.Timber

/**
 * ViewModel orchestrating app-update + maintenance checks.
 *
 * - Owns the [AppUpdateUiState] the dialog renders.
 * - Performs an in-app APK download on the user's "Update" confirmation.
 * - When maintenance is active it takes precedence over app update. If an
 *   update is also pending, it is shown after the user dismisses the
 *   maintenance notice.
 */
@HiltViewModel
class AppUpdateViewModel @Inject constructor(
    private val checkAppUpdateUseCase: CheckAppUpdateUseCase,
    private val getMaintenanceNoticeUseCase: GetMaintenanceNoticeUseCase,
    private val apkUpdateManager: ApkUpdateManager,
) : ViewModel() {

    private val _state = MutableStateFlow(AppUpdateUiState())
    val state: StateFlow<AppUpdateUiState> = _state.asStateFlow()

    private var checkedOnce = false

    /** Holds an update that was detected but not yet shown because maintenance was active. */
    private var pendingUpdateAfterMaintenance: PendingUpdate? = null

    /**
     * Runs the update + maintenance checks at most once per ViewModel
     * instance.
     */
    fun checkForUpdateIfNeeded() {
        // The flag is set before the coroutine starts, so a failed or thrown check is not retried
        // for the life of this ViewModel instance.
        if (checkedOnce) return
        checkedOnce = true
        viewModelScope.launch {
            runCatching {
                // The same version literal is compared here and logged in both branches below; all
                // three must change together for the log to show what was checked.
                val update = checkAppUpdateUseCase("1.0.0-beta.17")
                val maintenanceMessage = getMaintenanceNoticeUseCase()

                if (update != null) {
                    Timber.tag(TAG).i(
                        "Co ban cap nhat moi: remote=%s | device=%s | required=%s | link=%s | release_note=%s",
                        update.versionName,
                        "1.0.0-beta.17",
                        update.required,
                        update.downloadUrl,
                        update.releaseNotes.ifBlank { "(empty)" },
                    )
                } else {
                    Timber.tag(TAG).i("Khong co ban cap nhat: device=%s", "1.0.0-beta.17")
                }

                when {
                    // Order matters: maintenance is tested first, so an update found at the same
                    // time is only stashed and never shown directly.
                    maintenanceMessage != null -> {
                        // Maintenance takes priority — stash the update (if any) to show after.
                        pendingUpdateAfterMaintenance = update?.let {
                            PendingUpdate(
                                versionName = it.versionName,
                                downloadUrl = it.downloadUrl,
                                releaseNotes = it.releaseNotes,
                                required = it.required,
                            )
                        }
                        // While maintenance is shown, updateRequired is forced to false so the
                        // dismiss guards cannot block. The real required flag travels in
                        // pendingUpdateAfterMaintenance and is restored in onDismissMaintenance.
                        _state.update {
                            it.copy(
                                showUpdate = false,
                                releaseNotes = update?.releaseNotes.orEmpty(),
                                versionName = update?.versionName.orEmpty(),
                                downloadUrl = update?.downloadUrl.orEmpty(),
                                updateRequired = false,
                                isMaintenance = true,
                                maintenanceMessage = maintenanceMessage,
                            )
                        }
                    }
                    // Clearing the stash here means an update shown directly can never be shown a
                    // second time from onDismissMaintenance.
                    update != null -> {
                        pendingUpdateAfterMaintenance = null
                        _state.update {
                            it.copy(
                                showUpdate = true,
                                releaseNotes = update.releaseNotes,
                                versionName = update.versionName,
                                downloadUrl = update.downloadUrl,
                                updateRequired = update.required,
                                isMaintenance = false,
                                maintenanceMessage = "",
                            )
                        }
                    }
                    else -> {
                        pendingUpdateAfterMaintenance = null
                    }
                }
            }.onFailure { error ->
                Timber.tag(TAG).w(error, "App update / maintenance check failed")
            }
        }
    }

    /**
     * Called by the host activity when it returns to the foreground
     * (ON_RESUME). If the user was just sent to grant the "Install unknown
     * apps" permission, picks up where [onConfirmUpdate] /
     * [onInstallPermissionGranted] left off: re-checks the permission and
     * either retries the install of an already-downloaded APK or starts a
     * fresh download.
     */
    fun onHostResumed() {
        // A pending install-permission grant wins over awaitingInstaller. Only one of the two is
        // handled per resume.
        if (_state.value.needsInstallPermission) {
            onInstallPermissionGranted()
            return
        }
        // User returned from the external package-installer screen — show
        // the update prompt again only when the update is required.
        if (_state.value.awaitingInstaller) {
            val required = _state.value.updateRequired
            // For an optional update the prompt stays hidden after the installer returns. A
            // required one is shown again, whatever the installer's outcome.
            _state.update { it.copy(showUpdate = required, awaitingInstaller = false) }
        }
    }

    /**
     * Dismiss the update prompt. No-op when the update is required, since a
     * forced update must not be skippable. Also discards any staged file
     * awaiting the install-permission toggle.
     */
    fun onDismissUpdate() {
        if (_state.value.updateRequired) return
        _state.update {
            it.copy(
                showUpdate = false,
                isDownloading = false,
                errorMessage = null,
                pendingApkFile = null,
                needsInstallPermission = false,
                awaitingInstaller = false,
            )
        }
        pendingUpdateAfterMaintenance = null
    }

    /**
     * Dismiss the maintenance notice. If an update was pending, show it next.
     */
    fun onDismissMaintenance() {
        _state.update {
            it.copy(
                isMaintenance = false,
                maintenanceMessage = "",
            )
        }
        // The stashed update is consumed once. A second dismissal finds null and only clears the
        // maintenance fields.
        val pending = pendingUpdateAfterMaintenance ?: return
        pendingUpdateAfterMaintenance = null
        _state.update {
            it.copy(
                showUpdate = true,
                releaseNotes = pending.releaseNotes,
                versionName = pending.versionName,
                downloadUrl = pending.downloadUrl,
                updateRequired = pending.required,
            )
        }
    }

    /**
     * User tapped "Update" in the update dialog. Starts downloading the APK
     * in-app. If the user has not yet allowed installing unknown apps, the
     * dialog switches to the install-permission screen instead and the
     * download starts once the permission is granted.
     */
    fun onConfirmUpdate() {
        val url = _state.value.downloadUrl
        if (url.isBlank()) return

        if (!apkUpdateManager.canInstallPackages()) {
            // No network call yet — just switch the dialog into the
            // "grant install access" screen. The download starts only after
            // the user has actually flipped the Settings toggle.
            _state.update {
                it.copy(
                    showUpdate = false,
                    needsInstallPermission = true,
                )
            }
            return
        }
        startDownload(url)
    }

    /**
     * Called from the dialog's "Open Settings" button. Deep-links the user to
     * this app's "Install unknown apps" toggle.
     */
    fun openInstallPermissionSettings() {
        apkUpdateManager.openInstallPermissionSettings()
    }

    /**
     * Called when the user returns from the Settings screen. If the install
     * permission has been granted, resume the download (or install the APK
     * that was already downloaded before the permission existed). If not,
     * leave the dialog open in the permission-required state.
     */
    fun onInstallPermissionGranted() {
        // This guard makes repeated ON_RESUME calls harmless once the permission flow has ended or
        // been dismissed.
        if (!_state.value.needsInstallPermission) return
        if (!apkUpdateManager.canInstallPackages()) {
            // Permission still missing — keep the user on the
            // install-permission screen so they can retry.
            return
        }
        // The flag is cleared before installing or downloading, so a later resume cannot start the
        // same work twice.
        _state.update { it.copy(needsInstallPermission = false) }

        val pending = _state.value.pendingApkFile
        if (pending != null) {
            // The staged file is taken out of state before the installer runs, so it is installed
            // at most once from here.
            _state.update { it.copy(pendingApkFile = null) }
            launchInstaller(pending)
            return
        }
        val url = _state.value.downloadUrl
        if (url.isNotBlank()) startDownload(url)
    }

    /**
     * Called when the user explicitly dismisses the install-permission
     * screen without granting the permission. For optional updates this
     * clears the permission/download state; for required updates it is a
     * no-op so the forced prompt stays open (see onDismissUpdate's matching
     * guard).
     */
    fun onInstallPermissionDismissed() {
        if (_state.value.updateRequired) return
        _state.update {
            it.copy(
                needsInstallPermission = false,
                pendingApkFile = null,
                isDownloading = false,
                errorMessage = null,
            )
        }
    }

    /** Retry a previously failed download (network issues, timeout, etc.). */
    fun retryDownload() {
        val url = _state.value.downloadUrl
        if (url.isBlank()) return
        startDownload(url)
    }

    /**
     * Leave the download progress / download-error state. No-op when the
     * update is required. The running download job itself is not cancelled.
     */
    fun onDismissDownload() {
        // Because the job keeps running, later Progress events still write downloadProgress, and a
        // Completed event still launches the installer.
        if (_state.value.updateRequired) return
        _state.update {
            it.copy(
                isDownloading = false,
                downloadProgress = 0f,
                errorMessage = null,
            )
        }
    }

    private fun startDownload(url: String) {
        viewModelScope.launch {
            // Each attempt starts from a clean slate: zero progress, no error and no staged file.
            // This also applies to retries.
            _state.update {
                it.copy(
                    showUpdate = false,
                    isDownloading = true,
                    downloadProgress = 0f,
                    errorMessage = null,
                    pendingApkFile = null,
                )
            }

            try {
                // Fail the download if it has not finished within
                // DOWNLOAD_TIMEOUT_MS.
                withTimeout(DOWNLOAD_TIMEOUT_MS) {
                    apkUpdateManager.downloadApk(url).collect { event ->
                        when (event) {
                            is ApkDownloadEvent.Progress -> {
                                _state.update { it.copy(downloadProgress = event.fraction) }
                            }
                            is ApkDownloadEvent.Completed -> {
                                // The permission is checked again at completion because it may
                                // have been revoked while the download ran.
                                if (!apkUpdateManager.canInstallPackages()) {
                                    // Install permission missing — stage the
                                    // file and show the install-permission
                                    // screen instead of launching the installer.
                                    _state.update {
                                        it.copy(
                                            isDownloading = false,
                                            downloadProgress = 1f,
                                            pendingApkFile = event.apkFile,
                                            needsInstallPermission = true,
                                        )
                                    }
                                } else {
                                    _state.update {
                                        it.copy(isDownloading = false, downloadProgress = 1f)
                                    }
                                    // State is updated before the installer is opened, so the
                                    // progress UI is gone when the external screen appears.
                                    launchInstaller(event.apkFile)
                                }
                            }
                            is ApkDownloadEvent.Failed -> {
                                _state.update {
                                    it.copy(
                                        isDownloading = false,
                                        errorMessage = event.message,
                                    )
                                }
                            }
                        }
                    }
                }
            } catch (error: Throwable) {
                Timber.tag(TAG).w(error, "APK download timed out or failed")
                // The fallback text is used only when the thrown error has a null or blank
                // message. Any other message, including a timeout's, is shown as is.
                val message = error.message?.takeIf(String::isNotBlank)
                    ?: "Download timed out. Please try again."
                _state.update {
                    it.copy(isDownloading = false, errorMessage = message)
                }
            }
        }
    }

    /**
     * An installer launch failure reuses the download-error state. awaitingInstaller is reset so
     * onHostResumed does not treat the next resume as a return from the installer.
     */
    private fun launchInstaller(apkFile: java.io.File) {
        // Hide the prompt while the external installer is in front;
        // onHostResumed re-shows it for required updates on return
        // (awaitingInstaller flag).
        _state.update { it.copy(showUpdate = false, awaitingInstaller = true) }
        try {
            apkUpdateManager.installApk(apkFile)
        } catch (error: Throwable) {
            Timber.tag(TAG).w(error, "Khong mo duoc APK installer")
            val message = error.message?.takeIf(String::isNotBlank)
                ?: "Unable to open the installer."
            _state.update {
                it.copy(
                    isDownloading = false,
                    errorMessage = message,
                    awaitingInstaller = false,
                )
            }
        }
    }

    private data class PendingUpdate(
        val versionName: String,
        val downloadUrl: String,
        val releaseNotes: String,
        val required: Boolean,
    )

    private companion object {
        const val TAG = "AppUpdate"

        /** Upper bound for the whole APK download. */
        const val DOWNLOAD_TIMEOUT_MS = 10 * 60 * 1_000L
    }
}
