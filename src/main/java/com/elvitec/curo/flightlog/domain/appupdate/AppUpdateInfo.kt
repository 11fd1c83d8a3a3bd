/*
 * Describes an available app release and whether installing it is required.
 */
package com.elvitec.curo.flightlog.domain.appupdate

data class AppUpdateInfo(
  val versionName: String,
  val downloadUrl: String,
  val releaseNotes: String,
  val required: Boolean,
)
