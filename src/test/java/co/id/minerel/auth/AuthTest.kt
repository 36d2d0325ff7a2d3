/*
 * Fills the login, register, forgot, reset and profile forms through their views. It then checks
 * the field errors, toasts and dialogs they show, the screens they start, and what reached
 * server.state and Helpers' stored user info. The private helpers type into fields, read field
 * errors, press a dialog's positive button and read a user under server.lock. waitForScreen drains
 * started activities, skipping those from the com.karumi package.
 */
package co.id.minerel.auth

import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.Spinner

import co.id.minerel.AppTest
import co.id.minerel.R
import co.id.minerel.helpers.Helpers
import co.id.minerel.helpers.PasswordRule
import co.id.minerel.helpers.RealmConstant
import co.id.minerel.ui.auth.ForgotActivity
import co.id.minerel.ui.auth.LoginActivity
import co.id.minerel.ui.auth.RegisterActivity
import co.id.minerel.ui.auth.ResetActivity
import co.id.minerel.ui.auth.UpdateProfileActivity
import co.id.minerel.ui.main.MainActivity

import com.google.firebase.messaging.FirebaseMessaging

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** Jobs 2 to 5 and 9: log in, register, forgot and reset the password, update the profile. */
class AuthTest : AppTest() {

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    /**
     * Null when the field shows no error; toString turns the error into plain text for comparison.
     */
    private fun Activity.error(id: Int) = findViewById<EditText>(id).error?.toString()
    /**
     * Clicks OK on the newest AlertDialog, then idles so work started by its listener, such as
     * finishing the screen, has run.
     */
    private fun okLatestDialog() {
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }
    /**
     * The !! fails the test at once if the id is missing from the server's state.
     */
    private fun user(id: Int) = synchronized(server.lock) { server.state.user(id)!! }

    /** Waits for the next started activity that is not [skip] (a permission screen a library may start). */
    private fun waitForScreen(activity: Activity, skip: String = "com.karumi"): Intent {
        // Set inside the lambda so the match found there can leave waitUntil.
        var found: Intent? = null
        waitUntil("next screen") {
            // generateSequence pulls started intents until next returns null, dropping those whose
            // class starts with skip; an intent with no component, such as the camera intent,
            // reads as "" and is accepted.
            found = generateSequence { next(activity) }.firstOrNull { !(it.component?.className ?: "").startsWith(skip) }
            found != null
        }
        return found!!
    }

    @Test
    fun loginStoresTheUserAndOpensMain() {
        val login = launch<LoginActivity>()
        login.type(R.id.editTextPassword, "rahasia123")
        // An empty email is refused before any request: error on the field, progress hidden,
        // nothing started.
        login.click(R.id.cirLoginButton)
        assertEquals("Email tidak valid", login.error(R.id.editTextEmail))
        assertEquals(View.GONE, login.findViewById<View>(R.id.progress).visibility)
        assertNull(next(login))

        // A refusal comes without a data object: its message shows.
        login.type(R.id.editTextEmail, "budi@contoh.id")
        login.type(R.id.editTextPassword, "salah")
        login.click(R.id.cirLoginButton)
        waitForToast("Email atau password salah")
        assertEquals(View.GONE, login.findViewById<View>(R.id.progress).visibility)

        login.type(R.id.editTextPassword, "rahasia123")
        login.click(R.id.cirLoginButton)
        val main = waitForNext(login)
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertTrue(clearsTask(main))
        assertTrue(login.isFinishing)
        // The stored datauser JSON belongs to user 1.
        assertEquals(1, JSONObject(Helpers.getUserInfo(RealmConstant.datauser)).getInt("id"))
    }

    @Test
    fun registerFromLoginChecksTheConfirmation() {
        val login = launch<LoginActivity>()
        val links = ArrayList<View>()
        // The register link is found by its "Daftar" text; single() fails if no view or several
        // views carry it.
        login.window.decorView.findViewsWithText(links, "Daftar", View.FIND_VIEWS_WITH_TEXT)
        links.single().performClick()
        val register = launch<RegisterActivity>(waitForNext(login))

        register.type(R.id.editTextEmail, "sari@contoh.id")
        register.type(R.id.editTextPassword, "Sari2024")
        // Mobile is left empty and the confirmation differs only in case, so both errors show and
        // nothing starts.
        register.type(R.id.editTextPasswordConfirm, "sari2024")
        register.click(R.id.cirRegisterButton)
        assertTrue(register.error(R.id.editTextMobile) != null)
        assertEquals("Password does't match!", register.error(R.id.editTextPasswordConfirm))
        assertNull(next(register))

        register.type(R.id.editTextMobile, "081298765432")
        register.type(R.id.editTextPasswordConfirm, "Sari2024")
        register.click(R.id.cirRegisterButton)
        val main = waitForNext(register)
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertTrue(clearsTask(main))
        // The server holds the new user with the password exactly as typed.
        assertEquals("Sari2024", synchronized(server.lock) { server.state.users.single { it.email == "sari@contoh.id" }.password })
        assertEquals("sari@contoh.id", JSONObject(Helpers.getUserInfo(RealmConstant.datauser)).getString("email"))
    }

    @Test
    fun forgotFromLoginSendsTheResetLink() {
        val login = launch<LoginActivity>()
        login.click(R.id.forgot)
        val forgot = launch<ForgotActivity>(waitForNext(login))
        forgot.type(R.id.editTextEmail, "budi@contoh.id")
        forgot.click(R.id.cirLoginButton)
        assertEquals("Link reset password telah dikirim ke email budi@contoh.id", waitForDialog())
        // One request leaves exactly one reset record for user 1.
        assertEquals(1, synchronized(server.lock) { server.state.resets.count { it.user_id == 1 } })
        okLatestDialog()
        assertTrue(forgot.isFinishing)
    }

    @Test
    fun resetLinkChecksThenSetsTheNewPassword() {
        // Opened without a link there is nothing to check.
        launch<ResetActivity>()
        // settle lets pending work finish before the check that no dialog appeared.
        settle()
        assertNull(dialogMessage())

        // Requests a reset on the server directly to get a real link; single() below needs it to
        // be the only reset.
        server.call("mobil/users_forgot", mapOf("email" to "budi@contoh.id"))
        val link = synchronized(server.lock) { server.state.resets.single().link }
        val view = Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE)
        // The link must resolve, as a browsable VIEW intent, to ResetActivity.
        val handler = RuntimeEnvironment.getApplication().packageManager.resolveActivity(view, 0)
        assertEquals(ResetActivity::class.java.name, handler?.activityInfo?.name)
        val reset = launch<ResetActivity>(view)
        // The email field fills in from the link asynchronously, so it is waited for.
        waitUntil("email of the link") { reset.text(R.id.editTextEmail) == "budi@contoh.id" }

        reset.type(R.id.editTextPassword, "BaruSekali9")
        reset.type(R.id.editTextPasswordConfirm, "BaruSekali9")
        reset.click(R.id.cirLoginButton)
        assertEquals("Password berhasil diubah, silahkan login kembali", waitForDialog())
        assertEquals("BaruSekali9", user(1).password)
        okLatestDialog()
        // After OK, the screen goes to login with the task cleared.
        val toLogin = waitForNext(reset)
        assertEquals(LoginActivity::class.java.name, toLogin.component!!.className)
        assertTrue(clearsTask(toLogin))
    }

    @Test
    fun updateProfileSendsTheFormAndStoresTheNewProfile() {
        login()
        launch<MainActivity>()
        // The form below shows this stored profile, as the name, date and bank checks confirm.
        waitUntil("stored profile") { Helpers.getUserInfo(RealmConstant.profile).contains("3174012345670001") }
        val form = launch<UpdateProfileActivity>()
        assertEquals("Budi Santoso", form.text(R.id.name))
        assertEquals("17-08-1990", form.text(R.id.birth_date))
        assertEquals("Mandiri", form.text(R.id.bank))

        form.click(R.id.birth_date)
        val picker = ShadowAlertDialog.getLatestDialog() as DatePickerDialog
        // DatePicker months are zero-based: 1991, 2, 5 is 5 March 1991, shown as 05-03-1991.
        picker.updateDate(1991, 2, 5)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("05-03-1991", form.text(R.id.birth_date))
        // Position 1 of the gender spinner is what the server later holds as PEREMPUAN.
        form.findViewById<Spinner>(R.id.gender).setSelection(1)
        idle()

        form.click(R.id.upload)
        // The upload button starts an image capture intent; a com.karumi permission screen started
        // before it is skipped.
        val camera = waitForScreen(form)
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        // A result without a "data" bitmap is answered with "Failed!"; the second result carries
        // an 8x8 bitmap.
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, Intent())
        waitForToast("Failed!")
        val photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, Intent().putExtra("data", photo))

        // With the server down, the save shows the error toast and the form stays open, so it can
        // be sent again.
        server.down = true
        form.click(R.id.ubahprofile)
        waitForToast("Maaf terjadi kesalahan")
        server.down = false
        form.click(R.id.ubahprofile)
        // The date picker stays the latest dialog until the result dialog opens.
        waitUntil("result dialog") { ShadowAlertDialog.getLatestDialog() !== picker }
        assertEquals("Update Profile berhasil", dialogMessage())
        val saved = user(1).profile!!
        assertEquals("05-03-1991", saved.birth_date)
        assertEquals("PEREMPUAN", saved.gender)
        // The server stores the photo path under "ktp/ktp_1_", and the stored profile carries the
        // same path.
        assertTrue(saved.photo_ktp!!.startsWith("ktp/ktp_1_"))
        assertEquals(saved.photo_ktp, JSONObject(Helpers.getUserInfo(RealmConstant.profile)).getJSONObject("profile").getString("photo_ktp"))
        // Saving also stores the Firebase messaging token locally and sends it as user 1's fcm_id.
        assertEquals(FirebaseMessaging.getInstance().token.result, Helpers.getUserInfo(RealmConstant.usertoken))
        assertEquals(FirebaseMessaging.getInstance().token.result, user(1).fcm_id)
        okLatestDialog()
        assertTrue(form.isFinishing)
    }

    /** The confirmation rule: exactly the password, case and spaces included. */
    @Test
    fun passwordRuleMatchesExactly() {
        val rule = PasswordRule("Rahasia 1")
        assertTrue(rule.validate("Rahasia 1"))
        assertFalse(rule.validate("rahasia 1"))
        // A trailing space is enough to fail, so nothing is trimmed before comparing.
        assertFalse(rule.validate("Rahasia 1 "))
        // An empty confirmation fails against a non-empty password.
        assertFalse(rule.validate(""))
        assertEquals("Password does't match!", rule.getErrorMessage())
    }
}
