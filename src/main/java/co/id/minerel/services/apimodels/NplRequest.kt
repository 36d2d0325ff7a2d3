/*
 * Request body identifying a user, a lelang and its detail row, plus a numeric type.
 */
package co.id.minerel.services.apimodels

import com.google.gson.annotations.SerializedName

/**
 * The fields are private vals, so Kotlin code cannot read them back, but Gson's reflection still
 * writes them, with type sent under the key "type".
 */
class NplRequest(
    @SerializedName("user_id")
    private val user_id: Int?,
    @SerializedName("lelang_id")
    private val lelang_id: Int?,
    @SerializedName("lelang_detail_id")
    private val lelang_detail_id: Int?,
    @SerializedName("type")
    private val type:Int?
)
