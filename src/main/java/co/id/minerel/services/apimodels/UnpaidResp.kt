/*
 * Gson model of a response about unpaid items; the JSON key status is read into rc, and the data,
 * npl and membership sections are null when absent.
 */
package co.id.minerel.services.apimodels

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

data class UnpaidResp(
    @SerializedName("status")
    val rc: String,

    @SerializedName("msg")
    val msg: String,

    @SerializedName("data")
    val data: ArrayList<UnpaidList>?,

    @SerializedName("npl")
    val npl: ArrayList<NplUnpaid>?,

    @SerializedName("membership")
    val membership: MembershipUnpaid?
)
