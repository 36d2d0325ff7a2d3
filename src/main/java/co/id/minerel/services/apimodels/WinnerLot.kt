/*
 * Holds one lot record parsed from JSON by Gson, with each property bound to its key through
 * SerializedName; the class has no logic of its own, so its parsing rules live entirely in these
 * annotations and types.
 */
package co.id.minerel.services.apimodels

import com.google.gson.annotations.SerializedName

/**
 * Every parameter defaults to null, so Kotlin also generates a no-argument constructor that Gson
 * can use, and any key missing from the JSON leaves that property null. Renaming a property keeps
 * its JSON key, but editing an annotation string breaks the mapping. Fields such as cc and
 * odometer are String, so they stay as sent, while the two prices are Double, so a JSON value of
 * 150000 becomes 150000.0.
 */
data class WinnerLot (
    @SerializedName("pstatus")
    val pstatus: Int? = null,
    @SerializedName("lelang_detail_id")
    val lelang_detail_id: Int? = null,
    @SerializedName("lelang_id")
    val lelang_id: Int? = null,
    @SerializedName("item_id")
    val item_id: Int? = null,
    @SerializedName("user_id")
    val user_id: Int? = null,
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("tempat_lelang")
    val tempat_lelang: Int? = null,
    @SerializedName("nama_unit")
    val nama_unit: String? = null,
    @SerializedName("image")
    val image: String? = null,
    @SerializedName("cc")
    val cc: String? = null,
    @SerializedName("odometer")
    val odometer: String? = null,
    @SerializedName("warna")
    val warna: String? = null,
    @SerializedName("masa_stnk")
    val masa_stnk: String? = null,
    @SerializedName("expedisi")
    val expedisi: String? = null,
    @SerializedName("description")
    val description: String? = null,
    @SerializedName("pemilik")
    val pemilik: String? = null,
    @SerializedName("lokasi_unit")
    val lokasi_unit: String? = null,
    @SerializedName("tahun_produksi")
    val tahun_produksi: String? = null,
    @SerializedName("nopol")
    val nopol: String? = null,
    @SerializedName("no_rangka")
    val no_rangka: String? = null,
    @SerializedName("no_mesin")
    val no_mesin: String? = null,
    @SerializedName("harga_terbentuk")
    val harga_terbentuk: Double? = null,
    @SerializedName("harga_dasar")
    val harga_dasar: Double? = null,
    @SerializedName("no_lot")
    val no_lot: Int? = null,
    @SerializedName("jadwal_lelang")
    val jadwal_lelang: String? = null,
    @SerializedName("cimb_auction")
    val cimb_auction: Int? = null
)
