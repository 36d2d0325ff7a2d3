// Backend stand-in (stubs/): the endpoints of the car, motor and payment APIs, working on the State.
// Every request body is a map of strings; replies carry rc "00" on success (status "00" for payments).
package co.id.minerel.stubserver

import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.UUID

/** A request body: the app sends every value as a string. */
typealias P = Map<String, String?>

class Api(private val srv: StubServer) {
    private val s get() = srv.state

    /** prefix: mobil, motor, payment or admin; path: the endpoint. Null when there is no such endpoint. */
    fun handle(prefix: String, path: String, p: P): Any? {
        if (prefix == "admin") return admin(path, p)
        if (prefix !in listOf("mobil", "motor", "payment")) return null
        val v = if (prefix == "motor") "motor" else "mobil"
        return when (path) {
            "users_signup" -> signup(p)
            "users_login" -> login(p)
            "users_forgot" -> forgot(p)
            "users_expired" -> reset(p)?.let { ok("Link valid", mapOf("email" to s.user(it.user_id)?.email)) } ?: badLink
            "users_reset" -> resetPassword(p)
            "users_profile" -> profile(p)
            "users_biodata" -> biodata(p)
            "users_avatar" -> avatar(p)
            "check_version" -> data(s.version)
            "banner" -> data(s.banners.filter { p["status"] == null || State.num(it["status"]) == p.int("status") })
            "promo" -> s.promos.find { it["type"] == p["type"] }?.let { data(it) } ?: fail("Promo tidak ditemukan")
            "content" -> s.contents.find { State.num(it["id"]) == p.int("id") }?.let { data(it) } ?: fail("Konten tidak ditemukan")
            "tempat_lelang" -> data(s.places)
            // Every list status (1 and 2 for the lists, -1 and -2 for NPL purchase) asks for the open auctions.
            "auction_list" -> data(openAuctions(v))
            "auction_lot_list" -> data(openAuctions(v).filter { p["tempat_lelang"] == null || it.tempat_lelang_id == p.int("tempat_lelang") })
            "auction_detail" -> auctionDetail(v, p)
            "item_detail" -> s.item(p.int("item_id"))?.let { data(it - "images") } ?: fail("Item tidak ditemukan")
            "item_images", "lot_item_images" -> data(images(s.item(p.int("item_id"))).map { mapOf("image" to it) })
            "lot_auction_detail", "lot_auction_detail_live" -> lots(p)
            "npl_pricing" -> data(s.pricing)
            "npl_beli_reguler" -> buyNpl(v, p, "REGULER")
            "npl_beli_premium" -> buyNpl(v, p, "PREMIUM")
            "get_list_npl" -> data(s.npls.filter { it.user_id == p.int("user_id") && s.auction(it.lelang_id)?.vehicle == v })
            "get_npl" -> getNpl(p)
            "request_reguler" -> memberNpl(v, p)
            "bid" -> bid(v, p)
            "trx_list" -> data(s.purchases.filter {
                it.user_id == p.int("user_id") && it.tipe == v.uppercase() && (p["status"] == null || it.status == p.int("status"))
            })
            "confirm_trx" -> confirm(p)
            "users_hist" -> data(s.lots.filter { it.status == 3 && it.sold_to == p.int("user_id") && s.auction(it.lelang_id)?.vehicle == v }.map { winner(it) })
            "request_pelunasan" -> pelunasan(p)
            "auction/get_billing" -> billing(p.int("userid"))
            "auction/get_billing_new" -> billingNew(p)
            "doku/register_va" -> registerVa(p)
            "bca/payment_va_bca" -> registerVaBca(p)
            "users_membership" -> membership(p)
            "reward_list" -> data(s.rewards)
            "reward_claim" -> claim(p)
            else -> null
        }
    }

    // ---- accounts ----

    private fun loginData(u: User) = mapOf("id" to u.id, "username" to u.username, "email" to u.email, "name" to u.name)

    private fun signup(p: P): Any {
        val email = p.str("email")
        val password = p["password"].orEmpty()
        return when {
            !email.matches(Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) -> fail("Format email tidak valid")
            password.isEmpty() -> fail("Password tidak boleh kosong")
            s.users.any { it.email.equals(email, true) } -> fail("Email sudah terdaftar")
            else -> {
                val u = User(s.newId(), p.str("username").ifEmpty { email }, email, password = password)
                s.users += u
                ok("Registrasi berhasil", loginData(u))
            }
        }
    }

    private fun login(p: P): Any {
        val u = s.users.find { it.email.equals(p.str("email"), true) }
        return if (u == null || u.password != p["password"]) fail("Email atau password salah")
        else ok("Login berhasil", loginData(u))
    }

    private fun forgot(p: P): Any {
        val u = s.users.find { it.email.equals(p.str("email"), true) } ?: return fail("Email tidak terdaftar")
        val code = UUID.randomUUID().toString().replace("-", "").take(16)
        // The web address that the app's manifest hands to ResetActivity.
        val link = "https://mobile.auction-portal.example/reset/${u.id}/$code"
        s.resets.removeAll { it.user_id == u.id }
        s.resets += Reset(u.id, code, link)
        // The reply says the reset link was sent to the user's email, but this stub sends no mail:
        // it only prints the link to standard output, so it has to be read from the server's
        // console.
        println("[stub-server] reset link for ${u.email}: $link")
        return ok("Link reset password telah dikirim ke email ${u.email}")
    }

    private val noUser = fail("User tidak ditemukan")
    private val badLink = fail("Link reset password tidak valid atau sudah digunakan")
    private fun reset(p: P) = s.resets.find { it.user_id == p.int("id") && it.code == p["code"] }

    private fun resetPassword(p: P): Any {
        val r = reset(p) ?: return badLink
        if (p["password"].isNullOrEmpty()) return fail("Password tidak boleh kosong")
        s.user(r.user_id)!!.password = p["password"]!!
        s.resets.remove(r)
        return ok("Password berhasil diubah, silahkan login kembali")
    }

    private fun profile(p: P): Any {
        val u = s.user(p.int("user_id")) ?: return noUser
        p["fcm_id"]?.takeIf { it.isNotBlank() && it != "null" }?.let { u.fcm_id = it }
        u.profile?.point_reward_balance = u.points
        val m = s.membershipOf(u.id)?.also { it.point_reward_balance = u.points }
        return data(mapOf("profile" to u.profile, "membership" to m, "bank" to u.bank))
    }

    private fun biodata(p: P): Any {
        val u = s.user(p.int("user_id")) ?: return noUser
        if (p.str("name").isEmpty() || p.str("nik").isEmpty()) return fail("Nama dan NIK wajib diisi")
        val ktp = if (p.str("photo_ktp").isEmpty()) u.profile?.photo_ktp else save("ktp", u.id, p["photo_ktp"]) ?: return fail("Foto KTP tidak valid")
        // The form sends yyyy-MM-dd and shows the stored value back as dd-MM-yyyy.
        val birth = p.str("birth_date").let { d -> Regex("(\\d{4})-(\\d{2})-(\\d{2})").matchEntire(d)?.groupValues?.let { "${it[3]}-${it[2]}-${it[1]}" } ?: d }
        u.profile = Profile(p.str("name"), p.str("email").ifEmpty { u.email }, p.str("telp"), p.str("gender"), p.str("nik"),
            p.str("npwp"), p.str("kk"), birth, p.str("rek_retur"), p.str("address"), ktp, u.profile?.avatar, u.points)
        u.name = p.str("name")
        u.bank = Bank(p.str("nama_pemilik_rekening"), p.str("bank"), p.str("nomor"), p.str("kantor_cabang"))
        return ok("Profil berhasil disimpan")
    }

    private fun avatar(p: P): Any {
        val u = s.user(p.int("user_id")) ?: return noUser
        val profile = u.profile ?: return fail("Silahkan lengkapi biodata anda terlebih dahulu")
        val path = save("avatar", u.id, p["avatar"]) ?: return fail("Foto tidak valid")
        profile.avatar = path
        return ok("Foto profil berhasil diubah", mapOf("path" to path))
    }

    /** Stores a base64 image (line breaks allowed) and returns its path, or null if it holds no bytes. */
    private fun save(kind: String, userId: Int, base64: String?): String? {
        val bytes = try { Base64.getMimeDecoder().decode(base64 ?: "") } catch (e: IllegalArgumentException) { return null }
        if (bytes.isEmpty()) return null
        return "$kind/${kind}_${userId}_${s.newId()}.jpg".also { s.files[it] = bytes }
    }

    // ---- auctions and lots ----

    private fun openAuctions(v: String) = s.auctions.filter { it.vehicle == v && it.status == 1 }

    private fun auctionDetail(v: String, p: P): Any {
        val a = s.auction(p.int("lelang_id"))?.takeIf { it.vehicle == v }
        // A car auction shows its running lot; a motor auction the lot asked for, while it runs.
        val lot = if (v == "mobil") a?.let { s.lotsOf(it.id).firstOrNull { l -> l.status == 2 } }
        else s.lot(p.int("id"))?.takeIf { it.lelang_id == a?.id && it.status in 1..2 }
        return lot?.let { data(it) } ?: fail("Lelang telah selesai")
    }

    private fun images(item: Map<String, Any?>?): List<String> = (item?.get("images") as? List<*>)?.map { it.toString() } ?: emptyList()

    private fun lots(p: P): Any {
        val a = s.auction(p.int("lelang_id")) ?: return fail("Lelang tidak ditemukan")
        val all = s.lotsOf(a.id)
        val page = all.drop(p.int("offset") ?: 0).take(p.int("limit") ?: all.size)
        return data(page.map { l ->
            val item = s.item(l.item_id)
            State.gson.toJsonTree(l).asJsonObject.apply {
                addProperty("description", item?.get("description")?.toString() ?: "")
                addProperty("image", images(item).firstOrNull() ?: "")
                addProperty("npl_list", s.bidsOf(l.id).map { it.npl }.distinct().joinToString(","))
            }
        })
    }

    private fun winner(l: Lot): Map<String, Any?> {
        val a = s.auction(l.lelang_id)!!
        val item = s.item(l.item_id) ?: emptyMap()
        val u = s.user(l.sold_to)
        return item - "images" - "id" - "status" + mapOf(
            "pstatus" to l.pstatus, "lelang_detail_id" to l.id, "lelang_id" to a.id, "item_id" to l.item_id,
            "user_id" to l.sold_to, "name" to (u?.profile?.name ?: u?.name), "tempat_lelang" to a.tempat_lelang_id,
            "nama_unit" to item["description"], "image" to images(item).firstOrNull(), "harga_terbentuk" to l.harga_terbentuk,
            "no_lot" to l.no_lot, "jadwal_lelang" to a.jadwal_lelang, "cimb_auction" to a.cimb_auction
        )
    }

    // ---- NPLs and bids ----

    private fun price(v: String, tier: String) =
        s.pricing.find { it["jenis_lelang"] == v.uppercase() && it["tipe"] == tier }?.let { (it["nilai"] as Number).toLong() }

    private fun buyNpl(v: String, p: P, tier: String): Any {
        val u = s.user(p.int("user_id")) ?: return noUser
        val a = s.auction(p.int("lelang_id"))?.takeIf { it.vehicle == v && it.status == 1 } ?: return fail("Lelang tidak ditemukan atau sudah selesai")
        val qty = p.int("jumlah_npl") ?: 0
        if (qty !in 1..20) return fail("Jumlah NPL harus antara 1 dan 20")
        val unit = price(v, tier) ?: return fail("Harga NPL belum tersedia")
        val place = s.place(a.tempat_lelang_id)
        val id = s.newId()
        s.purchases += Purchase(id, u.id, a.id, v.uppercase(), tier, qty, qty * unit, "NPL-%06d".format(id), at(STAMP),
            0, note = "$qty NPL $tier - ${a.note}", jadwal_lelang = a.jadwal_lelang, nama_tempat = place?.nama ?: a.tempat_lelang,
            kota = place?.kota, alamat = place?.alamat)
        return mapOf("rc" to "00", "msg" to "Pembelian $qty NPL $tier berhasil, silahkan lakukan pembayaran", "cimb" to a.cimb_auction)
    }

    /** A new usable NPL numbered per auction: A1-003 for car auction 1, B2-004 for motor auction 2. */
    private fun newNpl(userId: Int, a: Auction, tier: String, value: Long): Npl {
        var n = s.npls.count { it.lelang_id == a.id } + 1
        val prefix = (if (a.vehicle == "mobil") "A" else "B") + a.id
        while (s.npls.any { it.no_npl == "$prefix-%03d".format(n) }) n++
        val npl = Npl(s.newId(), userId, "$prefix-%03d".format(n), a.id, value, 1, null, tier, a.note, a.jadwal_lelang)
        s.npls += npl
        return npl
    }

    private fun getNpl(p: P): Any {
        val premium = p["type"] == "1"
        val npl = s.npls.filter { it.user_id == p.int("user_id") && it.lelang_id == p.int("lelang_id") && it.status == 1 }
            .sortedBy { if (it.tipe_npl == "PREMIUM") 0 else 1 }.firstOrNull { !premium || it.tipe_npl == "PREMIUM" }
        return npl?.let { data(it) } ?: fail(if (premium) "Lot ini membutuhkan NPL Premium" else "Anda belum memiliki NPL untuk lelang ini")
    }

    private fun memberNpl(v: String, p: P): Any {
        val u = s.user(p.int("user_id")) ?: return noUser
        val a = s.auction(p.int("lelang_id"))?.takeIf { it.vehicle == v && it.status == 1 } ?: return fail("Lelang tidak ditemukan atau sudah selesai")
        val m = s.membershipOf(u.id)?.takeIf { it.status == "ACTIVE" } ?: return fail("Maaf, NPL member hanya untuk member aktif")
        if (s.npls.any { it.user_id == u.id && it.lelang_id == a.id && it.status == 1 }) return fail("Anda sudah memiliki NPL untuk lelang ini")
        if (m.usage_unit >= m.allow_unit) return fail("Maaf, kuota NPL member anda sudah habis")
        m.usage_unit++
        return ok("NPL member berhasil didapatkan: ${newNpl(u.id, a, "REGULER", 0).no_npl}")
    }

    private fun bid(v: String, p: P): Any {
        val lot = s.lot(p.int("lelang_detail_id")) ?: return fail("Lot tidak ditemukan")
        val a = s.auction(lot.lelang_id)!!
        val npl = s.npls.find { it.no_npl == p["npl"] }
        return when {
            a.vehicle != v -> fail("Lot tidak ditemukan")
            npl == null || npl.user_id != p.int("user_id") || npl.lelang_id != a.id || npl.status != 1 -> fail("NPL tidak berlaku untuk lelang ini")
            npl.tipe_npl != "PREMIUM" && lot.harga_open_bid >= premiumFrom(v) -> fail("Lot ini membutuhkan NPL Premium")
            lot.locked == 1 -> fail("Maaf LOT ini sudah terkunci!")
            a.break_time == 1 -> fail("Maaf, lelang sedang istirahat")
            lot.status != 2 -> fail("Lot ini tidak sedang dilelang")
            s.bidsOf(lot.id).firstOrNull()?.npl == npl.no_npl -> fail("Anda sudah melakukan BID, dan posisi BID anda teratas!")
            else -> {
                val top = s.bidsOf(lot.id).firstOrNull()
                val inc = if (top == null) 0 else a.increment_bid
                val b = Bid(s.newId(), lot.id, npl.no_npl, inc, (top?.harga_terbentuk ?: lot.harga_open_bid) + inc, "mobile", npl.user_id, at(STAMP))
                s.bids += b
                lot.quiet_since = System.currentTimeMillis()
                // A motor bid in the last minute moves the end a minute ahead.
                if (v == "motor" && (time(lot.extended_time) ?: Long.MAX_VALUE) - System.currentTimeMillis() < EXTEND_MS)
                    lot.extended_time = at(EXT, EXTEND_MS)
                srv.publish(lot)
                ok("BID Berhasil", b.id)
            }
        }
    }

    /** The live-bid state of a car auction: its running lot (lelang), that lot's bids, highest first, and flags. */
    fun live(a: Auction): Map<String, Any?> {
        val lot = s.lotsOf(a.id).firstOrNull { it.status == 2 }
        val (count, timer) = lot?.let { count(a, it) } ?: (0 to -1)
        return mapOf("rc" to "00", "msg" to "Sukses", "lelang" to (lot?.id ?: 0), "data" to (lot?.let { s.bidsOf(it.id) } ?: emptyList<Bid>()),
            "locked" to (lot?.locked ?: 1), "break_time" to a.break_time, "count_number" to count, "timer" to timer)
    }

    /**
     * The auctioneer's count of a running car lot as (count_number, timer): (0, -1) while bidding, locked or on a
     * break; once the top bid has stood for quiet_ms, counts 1, 2 and 3 of count_ms each, timer the seconds left
     * of the count; 4 when the third count has ended.
     */
    private fun count(a: Auction, lot: Lot): Pair<Int, Int> {
        if (s.bidsOf(lot.id).isEmpty() || lot.locked == 1 || a.break_time == 1) return 0 to -1
        val counted = System.currentTimeMillis() - lot.quiet_since - s.quiet_ms
        if (counted < 0) return 0 to -1
        return (counted / s.count_ms).toInt() + 1 to ((s.count_ms - counted % s.count_ms + 999) / 1000).toInt()
    }

    /** Ends a lot: sold to the top bid's NPL holder (the NPL is spent), else unsold; a car auction moves to its next lot. */
    fun close(lot: Lot) {
        if (lot.status !in 1..2) return
        val a = s.auction(lot.lelang_id)!!
        val top = s.bidsOf(lot.id).firstOrNull()
        val npl = top?.let { t -> s.npls.find { it.no_npl == t.npl } }
        lot.locked = 1
        if (top != null && npl != null) {
            lot.status = 3; lot.sold_to = npl.user_id; lot.sold_date = at(STAMP)
            lot.harga_terbentuk = top.harga_terbentuk; lot.npl_menang = npl.no_npl
            npl.status = 2; npl.lelang_detail_id = lot.id
            if (a.cimb_auction != 1) makeBill(lot)   // CIMB auctions wait for the winner's settlement request
        } else lot.status = 4
        settle(a)
        srv.publish(lot)
    }

    /** Starts a car auction's next waiting lot when none runs; marks an auction with no lot left as ended. */
    fun settle(a: Auction) {
        val lots = s.lotsOf(a.id)
        if (a.vehicle == "mobil" && lots.none { it.status == 2 }) lots.firstOrNull { it.status == 1 }?.status = 2
        if (lots.none { it.status in 1..2 }) a.status = 0
    }

    /** Ends the motor lots whose time has passed and the car lots whose third count has ended. */
    fun tick() {
        val now = System.currentTimeMillis()
        s.lots.filter { l ->
            l.status == 2 && s.auction(l.lelang_id)?.let { a ->
                if (a.vehicle == "motor") (time(l.extended_time) ?: Long.MAX_VALUE) < now else count(a, l).first > 3
            } == true
        }.forEach { close(it) }
    }

    // ---- transactions, bills and payments ----

    private fun confirm(p: P): Any {
        val t = s.purchases.find { it.id == p.int("trx_id") && it.user_id == p.int("user_id") } ?: return fail("Transaksi tidak ditemukan")
        if (t.status != 0) return fail("Transaksi ini sudah dikonfirmasi")
        val fields = listOf("nama_bank", "no_rekening", "nama_rekening", "tgl_transfer")
        if (fields.any { p.str(it).isEmpty() }) return fail("Data transfer belum lengkap")
        val bukti = save("bukti", t.user_id, p["bukti"]) ?: return fail("Bukti transfer tidak valid")
        t.confirmation = fields.associateWith { p.str(it) } + ("bukti" to bukti)
        t.status = 1
        return ok("Konfirmasi pembayaran berhasil")
    }

    private fun makeBill(lot: Lot) {
        val item = s.item(lot.item_id) ?: emptyMap()
        val price = lot.harga_terbentuk ?: 0
        val total = price + price * FEE_PERCENT / 100
        val id = s.newId()
        val u = s.user(lot.sold_to)
        s.bills += Bill(id, lot.sold_to, lot.lelang_id, lot.id, s.auction(lot.lelang_id)!!.vehicle.uppercase(), "INV-%06d".format(id),
            total, total, total, price, lot.npl_menang, u?.profile?.name ?: u?.name, lot.no_lot, item["nopol"]?.toString(),
            item["description"]?.toString(), item["tahun_produksi"]?.toString(), item["warna"]?.toString(),
            item["no_rangka"]?.toString(), item["no_mesin"]?.toString(), at(STAMP))
        lot.pstatus = 0
    }

    private fun pelunasan(p: P): Any {
        val lot = s.lot(p.int("lelang_detail_id")) ?: return fail("Lot tidak ditemukan")
        if (lot.status != 3 || lot.sold_to != p.int("user_id")) return fail("Lot ini bukan milik anda")
        if (lot.pstatus != null) return fail("Pelunasan untuk lot ini sudah diajukan")
        makeBill(lot)
        return ok("Permintaan pelunasan berhasil dikirim, silahkan lakukan pembayaran")
    }

    private fun unpaidBills(uid: Int?) = s.bills.filter { it.user_id == uid && !it.lunas }
    private fun unpaidNpl(uid: Int?) = s.purchases.filter { it.user_id == uid && it.status in 0..1 }

    private fun billing(uid: Int?): Any = mapOf("status" to if (s.user(uid) != null) "00" else "01", "msg" to "Sukses",
        "data" to unpaidBills(uid), "npl" to unpaidNpl(uid), "membership" to s.pendingMembership(uid ?: -1))

    private fun billingNew(p: P): Any {
        val uid = p.int("userid")
        val data: Any? = when (p["billtype"]) {
            "1" -> unpaidBills(uid)
            "2" -> unpaidNpl(uid)
            "3" -> s.pendingMembership(uid ?: -1)
            else -> return mapOf("status" to "01", "msg" to "billtype tidak dikenal")
        }
        return mapOf("status" to "00", "msg" to "Sukses", "data" to data)
    }

    private fun payable(invoice: String?): Payable? =
        s.bills.find { it.invoice == invoice } ?: s.purchases.find { it.invoice == invoice } ?: s.memberships.find { it.invoice == invoice }

    /** Why a VA cannot be made for this request, or null. */
    private fun vaRefusal(b: Payable?, p: P) = when {
        b == null -> "Tagihan tidak ditemukan"
        b.paid -> "Tagihan sudah dibayar"
        p["amount"]?.toDoubleOrNull()?.toLong() != b.due -> "Jumlah pembayaran tidak sesuai tagihan"
        else -> null
    }

    private fun registerVa(p: P): Any {
        val b = payable(p["invoice_no"])
        vaRefusal(b, p)?.let { return mapOf("status" to "01", "msg" to it) }
        // No payment provider is contacted here. The VA number is made up from a fixed prefix and
        // a new id, then kept on the bill, so a repeated request returns the same number. The bill
        // stays unpaid until pay() marks it paid.
        if (b!!.va_number == null) b.va_number = "89508" + "%011d".format(s.newId())
        return mapOf("status" to "00", "msg" to "${srv.url}/pay/${b.invoice}", "inv_no" to b.invoice, "va_no" to b.va_number,
            "expired_date" to at(STAMP, DAY), "data" to emptyList<Any>())
    }

    private fun registerVaBca(p: P): Any {
        val b = payable(p["invoice_no"])
        vaRefusal(b, p)?.let { return mapOf("inv" to "", "va" to "", "exp" to "", "nom" to "", "desc" to it) }
        // As with the Mandiri VA above, no bank is called. The BCA number is made up once, kept on
        // the bill, and returned again on later requests.
        if (b!!.va_bca == null) b.va_bca = "39358" + "%011d".format(s.newId())
        return mapOf("inv" to b.invoice, "va" to b.va_bca, "exp" to at("yyyyMMddHHmm", DAY),
            "nom" to b.due.toString(), "desc" to p.str("info").ifEmpty { b.invoice })
    }

    /** Marks a bill paid: an NPL purchase issues its NPLs, a membership becomes the active one, a settlement earns points. */
    fun pay(invoice: String): String? {
        val b = payable(invoice)?.takeIf { !it.paid } ?: return null
        when (b) {
            is Purchase -> {
                b.status = 2
                val a = s.auction(b.lelang_id)!!
                repeat(b.qty) { newNpl(b.user_id, a, b.tipe_npl, b.amount / b.qty) }
            }
            is Membership -> {
                s.memberships.filter { it.user_id == b.user_id && it.status == "ACTIVE" }.forEach { it.status = "INACTIVE" }
                b.status = "ACTIVE"
                b.member_code = b.member_code ?: "MBR%08d".format(b.id)
                b.tanggal_join = at("yyyy-MM-dd")
                b.tanggal_akhir = at("yyyy-MM-dd", 365 * DAY)
                b.allow_unit = b.tipe_member?.let { TIERS[it] }?.second ?: 1
                b.usage_unit = 0
            }
            is Bill -> {
                b.lunas = true
                b.sisa_bayar = 0
                s.lot(b.lelang_detail_id)?.pstatus = 1
                s.user(b.user_id)?.let { it.points += (b.tagihan / 1_000_000).toInt() }
            }
        }
        return "Pembayaran ${b.invoice} sebesar Rp. ${b.due} berhasil"
    }

    fun describe(invoice: String): String? = payable(invoice)?.let { "Tagihan ${it.invoice}: Rp. ${it.due}, VA Mandiri ${it.va_number ?: "-"}, VA BCA ${it.va_bca ?: "-"}" + if (it.paid) " (lunas)" else "" }

    // ---- membership and rewards ----

    private fun membership(p: P): Any {
        val u = s.user(p.int("user_id")) ?: return noUser
        val tier = p.str("tipe_member").uppercase()
        val min = TIERS[tier]?.first ?: return fail("Tipe member tidak dikenal")
        val dana = p.str("jumlah_dana").filter { it.isDigit() }.toLongOrNull() ?: 0
        if (dana < min) return fail("Jumlah dana minimal untuk member $tier adalah Rp. $min")
        val fields = listOf("nama_bank", "no_rekening", "nama_rekening", "tanggal_transfer")
        if (fields.any { p.str(it).isEmpty() }) return fail("Data transfer belum lengkap")
        val bukti = save("bukti", u.id, p["bukti_transfer"]) ?: return fail("Unggah foto bukti transfer anda")
        s.memberships.removeAll { it.user_id == u.id && it.status == "PENDING" }
        val id = s.newId()
        s.memberships += Membership(id, u.id, u.profile?.name ?: u.name ?: u.email, tier, dana, at("yyyy-MM-dd"), status = "PENDING",
            trx_code = "MBR-%06d".format(id), transfer = fields.associateWith { p.str(it) } + ("bukti_transfer" to bukti))
        return ok("Pendaftaran member $tier berhasil, mohon tunggu verifikasi pembayaran")
    }

    private fun claim(p: P): Any {
        val u = s.user(p.int("user_id")) ?: return noUser
        if (s.membershipOf(u.id)?.status != "ACTIVE") return fail("Maaf anda belum bisa tukar point")
        val r = s.rewards.find { it.id == p.int("reward_id") } ?: return fail("Reward tidak ditemukan")
        if (r.stock <= 0) return fail("Maaf persediaan telah habis, silahkan pilih reward lainnya")
        if (u.points < r.point_value) return fail("Maaf point anda belum cukup untuk tukar item ini")
        u.points -= r.point_value
        r.stock--
        s.claims += Claim(s.newId(), u.id, r.id, r.point_value, at(STAMP))
        return ok("Penukaran ${r.reward_name} berhasil, sisa point anda ${u.points}")
    }

    // ---- admin: what the auction house does by hand (also callable from tests through StubServer) ----

    private fun admin(path: String, p: P): Any? {
        val lot = s.lot(p.int("lelang_detail_id"))
        return when (path) {
            "lock" -> lot?.let {
                it.locked = if (p["locked"] == "0") 0 else 1
                it.quiet_since = System.currentTimeMillis()
                srv.publish(it)
                ok("Lot ${it.id} locked=${it.locked}")
            }
            "close" -> lot?.let { close(it); ok("Lot ${it.id} status=${it.status}") }
            "break" -> s.auction(p.int("lelang_id"))?.let { a ->
                a.break_time = if (p["break_time"] == "0") 0 else 1
                s.lotsOf(a.id).firstOrNull { it.status == 2 }?.let { it.quiet_since = System.currentTimeMillis(); srv.publish(it) }
                ok("Lelang ${a.id} break_time=${a.break_time}")
            }
            "pay" -> pay(p.str("invoice"))?.let { ok(it) } ?: return fail("Tagihan tidak ditemukan atau sudah dibayar")
            else -> return null
        } ?: fail("Tidak ditemukan")
    }

    companion object {
        const val EXT = "dd-MM-yyyy HH:mm:ss"
        const val EXTEND_MS = 60_000L
        const val FEE_PERCENT = 5L
        /** Minimum deposit and member NPL quota per tier. */
        val TIERS = mapOf("REGULER" to (10_000_000L to 2), "SILVER" to (15_000_000L to 3), "GOLD" to (20_000_000L to 5), "PLATINUM" to (30_000_000L to 10))
        /** From this opening price a lot needs a premium NPL (the app asks get_npl with type 1). */
        fun premiumFrom(v: String) = if (v == "mobil") 300_000_000L else 15_000_000L

        fun ok(msg: String, data: Any? = null) = mapOf("rc" to "00", "msg" to msg, "data" to data)
        fun data(data: Any?) = ok("Sukses", data)
        fun fail(msg: String, data: Any? = null) = mapOf("rc" to "01", "msg" to msg, "data" to data)
        const val STAMP = "yyyy-MM-dd HH:mm:ss"
        const val DAY = 86_400_000L
        fun at(pattern: String, plusMs: Long = 0): String = SimpleDateFormat(pattern).format(Date(System.currentTimeMillis() + plusMs))
        fun time(ext: String?): Long? = try { ext?.let { SimpleDateFormat(EXT).parse(it).time } } catch (e: Exception) { null }
        private fun P.int(k: String) = this[k]?.trim()?.toDoubleOrNull()?.toInt()
        private fun P.str(k: String) = this[k]?.trim().orEmpty()
    }
}
