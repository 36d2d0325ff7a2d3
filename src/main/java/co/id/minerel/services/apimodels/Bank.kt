/*
 * Holds four account strings, each filled by Gson from the JSON key of the same name. A missing
 * key leaves that field null.
 */
package co.id.minerel.services.apimodels

import com.google.gson.annotations.SerializedName

data class Bank (
        @SerializedName("nama_pemilik_rekening")
        val nama_pemilik_rekening: String? = null,
        @SerializedName("bank")
        val bank: String? = null,
        @SerializedName("nomor")
        val nomor: String? = null,
        @SerializedName("kantor_cabang")
        val kantor_cabang: String? = null)
