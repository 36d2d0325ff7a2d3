/*
 * Gson response model holding rc, msg, a list of Bid under data, and five integer fields.
 */
package co.id.minerel.services.apimodels

import com.google.gson.annotations.SerializedName

/**
 * When built in Kotlin, lelang, locked, break_time and count_number default to 0, while timer
 * alone among the integers defaults to null.
 */
data class BidListResponse(
    @SerializedName("rc")
    val rc: String? = null,
    @SerializedName("msg")
    val msg: String? = null,
    @SerializedName("data")
    val data: List<Bid>? = null,
    @SerializedName("lelang")
    val lelang: Int? = 0,
    @SerializedName("locked")
    val locked: Int? = 0,
    @SerializedName("break_time")
    val break_time: Int? = 0,
    @SerializedName("count_number")
    val count_number: Int? = 0,
    @SerializedName("timer")
    val timer: Int? = null
)
