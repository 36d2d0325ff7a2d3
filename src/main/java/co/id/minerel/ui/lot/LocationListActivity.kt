/*
 * Lists auction locations and opens a lot list for the one tapped. onCreate passes the "type"
 * extra to locationList. locationList asks services for locations with status "1" and retries on
 * failure. On a 200 reply it fills listView2 and sets a click listener. A click sends the location
 * id to LotListActivity when type is "MOBIL" and to LotListMotorActivity for any other type.
 */
package co.id.minerel.ui.lot

import android.content.Intent
import android.os.Bundle
import android.util.Log

import androidx.appcompat.app.AppCompatActivity

import co.id.minerel.R
import co.id.minerel.helpers.NonScrollListView
import co.id.minerel.main.MineRel
import co.id.minerel.services.apimodels.ItemImage
import co.id.minerel.services.apimodels.TempatLelang
import co.id.minerel.services.apimodels.TempatLelangResp
import co.id.minerel.ui.lot.adapters.LocationListAdapter
import co.id.minerel.ui.motorauction.LotListMotorActivity

import com.google.gson.Gson

import retrofit2.Call

class LocationListActivity : AppCompatActivity() {
    var serviceapi: MineRel? = null
    private val gson: Gson = Gson()
    lateinit var itemid:String
    var itemImages:ArrayList<ItemImage> = ArrayList()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_location_list)
        serviceapi = MineRel(resources.openRawResource(R.raw.minerel))


        // Without a "type" extra the let block is skipped, nothing is requested and the list stays
        // empty.
        intent.getStringExtra("type")?.let { locationList(type = it) }
    }

    fun locationList(type:String){

        // status "1" is the only filter sent.
        val params = mapOf(
            "status" to "1"
        )

        // A new MineRel is built from the raw resource on every call, retries included.
        val api = MineRel(resources.openRawResource(R.raw.minerel)).services

        api.getLocation(params).enqueue(object : retrofit2.Callback<TempatLelangResp> {
            override fun onFailure(call: Call<TempatLelangResp>, t: Throwable) {
                Log.e("error", t.toString())
                // On failure the same request is sent again with the same type five seconds
                // later, so loading continues, while the screen is open, until a call succeeds.
                findViewById<NonScrollListView>(R.id.listView2).postDelayed({ if (!isFinishing) locationList(type) }, 5000)

            }

            override fun onResponse(
                call: Call<TempatLelangResp>,
                response: retrofit2.Response<TempatLelangResp>
            ) {
                Log.e("error", response.toString())
                // Non-200 replies and 200 replies without data neither fill the list nor schedule
                // a retry.
                if (response.code() == 200) {
                    response.body()?.data?.let { listLocation ->
                        val adapter = LocationListAdapter(this@LocationListActivity, listLocation)

                        this@LocationListActivity.findViewById<NonScrollListView>(R.id.listView2).adapter = adapter
                        adapter.notifyDataSetChanged()

                        // The listener captures the type of this call, so a tap uses the type the
                        // list was loaded with.
                        this@LocationListActivity.findViewById<NonScrollListView>(R.id.listView2).setOnItemClickListener { parent, view, position, id ->
                            val data = adapter.getItem(position) as TempatLelang
                            Log.e("error2", type.toString())
                                // The match is exact and case-sensitive. "MOBIL" opens the car lot
                                // list, while "mobil" or any other value opens the motor list.
                                if(type == "MOBIL"){
                                    val intent = Intent(this@LocationListActivity, LotListActivity::class.java)
                                    // Both branches pass the location id as a string under the
                                    // same "location" key.
                                    intent.putExtra("location", data.id.toString())
                                    this@LocationListActivity.startActivity(intent)

                                }else{
                                    val intent = Intent(this@LocationListActivity, LotListMotorActivity::class.java)
                                    intent.putExtra("location", data.id.toString())
                                    this@LocationListActivity.startActivity(intent)
                                }

                        }
                    }

                }


            }

        })
    }
}
