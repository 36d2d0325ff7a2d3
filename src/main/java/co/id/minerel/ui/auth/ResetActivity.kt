/*
 * Lets a user set a new password from a reset link. onCreate takes the link's last two path
 * segments as an id and a code. When a code was found, it calls check(), which fills the email
 * field from the server's answer. The reset button runs validateLogin and, if every field passes,
 * calls reset(), which sends the new password with the same id and code. Both network calls are
 * asynchronous: server refusals appear in Helpers dialogs, and transport failures appear in
 * toasts.
 */
package co.id.minerel.ui.auth

import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import br.com.simplepass.loading_button_lib.customViews.CircularProgressButton

import co.id.minerel.R
import co.id.minerel.helpers.Helpers
import co.id.minerel.helpers.PasswordRule
import co.id.minerel.main.MineRel
import co.id.minerel.services.apimodels.CheckUserResponse
import co.id.minerel.services.apimodels.UpdateProfileResponse

import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson
import com.wajahatkarim3.easyvalidation.core.view_ktx.validEmail
import com.wajahatkarim3.easyvalidation.core.view_ktx.validator

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ResetActivity : AppCompatActivity() {
    // Service API
    var serviceapi: MineRel? = null

    private val gson = Gson()

    /**
     * Both fields stay empty unless onCreate finds them in the launching link; reset() sends them
     * exactly as they are, empty or not.
     */
    var id = ""
    var token = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reset)


        serviceapi = MineRel(resources.openRawResource(R.raw.minerel))

        // Assigning systemUiVisibility replaces any flags already set, leaving only
        // light-status-bar mode (dark status icons). That flag exists from API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.window.decorView.apply {
                systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
        }


        val resetButton = findViewById<CircularProgressButton>(R.id.cirLoginButton)

        resetButton.setOnClickListener {
            if (validateLogin()) {
                reset()
            }


        }

        val data: Uri? = intent?.data
        // The reset link ends with ".../{id}/{code}"
        try {
            // Example: for a link ending in /reset/42/ab9, the split ends with "42", "ab9", so id
            // is "42" and token is "ab9". With no intent data, toString gives "null", a single
            // element, so index size-2 is -1 and the caught exception leaves both fields empty. A
            // trailing slash makes the last element empty, so token stays "".
            id = data.toString().split("/")[data.toString().split("/").size - 2]
            token = data.toString().split("/")[data.toString().split("/").size - 1]
        } catch (e: IndexOutOfBoundsException) {
            e.printStackTrace()
        }

        // check() runs only when a code was parsed; otherwise the email field is left for the user
        // to fill in.
        if (token.isNotEmpty()) {
            check()
        }

    }

        /**
         * Follows the same collect-all pattern as registration: every field is checked, and each
         * failure sets its own error and clears ok. The confirmation is compared with the password
         * text read at call time.
         */
        fun validateLogin():Boolean{

        var ok= true
        // Validate email editext
        val emailField = findViewById<TextInputEditText>(R.id.editTextEmail)
        emailField.validEmail {
            emailField.setError(it)
            ok=false
        }
        // Validate password editext
        val passwordField = findViewById<TextInputEditText>(R.id.editTextPassword)
        passwordField.validator()
            .nonEmpty()
            .addErrorCallback {
                passwordField.setError(it)
                ok=false
            }
            .check()

            // Validate password confirmation editext
            val confirmField = findViewById<TextInputEditText>(R.id.editTextPasswordConfirm)
            confirmField.validator()
                    .nonEmpty()
                    .addRule(PasswordRule(findViewById<TextInputEditText>(R.id.editTextPassword).text.toString())
            )
                    .addErrorCallback {
                        confirmField.setError(it)
                        ok=false
                    }
                    .check()

        return ok

    }

    fun check(){


        val params = mapOf<String, String>(
            "id" to id,
            "code" to token
        )

        serviceapi!!.services.checkUser(params)
            .enqueue(object : Callback<CheckUserResponse> {
                override fun onFailure(call: Call<CheckUserResponse>, t: Throwable) {


                    Log.e("error", t.message.toString())
                    Toast.makeText(this@ResetActivity, t.message.toString(), Toast.LENGTH_SHORT).show()
                }

                override fun onResponse(call: Call<CheckUserResponse>, response: Response<CheckUserResponse>) {
                    // Only a 200 with rc "00" fills the email field from the returned data. A 200
                    // with another rc shows the body's msg in a dialog, and any other status shows
                    // the HTTP status message in a toast.
                    if (response.code() == 200) {
                        if (response.body()?.rc == "00") {
                            findViewById<TextInputEditText>(R.id.editTextEmail).setText(response.body()?.data?.email)
                        }else{
                            Helpers.dialogNotifNoFinish(this@ResetActivity, response.body()?.msg)
                        }

                    }else{
                        Toast.makeText(this@ResetActivity, response.message(), Toast.LENGTH_SHORT).show()
                    }

                }
            })
    }

    fun reset(){


        // The new password goes out with the same id and code that check() used, taken from the
        // fields set in onCreate.
        val params = mapOf<String, String>(
            "id" to id,
            "code" to token,
            "password" to  findViewById<TextInputEditText>(R.id.editTextPassword).text.toString()
        )

        serviceapi!!.services.reset(params)
            .enqueue(object : Callback<UpdateProfileResponse> {
                override fun onFailure(call: Call<UpdateProfileResponse>, t: Throwable) {


                    Log.e("error", t.message.toString())
                    Toast.makeText(this@ResetActivity, t.message.toString(), Toast.LENGTH_SHORT).show()
                }

                override fun onResponse(call: Call<UpdateProfileResponse>, response: Response<UpdateProfileResponse>) {
                    // A 200 with rc "00" is reported through dialogReset, and a refused reset
                    // through dialogNotifNoFinish. Non-200 statuses appear as a toast of the HTTP
                    // message.
                    if (response.code() == 200) {
                        if (response.body()?.rc == "00") {
                            Helpers.dialogReset(this@ResetActivity, response.body()?.msg)
                        }else{
                            Helpers.dialogNotifNoFinish(this@ResetActivity, response.body()?.msg)
                        }

                    }else{
                        Toast.makeText(this@ResetActivity, response.message(), Toast.LENGTH_SHORT).show()
                    }

                }
            })
    }
}
