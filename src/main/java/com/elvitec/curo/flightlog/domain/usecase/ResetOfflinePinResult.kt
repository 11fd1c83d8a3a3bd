/*
 * Each outcome the offline PIN reset use case can return.
 */
package com.elvitec.curo.flightlog.domain.usecase

enum class ResetOfflinePinResult {
    Success,
    IncorrectCurrentPin,
    InvalidPin,
    SaveFailed,
}
