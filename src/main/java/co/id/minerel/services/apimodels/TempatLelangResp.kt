package co.id.minerel.services.apimodels

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

/**
 * Reply of tempat_lelang: the auction locations. data is null when the key is absent.
 */
data class TempatLelangResp(
    @SerializedName("rc")
    val rc: String? = null,
    @SerializedName("msg")
    val msg: String? = null,
    @SerializedName("data")
    val data: ArrayList<TempatLelang>? = null
)
