/*
 * Lists the rewards the logged-in user can claim. onCreate restores the user and profile from
 * stored JSON through Helpers.getUserInfo. trxList then fetches rewards and installs a fresh
 * RewardAdapter. onResume calls trxList again, so opening the screen sends two requests, one from
 * onCreate and one from onResume.
 */
package co.id.minerel.ui.member

import android.app.Activity
import android.os.Bundle
import co.id.minerel.R
import co.id.minerel.helpers.Helpers
import co.id.minerel.helpers.NonScrollListView
import co.id.minerel.helpers.RealmConstant
import co.id.minerel.main.MineRel
import co.id.minerel.services.apimodels.DataDiri
import co.id.minerel.services.apimodels.LoginResp
import co.id.minerel.services.apimodels.Reward
import co.id.minerel.services.apimodels.RewardList
import com.google.gson.Gson
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RewardListActivity : Activity() {
    /**
     * user and profile must be restored before trxList runs, because the request and the adapter
     * both read them.
     */
    var user: LoginResp? = null
    var profile: DataDiri? = null
    val gson= Gson()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reward_list)
        user=gson.fromJson(Helpers.getUserInfo(RealmConstant.datauser),LoginResp::class.java)
        profile=gson.fromJson(Helpers.getUserInfo(RealmConstant.profile),DataDiri::class.java)
        trxList()
    }

    fun trxList() {
        var params=mapOf("user_id" to user?.id.toString())
        MineRel(resources.openRawResource(R.raw.minerel)).services.rewardList(params).enqueue(object:Callback<RewardList>{
            override fun onResponse(call: Call<RewardList>, response: Response<RewardList>) {
               if(response.code()==200){
                   val model=response.body()?.data
                   // When data is null, an empty adapter is installed instead, so the list shows
                   // no rows rather than keeping old ones.
                   if(model!=null){
                       var rewardAdapter = RewardAdapter(this@RewardListActivity, model,profile, user)
                       // Each successful response replaces the previous adapter rather than
                       // updating it.
                       findViewById<NonScrollListView>(R.id.listView2).setAdapter(rewardAdapter)
                       rewardAdapter.notifyDataSetChanged()
                   }
                   else{
                       var res = ArrayList<Reward>()
                       var rewardAdapter = RewardAdapter(this@RewardListActivity, res,profile, user)
                       findViewById<NonScrollListView>(R.id.listView2).setAdapter(rewardAdapter)
                       rewardAdapter.notifyDataSetChanged()
                   }
               }
            }

            // On failure, and on any code other than 200, the current list stays as it is.
            override fun onFailure(call: Call<RewardList>, t: Throwable) {
            }

        })
    }

    override fun onResume() {
        super.onResume()
        trxList()

    }

}
