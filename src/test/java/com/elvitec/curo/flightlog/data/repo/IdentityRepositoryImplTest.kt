/*
 * Runs IdentityRepositoryImpl end to end through three pieces: a loopback HTTP server answers the
 * identity endpoint, ApiFactory's Retrofit and Moshi decode the reply, and the result lands in an
 * in-memory Room database. The server builds the reply's id from the shared subject flow. The
 * directory object reports that same flow as the current subject, so the server and the repository
 * see the same signed-in subject. After a refresh, the tests save, check and clear an offline PIN
 * on the stored row and watch which identities observeIdentities lists. LoginSessionRepositoryImpl
 * uses the same database, so pilot assignment can be checked as well.
 */
package com.elvitec.curo.flightlog.data.repo

import android.app.Application
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.elvitec.curo.flightlog.core.database.CuroDatabase
import com.elvitec.curo.flightlog.core.network.ApiFactory
import com.elvitec.curo.flightlog.core.network.IdentityApi
import com.elvitec.curo.flightlog.domain.auth.OidcSessionEmailHint
import com.elvitec.curo.flightlog.domain.auth.PilotOAuthTokenBinder
import com.elvitec.curo.flightlog.domain.auth.PilotTokenDirectory
import com.elvitec.curo.flightlog.domain.auth.PilotTokenRecord
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Identity refresh over HTTP (Retrofit + Moshi) into Room, then the offline PIN on that row. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class IdentityRepositoryImplTest {
    private lateinit var db: CuroDatabase
    private lateinit var server: HttpServer
    private lateinit var repo: IdentityRepositoryImpl
    private lateinit var sessions: LoginSessionRepositoryImpl

    /** The signed-in subject, as the token directory would report it. */
    private val subject = MutableStateFlow<String?>("sub-1")

    @Before
    fun setUp() {
        db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), CuroDatabase::class.java).build()
        // Port 0 lets the system pick a free port on the loopback address. The chosen port is read
        // back from server.address when the base URL is built.
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
            // The JSON is built at request time from subject.value, so changing the subject
            // changes the id the server returns.
            createContext("/curo_connect/v1/identity") { exchange ->
                val body = """{"identity":{"id":"${subject.value}","name":"Ann Pilot",
                    "account_name":"ann@example.org","image":null,"admin":true}}""".toByteArray()
                // The exact body length is sent as the content length. The response stream is
                // closed by use, so the client sees a complete response.
                exchange.sendResponseHeaders(200, body.size.toLong())
                exchange.responseBody.use { it.write(body) }
            }
            start()
        }
        val api = ApiFactory.createRetrofit(
            "http://${server.address.address.hostAddress}:${server.address.port}/api/",
            OkHttpClient(),
            ApiFactory.createMoshi(),
        ).create(IdentityApi::class.java)
        sessions = LoginSessionRepositoryImpl(db.loginSessionDao())
        // The email hint and the binder do nothing, and the directory only reads and writes the
        // subject flow. Only the HTTP reply and the Room rows shape the results.
        repo = IdentityRepositoryImpl(api, db.userIdentityDao(), NoEmailHint, sessions, NoBinder, directory)
    }

    @After
    fun tearDown() {
        // A delay of 0 stops the server without waiting for open exchanges.
        server.stop(0)
        db.close()
    }

    @Test
    fun refreshedIdentityIsStoredAndItsOfflinePinUnlocksIt() = runBlocking {
        // The first refresh calls the server and stores the identity. The name, account name and
        // admin flag checked below come from the handler's JSON.
        val identity = repo.refreshIdentity()
        assertEquals("Ann Pilot", identity.name)
        assertEquals("ann@example.org", identity.email)
        assertTrue(identity.isAdmin)
        assertEquals(identity, repo.observeIdentity().first())

        // The PIN is saved on the refreshed identity. Verifying for sub-1 then fails with a
        // different PIN and succeeds with the same one.
        assertTrue(repo.saveOfflinePin("1234"))
        assertFalse(repo.verifyOfflinePinFor("sub-1", "9999"))
        assertTrue(repo.verifyOfflinePinFor("sub-1", "1234"))
        // The session repository, which shares this database, resolves sub-1 as the assigned pilot
        // after the PIN checks.
        assertEquals("sub-1", sessions.resolveAssignedPilot(Long.MAX_VALUE)?.id)
        // A second refresh from the server keeps the locally saved PIN instead of replacing the
        // row without it.
        assertEquals("1234", repo.refreshIdentity().offlinePin)
        // An identity with a PIN set appears in observeIdentities.
        assertEquals(listOf("sub-1"), repo.observeIdentities().first().map { it.id })
    }

    @Test
    fun clearedPinHidesTheIdentityFromOfflineAccounts() = runBlocking {
        repo.refreshIdentity()
        repo.saveOfflinePin("1234")
        // After clearing, the old PIN no longer matches, and observeIdentities no longer lists the
        // identity. The list is expected to hold an identity only while it has a PIN.
        repo.clearOfflinePin()
        assertFalse(repo.matchesOfflinePin("1234"))
        assertTrue(repo.observeIdentities().first().isEmpty())
    }

    /**
     * read always returns null, and write and remove do nothing. Only the current subject is kept,
     * in the same subject flow the server handler reads.
     */
    private val directory = object : PilotTokenDirectory {
        override fun read(subjectId: String): PilotTokenRecord? = null
        override fun write(subjectId: String, record: PilotTokenRecord) = Unit
        override fun remove(subjectId: String) = Unit
        override fun currentSubjectId(): String? = subject.value
        override fun observeCurrentSubjectId() = subject
        override fun setCurrentSubjectId(subjectId: String) { subject.value = subjectId }
        override fun clearCurrentSubjectId() { subject.value = null }
    }

    private object NoBinder : PilotOAuthTokenBinder {
        override fun bindCurrentSession(subjectId: String) = Unit
        override fun forget(subjectId: String) = Unit
    }

    private object NoEmailHint : OidcSessionEmailHint {
        override fun bindToSubject(subjectId: String) = Unit
        override fun peekForSubject(subjectId: String): String? = null
        override fun clear() = Unit
    }
}
