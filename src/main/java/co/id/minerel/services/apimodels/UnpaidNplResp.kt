/*
 * Same envelope shape, with the JSON status key in rc and data as a nullable ArrayList of
 * NplUnpaid items.
 */
package co.id.minerel.services.apimodels

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class UnpaidNplResp(
    @SerializedName("status") val rc: String,
    @SerializedName("msg") val msg: String,
    @SerializedName("data") val data: ArrayList<NplUnpaid>?,
)
