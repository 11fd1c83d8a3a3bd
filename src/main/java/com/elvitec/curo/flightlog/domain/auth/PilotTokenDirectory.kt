package com.elvitec.curo.flightlog.domain.auth

import kotlinx.coroutines.flow.Flow

/**
 * Per-pilot OAuth credentials keyed by subject id.
 * Also tracks the currently active subject (if any).
 */
interface PilotTokenDirectory {
    fun read(subjectId: String): PilotTokenRecord?
    fun write(subjectId: String, record: PilotTokenRecord)
    fun remove(subjectId: String)

    /**
     * May return a blank id; closeActiveSession trims it and treats blank as no subject.
     */
    fun currentSubjectId(): String?

    fun observeCurrentSubjectId(): Flow<String?>

    fun setCurrentSubjectId(subjectId: String)

    /** Clears the current subject pointer. */
    fun clearCurrentSubjectId()
}
