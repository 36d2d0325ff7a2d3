/*
 * Holds one banner's img string, which is mutable and null until Gson or a caller sets it.
 */
package co.id.minerel.services.apimodels

import com.google.gson.annotations.SerializedName

data class Banner(
        @SerializedName("img")
        var img: String? = null
)
