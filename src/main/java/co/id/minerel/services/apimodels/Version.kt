/*
 * Holds version numbers and two timer settings that Gson reads from JSON under the serialized
 * names.
 */
package co.id.minerel.services.apimodels

import com.google.gson.annotations.SerializedName

/**
 * Every field defaults to null, so keys missing from the JSON stay null.
 */
data class Version(
        @SerializedName("id")
        var id: Int? = null,
        @SerializedName("frontend_version")
        var frontend_version: Int? = null,
        @SerializedName("backend_version")
        var backend_version: Int? = null,
        @SerializedName("hidden_timer")
        var hidden_timer: Int? = null,
        @SerializedName("show_timer")
        var show_timer: Int? = null
)
