/*
 * Checks isRemoteNewer on version pairs compared part by part as numbers. 1.10 beats 1.9 and a
 * higher beta number counts, but an extra trailing .0 does not, and a lower remote is rejected.
 */
package com.elvitec.curo.flightlog.domain.appupdate

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class AppVersionComparatorTest {
    @Test
    fun remoteIsNewerOnlyWhenANumericPartIsHigher() {
        assertTrue(AppVersionComparator.isRemoteNewer("1.0.0-beta.17", "1.0.0-beta.18"))
        assertTrue(AppVersionComparator.isRemoteNewer("1.9", "1.10"))
        assertFalse(AppVersionComparator.isRemoteNewer("1.2", "1.2.0"))
        assertFalse(AppVersionComparator.isRemoteNewer("2.0.1", "2.0.0"))
    }
}
