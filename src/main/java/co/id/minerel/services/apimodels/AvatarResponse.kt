/*
 * Gson fills rc and msg, and builds an Avatar from "data". Any missing key leaves its field null.
 */
package co.id.minerel.services.apimodels

import com.google.gson.annotations.SerializedName

data class AvatarResponse(
        @SerializedName("rc")
        val rc: String? = null,

        @SerializedName("msg")
        val msg: String? = null,

        @SerializedName("data")
        val data: Avatar? = null
)
