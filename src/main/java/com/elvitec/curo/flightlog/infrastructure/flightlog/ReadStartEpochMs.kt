/*
 * Gets a log's start time in epoch milliseconds from a frames JSON file, using a reader that looks
 * only at the second frame.
 */
package com.elvitec.curo.flightlog.infrastructure.flightlog

import com.elvitec.curo.flightlog.domain.flightlog.FramesJsonSecondArrayElementReader

import java.io.File

internal suspend fun extractStartEpochMs(jf: File): Long? {
    return FramesJsonSecondArrayElementReader.extractStartEpochMsFromFileSecondFrameOnly(jf)
}
