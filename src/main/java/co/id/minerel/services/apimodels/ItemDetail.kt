/*
 * Holds one item record decoded from a JSON response by Gson, with each `@SerializedName` tying a
 * snake_case JSON key to a camelCase Kotlin property. Every property is nullable and defaults to
 * null, so a key that is absent from the JSON, or sent as JSON null, leaves its property null
 * rather than failing the parse. Callers must null-check each value before use.
 */
package co.id.minerel.services.apimodels

import com.google.gson.annotations.SerializedName

/**
 * Because every constructor parameter has a default, Kotlin also generates a no-argument
 * constructor, which Gson can use so that unset fields keep their null defaults. `kode` is typed
 * `Any?`, so Gson picks its runtime type from the JSON: a string gives `String`, a number gives
 * `Double`, and an object gives a map.
 */
data class ItemDetail(

    @SerializedName("id")
    val id: Int? = null,

    @SerializedName("kode")
    val kode: Any? = null,

    @SerializedName("merk_id")
    val merkID: Int? = null,

    @SerializedName("seri_id")
    val seriID: Int? = null,

    @SerializedName("item_type")
    val itemType: Int? = null,

    @SerializedName("transmisi")
    val transmisi: Int? = null,

    @SerializedName("bahan_bakar")
    val bahanBakar: Int? = null,

    @SerializedName("description")
    val description: String? = null,

    @SerializedName("pemilik")
    val pemilik: String? = null,

    @SerializedName("lokasi_unit")
    val lokasiUnit: String? = null,

    @SerializedName("expedisi")
    val expedisi: String? = null,

    @SerializedName("harga_dasar")
    val hargaDasar: Double? = null,

    @SerializedName("nopol")
    val nopol: String? = null,

    @SerializedName("image")
    val image: String? = null,

    @SerializedName("tahun_produksi")
    val tahunProduksi: String? = null,

    @SerializedName("cc")
    val cc: String? = null,

    @SerializedName("odometer")
    val odometer: String? = null,

    @SerializedName("no_rangka")
    val noRangka: String? = null,

    @SerializedName("no_mesin")
    val noMesin: String? = null,

    @SerializedName("warna")
    val warna: String? = null,

    @SerializedName("stnk")
    val stnk: String? = null,

    @SerializedName("masa_stnk")
    val masaStnk: String? = null,

    @SerializedName("bpkb")
    val bpkb: String? = null,

    @SerializedName("faktur_pembelian")
    val fakturPembelian: Int? = null,

    @SerializedName("sph")
    val sph: Int? = null,

    @SerializedName("fk_ktp")
    val fkKtp: Int? = null,

    @SerializedName("form_a")
    val formA: Int? = null,

    @SerializedName("kir")
    val kir: Int? = null,

    @SerializedName("masa_kir")
    val masaKir: String? = null,

    @SerializedName("grade_mesin")
    val gradeMesin: String? = null,

    @SerializedName("info_mesin")
    val infoMesin: String? = null,

    @SerializedName("grade_eksterior")
    val gradeEksterior: String? = null,

    @SerializedName("info_eksterior")
    val infoEksterior: String? = null,

    @SerializedName("grade_interior")
    val gradeInterior: String? = null,

    @SerializedName("info_exterior")
    val infoExterior: String? = null,

    @SerializedName("recomendation")
    val recomendation: Int? = null,

    @SerializedName("status")
    val status: Int? = null,

    @SerializedName("is_view")
    val isView: Int? = null

)
