/*
 * Checks the identity queries against an in-memory CuroDatabase: the current identity follows the
 * latest updatedAt stamp that upsert, touch or updateOfflinePin writes. Deleting the current
 * identity makes the next latest one current.
 */
package com.elvitec.curo.flightlog.core.database

import android.app.Application
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.elvitec.curo.flightlog.core.database.entity.UserIdentityEntity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The identity queries run against the user_identities table that CuroDatabase_Impl creates. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UserIdentityDaoTest {
    /**
     * Each test instance builds its own in-memory database, so no rows carry over between tests;
     * tearDown closes it.
     */
    private val db = Room.inMemoryDatabaseBuilder(
        ApplicationProvider.getApplicationContext(),
        CuroDatabase::class.java,
    ).build()
    private val dao = db.userIdentityDao()

    @After
    fun tearDown() = db.close()

    private fun identity(id: String, updatedAt: Long) = UserIdentityEntity(
        id = id, name = id, accountName = null, imageUrl = null, isAdmin = false, demoEnabled = true,
        offlinePin = "", createdAtEpochMs = 1L, updatedAtEpochMs = updatedAt,
    )

    @Test
    fun currentIdentityIsTheOneAuthenticatedLast() = runBlocking {
        // An empty table has no current identity.
        assertNull(dao.getCurrent())
        dao.upsert(identity("a", updatedAt = 10))
        dao.upsert(identity("b", updatedAt = 20))
        assertEquals("b", dao.getCurrent()?.id)

        // touch stamps a with 30, above b's 20, so a becomes current.
        dao.touch("a", 30)
        assertEquals("a", dao.observeCurrent().first()?.id)
        assertEquals(listOf("a", "b"), dao.observeAll().first().map { it.id })

        // The PIN update stamps b with 40, which makes b current again and keeps its demoEnabled
        // from the upsert.
        dao.updateOfflinePin("b", "4321", 40)
        assertEquals("4321", dao.getById("b")?.offlinePin)
        assertEquals("b", dao.getCurrent()?.id)
        assertEquals(true, dao.getById("b")?.demoEnabled)

        // With b gone, a at 30 is the latest left.
        dao.deleteById("b")
        assertEquals("a", dao.getCurrent()?.id)
    }
}
