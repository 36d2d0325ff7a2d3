package co.id.minerel.services.apimodels

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

/**
 * Reply of item_images and lot_item_images. data is null, not empty, when the key is absent.
 */
data class ItemImagesResponse(
    @SerializedName("rc")
    val rc: String? = null,
    @SerializedName("msg")
    val msg: String? = null,
    @SerializedName("data")
    val data: ArrayList<ItemImage>? = null
)
