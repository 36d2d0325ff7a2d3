/*
 * Turns a list of auctions into rows for CarAutionActivity, each with the note, the schedule, the
 * cimb image and a register button. For each row, getView compares the start time with the current
 * minute. An auction that starts within thirty minutes gets a countdown that ticks every second
 * and keeps the button hidden until zero. One that has already started shows the button at once.
 * Tapping the button hands the activity's showDialog an Intent that carries the auction as JSON.
 */
package co.id.minerel.ui.main.fragments.dashboard.adapters

import android.content.Intent
import android.os.CountDownTimer
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import br.com.simplepass.loading_button_lib.customViews.CircularProgressButton
import co.id.minerel.R
import co.id.minerel.helpers.Helpers
import co.id.minerel.helpers.RealmConstant
import co.id.minerel.services.apimodels.Auction
import co.id.minerel.services.apimodels.DataDiri
import co.id.minerel.ui.auction.AuctionActivity
import co.id.minerel.ui.list.CarAutionActivity
import com.google.gson.Gson
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.TimeUnit

class AuctionListAdapter(
    private val context: CarAutionActivity,
    private val auctionList: List<Auction>,
    private val ispeserta: Boolean
) : BaseAdapter() {

    private val gson = Gson()
    var profile: DataDiri? = null
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val layoutInflater = context.layoutInflater
        // A new row is inflated on every call and convertView is not reused, so each countdown
        // timer belongs to exactly one row view.
        val view = layoutInflater.inflate(R.layout.list_auction_timer, null)

        profile = gson.fromJson(Helpers.getUserInfo(RealmConstant.profile), DataDiri::class.java)

        view.findViewById<TextView>(R.id.location).text = auctionList[position].note
        // With an end time the date reads start + " sampai " + end; without one it is the start
        // alone.
        view.findViewById<TextView>(R.id.tanggal).text =
            if (auctionList[position].jadwal_lelang_end != null)
                auctionList[position].jadwal_lelang + " sampai " + auctionList[position].jadwal_lelang_end
            else
                auctionList[position].jadwal_lelang

        val cirRegisterButton: CircularProgressButton =
            view.findViewById(R.id.cirRegisterButton)

        cirRegisterButton.setOnClickListener {
            val intent = Intent(context, AuctionActivity::class.java)
            // The whole Auction travels as a JSON string under the "auction" key, so the receiver
            // can rebuild it with the same model.
            intent.putExtra("auction", gson.toJson(auctionList[position]))
            context.showDialog(intent)
        }
        // The schedule and the current time go through the same day-month-year hour:minute
        // pattern. Formatting and then reparsing now drops its seconds, so diff is always a whole
        // number of minutes in milliseconds. parse throws if jadwal_lelang doesn't match the
        // pattern.
        val sdf = SimpleDateFormat("dd-MM-yyyy HH:mm")
        val startDate = sdf.parse(auctionList[position].jadwal_lelang)

        val now = sdf.parse(sdf.format(Date()))

        val diff: Long = startDate.time - now.time

        // The cimb image shows only when cimb_auction is exactly 1; null or any other value hides
        // it.
        if (auctionList[position].cimb_auction!=null && auctionList[position].cimb_auction == 1){
            view.findViewById<ImageView>(R.id.cimb).visibility = View.VISIBLE
        } else {
            view.findViewById<ImageView>(R.id.cimb).visibility = View.GONE
        }
        // inisiasi loop onTick()
        if (diff in 1..1800000){
            object : CountDownTimer(diff, 1000){
                // fungsi ini akan di load setiap 1 detik
                override fun onTick(millisUntilFinished: Long) {
                    // A row that a redraw replaced, or that was only measured, is off the screen:
                    // its timer stops.
                    if (!view.isAttachedToWindow) {
                        cancel()
                        return
                    }
                    view.findViewById<CircularProgressButton>(R.id.cirRegisterButton).visibility = View.GONE

                    // sisa waktu dalam format jam:menit:detik
                    val jam = TimeUnit.MILLISECONDS.toHours(millisUntilFinished) - TimeUnit.DAYS.toHours(TimeUnit.MILLISECONDS.toDays(millisUntilFinished))
                    // Each part strips off the larger unit. For 1,000,000 ms, hours are 0, minutes
                    // are 16 - 0 = 16 and seconds are 1000 - 960 = 40, giving "0:16:40"; no part
                    // is zero-padded.
                    val menit = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished))
                    val detik = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))

                    val remaining = "$jam:$menit:$detik"
                    view.findViewById<TextView>(R.id.timer).text = "Lelang dimulai dalam $remaining"
                }

                /**
                 * At zero the button appears and the text switches to the started message, the
                 * same result as the diff < 0 case.
                 */
                override fun onFinish() {
                    // fungsi ini akan di call saat remaining time 0 tick
                    view.findViewById<CircularProgressButton>(R.id.cirRegisterButton).visibility = View.VISIBLE
                    view.findViewById<TextView>(R.id.timer).text = "Lelang telah dimulai"
                }
            }.start()
        } else if (diff < 0) {
            view.findViewById<CircularProgressButton>(R.id.cirRegisterButton).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.timer).text = "Lelang telah dimulai"
        }
        return view
    }
    override fun getItem(position: Int): Any {
        return auctionList[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return auctionList.size
    }

}
