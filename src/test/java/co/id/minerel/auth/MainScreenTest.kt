/*
 * Drives the main screen under Robolectric against the test server. Each test logs in, launches
 * MainActivity and waits until the stored profile holds the expected identity number before
 * checking anything else. The tests cover the bottom-navigation tabs, the home banners and promo
 * dialogs, and the account tab with its NPL lists and avatar upload. They also cover the
 * membership card per tier, the connection-speed message, and a logout followed by a second user's
 * login. A failure is made by setting server.down around a single action and clearing it again, so
 * later steps in the same test see a working server. Each read or change of server.state here sits
 * inside synchronized(server.lock).
 */
package co.id.minerel.auth

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.provider.MediaStore
import android.telephony.TelephonyManager
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

import co.id.minerel.AppTest
import co.id.minerel.R
import co.id.minerel.auction.waitForDialogText
import co.id.minerel.helpers.Connectivity
import co.id.minerel.helpers.Helpers
import co.id.minerel.helpers.RealmConstant
import co.id.minerel.ui.auth.LoginActivity
import co.id.minerel.ui.auth.UpdateProfileActivity
import co.id.minerel.ui.lot.HistoryActivity
import co.id.minerel.ui.lot.UnpaidListActivity
import co.id.minerel.ui.main.MainActivity
import co.id.minerel.ui.main.fragments.dashboard.DashboardFragment
import co.id.minerel.ui.main.fragments.home.HomeFragment
import co.id.minerel.ui.main.fragments.lotlist.LotListFragment
import co.id.minerel.ui.main.fragments.notifications.InfoFragment
import co.id.minerel.ui.main.fragments.notifications.NotificationsFragment
import co.id.minerel.ui.member.DealerFormActivity
import co.id.minerel.ui.npl.BeliNplActivity

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.synnapps.carouselview.CarouselView

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Jobs 6 to 8 (main screen, home, account) and the rules they rest on. */
class MainScreenTest : AppTest() {

    /** Logs in, opens the main screen and waits for its profile refresh. */
    private fun main(): MainActivity {
        login()
        val main = launch<MainActivity>()
        // The identity number only appears once the activity's profile request has come back and
        // been stored, so later text checks do not race that refresh.
        waitUntil("stored profile") { Helpers.getUserInfo(RealmConstant.profile).contains("3174012345670001") }
        return main
    }

    /** Taps the bottom navigation item at [index] (0 home ... 4 account). */
    private fun tab(main: MainActivity, index: Int) {
        ((main.findViewById<BottomNavigationView>(R.id.nav_view).getChildAt(0) as ViewGroup).getChildAt(index)).performClick()
        // idle() lets the fragment transaction started by the click run before callers look at
        // nav_host_fragment.
        idle()
    }

    /**
     * Class of the fragment now hosted in nav_host_fragment; the !! fails the test if none is
     * attached.
     */
    private fun shown(main: FragmentActivity) = main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.javaClass
    /**
     * Clicks the view and returns the class name of the activity it started; an intent without an
     * explicit component fails on the !!.
     */
    private fun opens(main: Activity, id: Int): String = main.click(id).let { waitForNext(main).component!!.className }
    /**
     * Builds each row's view from the adapter and reads its nonpl text. An activity with no
     * adapter yet gives an empty list, so waitUntil can poll this before the first reply arrives.
     */
    private fun nplRows(main: Activity) = main.findViewById<ListView>(R.id.listnpl).adapter?.let { a ->
        (0 until a.count).map { a.getView(it, null, null).findViewById<TextView>(R.id.nonpl).text.toString() }
    } ?: emptyList()

    @Test
    fun bottomNavigationShowsEachTabAndBackGoesToTheFragmentFirst() {
        val main = main()
        assertEquals(HomeFragment::class.java, shown(main))
        val tabs = listOf(DashboardFragment::class.java, LotListFragment::class.java, InfoFragment::class.java,
            NotificationsFragment::class.java, HomeFragment::class.java)
        // The indexes run 1, 2, 3, 4 and then (4 + 1) % 5 = 0, so the loop visits dashboard, lot
        // list, info and notifications and ends back on home, checking the fragment after every
        // tap.
        tabs.forEachIndexed { i, fragment -> tab(main, (i + 1) % 5); assertEquals(fragment, shown(main)) }

        // The home page comes over https; its web view has a page to go back to.
        val page = main.findViewById<WebView>(R.id.webPage)
        assertEquals("https://mobile.lelangapp.example/mobile.php", shadowOf(page).lastLoadedUrl)
        // Two history entries, the current page and one more, make canGoBack true, so the back
        // press is handled by the web view instead of finishing the activity.
        shadowOf(page).pushEntryToHistory(page.url)
        shadowOf(page).pushEntryToHistory("https://mobile.lelangapp.example/berita.php")
        main.onBackPressed()
        // One back press goes back exactly once; after that the web view has nothing behind it and
        // the activity stays open.
        assertEquals(1, shadowOf(page).goBackInvocations)
        assertFalse(page.canGoBack())
        assertFalse(main.isFinishing)
    }

    @Test
    fun homeShowsBannersPromosAndTheDealerPage() {
        // Sets status 0 on the tukar_point promo before the screen loads it. That is why the tukar
        // tap later shows the dialog with "belum dimulai" and no beli button.
        synchronized(server.lock) { server.state.promos.replaceAll { if (it["type"] == "tukar_point") it + ("status" to 0L) else it } }
        val main = main()
        waitUntil("banners") { main.findViewById<CarouselView>(R.id.carouselView).pageCount == 2 }

        main.click(R.id.membership)
        waitUntil("member promo") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val promo = ShadowDialog.getLatestDialog()
        assertTrue(shadowOf(promo.findViewById<WebView>(R.id.content)).lastLoadData.data.contains("Daftar member"))
        promo.findViewById<View>(R.id.beli).performClick()
        // The beli button starts an intent whose data points at wa.me; only the host of that data
        // is checked.
        assertEquals("wa.me", waitForNext(main).data!!.host)

        main.click(R.id.tukar)
        // A dialog object other than the member promo shows that the second promo has arrived.
        waitUntil("closed point promo") { ShadowDialog.getLatestDialog() !== promo }
        val closed = ShadowDialog.getLatestDialog()
        assertTrue(shadowOf(closed.findViewById<WebView>(R.id.content)).lastLoadData.data.contains("belum dimulai"))
        assertEquals(View.GONE, closed.findViewById<View>(R.id.beli).visibility)

        // A promo that fails to load says so; one that answers after the user left home shows nothing.
        server.down = true
        main.click(R.id.membership)
        waitForToast("Maaf terjadi kesalahan")
        server.down = false
        // The tukar request goes out and the user moves to tab 1 before settle(). The latest
        // dialog is still the closed-promo one, so a reply that lands after home was left shows
        // nothing.
        main.click(R.id.tukar)
        tab(main, 1)
        settle()
        assertEquals(closed, ShadowDialog.getLatestDialog())

        // With storage granted and the camera not, the dealer page asks for both; a denied camera is told.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        tab(main, 0)
        main.click(R.id.dealer)
        // The dealer form is opened from the intent the dealer tap started, so it gets the same
        // extras the real flow would pass.
        val dealer = launch<DealerFormActivity>(waitForNext(main))
        assertEquals("https://mobile.auction-portal.example/users-info/titip-lelangapps/1",
            shadowOf(dealer.findViewById<WebView>(R.id.webPage)).lastLoadedUrl)
        val asked = shadowOf(dealer).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA), asked.requestedPermissions.toList())
        // Answers the permission request directly, with storage granted and the camera denied;
        // that result must bring up the denial toast.
        dealer.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED))
        waitForToast("Unfortunately You are Denied Permission to Perform this Operataion.")
    }

    @Test
    fun accountShowsProfileNplsAndItsButtonsAndUploadsTheAvatar() {
        val main = main()
        tab(main, 4)
        // These four values come from user 1's profile as the server returns it after login.
        assertEquals("Budi Santoso", main.text(R.id.namalengkap))
        assertEquals("Mandiri", main.text(R.id.namabank))
        assertEquals("SILVER MEMBER", main.text(R.id.textCardNumber))
        assertEquals("250", main.text(R.id.pointBalance))

        main.click(R.id.lelang)
        // After the lelang tap the list fills with two rows, the first being B2-001. The mobil tap
        // then replaces them with the single A1-001 row.
        waitUntil("motor NPLs") { nplRows(main).size == 2 }
        assertEquals("No. NPL : B2-001(REGULER)", nplRows(main)[0])
        main.click(R.id.mobil)
        waitUntil("car NPLs") { nplRows(main) == listOf("No. NPL : A1-001(REGULER)") }

        assertEquals(BeliNplActivity::class.java.name, opens(main, R.id.belinpl))
        assertEquals(UnpaidListActivity::class.java.name, opens(main, R.id.konfirmasi))
        assertEquals(HistoryActivity::class.java.name, opens(main, R.id.history))
        assertEquals(UpdateProfileActivity::class.java.name, opens(main, R.id.editprofile))

        // Each avatar tap must start an ACTION_IMAGE_CAPTURE intent; the given intent is fed back
        // to it as a RESULT_OK result.
        fun takePhoto(result: Intent) {
            main.click(R.id.avatar)
            val camera = waitForNext(main)
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
            shadowOf(main).receiveResult(camera, Activity.RESULT_OK, result)
        }
        // An empty result intent carries no data bitmap, which the screen reports as "Failed!".
        takePhoto(Intent())
        waitForToast("Failed!")
        val photo = Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888))
        // An upload that does not reach the server says so, and the stored avatar stays.
        server.down = true
        takePhoto(photo)
        waitForDialogText("Maaf terjadi kesalahan")
        // The failed upload leaves avatar_1.jpg in the stored profile.
        assertTrue(Helpers.getUserInfo(RealmConstant.profile).contains("avatar/avatar_1.jpg"))
        server.down = false
        takePhoto(photo)
        // Reads user 1's avatar from the server under the lock. It changes once an upload
        // succeeds, and the stored profile must then contain the new value.
        val avatar = { synchronized(server.lock) { server.state.user(1)!!.profile!!.avatar } }
        waitUntil("uploaded avatar") { avatar() != "avatar/avatar_1.jpg" }
        waitUntil("stored avatar") { Helpers.getUserInfo(RealmConstant.profile).contains(avatar()!!) }
    }

    /** The membership card: its background by tier, hidden for an inactive or missing membership. */
    @Test
    fun membershipCardFollowsTheTier() {
        val main = main()
        val black = ContextCompat.getColor(main, R.color.black)
        val white = ContextCompat.getColor(main, R.color.white)
        // Maps each tier to the drawable its card background must be created from; only REGULER
        // uses black card-number text, the other tiers white.
        val tiers = mapOf("REGULER" to R.drawable.red_red, "SILVER" to R.drawable.silver_silver,
            "GOLD" to R.drawable.gold_gold, "PLATINUM" to R.drawable.black_back)
        fun show(membership: String) {
            // Stores a hand-built profile JSON in which membership is either an added top-level
            // field or nothing. The account tab is then reopened so it reads the new profile.
            Helpers.storeUserInfo(RealmConstant.profile, """{"profile":{"name":"Budi","point_reward_balance":7}$membership}""")
            tab(main, 4)
        }
        for ((tier, background) in tiers) {
            show(""","membership":{"tipe_member":"$tier","status":"ACTIVE","member_code":"M-$tier","jumlah_dana":1500000,"point_reward_balance":7}""")
            val card = main.findViewById<View>(R.id.bgCard)
            assertEquals(tier, View.VISIBLE, card.visibility)
            assertEquals(tier, background, shadowOf(card.background).createdFromResId)
            assertEquals("$tier MEMBER", main.text(R.id.textCardNumber))
            assertEquals(if (tier == "REGULER") black else white, main.findViewById<TextView>(R.id.cardNumber).currentTextColor)
            // With an active membership the separate point view is hidden.
            assertEquals(View.GONE, main.findViewById<View>(R.id.point).visibility)
        }
        // An INACTIVE membership and a profile with no membership field both hide the card and
        // show point_reward_balance 7 in the point view.
        for (membership in listOf(""","membership":{"tipe_member":"GOLD","status":"INACTIVE"}""", "")) {
            show(membership)
            assertEquals(View.GONE, main.findViewById<View>(R.id.bgCard).visibility)
            assertEquals(View.VISIBLE, main.findViewById<View>(R.id.point).visibility)
            assertEquals("7", main.text(R.id.point))
        }
    }

    /** The signal message: Wi-Fi safe, fast mobile subtypes safe, everything else unsafe. */
    @Test
    fun connectionFastByTypeAndSubtype() {
        val wifi = ConnectivityManager.TYPE_WIFI
        val mobile = ConnectivityManager.TYPE_MOBILE
        // Wi-Fi needs no subtype. On mobile, LTE, HSPAP and EVDO_A get the safe message, while
        // EDGE, UMTS, NR and a null subtype do not. Ethernet, even with an LTE subtype, and a null
        // type are unsafe too.
        assertEquals("Wifi, Aman mengikuti lelang", Connectivity.isConnectionFast(wifi, null))
        for (fast in listOf(TelephonyManager.NETWORK_TYPE_LTE, TelephonyManager.NETWORK_TYPE_HSPAP, TelephonyManager.NETWORK_TYPE_EVDO_A))
            assertEquals("Sinyal aman mengikuti lelang", Connectivity.isConnectionFast(mobile, fast))
        for (slow in listOf(TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_NR, null))
            assertEquals("Sinyal tidak aman", Connectivity.isConnectionFast(mobile, slow))
        assertEquals("Sinyal tidak aman", Connectivity.isConnectionFast(ConnectivityManager.TYPE_ETHERNET, TelephonyManager.NETWORK_TYPE_LTE))
        assertEquals("Sinyal tidak aman", Connectivity.isConnectionFast(null, null))

        val context = RuntimeEnvironment.getApplication()
        // With no active network, isConnectedFast gives the unsafe message.
        shadowOf(context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        assertEquals("Sinyal tidak aman", Connectivity.isConnectedFast(context))
    }

    /** Stored values are replaced by key: a logout, then another user's login, reach a new main screen. */
    @Test
    fun logoutThenAnotherLoginSurviveANewActivity() {
        // token-9 is stored before any login. The last step expects the server to receive it as
        // user 2's fcm_id, so the stored token must outlive the logout.
        Helpers.storeUserInfo(RealmConstant.usertoken, "token-9")
        val main = main()
        tab(main, 4)
        main.click(R.id.logout)
        val toLogin = waitForNext(main)
        assertEquals(LoginActivity::class.java.name, toLogin.component!!.className)
        // The login intent must clear the task, and main must finish, so back cannot return to the
        // logged-out screen.
        assertTrue(clearsTask(toLogin))
        assertTrue(main.isFinishing)
        assertEquals("", Helpers.getUserInfo(RealmConstant.datauser))

        val login = launch<LoginActivity>(toLogin)
        login.findViewById<EditText>(R.id.editTextEmail).setText("rudi@contoh.id")
        login.findViewById<EditText>(R.id.editTextPassword).setText("rahasia456")
        login.click(R.id.cirLoginButton)
        waitForNext(login)
        // The second login writes user 2 into datauser, replacing the entry the logout cleared.
        assertEquals(2, JSONObject(Helpers.getUserInfo(RealmConstant.datauser)).getInt("id"))

        launch<MainActivity>()
        // A fresh MainActivity sends the stored token with its profile refresh, now made for user
        // 2.
        waitUntil("profile refresh of user 2") { synchronized(server.lock) { server.state.user(2)!!.fcm_id } == "token-9" }
    }
}
