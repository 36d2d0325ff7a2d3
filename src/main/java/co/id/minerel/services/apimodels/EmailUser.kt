package co.id.minerel.services.apimodels

import com.google.gson.annotations.SerializedName

/**
 * The data of CheckUserResponse: the email of the account a reset link belongs to.
 */
data class EmailUser(
    @SerializedName("email")
    val email: String? = null
)
