/*
 * Holds one unpaid sale record decoded from JSON by Gson, with each property bound to the JSON key
 * named in its SerializedName annotation. The property names repeat those keys as they stand, and
 * tagihan, sisa_bayar, total and harga_terbentuk are whole-number Ints.
 */
package co.id.minerel.services.apimodels

import com.google.gson.annotations.SerializedName

/**
 * Every parameter is nullable and defaults to null, so Kotlin also emits a no-argument
 * constructor. Any key missing from the JSON leaves its property null, so callers must check
 * before use.
 */
data class UnpaidList(
    @SerializedName("tagihan") val tagihan: Int? = null,
    @SerializedName("no_penjualan") val no_penjualan: String? = null,
    @SerializedName("va_number") val va_number: String? = null,
    @SerializedName("sisa_bayar") val sisa_bayar: Int? = null,
    @SerializedName("total") val total: Int? = null,
    @SerializedName("harga_terbentuk") val harga_terbentuk: Int? = null,
    @SerializedName("npl_menang") val npl_menang: String? = null,
    @SerializedName("user_id") val user_id: Int? = null,
    @SerializedName("nama_pemenang") val nama_pemenang: String? = null,
    @SerializedName("lelang_id") val lelang_id: Int? = null,
    @SerializedName("no_lot") val no_lot: Int? = null,
    @SerializedName("nopol") val nopol: String? = null,
    @SerializedName("deskripsi") val deskripsi: String? = null,
    @SerializedName("tahun_produksi") val tahun_produksi: String? = null,
    @SerializedName("warna") val warna: String? = null,
    @SerializedName("no_rangka") val no_rangka: String? = null,
    @SerializedName("no_mesin") val no_mesin: String? = null,
    @SerializedName("tgl_transaksi") val tgl_transaksi: String? = null,
    @SerializedName("tipe") val tipe: String? = null
)
