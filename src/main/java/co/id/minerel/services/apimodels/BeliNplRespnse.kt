/*
 * Holds rc, msg and a nullable cimb Int read by Gson. Missing keys keep their null defaults.
 */
package co.id.minerel.services.apimodels

import com.google.gson.annotations.SerializedName

data class BeliNplRespnse(
        @SerializedName("rc")
        val rc: String? = null,
        @SerializedName("msg")
        val msg: String? = null,
        @SerializedName("cimb")
        val cimb: Int? = null)
