/*
 * Wraps a Version with the rc and msg strings that Gson maps from the same JSON response.
 */
package co.id.minerel.services.apimodels

import com.google.gson.annotations.SerializedName

data class VersionResponse(
        @SerializedName("rc")
        val rc: String? = null,
        @SerializedName("msg")
        val msg: String? = null,
        @SerializedName("data")
        val data: Version? = null
)
