/*
 * Gson fills rc, msg and a list of Banner items from "data". Absent keys stay null.
 */
package co.id.minerel.services.apimodels

import com.google.gson.annotations.SerializedName

data class BannerResponse(
        @SerializedName("rc")
        val rc: String? = null,

        @SerializedName("msg")
        val msg: String? = null,

        @SerializedName("data")
        val data: List<Banner>? = null
)
