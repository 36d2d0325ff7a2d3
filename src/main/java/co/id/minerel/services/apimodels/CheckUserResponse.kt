/*
 * Gson response model pairing rc and msg with an EmailUser object under data; each field defaults
 * to null.
 */
package co.id.minerel.services.apimodels

import com.google.gson.annotations.SerializedName

data class CheckUserResponse(
    @SerializedName("rc")
    val rc: String? = null,
    @SerializedName("msg")
    val msg: String? = null,
    @SerializedName("data")
    val data: EmailUser? = null
)
