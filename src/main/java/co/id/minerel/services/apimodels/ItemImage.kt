package co.id.minerel.services.apimodels

import com.google.gson.annotations.SerializedName

/**
 * One photo of an item: the file name, appended to base_url_image plus "mobil/" or "motor/".
 */
data class ItemImage(
    @SerializedName("image")
    val image: String? = null
)
