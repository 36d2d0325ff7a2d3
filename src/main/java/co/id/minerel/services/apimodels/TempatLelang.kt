package co.id.minerel.services.apimodels

import com.google.gson.annotations.SerializedName

/**
 * An auction location: its id (sent on as the "location" extra), name and address.
 */
data class TempatLelang(
    @SerializedName("id")
    val id: Int? = null,
    @SerializedName("nama")
    val nama: String? = null,
    @SerializedName("alamat")
    val alamat: String? = null
)
