/*
 * Gson request body with keys user_id, lelang_detail_id and npl; every field is nullable and
 * private, so only the constructor sets it.
 */
package co.id.minerel.services.apimodels

import com.google.gson.annotations.SerializedName

class BidRequest(
    @SerializedName("user_id")
    private val user_id: Int?,

    @SerializedName("lelang_detail_id")
    private val lelang_detail_id: Int?,

    @SerializedName("npl")
    private val npl: String?
)
