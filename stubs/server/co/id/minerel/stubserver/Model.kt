// Backend stand-in (stubs/): the in-memory data of the stub server, loaded from stubs/server/seed.json.
// Field names are the JSON names the app's models read, so most objects are sent as they are.
package co.id.minerel.stubserver

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

class User(
    var id: Int = 0, var username: String? = null, var email: String? = null, var name: String? = null,
    var password: String = "", var fcm_id: String? = null, var points: Int = 0,
    var profile: Profile? = null, var bank: Bank? = null
)

class Profile(
    var name: String? = null, var email: String? = null, var telp: String? = null, var gender: String? = null,
    var nik: String? = null, var npwp: String? = null, var kk: String? = null, var birth_date: String? = null,
    var rek_retur: String? = null, var address: String? = null, var photo_ktp: String? = null,
    var avatar: String? = null, var point_reward_balance: Int? = null
)

class Bank(var nama_pemilik_rekening: String? = null, var bank: String? = null, var nomor: String? = null, var kantor_cabang: String? = null)

/** A membership; status PENDING is an unpaid membership bill, ACTIVE the card shown in the profile. */
class Membership(
    var id: Int = 0, var user_id: Int = 0, var nama_member: String? = null, var tipe_member: String? = null,
    var jumlah_dana: Long = 0, var tanggal_join: String? = null, var tanggal_akhir: String? = null,
    var status: String = "PENDING", var member_code: String? = null, var trx_code: String? = null,
    override var va_number: String? = null, override var va_bca: String? = null,
    var allow_unit: Int = 0, var usage_unit: Int = 0, var point_reward_balance: Int? = null,
    var transfer: Map<String, String?>? = null
) : Payable {
    override val invoice get() = trx_code ?: ""
    override val due get() = jumlah_dana
    override val paid get() = status != "PENDING"
}

class Place(var id: Int = 0, var nama: String? = null, var alamat: String? = null, var kota: String? = null)

/** vehicle is "mobil" or "motor"; status 1 open, 0 ended; port is the live-bid stream (cars). */
class Auction(
    var id: Int = 0, var vehicle: String = "mobil", var tempat_lelang: String? = null, var tempat_lelang_id: Int? = null,
    var jadwal_lelang: String? = null, var jadwal_lelang_end: String? = null, var note: String? = null,
    var status: Int = 1, var increment_bid: Long = 0, var port: Int? = null, var cimb_auction: Int = 0, var break_time: Int = 0
)

/** A lot (lelang detail): status 1 waiting, 2 running, 3 sold, 4 unsold; pstatus: settlement requested (0) / paid (1). */
class Lot(
    var id: Int = 0, var lelang_id: Int = 0, var item_id: Int = 0, var no_lot: Int = 0, var harga_open_bid: Long = 0,
    var status: Int = 1, var sold_to: Int = 0, var sold_date: String? = null, var locked: Int = 0,
    var extended_time: String? = null, var harga_terbentuk: Long? = null, var npl_menang: String? = null, var pstatus: Int? = null
) {
    /** When the car auctioneer's quiet time began: the lot's latest bid, lock or break change (not sent to the app). */
    @Transient var quiet_since: Long = System.currentTimeMillis()
}

/** A bidding ticket; status 1 usable, 2 spent on a won lot. */
class Npl(
    var id: Int = 0, var user_id: Int = 0, var no_npl: String = "", var lelang_id: Int = 0,
    var nilai_npl: Long = 0, var status: Int = 1, var lelang_detail_id: Int? = null, var tipe_npl: String = "REGULER",
    var note: String? = null, var jadwal_lelang: String? = null
)

class Bid(
    var id: Int = 0, var lelang_detail_id: Int = 0, var npl: String = "", var increment: Long = 0,
    var harga_terbentuk: Long = 0, var source: String = "mobile", var created_by: Int = 0, var created_date: String? = null
)

/** An NPL purchase (NplTrx and NplUnpaid fields): status 0 unpaid, 1 confirmed by the buyer, 2 paid. */
class Purchase(
    var id: Int = 0, var user_id: Int = 0, var lelang_id: Int = 0, var tipe: String = "MOBIL", var tipe_npl: String = "REGULER",
    var qty: Int = 1, var amount: Long = 0, var trx_no: String = "", var trx_date: String? = null, var status: Int = 0,
    override var va_number: String? = null, override var va_bca: String? = null, var note: String? = null, var jadwal_lelang: String? = null,
    var nama_tempat: String? = null, var kota: String? = null, var alamat: String? = null,
    var confirmation: Map<String, String?>? = null
) : Payable {
    override val invoice get() = trx_no
    override val due get() = amount
    override val paid get() = status == 2
}

/** A settlement (pelunasan) bill of a won lot (UnpaidList fields). */
class Bill(
    var id: Int = 0, var user_id: Int = 0, var lelang_id: Int = 0, var lelang_detail_id: Int = 0, var tipe: String = "MOBIL",
    var no_penjualan: String = "", var tagihan: Long = 0, var total: Long = 0, var sisa_bayar: Long = 0,
    var harga_terbentuk: Long = 0, var npl_menang: String? = null, var nama_pemenang: String? = null, var no_lot: Int = 0,
    var nopol: String? = null, var deskripsi: String? = null, var tahun_produksi: String? = null, var warna: String? = null,
    var no_rangka: String? = null, var no_mesin: String? = null, var tgl_transaksi: String? = null,
    override var va_number: String? = null, override var va_bca: String? = null, var lunas: Boolean = false
) : Payable {
    override val invoice get() = no_penjualan
    override val due get() = tagihan
    override val paid get() = lunas
}

/** A bill that can get virtual account numbers and be paid: an NPL purchase, a settlement or a membership. */
interface Payable {
    val invoice: String
    val due: Long
    val paid: Boolean
    var va_number: String?
    var va_bca: String?
}

class Reward(var id: Int = 0, var photo: String? = null, var reward_name: String? = null, var desc: String? = null, var point_value: Int = 0, var stock: Int = 0)
class Claim(var id: Int = 0, var user_id: Int = 0, var reward_id: Int = 0, var point_value: Int = 0, var date: String? = null)
class Reset(var user_id: Int = 0, var code: String = "", var link: String = "")
/** A Firestore stand-in document: its id and its fields. */
class Doc(var id: String = "", var data: Map<String, Any?> = emptyMap())

/** All the server's data. Read-only catalogue entries (items, banners, promos, contents, pricing, version) stay JSON maps. */
class State(
    val users: MutableList<User> = ArrayList(), val places: MutableList<Place> = ArrayList(),
    val auctions: MutableList<Auction> = ArrayList(), val items: MutableList<Map<String, Any?>> = ArrayList(),
    val lots: MutableList<Lot> = ArrayList(), val npls: MutableList<Npl> = ArrayList(), val bids: MutableList<Bid> = ArrayList(),
    val purchases: MutableList<Purchase> = ArrayList(), val bills: MutableList<Bill> = ArrayList(),
    val memberships: MutableList<Membership> = ArrayList(), val rewards: MutableList<Reward> = ArrayList(),
    val claims: MutableList<Claim> = ArrayList(), val banners: MutableList<Map<String, Any?>> = ArrayList(),
    val promos: MutableList<Map<String, Any?>> = ArrayList(), val contents: MutableList<Map<String, Any?>> = ArrayList(),
    val pricing: MutableList<Map<String, Any?>> = ArrayList(), var version: Map<String, Any?> = emptyMap(),
    val resets: MutableList<Reset> = ArrayList(),
    /** Uploaded images (avatars, KTP, transfer receipts) by the path the server returned. */
    val files: MutableMap<String, ByteArray> = LinkedHashMap(),
    /** Firestore stand-in documents by collection path, e.g. "bidlist/lelangdetail22/lelangdetail22". */
    val firestore: MutableMap<String, MutableList<Doc>> = LinkedHashMap(),
    /** The car auctioneer's count: how long a top bid stands before count 1, and how long each of the three counts lasts. */
    var quiet_ms: Long = 15_000, var count_ms: Long = 5_000,
    var nextId: Int = 1000
) {
    fun newId() = ++nextId
    fun user(id: Int?) = users.find { it.id == id }
    fun auction(id: Int?) = auctions.find { it.id == id }
    fun lot(id: Int?) = lots.find { it.id == id }
    fun item(id: Int?) = items.find { num(it["id"]) == id }
    fun place(id: Int?) = places.find { it.id == id }
    fun lotsOf(auctionId: Int) = lots.filter { it.lelang_id == auctionId }.sortedBy { it.no_lot }
    /** Bids of a lot, highest first. */
    fun bidsOf(lotId: Int) = bids.filter { it.lelang_detail_id == lotId }.sortedByDescending { it.harga_terbentuk }
    /** The membership the profile shows: the newest active one, else the newest that is not a pending bill. */
    fun membershipOf(userId: Int) = memberships.lastOrNull { it.user_id == userId && it.status == "ACTIVE" }
        ?: memberships.lastOrNull { it.user_id == userId && it.status != "PENDING" }
    fun pendingMembership(userId: Int) = memberships.lastOrNull { it.user_id == userId && it.status == "PENDING" }

    companion object {
        /** Whole numbers in JSON maps stay Long (1, not 1.0), as the app's Int fields and Firestore's numbers expect. */
        val gson: Gson = GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).disableHtmlEscaping().create()

        /** Reads the seed; times written "now+30m" / "now-1h" are taken relative to the start. */
        fun load(file: File): State {
            val s = gson.fromJson(file.readText(), State::class.java)
            s.auctions.forEach {
                it.jadwal_lelang = relTime(it.jadwal_lelang, "dd-MM-yyyy HH:mm")
                it.jadwal_lelang_end = relTime(it.jadwal_lelang_end, "dd-MM-yyyy HH:mm")
            }
            s.lots.forEach { it.extended_time = relTime(it.extended_time, "dd-MM-yyyy HH:mm:ss") }
            // NPLs and purchases show their auction's note, schedule and place.
            s.npls.forEach { n -> s.auction(n.lelang_id)?.let { n.note = n.note ?: it.note; n.jadwal_lelang = n.jadwal_lelang ?: it.jadwal_lelang } }
            s.purchases.forEach { t ->
                val a = s.auction(t.lelang_id) ?: return@forEach
                val place = s.place(a.tempat_lelang_id)
                t.jadwal_lelang = t.jadwal_lelang ?: a.jadwal_lelang
                t.nama_tempat = t.nama_tempat ?: place?.nama
                t.kota = t.kota ?: place?.kota
                t.alamat = t.alamat ?: place?.alamat
            }
            return s
        }

        private fun relTime(v: String?, pattern: String): String? {
            val m = Regex("now([+-]\\d+)([mh])").matchEntire(v ?: return null) ?: return v
            val minutes = m.groupValues[1].toLong() * (if (m.groupValues[2] == "h") 60 else 1)
            return SimpleDateFormat(pattern).format(Date(System.currentTimeMillis() + minutes * 60_000))
        }

        fun num(v: Any?): Int? = (v as? Number)?.toInt() ?: v?.toString()?.toDoubleOrNull()?.toInt()
    }
}
