/*
 * Gson model holding five strings, inv, va, exp, nom and desc, each read from the key of the same
 * name.
 */
package co.id.minerel.services.apimodels

import com.google.gson.annotations.SerializedName

data class VaBcaResp(
    @SerializedName("inv")
    val inv: String,

    @SerializedName("va")
    val va: String,

    @SerializedName("exp")
    val exp: String,

    @SerializedName("nom")
    val nom: String,

    @SerializedName("desc")
    val desc: String
)
