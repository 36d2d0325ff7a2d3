/*
 * Gson request body with keys lelang_detail_id and lelang_id; both fields are private, so only the
 * constructor sets them.
 */
package co.id.minerel.services.apimodels

import com.google.gson.annotations.SerializedName

class BidListRequest(
    @SerializedName("lelang_detail_id")
    private val lelang_detail_id: Int?,

    @SerializedName("lelang_id")
    private val lelang_id: Int?
)
