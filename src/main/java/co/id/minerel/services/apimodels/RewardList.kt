package co.id.minerel.services.apimodels

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

/**
 * Reply of reward_list. data stays null, not empty, when the key is absent.
 */
data class RewardList(
    @SerializedName("rc")
    val rc: String? = null,
    @SerializedName("msg")
    val msg: String? = null,
    @SerializedName("data")
    val data: ArrayList<Reward>? = null
)
