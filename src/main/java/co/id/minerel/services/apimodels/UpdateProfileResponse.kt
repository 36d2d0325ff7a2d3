/*
 * Reply to a profile update, holding rc and msg; either one is null when its key is missing.
 */
package co.id.minerel.services.apimodels

import com.google.gson.annotations.SerializedName

data class UpdateProfileResponse (
    @SerializedName("rc")
    val rc: String?=null,
    @SerializedName("msg")
    val msg: String?=null
)
