package co.id.minerel.services.apimodels

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

/**
 * Reply of trx_list: the user's NPL purchases with the asked status. data is null when the key is
 * absent.
 */
data class TrxListResponse(
    @SerializedName("rc")
    val rc: String? = null,
    @SerializedName("msg")
    val msg: String? = null,
    @SerializedName("data")
    val data: ArrayList<NplTrx>? = null
)
