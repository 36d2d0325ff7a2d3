/*
 * Holds one record that Gson reads from JSON, mapping each property to its SerializedName key; the
 * last three properties are var and can change after parsing.
 */
package co.id.minerel.services.apimodels

import com.google.gson.annotations.SerializedName

/**
 * Absent keys leave properties null, except point_reward_balance, which stays 0; an explicit JSON
 * null still makes it null.
 */
data class Profile(
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("email")
    val email: String? = null,
    @SerializedName("telp")
    val telp: String? = null,
    @SerializedName("gender")
    val gender: String? = null,
    @SerializedName("nik")
    val nik: String? = null,
    @SerializedName("npwp")
    val npwp: String? = null,
    @SerializedName("kk")
    val kk: String? = null,
    @SerializedName("birth_date")
    val birth_date: String? = null,
    @SerializedName("rek_retur")
    val rek_retur: String? = null,
    @SerializedName("address")
    val address: String? = null,
    @SerializedName("photo_ktp")
    var photo_ktp: String? = null,
    @SerializedName("avatar")
    var avatar: String? = null,
    @SerializedName("point_reward_balance")
    var point_reward_balance: Int? = 0

)
