/*
 * Decides whether DJI flight-record folders are readable and opens the settings page that grants
 * that access. hasAllFilesAccess accepts the all-files-access grant on API 30 and above, or a read
 * or write storage permission below it. On older devices it also falls back to listing known DJI
 * record directories. Every outcome is logged together with the app-op mode to help diagnose
 * denials. createManageStorageIntent picks the settings screen by API level, and
 * launchManageStorageSettings starts it from the application context.
 */
package com.elvitec.curo.flightlog.infrastructure.dji

import android.Manifest
import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import androidx.core.content.ContextCompat
import com.elvitec.curo.flightlog.domain.dji.DjiFlightRecordLocations
import com.elvitec.curo.flightlog.domain.dji.DjiStorageVolumeRoots
import com.elvitec.curo.flightlog.domain.repo.DjiFlightRecordStorageAccessPort
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton
import timber.log.Timber

/**
 * Checks whether the app can read DJI flight-record directories and opens the matching
 * storage-permission settings screen.
 */
@Singleton
class DjiFlightRecordStorageAccess @Inject constructor(
    @ApplicationContext private val context: Context,
) : DjiFlightRecordStorageAccessPort {

    /**
     * Indicates whether DJI log directory can be read with the current permission model.
     */
    override fun hasAllFilesAccess(): Boolean {
        // On API 29 and below there is no all-files-access grant, so this stays false and the
        // legacy permission or the directory probe must decide.
        val allFilesAccess = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Environment.isExternalStorageManager()
        } else {
            false
        }
        val legacyPermission = hasLegacyStoragePermission()
        if (allFilesAccess || legacyPermission) {
            Timber.tag(TAG).d(
                "Storage access OK sdk=%d manager=%s legacy=%s appops=%s",
                Build.VERSION.SDK_INT,
                allFilesAccess,
                legacyPermission,
                appOpsModeString(),
            )
            return true
        }
        // Diagnostic probe: log the raw File API view of DJI's FlightRecord directory,
        // since it can still be accessible when the permission checks above report false.
        runCatching {
            val rawStorage = Environment.getExternalStorageDirectory()
            val rawDjiDir = File(rawStorage, "DJI/com.dji.industry.pilot/FlightRecord")
            Timber.tag(TAG).d(
                "Storage access probe exists=%s isDir=%s canRead=%s canExec=%s listFilesNull=%s",
                rawDjiDir.exists(),
                rawDjiDir.isDirectory,
                rawDjiDir.canRead(),
                rawDjiDir.canExecute(),
                rawDjiDir.listFiles() == null,
            )
        }
        // The directory probe only counts below API 30, so from API 30 the method returns true
        // only through the all-files-access grant.
        val pathAccessible = Build.VERSION.SDK_INT < Build.VERSION_CODES.R && canListKnownDjiRecordDir()
        if (pathAccessible) {
            Timber.tag(TAG).d("Storage access OK via DJI dir probe sdk=%d", Build.VERSION.SDK_INT)
            return true
        }
        Timber.tag(TAG).d(
            "Storage access denied sdk=%d manager=%s legacy=%s appops=%s debug=%s",
            Build.VERSION.SDK_INT,
            allFilesAccess,
            legacyPermission,
            appOpsModeString(),
            false,
        )
        return false
    }

    private fun hasLegacyStoragePermission(): Boolean {
        // From API 30 these runtime permissions are not consulted, so the all-files-access grant
        // checked by the caller is the only path to true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) return false
        val readGranted = ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.READ_EXTERNAL_STORAGE,
        ) == PackageManager.PERMISSION_GRANTED
        val writeGranted = ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
        ) == PackageManager.PERMISSION_GRANTED
        // Either grant on its own is treated as enough.
        return readGranted || writeGranted
    }

    /**
     * Lightweight existence/listability probe for DJI record roots on legacy storage (API < 30).
     */
    private fun canListKnownDjiRecordDir(): Boolean {
        val staticSubPaths = listOf(
            "DJI/dji.prof.mg.gsp/LOG/tcp_769",
            "DJI/com.dji.industry.pilot/FlightRecord",
            "Android/data/dji.go.v5/files/FlightRecord",
        )
        // Insertion order is kept so the external-storage root is probed first.
        val roots = linkedSetOf<File>()
        Environment.getExternalStorageDirectory()?.let(roots::add)
        DjiStorageVolumeRoots.STATIC_PATHS.forEach { roots.add(File(it)) }
        for (root in roots) {
            for (subPath in staticSubPaths) {
                val dir = File(root, subPath)
                // A directory only counts if it can also be listed, so a folder that exists but is
                // unreadable is rejected; the first match returns at once.
                if (dir.isDirectory && dir.listFiles() != null) return true
            }
            // resolveGsRtkRecordDir may return null; the safe call turns that into a miss for this
            // root, and the loop moves on to the next one.
            if (DjiFlightRecordLocations.resolveGsRtkRecordDir(root)?.listFiles() != null) return true
        }
        return false
    }

    /**
     * Builds an intent for the appropriate "manage all files" settings screen based on API level.
     */
    fun createManageStorageIntent(): Intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        // The package URI opens the toggle for this app only; FLAG_ACTIVITY_NEW_TASK is needed
        // because the intent is started from the application context, not from an activity.
        Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION).apply {
            data = Uri.parse("package:${context.packageName}")
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
    } else {
        // Below API 30 storage permissions are granted on the app details page, so the user is
        // sent there instead.
        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
            data = Uri.parse("package:${context.packageName}")
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
    }

    /**
     * Convenience helper to launch the storage access settings page directly.
     */
    fun launchManageStorageSettings() {
        context.startActivity(createManageStorageIntent())
    }

    private fun appOpsModeString(): String {
        // The manage-external-storage app op only exists from API 30, so older devices log "n/a".
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return "n/a"
        val appOps = context.getSystemService(AppOpsManager::class.java) ?: return "n/a"
        // The mode is read for this app's own uid and package without throwing if the check fails.
        val mode = appOps.unsafeCheckOpNoThrow(
            OPSTR_MANAGE_EXTERNAL_STORAGE,
            android.os.Process.myUid(),
            context.packageName,
        )
        return when (mode) {
            AppOpsManager.MODE_ALLOWED -> "allowed"
            AppOpsManager.MODE_DEFAULT -> "default"
            AppOpsManager.MODE_ERRORED -> "errored"
            AppOpsManager.MODE_IGNORED -> "ignored"
            else -> mode.toString()
        }
    }

    companion object {
        private const val TAG = "DjiStorageAccess"
        private const val OPSTR_MANAGE_EXTERNAL_STORAGE = "android:manage_external_storage"
    }
}
