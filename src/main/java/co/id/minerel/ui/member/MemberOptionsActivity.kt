/*
 * Lets a logged-in user pick one of four membership tiers. Each tier image is clipped to its
 * outline, and a tap builds an intent for MemberFormActivity carrying the user's id and the tier
 * name. That intent goes, with a tier-specific message, to Helpers.dialogConfirm. The login info
 * parsed in onCreate supplies the id, so it must be stored before any tier is tapped.
 */
package co.id.minerel.ui.member

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView

import co.id.minerel.R
import co.id.minerel.helpers.Helpers
import co.id.minerel.helpers.RealmConstant
import co.id.minerel.services.apimodels.LoginResp
import co.id.minerel.services.apimodels.NplTrx

import com.google.gson.Gson

class MemberOptionsActivity : Activity() {
    var user: LoginResp? = null
    val gson = Gson()
    lateinit var trx:NplTrx
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_member_options)
        user = gson.fromJson(Helpers.getUserInfo(RealmConstant.datauser), LoginResp::class.java)

        (findViewById(R.id.reguler) as ImageView).clipToOutline = true
        (findViewById(R.id.silver) as ImageView).clipToOutline = true
        (findViewById(R.id.gold) as ImageView).clipToOutline = true
        (findViewById(R.id.platinum) as ImageView).clipToOutline = true

        (findViewById(R.id.reguler) as ImageView).setOnClickListener {
            // The extra keys "userid" and "member_type" are the ones MemberFormActivity reads;
            // there the tier name is displayed and sent as tipe_member.
            val intent = Intent(this, MemberFormActivity::class.java)
            // user!! throws if no login info was stored; the template turns the id into text.
            intent.putExtra("userid", "${user!!.id}")
            intent.putExtra("member_type", "REGULER")
            // The four messages differ only in amount and tier name. The intent is passed to
            // Helpers.dialogConfirm and is not started here.
            Helpers.dialogConfirm(this, intent, "Sebelum melanjutkan, pastikan anda sudah transfer ke rekening berikut : \n\n   Mandiri : 123.4567.890.123\n   BCA      : Nomer Virtual Akun\n   \n   A/N CV CONTOH NIAGA\n\nSejumlah RP. 10.000.000,-\n\nUntuk syarat menjadi member REGULER")
        }
        (findViewById(R.id.silver) as ImageView).setOnClickListener {
            val intent = Intent(this, MemberFormActivity::class.java)
            intent.putExtra("userid", "${user!!.id}")
            intent.putExtra("member_type", "SILVER")

            Helpers.dialogConfirm(this, intent, "Sebelum melanjutkan, pastikan anda sudah transfer ke rekening berikut : \n\n   Mandiri : 123.4567.890.123\n   BCA      : Nomer Virtual Akun\n   \n   A/N CV CONTOH NIAGA\n\nSejumlah RP. 15.000.000,-\n\nUntuk syarat menjadi member SILVER")
        }
        (findViewById(R.id.gold) as ImageView).setOnClickListener {
            val intent = Intent(this, MemberFormActivity::class.java)
            intent.putExtra("userid", "${user!!.id}")
            intent.putExtra("member_type", "GOLD")

            Helpers.dialogConfirm(this, intent, "Sebelum melanjutkan, pastikan anda sudah transfer ke rekening berikut : \n\n   Mandiri : 123.4567.890.123\n   BCA      : Nomer Virtual Akun\n   \n   A/N CV CONTOH NIAGA\n\nSejumlah RP. 20.000.000,-\n\nUntuk syarat menjadi member GOLD")
        }
        (findViewById(R.id.platinum) as ImageView).setOnClickListener {
            val intent = Intent(this, MemberFormActivity::class.java)
            intent.putExtra("userid", "${user!!.id}")
            intent.putExtra("member_type", "PLATINUM")

            Helpers.dialogConfirm(this, intent, "Sebelum melanjutkan, pastikan anda sudah transfer ke rekening berikut : \n\n   Mandiri : 123.4567.890.123\n   BCA      : Nomer Virtual Akun\n   \n   A/N CV CONTOH NIAGA\n\nSejumlah RP. 30.000.000,-\n\nUntuk syarat menjadi member PLATINUM")
        }
    }

    override fun onResume() {
        super.onResume()
    }


}
