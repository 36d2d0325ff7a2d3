/*
 * Collects and validates sign-up input, sends it to the registration service and, on success,
 * stores the returned user and opens the main screen. A click on the register button runs
 * validateRegister first. Only when it returns true is the progress bar shown and register()
 * called. register() enqueues an asynchronous call whose callbacks hide the progress bar again.
 * The service holder is created in onCreate and must exist before register runs, because register
 * dereferences it with !!.
 */
package co.id.minerel.ui.auth

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import br.com.simplepass.loading_button_lib.customViews.CircularProgressButton

import co.id.minerel.R
import co.id.minerel.helpers.Helpers
import co.id.minerel.helpers.PasswordRule
import co.id.minerel.helpers.RealmConstant
import co.id.minerel.main.MineRel
import co.id.minerel.services.apimodels.Register
import co.id.minerel.ui.main.MainActivity

import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson
import com.wajahatkarim3.easyvalidation.core.view_ktx.validEmail
import com.wajahatkarim3.easyvalidation.core.view_ktx.validator

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RegisterActivity : AppCompatActivity() {

    // Service API
    var serviceapi: MineRel? = null

    private val gson = Gson()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)

        serviceapi = MineRel(resources.openRawResource(R.raw.minerel))

        changeStatusBarColor()

        val registerButton = findViewById<CircularProgressButton>(R.id.cirRegisterButton)
        registerButton.setOnClickListener {
            if (validateRegister()) {

                findViewById<ProgressBar>(R.id.progress).apply {
                    visibility = View.VISIBLE
                }
                register()
            }
        }
    }

     /**
      * Runs every check instead of stopping at the first failure, so each invalid field shows its
      * own error. Any failing check's callback sets ok to false, and ok is read only after all
      * four checks have run.
      */
     fun validateRegister():Boolean{

         var ok= true
        // Validate email editext
        val emailField = findViewById<TextInputEditText>(R.id.editTextEmail)
        emailField.validEmail {
            emailField.setError(it)
            ok=false
        }

         // Validate mobile editext
         val mobileField = findViewById<TextInputEditText>(R.id.editTextMobile)
         mobileField.validator()
             .nonEmpty()
             .addErrorCallback {
                 mobileField.setError(it)
                 ok=false
             }
             .check()

         // Validate password editext
         val passwordField = findViewById<EditText>(R.id.editTextPassword)
         passwordField.validator()
             .nonEmpty()
             .addErrorCallback {
                 passwordField.setError(it)
                 ok=false
             }
             .check()


         val confirmField = findViewById<EditText>(R.id.editTextPasswordConfirm)
         // PasswordRule is built from the password text as it is at this moment, so the
         // confirmation is judged against the current password field value.
         confirmField.validator()
             .nonEmpty()
             .addRule(PasswordRule(findViewById<EditText>(R.id.editTextPassword).text.toString())
             )
             .addErrorCallback {
                 confirmField.setError(it)
                 ok=false
             }
             .check()

        return ok

    }

    private fun changeStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = this.window
            // statusBarColor has no visible effect unless the window draws the system bar
            // backgrounds, so this flag is added first. The whole block is skipped below API 21.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

            window.statusBarColor = resources.getColor(R.color.register_bk_color)
        }
    }

    fun onLoginClick(view: View) {
        startActivity(Intent(this, LoginActivity::class.java))
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_in_right)
    }


    fun register() {

        // The username and email entries are both read from the email field.
        val params = mapOf<String, String>(
            "username" to findViewById<TextInputEditText>(R.id.editTextEmail).text.toString(),
            "email" to findViewById<TextInputEditText>(R.id.editTextEmail).text.toString(),
            "password" to findViewById<EditText>(R.id.editTextPassword).text.toString()
        )

        serviceapi!!.services.register(params)
            .enqueue(object : Callback<Register> {
                // On a network or conversion failure, the progress bar is hidden and the
                // throwable's message is both shown in a toast and logged.
                override fun onFailure(call: Call<Register>, t: Throwable) {

                    findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                    Toast.makeText(this@RegisterActivity, t.message.toString(), Toast.LENGTH_SHORT).show()
                    Log.e("error", t.message.toString())
                }

                override fun onResponse(call: Call<Register>, response: Response<Register>) {
                    // Only HTTP 200 is inspected. For that status, a body with non-null data and
                    // rc "00" counts as success, and any other combination shows the body's msg in
                    // a toast. Other statuses go straight to hiding the progress bar with no
                    // message.
                    if (response.code() == 200) {
                        if (response.body()?.data != null) {
                            if (response.body()?.rc == "00") {

                                // The returned data object is serialised back to JSON with Gson
                                // and stored under the RealmConstant.datauser key.
                                val userJson = gson.toJson(response.body()?.data)
                                Helpers.storeUserInfo(
                                    RealmConstant.datauser,
                                    userJson
                                )
                                val intent = Intent(
                                    this@RegisterActivity,
                                    MainActivity::class.java
                                )
                                // CLEAR_TASK takes effect only together with NEW_TASK. Combined,
                                // they replace the whole task with MainActivity, so Back cannot
                                // return to this screen or to earlier ones in the task.
                                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                startActivity(intent)
                                finish()

                            } else {
                                Toast.makeText(
                                    this@RegisterActivity,
                                    response.body()?.msg,
                                    Toast.LENGTH_SHORT
                                ).show()

                            }
                        } else {
                            Toast.makeText(
                                this@RegisterActivity,
                                response.body()?.msg,
                                Toast.LENGTH_SHORT
                            ).show()

                        }

                    }
                    // Runs for every response, including the success path after finish(), so the
                    // bar does not stay visible once a reply arrives.
                    findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                }
            })
    }
}
