/*
 * Describes one NPL record as JSON, mapping each snake_case key to a property of the same name
 * through Gson's SerializedName annotations.
 */
package co.id.minerel.services.apimodels

import com.google.gson.annotations.SerializedName

/**
 * Every property is a nullable var defaulting to null, so a key missing from the JSON stays null
 * and callers must null-check each field.
 */
data class Npl(
    @SerializedName("id")
    var id: Int? = null,

    @SerializedName("user_id")
    var user_id: Int? = null,

    @SerializedName("npl_id")
    var npl_id: Int? = null,

    @SerializedName("no_npl")
    var no_npl: String? = null,

    @SerializedName("lelang_id")
    var lelang_id: Int? = null, 

    @SerializedName("nilai_npl")
    var nilai_npl: Double? = null,

    @SerializedName("status")
    var status: Int? = null,

    @SerializedName("lelang_detail_id")
    var lelang_detail_id: Int? = null,

     @SerializedName("tipe_npl")
    var tipe_npl: String? = null,

    @SerializedName("note")
    var note: String? = null,

    @SerializedName("jadwal_lelang")
    var jadwal_lelang: String? = null
)
