package co.id.minerel.services.apimodels

import com.google.gson.annotations.SerializedName

/**
 * Reply of promo (type member_promo or tukar_point): HTML text in data.descriptions, and
 * data.status 1 when the promo period is open.
 */
data class PromoResponse(
    @SerializedName("rc")
    val rc: String? = null,
    @SerializedName("msg")
    val msg: String? = null,
    @SerializedName("data")
    val data: Promo? = null
) {
    /**
     * Both fields stay null when their keys are absent, so status null is "not open".
     */
    data class Promo(
        @SerializedName("descriptions")
        val descriptions: String? = null,
        @SerializedName("status")
        val status: Int? = null
    )
}
