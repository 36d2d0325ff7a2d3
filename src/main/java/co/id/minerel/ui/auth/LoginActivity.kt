/*
 * Signs a user in. The login button runs validateLogin, shows the progress bar and calls login(),
 * which sends a LoginRequest through the MineRel service built in onCreate. The reply body is
 * typed Any, so it is turned back into JSON text with Gson and re-parsed as a JSONObject to read
 * rc, msg and data. On rc "00", data is saved through Helpers.storeUserInfo under
 * RealmConstant.datauser, and MainActivity starts as a new task. Other outcomes show a toast. The
 * forgot link opens ForgotActivity, and onLoginClick opens RegisterActivity.
 */
package co.id.minerel.ui.auth

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import br.com.simplepass.loading_button_lib.customViews.CircularProgressButton
import co.id.minerel.R
import co.id.minerel.helpers.Helpers
import co.id.minerel.helpers.RealmConstant
import co.id.minerel.main.MineRel
import co.id.minerel.services.apimodels.LoginRequest
import co.id.minerel.ui.main.MainActivity
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson
import com.wajahatkarim3.easyvalidation.core.view_ktx.validEmail
import com.wajahatkarim3.easyvalidation.core.view_ktx.validator
import org.json.JSONObject
import org.json.JSONTokener
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginActivity : AppCompatActivity() {
    private val gson = Gson()
    /**
     * Nullable, and set only in onCreate. login() dereferences it with !!, so calling login()
     * before onCreate throws NullPointerException.
     */
    var serviceapi : MineRel? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        serviceapi  = MineRel(this.resources.openRawResource(R.raw.minerel))
        // Dark status bar icons on a light background
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }

        findViewById<CircularProgressButton>(R.id.cirLoginButton).setOnClickListener {
            if(validateLogin()){
                // The progress bar appears only once validation passes; the callback hides it
                // again.
                findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
                login()
            }
        }

        findViewById<TextView>(R.id.forgot).setOnClickListener {
            startActivity(Intent(this, ForgotActivity::class.java))
        }


    }

    /**
     * Both checks always run, so both fields can show errors at once. ret ends false if either
     * error callback fires.
     */
    fun validateLogin(): Boolean{
        var ret = true
       findViewById<TextInputEditText>(R.id.editTextEmail).validEmail {
            findViewById<TextInputEditText>(R.id.editTextEmail).error = it
           ret = false
        }

        findViewById<TextInputEditText>(R.id.editTextPassword).validator().nonEmpty()
            .addErrorCallback {
                findViewById<TextInputEditText>(R.id.editTextPassword).error = it
                ret = false

            }
            .check()


        return ret

    }

    fun onLoginClick(view: View) {
        startActivity(Intent(this, RegisterActivity::class.java))
        // overridePendingTransition is called directly after startActivity, which is when Android
        // applies it to that transition.
        overridePendingTransition(R.anim.slide_in_right, R.anim.stay)
    }

    fun login(){

        // Email and password are sent exactly as typed, untrimmed, in that order.
        var param = LoginRequest(
            findViewById<TextInputEditText>(R.id.editTextEmail).text.toString(),
            findViewById<TextInputEditText>(R.id.editTextPassword).text.toString(),
        )

        serviceapi!!.services.login(param).enqueue(object: Callback<Any> {
            override fun onResponse(
                call: Call<Any>,
                response: Response<Any>
            ) {
                if (response.code() == 200){
                    // Gson serializes whatever the body was deserialized into, and JSONTokener
                    // re-parses it. The cast throws ClassCastException if the top-level value is
                    // not a JSON object.
                    val json : JSONObject = JSONTokener(gson.toJson(response.body())).nextValue() as JSONObject
                    // getString throws JSONException if rc is absent. In that case the progress
                    // bar below is never hidden.
                    if(json.getString("rc") == "00"){
                        // "data" is read only on success: a refusal may come without it.
                        val data = json.getJSONObject("data")
                        // The data object is stored as its JSON text.
                        Helpers.storeUserInfo(RealmConstant.datauser, data.toString())

                        val mainIntent = Intent(this@LoginActivity, MainActivity::class.java)
                        // CLEAR_TASK with NEW_TASK clears the existing task, so Back from
                        // MainActivity cannot return to this screen.
                        mainIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        this@LoginActivity.startActivity(mainIntent)
                        this@LoginActivity.finish()
                    }else{
                        // Any rc other than "00" shows the server's msg.
                        Toast.makeText(this@LoginActivity, json.getString("msg"), Toast.LENGTH_SHORT).show()
                    }
                    }else{
                    // For a non-200 code, the toast shows the HTTP reason phrase.
                    Toast.makeText(this@LoginActivity,response.message(), Toast.LENGTH_SHORT).show()
                }

                // Runs after either branch above, so a handled response always hides the spinner.
                findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
            }

            // Network or conversion failure: hide the progress bar and show the throwable's
            // message, or "null" if it has none.
            override fun onFailure(call: Call<Any>, t: Throwable) {
                findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                Log.e("error", t.message.toString())

                Toast.makeText(this@LoginActivity,t.message.toString(), Toast.LENGTH_SHORT).show()
            }

        })
    }
}
