/*
 * Sends users to login when no login is stored, else hosts five bottom-navigation tabs in one
 * container, putting a fresh fragment there on each selection. After the layout is set, it starts
 * two independent requests through one MineRel. One is a version check that can prompt an update.
 * The other is a profile fetch whose data is cached as JSON under RealmConstant.profile. Back
 * presses go to the shown fragment first.
 */
package co.id.minerel.ui.main

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import co.id.minerel.R
import co.id.minerel.helpers.DeviceInfo
import co.id.minerel.helpers.Helpers
import co.id.minerel.helpers.IOnBackPressed
import co.id.minerel.helpers.RealmConstant
import co.id.minerel.main.MineRel
import co.id.minerel.services.apimodels.LoginResp
import co.id.minerel.services.apimodels.ProfileResponse
import co.id.minerel.services.apimodels.VersionResponse
import co.id.minerel.ui.auth.LoginActivity
import co.id.minerel.ui.main.fragments.dashboard.DashboardFragment
import co.id.minerel.ui.main.fragments.home.HomeFragment
import co.id.minerel.ui.main.fragments.lotlist.LotListFragment
import co.id.minerel.ui.main.fragments.notifications.InfoFragment
import co.id.minerel.ui.main.fragments.notifications.NotificationsFragment

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.Gson

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The launcher: without a stored login it opens LoginActivity, else the five tabs.
 */
class MainActivity : AppCompatActivity() {

    val gson = Gson()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An empty stored login means nobody is signed in; finish and return keep the tab layout
        // and both requests from running.
        if (Helpers.getUserInfo(RealmConstant.datauser).isEmpty()) {
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
            return
        }
        setContentView(R.layout.activity_main)

        // Every selection builds a new fragment, so a tab's state is not kept when the user
        // switches away and back.
        findViewById<BottomNavigationView>(R.id.nav_view).setOnNavigationItemSelectedListener {
            show(
                when (it.itemId) {
                    R.id.navigation_dashboard -> DashboardFragment()
                    R.id.navigation_lotlist -> LotListFragment()
                    R.id.navigation_info -> InfoFragment()
                    R.id.navigation_notifications -> NotificationsFragment()
                    else -> HomeFragment()
                }
            )
            // Returning true marks the tapped item as selected in the bar.
            true
        }
        // After recreation the fragment manager restores the shown tab itself; adding HomeFragment
        // again would replace it.
        if (savedInstanceState == null) {
            show(HomeFragment())
        }

        // The two calls run concurrently, and neither waits for the other.
        val serviceapi = MineRel(resources.openRawResource(R.raw.minerel))
        checkVersion(serviceapi)
        getProfileData(serviceapi)
    }

    private fun show(fragment: Fragment) {
        supportFragmentManager.beginTransaction().replace(R.id.nav_host_fragment, fragment).commit()
    }

    override fun onBackPressed() {
        val fragment = supportFragmentManager.findFragmentById(R.id.nav_host_fragment)
        // Only a fragment implementing IOnBackPressed that returns true consumes the press; any
        // other fragment, a false result or no fragment falls through to the default.
        if ((fragment as? IOnBackPressed)?.onBackPressed() != true) {
            super.onBackPressed()
        }
    }

    private fun checkVersion(serviceapi: MineRel) {
        serviceapi.services.checkVersion(mapOf()).enqueue(object : Callback<VersionResponse> {
            override fun onResponse(call: Call<VersionResponse>, response: Response<VersionResponse>) {
                // A missing body, data or frontend_version ends the check without any dialog.
                val version = response.body()?.data?.frontend_version ?: return
                // For example, a server version of 12 against a device versionCode of 11 shows the
                // update dialog, while an equal version shows nothing.
                if (version > DeviceInfo.versionCode) {
                    Helpers.dialogUpdate(this@MainActivity)
                }
            }

            // A failed check is dropped silently, so the app stays usable offline.
            override fun onFailure(call: Call<VersionResponse>, t: Throwable) {
            }
        })
    }

    private fun getProfileData(serviceapi: MineRel) {
        // If the stored JSON lacks an id, user?.id.toString() sends the text "null" as user_id.
        val user = gson.fromJson(Helpers.getUserInfo(RealmConstant.datauser), LoginResp::class.java)
        val dataform = mapOf(
            "user_id" to user?.id.toString(),
            "fcm_id" to Helpers.getUserInfo(RealmConstant.usertoken)
        )
        serviceapi.services.getUser(dataform).enqueue(object : Callback<ProfileResponse> {
            override fun onResponse(call: Call<ProfileResponse>, response: Response<ProfileResponse>) {
                // Nothing is stored when data is absent.
                response.body()?.data?.let {
                    Helpers.storeUserInfo(RealmConstant.profile, gson.toJson(it))
                }
            }

            // On failure nothing is stored, and no message is shown.
            override fun onFailure(call: Call<ProfileResponse>, t: Throwable) {
            }
        })
    }
}
