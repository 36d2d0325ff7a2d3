package co.id.minerel.services.apimodels

import com.google.gson.annotations.SerializedName

/**
 * Reply of content: one page of HTML (the auction rules) in data.description.
 */
data class ContentResponse(
    @SerializedName("rc")
    val rc: String? = null,
    @SerializedName("msg")
    val msg: String? = null,
    @SerializedName("data")
    val data: Content? = null
) {
    /**
     * description is HTML text, loaded as is into a WebView; null when the key is absent.
     */
    data class Content(
        @SerializedName("description")
        val description: String? = null
    )
}
