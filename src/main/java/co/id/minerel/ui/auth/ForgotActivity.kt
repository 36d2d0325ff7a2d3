/*
 * Sends the email typed on this screen to the service's forgot call and reports the reply.
 * onCreate builds the MineRel service and wires the button. A click runs validateLogin, and only
 * if it passes does forgot() post the email as a one-entry map. The reply arrives asynchronously
 * in a Retrofit callback, which picks a dialog or toast from the HTTP code and the body's rc.
 */
package co.id.minerel.ui.auth

import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import br.com.simplepass.loading_button_lib.customViews.CircularProgressButton
import co.id.minerel.R
import co.id.minerel.helpers.Helpers
import co.id.minerel.main.MineRel
import co.id.minerel.services.apimodels.UpdateProfileResponse
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson
import com.wajahatkarim3.easyvalidation.core.view_ktx.validEmail
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ForgotActivity : AppCompatActivity() {
    private val gson = Gson()
    lateinit var serviceapi : MineRel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot)
        // Dark status bar icons on a light background
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }

        // serviceapi is lateinit, so forgot() fails if it runs before this assignment. Here it is
        // set before the click listener exists.
        serviceapi  = MineRel(this.resources.openRawResource(R.raw.minerel))

        findViewById<CircularProgressButton>(R.id.cirLoginButton).setOnClickListener {
            if(validateLogin()){
                forgot()
            }
        }
    }

    /**
     * ret starts true. It turns false only when validEmail runs its lambda, which also puts the
     * message on the field.
     */
    fun validateLogin(): Boolean{
        var ret = true
        findViewById<TextInputEditText>(R.id.editTextEmail).validEmail {
            findViewById<TextInputEditText>(R.id.editTextEmail).error = it
            ret = false
        }

        return ret

    }

    fun forgot(){

        // The field text is sent untrimmed under the key "email".
        var param = mapOf(
            "email" to findViewById<TextInputEditText>(R.id.editTextEmail).text.toString(),
        )

        serviceapi.services.forgot(param).enqueue(object: Callback<UpdateProfileResponse> {
            override fun onResponse(
                call: Call<UpdateProfileResponse>,
                response: Response<UpdateProfileResponse>
            ) {
                // The body is read only for HTTP 200. rc "00" shows msg with dialogNotif. Any
                // other rc, including a null body, goes to dialogNotifNoFinish with msg, which may
                // be null.
                if (response.code() == 200){
                    if(response.body()?.rc == "00"){
                        Helpers.dialogNotif(this@ForgotActivity, response.body()?.msg)
                    }else{
                        Helpers.dialogNotifNoFinish(this@ForgotActivity, response.body()?.msg)
                    }
                }else{
                    // For a non-200 code, the toast shows the HTTP reason phrase.
                    Toast.makeText(this@ForgotActivity, response.message(), Toast.LENGTH_SHORT).show()
                }
            }

            // Network or conversion failures land here. A null throwable message becomes the text
            // "null" in both the log and the toast.
            override fun onFailure(call: Call<UpdateProfileResponse>, t: Throwable) {
                Log.e("error", t.message.toString())

                Toast.makeText(this@ForgotActivity,t.message.toString(), Toast.LENGTH_SHORT).show()
            }

        })
    }
}
