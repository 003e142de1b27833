/*
 * Tests ApiClient against a fresh server for each test, with a TokenStore on the same context so
 * each test can read the saved session directly. The login helper asks for a phone code and then
 * logs in with the code the server recorded for that phone. The tests check what the login saves,
 * that an expired access token leads to one refresh before the call succeeds, and that a server
 * error arrives as an ApiException carrying the server's own text.
 */
package com.dalrovel.student.data

import com.dalrovel.student.AppHarness
import com.dalrovel.student.stub.StandInServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ApiClientTest {
    private lateinit var server: StandInServer
    private lateinit var tokens: TokenStore
    private lateinit var api: ApiClient
    private val phone = "13800138000"

    @Before fun setUp() {
        server = AppHarness.startServer()
        tokens = TokenStore(AppHarness.context)
        api = ApiClient(AppHarness.context, tokens)
    }

    @After fun tearDown() { server.close() }

    /**
     * sendPhoneCode must come first: smsCode(phone) is read only after it, and the !! fails the
     * test if the server holds no code.
     */
    private fun login() = runBlocking {
        api.sendPhoneCode(phone)
        api.loginByPhone(phone, server.smsCode(phone)!!)
    }

    @Test fun phoneCodeLoginSavesTokenAndUser() {
        login()
        assertTrue(tokens.isLoggedIn())
        assertEquals(phone, tokens.phone())
        assertFalse(tokens.userId().isNullOrBlank())
        assertFalse(tokens.refreshToken().isNullOrBlank())
    }

    @Test fun expiredTokenIsRefreshedOnceAndTheCallSucceeds() {
        login()
        val before = tokens.token()
        server.expireAccessTokens()
        val info = runBlocking { api.getInfo() }
        assertTrue(info.length() > 0)
        assertNotEquals(before, tokens.token())
        // Exactly one refreshToken line in the server log means the client refreshed once, not
        // once per retried call.
        assertEquals(1, server.log.count { it.contains("refreshToken") })
    }

    @Test fun envelopeErrorSurfacesAsApiExceptionWithServerMessage() {
        runBlocking { api.sendPhoneCode(phone) }
        try {
            // The chosen code always differs from the real one: 000000, or 111111 when 000000
            // happens to be the issued code.
            runBlocking { api.loginByPhone(phone, "000000".takeIf { it != server.smsCode(phone) } ?: "111111") }
            fail("a wrong code must not log in")
        } catch (e: ApiException) {
            assertTrue(e.message!!.isNotBlank())
            // A message starting with HTTP would mean a status line was reported instead of the
            // envelope's message.
            assertFalse(e.message!!.startsWith("HTTP"))
        }
        assertFalse(tokens.isLoggedIn())
    }
}
