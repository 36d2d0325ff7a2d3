/*
 * Builds an account screen from user and profile JSON that Helpers has stored, parsed with Gson.
 * It shows either a plain point total or a membership card styled by tier, then fills the profile
 * and bank fields and links buttons to other screens. A radio group chooses one of two service
 * endpoints, and the NPL list is fetched from that endpoint into a shared adapter list. Tapping
 * the avatar opens the camera; the photo is uploaded as Base64 JPEG and the returned path is saved
 * back into the stored profile. onCreateView must run first, since it sets root, serviceapi and
 * nplAdapter, which every later method and callback uses.
 */
package co.id.minerel.ui.main.fragments.notifications

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.provider.MediaStore
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import co.id.minerel.R
import co.id.minerel.helpers.Helpers
import co.id.minerel.helpers.RealmConstant
import co.id.minerel.main.GlideApp
import co.id.minerel.main.MineRel
import co.id.minerel.services.ApiServices
import co.id.minerel.services.apimodels.AvatarResponse
import co.id.minerel.services.apimodels.DataDiri
import co.id.minerel.services.apimodels.LoginResp
import co.id.minerel.services.apimodels.Npl
import co.id.minerel.services.apimodels.NplListResponse
import co.id.minerel.ui.auth.LoginActivity
import co.id.minerel.ui.auth.UpdateProfileActivity
import co.id.minerel.ui.lot.HistoryActivity
import co.id.minerel.ui.lot.UnpaidListActivity
import co.id.minerel.ui.main.fragments.notifications.adapters.NplListAdapter
import co.id.minerel.ui.npl.BeliNplActivity

import com.google.gson.Gson

import java.io.ByteArrayOutputStream

import kotlinx.android.synthetic.main.fragment_notifications.view.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Its fields are shared between the lifecycle methods and the Retrofit callbacks, which run later
 * and read whatever values are current then.
 */
class NotificationsFragment : Fragment() {
    /**
     * The adapter keeps the nplList instance, so the list is changed in place and then notified
     * rather than replaced.
     */
    lateinit var nplAdapter: NplListAdapter
    lateinit var root: View

    /**
     * It stays null until onCreateView, which is why later calls go through safe calls.
     */
    var serviceapi: MineRel? = null
    var user: LoginResp? = null
    var profile: DataDiri? = null
    var nplList: ArrayList<Npl> = arrayListOf()

    val gson = Gson()
    /**
     * Holds the last Base64 image; convertBase64 writes it and setavatar reads it.
     */
    var avatar = ""
    /**
     * Request code that onActivityResult compares against to recognise the camera result.
     */
    private val CAMERA = 1
    /**
     * A value of -1 means no option is chosen yet; getNplList treats every value other than 0 like
     * 1.
     */
    var checkedtypeLelang = -1

    @SuppressLint("SetTextI18n")
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        root = inflater.inflate(R.layout.fragment_notifications, container, false)
        // requireNotNull throws if the fragment has no context at this point.
        serviceapi = MineRel(requireNotNull(context).resources.openRawResource(R.raw.minerel))

        root.logout.setOnClickListener {
            // Overwrites the stored user so the next start has no session; the task-clearing flags
            // leave no screen to go back to.
            Helpers.storeUserInfo(RealmConstant.datauser, "")

            val intent = Intent(context, LoginActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
            activity?.finish()
        }

        nplAdapter = NplListAdapter(requireActivity(), nplList)
        // Both values can be null or lack sections, so every later read uses safe calls.
        user = gson.fromJson(Helpers.getUserInfo(RealmConstant.datauser), LoginResp::class.java)
        profile = gson.fromJson(Helpers.getUserInfo(RealmConstant.profile), DataDiri::class.java)
        // points stays 0 when the profile section is missing, so the point text then shows a
        // formatted zero.
        var points: Int? = 0
        if (profile?.profile != null) points = profile?.profile?.point_reward_balance

        val point: TextView = root.findViewById(R.id.point)
        point.text = Helpers.formatter.format(points)

        // For example, membership with status ACTIVE and tier GOLD hides the plain point text and
        // shows a card with a gold background. A null membership or INACTIVE status hides the card
        // and leaves the point text.
        if (profile?.membership == null || profile?.membership?.status == "INACTIVE") {
            val bgCard: LinearLayout = root.findViewById(R.id.bgCard)
            bgCard.visibility = View.GONE
        } else {
            point.visibility = View.GONE
            val bgCard: LinearLayout = root.findViewById(R.id.bgCard)
            bgCard.visibility = View.VISIBLE

            val cardBalance: TextView = root.findViewById(R.id.textCardBalance)
            cardBalance.text = Helpers.formatter.format(profile?.membership?.jumlah_dana)

            val pointBalance: TextView = root.findViewById(R.id.pointBalance)
            pointBalance.text = Helpers.formatter.format(profile?.membership?.point_reward_balance)

            val cardNumber: TextView = root.findViewById(R.id.cardNumber)
            cardNumber.text = profile?.membership?.member_code

            val tipeMember: TextView = root.findViewById(R.id.textCardNumber)
            // Tier SILVER gives "SILVER MEMBER"; a null tier gives "null MEMBER".
            tipeMember.text = "${profile?.membership?.tipe_member}" + " MEMBER"


            // Only REGULER also turns the divider and card number black; a tier that matches no
            // branch keeps the layout's own background.
            if (profile?.membership?.tipe_member == "REGULER") {
                bgCard.background = context?.getDrawable(R.drawable.red_red)

                val garis: View = root.findViewById(R.id.garis)
                garis.background = context?.getDrawable(R.color.black)

                cardNumber.setTextColor(ContextCompat.getColor(requireContext(),R.color.black))

            } else if (profile?.membership?.tipe_member == "SILVER") {
                bgCard.background = context?.getDrawable(R.drawable.silver_silver)
            } else if (profile?.membership?.tipe_member == "GOLD") {
                bgCard.background = context?.getDrawable(R.drawable.gold_gold)
            } else if (profile?.membership?.tipe_member == "PLATINUM") {
                bgCard.background = context?.getDrawable(R.drawable.black_back)
            }
        }





        // Fields stay as the layout defines them when a section is missing.
        if (profile?.profile != null) {
            initProfile()
        }

        if (profile?.bank != null) {
            initBank()
        }

        root.belinpl.setOnClickListener {
            // Buying requires the profile section; otherwise only a toast is shown.
            if (profile != null && profile!!.profile != null) {
                startActivity(Intent(this.context, BeliNplActivity::class.java))
            } else {
                Toast.makeText(this.context, "Silahkan isi data diri terlebih dahulu!", Toast.LENGTH_SHORT).show()
            }
        }

        root.konfirmasi.setOnClickListener {
            startActivity(Intent(this.context, UnpaidListActivity::class.java))
        }

        root.history.setOnClickListener {
            startActivity(Intent(this.context, HistoryActivity::class.java))
        }

        root.editprofile.setOnClickListener {
            // It is skipped when the fragment is detached, where context is null.
            if (this.context != null) {
                this.context!!.startActivity(Intent(this.context, UpdateProfileActivity::class.java))
            }
        }

        root.avatar.setOnClickListener {
            if (profile != null && profile!!.profile != null) {
                val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                // The camera app receives an extra that asks for a facing; the result comes back
                // under CAMERA.
                cameraIntent.putExtra("android.intent.extras.CAMERA_FACING", 1)
                startActivityForResult(cameraIntent, CAMERA)
            } else {
                Helpers.dialogNotifNoFinish(this.context, "Silahkan lengkapi biodata anda terlebih dahulu")
            }
        }

        // checkedtypeLelang must be set before getNplList reads it. No NPL list is requested
        // until one of the two options is checked.
        root.tipeeee.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.mobil -> {
                    checkedtypeLelang = 0
                    getNplList()
                }
                R.id.lelang -> {
                    checkedtypeLelang = 1
                    getNplList()
                }
            }
        }

        return root
    }

    fun initProfile() {
        // The image URL is this base string followed by the stored avatar path; a null on either
        // side becomes the text "null" in the URL.
        val bsUrl = context?.getString(R.string.base_url_image)

        root.namalengkap.text = profile?.profile?.name
        root.email.text = user?.email
        root.telp.text = profile?.profile?.telp
        root.alamat.text = profile?.profile?.address

        GlideApp.with(root.avatar.context)
                .load(bsUrl + profile?.profile?.avatar)
                .into(root.avatar)
    }

    fun initBank() {
        root.namabank.text = profile?.bank?.bank
        root.namapemilik.text = profile?.bank?.nama_pemilik_rekening
        root.norek.text = profile?.bank?.nomor
        root.cabang.text = profile?.bank?.kantor_cabang
    }

    fun getNplList() {
        // A missing user or id sends the text "null" as user_id.
        val params = mapOf(
                "user_id" to user?.id.toString()
        )

        var api: ApiServices? = null
        // 0 selects services; -1 or 1 select servicesmotor.
        if (checkedtypeLelang == 0) {
            api = serviceapi?.services
        } else {
            api = serviceapi?.servicesmotor
        }

        api?.getListNpl(params)?.enqueue(object : Callback<NplListResponse> {
            override fun onResponse(call: Call<NplListResponse>, response: Response<NplListResponse>) {
                // The list is replaced only for HTTP 200 with non-null data. Clearing and
                // refilling the same instance keeps the adapter in sync, and the adapter is
                // attached on the first success.
                if (response.code() == 200) {
                    val restData = response.body()?.data

                    if (restData != null) {
                        nplList.clear()
                        nplList.addAll(restData)

                        root.listnpl.adapter = nplAdapter
                        nplAdapter.notifyDataSetChanged()
                    }
                }
            }

            // A failed request leaves the current list and screen as they were.
            override fun onFailure(call: Call<NplListResponse>, t: Throwable) {
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Data is read again on each resume, so changes saved by other screens such as profile
        // editing show on return.
        user = gson.fromJson(Helpers.getUserInfo(RealmConstant.datauser), LoginResp::class.java)
        profile = gson.fromJson(Helpers.getUserInfo(RealmConstant.profile), DataDiri::class.java)

        initProfile()
        initBank()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Any exception, such as missing extras or a "data" value that is not a Bitmap, is caught
        // and shown as a toast. The preview is set before the upload starts.
        if (requestCode == CAMERA && data != null) {
            try {
                val bitmap = data.extras!!.get("data") as Bitmap
                val thumbnail: ImageView = root.findViewById(R.id.avatar)
                thumbnail.setImageBitmap(bitmap)
                convertBase64(bitmap)
            } catch (e: Exception) {
                e.printStackTrace()
                Toast.makeText(this.context!!, "Failed!", Toast.LENGTH_SHORT).show()
            }
        }
    }

    fun convertBase64(bm: Bitmap) {
        val baos = ByteArrayOutputStream()
        // JPEG at quality 60 keeps the upload small; Base64.DEFAULT adds line breaks to the
        // encoded text.
        bm.compress(Bitmap.CompressFormat.JPEG, 60, baos)
        val b = baos.toByteArray()
        avatar = Base64.encodeToString(b, Base64.DEFAULT)
        setavatar()
    }

    fun setavatar() {
        // Both values go to the upload in one map of strings.
        val params = mapOf("user_id" to user?.id.toString(), "avatar" to avatar)

        serviceapi!!.services.avatar(params)
                .enqueue(object : Callback<AvatarResponse> {
                    override fun onResponse(call: Call<AvatarResponse>, response: Response<AvatarResponse>) {
                        if (response.code() == 200) {
                            // The success branch runs only when rc equals "00". It shows the image
                            // from the returned path, writes that path into profile and stores the
                            // whole profile JSON, so the next onResume reads the new avatar.
                            if (response.body()?.rc == "00") {
                                val bsUrl = context?.getString(R.string.base_url_image)

                                GlideApp.with(root.avatar.context)
                                        .load(bsUrl + response.body()?.data?.path)
                                        .into(root.avatar)

                                profile?.profile?.avatar = response.body()?.data?.path

                                Helpers.storeUserInfo(RealmConstant.profile, gson.toJson(profile))
                            } else {
                                // Any other rc shows the server's msg; a non-200 code does
                                // nothing.
                                Helpers.dialogNotifNoFinish(context, response.body()?.msg)
                            }
                        }
                    }

                    // The upload did not reach the server: the stored avatar shows again.
                    override fun onFailure(call: Call<AvatarResponse>, t: Throwable) {
                        context?.let { Helpers.dialogNotifNoFinish(it, "Maaf terjadi kesalahan") }
                        initProfile()
                    }
                })
    }
}
