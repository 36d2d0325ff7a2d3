/*
 * Carries a lelang_id with limit and offset values, serialized under matching JSON keys.
 */
package co.id.minerel.services.apimodels

import com.google.gson.annotations.SerializedName

data class LotRequest(
    @SerializedName("lelang_id") val lelang_id: Int,
    @SerializedName("limit") val limit: Int,
    @SerializedName("offset") val offset: Int
)
