/*
 * Holds one path string that Gson reads from the JSON "path" key. When that key is absent, the
 * field keeps its null default.
 */
package co.id.minerel.services.apimodels

import com.google.gson.annotations.SerializedName

data class Avatar (
        @SerializedName("path")
        val path: String?=null
)
