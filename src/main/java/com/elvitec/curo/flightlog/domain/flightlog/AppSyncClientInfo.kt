/*
 * Describes the app build, device and OS, with an optional firmware version that defaults to null.
 */
package com.elvitec.curo.flightlog.domain.flightlog

data class AppSyncClientInfo(
    val version: String,
    val build: Int,
    val deviceName: String,
    val manufacturer: String,
    val model: String,
    val osVersion: String,
    val osSdkInt: Int,
    val firmwareVersion: String? = null,
)
