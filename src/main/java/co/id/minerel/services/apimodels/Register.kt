package co.id.minerel.services.apimodels

import com.google.gson.annotations.SerializedName

/**
 * Reply of users_signup. data is the new user; RegisterActivity stores it as JSON under
 * RealmConstant.datauser and other screens read it back as a LoginResp.
 */
data class Register(
    @SerializedName("rc")
    val rc: String? = null,
    @SerializedName("msg")
    val msg: String? = null,
    @SerializedName("data")
    val data: LoginResp? = null
)
