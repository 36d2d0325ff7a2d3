package co.id.minerel.services.apimodels

import com.google.gson.annotations.SerializedName

/**
 * The body of users_login, built positionally as LoginRequest(email, password). Gson leaves a null
 * field out of the JSON body.
 */
data class LoginRequest(
    @SerializedName("email")
    val email: String? = null,
    @SerializedName("password")
    val password: String? = null
)
