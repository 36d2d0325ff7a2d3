/*
 * Response envelope in which the JSON status key lands in rc, and data holds one nullable
 * MembershipUnpaid.
 */
package co.id.minerel.services.apimodels

import com.google.gson.annotations.SerializedName

data class UnpaidMemberResp(
    @SerializedName("status") val rc: String,
    @SerializedName("msg") val msg: String,
    @SerializedName("data") val data: MembershipUnpaid?,
)
