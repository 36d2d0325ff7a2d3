/*
 * Checks where the launcher sends a user. With no stored login, it opens the login screen and
 * finishes itself. With a stored login, it stays open, refreshes the stored profile from the
 * server and sends the stored token as user 1's fcm_id.
 */
package co.id.minerel

import co.id.minerel.helpers.Helpers
import co.id.minerel.helpers.RealmConstant
import co.id.minerel.ui.auth.LoginActivity
import co.id.minerel.ui.main.MainActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class StartTest : AppTest() {

    @Test
    fun withoutLoginTheLauncherOpensLogin() {
        val main = launch<MainActivity>()
        assertEquals(LoginActivity::class.java.name, next(main)!!.component!!.className)
        assertTrue(main.isFinishing)
    }

    @Test
    fun storedLoginShowsMainAndRefreshesTheProfile() {
        login()
        Helpers.storeUserInfo(RealmConstant.usertoken, "token-1")
        launch<MainActivity>()
        waitUntil("stored profile") { Helpers.getUserInfo(RealmConstant.profile).contains("3174012345670001") }
        assertEquals("token-1", server.state.users.first { it.id == 1 }.fcm_id)
    }
}
