package co.id.minerel.services.apimodels

import com.google.gson.annotations.SerializedName

/**
 * The stored profile: personal data, membership and bank account. A user without a membership or
 * a bank account gets null there, so callers check each part before use.
 */
data class DataDiri(
    @SerializedName("profile")
    val profile: Profile? = null,
    @SerializedName("membership")
    val membership: Membership? = null,
    @SerializedName("bank")
    val bank: Bank? = null
)
