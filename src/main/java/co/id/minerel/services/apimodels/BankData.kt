/*
 * Pairs bank_name with bank_account_number. Both are nullable strings that Gson reads from the
 * matching JSON keys.
 */
package co.id.minerel.services.apimodels

import com.google.gson.annotations.SerializedName

data class BankData (
        @SerializedName("bank_name")
        val bank_name: String?=null,

        @SerializedName("bank_account_number")
        val bank_account_number: String?=null
)
