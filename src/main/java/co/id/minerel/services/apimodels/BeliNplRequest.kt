/*
 * Carries user_id, jumlah_npl and lelang_id as required, mutable Ints. Each is written to JSON
 * under the same key.
 */
package co.id.minerel.services.apimodels

import com.google.gson.annotations.SerializedName

data class BeliNplRequest(
        @SerializedName("user_id")
        var user_id: Int,
        @SerializedName("jumlah_npl")
        var jumlah_npl: Int,
        @SerializedName("lelang_id")
        var lelang_id: Int
)
