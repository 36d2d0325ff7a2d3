/*
 * Wraps a lot-list reply: rc and msg strings plus a data list of Lot, declared nullable for when
 * the key is absent.
 */
package co.id.minerel.services.apimodels

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class LotResponse (@SerializedName("rc") val rc: String,
                         @SerializedName("msg") val msg: String,
                         @SerializedName("data") val data: ArrayList<Lot>?)
