package co.id.minerel.services.apimodels

import com.google.gson.annotations.SerializedName

/**
 * Reply of confirm_trx. Only rc "00" counts as a received confirmation.
 */
data class ConfirmTrxResponse(
    @SerializedName("rc")
    val rc: String? = null,
    @SerializedName("msg")
    val msg: String? = null
)
