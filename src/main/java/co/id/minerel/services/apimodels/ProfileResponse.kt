package co.id.minerel.services.apimodels

import com.google.gson.annotations.SerializedName

/**
 * Reply of users_profile. data is stored as JSON under RealmConstant.profile and read back as a
 * DataDiri; it stays null when the key is absent.
 */
data class ProfileResponse(
    @SerializedName("rc")
    val rc: String? = null,
    @SerializedName("msg")
    val msg: String? = null,
    @SerializedName("data")
    val data: DataDiri? = null
)
