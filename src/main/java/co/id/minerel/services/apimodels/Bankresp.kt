/*
 * Carries rc, msg and a list of BankData items that Gson reads from the "data" key.
 */
package co.id.minerel.services.apimodels

import com.google.gson.annotations.SerializedName

data class Bankresp(
        @SerializedName("rc")
        val rc: String,

        @SerializedName("msg")
        val msg: String?,

        @SerializedName("data")
        val data: List<BankData>?
)
