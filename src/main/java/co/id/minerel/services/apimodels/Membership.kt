/*
 * Holds one membership record as Gson reads it from JSON, each property bound to its JSON key by
 * @SerializedName, with the dates and status kept as unparsed strings.
 */
package co.id.minerel.services.apimodels

import com.google.gson.annotations.SerializedName

/**
 * Every property is a nullable val that defaults to null, so a key missing from the JSON stays
 * null; jumlah_dana is a Float here.
 */
data class Membership(
    @SerializedName("id")
    val id: Int? = null,
    @SerializedName("tipe_member")
    val tipe_member: String? = null,
    @SerializedName("jumlah_dana")
    val jumlah_dana: Float? = null,
    @SerializedName("tanggal_join")
    val tanggal_join: String? = null,
    @SerializedName("tanggal_akhir")
    val tanggal_akhir: String? = null,
    @SerializedName("tanggal_perpanjang")
    val tanggal_perpanjang: String? = null,
    @SerializedName("status")
    val status: String? = null,
    @SerializedName("member_code")
    val member_code: String? = null,
    @SerializedName("allow_unit")
    val allow_unit: Int? = null,
    @SerializedName("usage_unit")
    val usage_unit: Int? = null,
    @SerializedName("point_reward")
    val point_reward: Int? = null,
    @SerializedName("point_reward_balance")
    val point_reward_balance: Int? = null
)
