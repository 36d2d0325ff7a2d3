/*
 * The inv_no, va_no and log fields are typed Any?, so Gson keeps whatever JSON shape arrives; for
 * example, a number such as 123 becomes the Double 123.0.
 */
package co.id.minerel.services.apimodels

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

data class VaResp(
    @SerializedName("status")
    val status: String,

    @SerializedName("msg")
    val msg: String,

    @SerializedName("inv_no")
    val inv_no: Any?,

    @SerializedName("va_no")
    val va_no: Any?,

    @SerializedName("expired_date")
    val expired_date: String?,

    @SerializedName("data")
    val data: ArrayList<Any>?,

    @SerializedName("log")
    val log: Any?
)
