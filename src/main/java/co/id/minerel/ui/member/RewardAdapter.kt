/*
 * Shows each reward in the list as a row with its photo, name, description and point cost, plus a
 * claim button. Tapping the button checks the profile in order: membership present and not
 * INACTIVE, enough point balance, then stock above zero. The first failing check shows a toast and
 * stops; only when all pass does send post a claim. The profile and user given at construction
 * supply both the balance for the checks and the IDs for the request, and the hosting
 * RewardListActivity is used for inflating rows, toasts and resources.
 */
package co.id.minerel.ui.member

import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import br.com.simplepass.loading_button_lib.customViews.CircularProgressButton
import co.id.minerel.R
import co.id.minerel.helpers.Helpers
import co.id.minerel.main.GlideApp
import co.id.minerel.main.MineRel
import co.id.minerel.services.apimodels.DataDiri
import co.id.minerel.services.apimodels.LoginResp
import co.id.minerel.services.apimodels.RegMember
import co.id.minerel.services.apimodels.Reward
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * auctionList backs getCount and getItem, so rows follow its order and size.
 */
class RewardAdapter(
    private val context: RewardListActivity,
    private val auctionList: ArrayList<Reward>,
    private val profile:DataDiri?,
    private val user:LoginResp?
    ) : BaseAdapter() {

    override fun getView(position: Int, view: View?, parent: ViewGroup?): View {
        // Get view for row item
        val inflater = context.layoutInflater
        // A new row is inflated on every call, and its views are filled from the reward at this
        // position.
        var rowView = inflater.inflate(R.layout.list_reward, null)
        var reward = getItem(position)

        rowView.findViewById<ImageView>(R.id.image).clipToOutline=true
        GlideApp.with(rowView.findViewById<ImageView>(R.id.image).context).load("https://auction-site.example/uploads/"+reward?.photo).into(rowView.findViewById<ImageView>(R.id.image))
        rowView.findViewById<TextView>(R.id.reward_name).setText(reward?.reward_name)
        rowView.findViewById<TextView>(R.id.desc).setText(reward?.desc)
        // The formatted point value goes into the button label, so the displayed cost and the
        // compared value come from the same field.
        var priceFormat=Helpers.formatter.format(reward?.point_value)
        rowView.findViewById<CircularProgressButton>(R.id.tukar).setText("Tukar ${priceFormat} Point")
rowView.findViewById<CircularProgressButton>(R.id.tukar).setOnClickListener {
    // The checks run in order. For example, an active member with a balance of 50 trying a
    // 100-point reward gets the not-enough-points toast, and stock is never looked at. A balance
    // equal to the cost passes, because the test is strict less-than.
    if(profile?.membership==null||profile?.membership?.status=="INACTIVE") Toast.makeText(context,"Maaf anda belum bisa tukar point",Toast.LENGTH_SHORT).show()
    else if(profile?.membership?.point_reward_balance!! < reward?.point_value!!) Toast.makeText(context,"Maaf point anda belum cukup untuk tukar item ini",Toast.LENGTH_SHORT).show()
    else if(reward?.stock==0) Toast.makeText(context,"Maaf persediaan telah habis, silahkan pilih reward lainnya",Toast.LENGTH_SHORT).show()
    else {
        // The reward id is sent as text because every request parameter is a string.
        send(reward?.id.toString())
    }
}

        // Return the completed view to render on screen
        return rowView
    }


    fun send(reward_id:String){
        // The claim ties together the logged-in user, the chosen reward, the membership and the
        // member's display name.
        var params=mapOf("user_id" to user?.id.toString(),"reward_id" to reward_id,"membership_id" to profile?.membership?.id.toString(),
            "member_name" to profile?.profile?.name
        )
        // A new client is built from the raw resource for each claim. The call is asynchronous, so
        // the dialog or toast appears after the click handler has returned.
        MineRel(context.resources.openRawResource(R.raw.minerel)).services.rewardClaim(params).enqueue(object:Callback<RegMember>{
            override fun onResponse(call: Call<RegMember>, response: Response<RegMember>) {
              // The server's msg is shown for code 200. Other codes and network failures show an
              // error toast.
              if(response.code()==200) Helpers.dialogNotif(context, response?.body()?.msg)
              else Toast.makeText(context,"Maaf terjadi kesalahan",Toast.LENGTH_SHORT).show()
            }

            override fun onFailure(call: Call<RegMember>, t: Throwable) {
                Toast.makeText(context,"Maaf terjadi kesalahan",Toast.LENGTH_SHORT).show()
            }

        })
    }

    override fun getItem(position: Int): Reward? {
        // Indexes the list directly, so a position outside 0 until getCount throws.
        return auctionList[position]
    }

    override fun getItemId(position: Int): Long {
        // The row position is used as the id, so ids shift whenever the list changes.
        return position.toLong()
    }

    override fun getCount(): Int {
        return auctionList.size
    }
}
