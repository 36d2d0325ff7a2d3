/*
 * Holds one unpaid membership record decoded by Gson, naming the member and carrying trx_code and
 * va_number strings beside the membership fields.
 */
package co.id.minerel.services.apimodels

import com.google.gson.annotations.SerializedName

/**
 * Properties are mutable vars that default to null; jumlah_dana is an Int here, unlike the Float
 * in Membership, so a fractional amount in the JSON fails to parse.
 */
data class MembershipUnpaid(
    @SerializedName("id")
    var id: Int? = null,
    @SerializedName("user_id")
    var user_id: Int? = null,
    @SerializedName("nama_member")
    var nama_member: String? = null,
    @SerializedName("tipe_member")
    var tipe_member: String? = null,
    @SerializedName("jumlah_dana")
    var jumlah_dana: Int? = null,
    @SerializedName("tanggal_join")
    var tanggal_join: String? = null,
    @SerializedName("status")
    var status: String? = null,
    @SerializedName("trx_code")
    var trx_code: String? = null,
    @SerializedName("member_code")
    var member_code: String? = null,
    @SerializedName("va_number")
    var va_number: String? = null
)
