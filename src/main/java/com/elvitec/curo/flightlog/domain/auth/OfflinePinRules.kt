/*
 * Digit-only PIN helpers: normalize keeps the first four digits, and isValid requires exactly four
 * digits after trimming.
 */
package com.elvitec.curo.flightlog.domain.auth

/** 4-digit local PIN rules. */
object OfflinePinRules {
    const val LENGTH = 4

    fun normalize(raw: String): String = raw.filter { it.isDigit() }.take(LENGTH)

    fun isValid(pin: String): Boolean =
        pin.trim().length == LENGTH && pin.trim().all { it.isDigit() }
}
