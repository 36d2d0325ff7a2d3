/*
 * Holds the fields of a login response that Gson reads from the JSON keys named in each
 * annotation.
 */
package co.id.minerel.services.apimodels

import com.google.gson.annotations.SerializedName

data class LoginResp(
    @SerializedName("id")
    val id: Int?,
    @SerializedName("username")
    val username: String?,
    @SerializedName("email")
    val email: String?,
    @SerializedName("name")
    val name: String? = null)
