/*
 * Same rc/msg/data envelope as the list response, but holding pricing entries.
 */
package co.id.minerel.services.apimodels

import com.google.gson.annotations.SerializedName

/**
 * data stays null when absent, so check it before iterating.
 */
data class NplPricingResponse(
    @SerializedName("rc")
    val rc: String? = null,

    @SerializedName("msg")
    val msg: String? = null,

    @SerializedName("data")
    val data: List<NplPricing>? = null,
)
