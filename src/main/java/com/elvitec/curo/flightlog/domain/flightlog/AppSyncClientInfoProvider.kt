/*
 * Single-method source of client info that a lambda can implement.
 */
package com.elvitec.curo.flightlog.domain.flightlog

fun interface AppSyncClientInfoProvider {
    fun current(): AppSyncClientInfo
}
