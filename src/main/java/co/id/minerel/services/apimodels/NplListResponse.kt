/*
 * Response envelope for an NPL list: a result code, a message and the records.
 */
package co.id.minerel.services.apimodels

import com.google.gson.annotations.SerializedName

/**
 * All fields default to null, so an absent data key gives null rather than an empty list.
 */
data class NplListResponse(
    @SerializedName("rc")
    val rc: String? = null,

    @SerializedName("msg")
    val msg: String? = null,

    @SerializedName("data")
    val data: List<Npl>? = null
)
