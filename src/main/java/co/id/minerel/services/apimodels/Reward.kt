package co.id.minerel.services.apimodels

import com.google.gson.annotations.SerializedName

/**
 * One reward that points can be traded for. photo is a file name under the uploads folder;
 * point_value is its price in points and stock what is left of it.
 */
data class Reward(
    @SerializedName("id")
    val id: Int? = null,
    @SerializedName("photo")
    val photo: String? = null,
    @SerializedName("reward_name")
    val reward_name: String? = null,
    @SerializedName("desc")
    val desc: String? = null,
    @SerializedName("point_value")
    val point_value: Int? = null,
    @SerializedName("stock")
    val stock: Int? = null
)
