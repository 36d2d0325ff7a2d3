/*
 * Sends a private status Int under the JSON key "status". Kotlin code cannot read the value back.
 */
package co.id.minerel.services.apimodels

import com.google.gson.annotations.SerializedName

class BannerRequest(
        @SerializedName("status")
        private val status: Int
)
