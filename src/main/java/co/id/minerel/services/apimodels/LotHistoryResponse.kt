/*
 * Wraps a lot-history reply: rc and msg strings plus a data list of WinnerLot entries that may be
 * null.
 */
package co.id.minerel.services.apimodels

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class LotHistoryResponse (@SerializedName("rc") val rc: String,
                         @SerializedName("msg") val msg: String,
                         @SerializedName("data") val data: ArrayList<WinnerLot>?)
