package co.id.minerel.services.apimodels

import com.google.gson.annotations.SerializedName

/**
 * The plain rc/msg reply shared by users_membership, request_reguler, reward_claim and
 * request_pelunasan. rc "00" is success; msg is shown to the user either way.
 */
data class RegMember(
    @SerializedName("rc")
    val rc: String? = null,
    @SerializedName("msg")
    val msg: String? = null
)
