/*
 * The events an APK download can emit: progress as a fraction, the finished file, or a failure
 * message.
 */
package com.elvitec.curo.flightlog.infrastructure.appupdate

import java.io.File

sealed class ApkDownloadEvent {
    data class Progress(val fraction: Float) : ApkDownloadEvent()
    data class Completed(val apkFile: File) : ApkDownloadEvent()
    data class Failed(val message: String) : ApkDownloadEvent()
}
