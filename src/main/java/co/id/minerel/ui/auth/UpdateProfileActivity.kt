/*
 * Edits the user's profile and bank details. The screen is prefilled from stored login and profile
 * JSON, lets the user pick a gender and birth date and take an ID-card photo, then posts
 * everything. Submitting needs validateForm to pass. updateProfile then reformats the birth date
 * and sends the form. A reply with rc "00" triggers getProfileData, which stores the refreshed
 * profile and closes the screen after a dialog. State shared across callbacks lives in
 * genderSelected, myCalendar, token and photoktp.
 */
package co.id.minerel.ui.auth

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.provider.MediaStore
import android.util.Base64
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.Toast

import co.id.minerel.R
import co.id.minerel.helpers.Helpers
import co.id.minerel.helpers.RealmConstant
import co.id.minerel.main.GlideApp
import co.id.minerel.main.MineRel
import co.id.minerel.services.apimodels.DataDiri
import co.id.minerel.services.apimodels.LoginResp
import co.id.minerel.services.apimodels.ProfileResponse
import co.id.minerel.services.apimodels.UpdateProfileResponse

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.wajahatkarim3.easyvalidation.core.view_ktx.validator

import kotlinx.android.synthetic.main.activity_update_profile.*

import java.io.ByteArrayOutputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UpdateProfileActivity : Activity() {
    /**
     * Parsed from the stored login JSON; its id is sent as user_id in both requests and its email
     * prefills the form.
     */
    var user: LoginResp? = null
    var profile: DataDiri? = null
    var gson = Gson()
    var serviceapi: MineRel? = null
    /**
     * Spinner position: 0 is sent as "LAKI-LAKI" and any other position as "PEREMPUAN".
     */
    var genderSelected = 0
    /**
     * Holds the last picked birth date and seeds the picker's initial date, which is today until
     * the user picks one.
     */
    val myCalendar = Calendar.getInstance()
    /**
     * Stays empty until the FCM fetch below succeeds, so an earlier or failed fetch leaves
     * getProfileData sending an empty fcm_id.
     */
    var token =""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The API client must exist before any request; the request methods reach it through
        // serviceapi.
        serviceapi = MineRel(
            resources.openRawResource(
                R.raw.minerel
            )
        )
        // The layout must be set before initProfile and initBank touch the synthetic view fields.
        setContentView(R.layout.activity_update_profile)
        user = gson.fromJson(
            Helpers.getUserInfo(
                RealmConstant.datauser
            ), LoginResp::class.java
        )

        // Profile and bank sections are filled separately, so a stored profile without one of them
        // leaves those fields empty.
        profile = gson.fromJson(
            Helpers.getUserInfo(
                RealmConstant.profile
            ), DataDiri::class.java
        )
        if (profile?.profile != null){
            initProfile()
        }

        if (profile?.bank != null){
            initBank()
        }

        // The request is sent only if every check in validateForm passes.
        ubahprofile.setOnClickListener {
            if (validateForm()){
                updateProfile()
            }
        }

        gender?.onItemSelectedListener = object: AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(p0: AdapterView<*>?) {
                genderSelected = 0
            }

            override fun onItemSelected(p0: AdapterView<*>?, p1: View?, p2: Int, p3: Long) {
                genderSelected = p2
            }

        }
        // Stores the chosen date in myCalendar, then rewrites the field text from it.
        val date =
            DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                myCalendar.set(Calendar.YEAR, year)
                // The picker's month is zero-based like Calendar.MONTH, so it is stored unchanged.
                myCalendar.set(Calendar.MONTH, monthOfYear)
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                updateLabel()
            }
        birth_date.setOnClickListener {
            DatePickerDialog(
                this, date, myCalendar
                    .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH)
            ).show()
        }

        // The token arrives asynchronously and is kept both in the field and in storage.
        FirebaseMessaging.getInstance().token
            .addOnCompleteListener(OnCompleteListener { task ->
                if (!task.isSuccessful) {
                    Log.w(
                        "TAG",
                        "Fetching FCM registration token failed",
                        task.exception
                    )
                    return@OnCompleteListener
                }
                // Get new FCM registration token; getProfileData sends it as fcm_id
                token = task.result
                Helpers.storeUserInfo(RealmConstant.usertoken,token)
            })

        // Permissions are requested on every creation, before the camera button can be used.
        requestMultiplePermissions()
        upload.setOnClickListener {
            val intent =
                Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            // The capture intent has no output URI, so the result carries only a small thumbnail
            // in its extras.
            @Suppress("DEPRECATION")
            startActivityForResult(intent, CAMERA)
        }
    }

    /**
     * For example, 5 March 2000 is written as "05-03-2000", the pattern updateProfile parses back.
     */
    private fun updateLabel() {
        val myFormat = "dd-MM-yyyy"

        val sdf = SimpleDateFormat(myFormat, Locale.US)
        val birthDateField = findViewById<TextInputEditText>(R.id.birth_date)

        birthDateField.setText(sdf.format(myCalendar.time))
    }

    /**
     * Copies stored profile values into the form; the photo is loaded by joining the base image
     * URL with the stored photo_ktp path.
     */
    fun initProfile(){
        name.setText(profile?.profile?.name)
        email.setText(user?.email)
        telp.setText(profile?.profile?.telp)
        address.setText(profile?.profile?.address)
        nik.setText(profile?.profile?.nik)
        val baseurl =  this.getString(R.string.base_url_image)
        GlideApp.with(images.context)
            .load(baseurl+profile?.profile?.photo_ktp)
            .into(images)
        // Any stored gender other than "PEREMPUAN" leaves genderSelected at its current value, 0
        // on first load.
        if (profile?.profile?.gender == "PEREMPUAN"){
            genderSelected = 1
        }
        gender.setSelection(genderSelected)
        Log.e("gender",profile?.profile?.gender.toString())
        // Stored text is shown as is; updateProfile later parses this field as dd-MM-yyyy.
        birth_date.setText(profile?.profile?.birth_date)
        address.setText(profile?.profile?.address)
        rek_retur.setText(profile?.profile?.rek_retur)
    }

    fun initBank(){
        bank.setText(profile?.bank?.bank)
        nama_pemilik_rekening.setText(profile?.bank?.nama_pemilik_rekening)
        nomor.setText(profile?.bank?.nomor)
        kantor_cabang.setText(profile?.bank?.kantor_cabang)
    }

    /**
     * Each validator runs, with no early exit, so every failing field shows its error at once; any
     * error callback clears valid.
     */
    fun validateForm():Boolean{
        var valid = true
        name.validator().nonEmpty().addErrorCallback {
            name.setError(it)
            valid = false
        }.check();

        // The email must be both non-empty and well formed.
        email.validator()
            .validEmail()
            .nonEmpty()
            .addErrorCallback {
                email.setError(it)
                valid = false
            }.check();

        telp.validator()
            .nonEmpty()
            .addErrorCallback {
                telp.setError(it)
                valid = false
            }.check();

        nik.validator()
            .nonEmpty()
            .addErrorCallback {
                nik.setError(it)
                valid = false
            }.check();

        // The spinner has no error text, so a toast reports the failure instead.
        gender.validator()
            .nonEmpty()
            .addErrorCallback {
                Toast.makeText(applicationContext,"Jenis kelamin tidak boleh kosong!",Toast.LENGTH_SHORT).show()
                valid = false
            }.check();

        birth_date.validator()
            .nonEmpty()
            .addErrorCallback {
                birth_date.setError(it)
                valid = false
            }.check();
        address.validator()
            .nonEmpty()
            .addErrorCallback {
                address.setError(it)
                valid = false
            }.check();

        rek_retur.validator()
            .nonEmpty()
            .addErrorCallback {
                rek_retur.setError(it)
                valid = false
            }.check();

        nama_pemilik_rekening.validator()
            .nonEmpty()
            .addErrorCallback {
                nama_pemilik_rekening.setError(it)
                valid = false
            }.check();

        bank.validator()
            .nonEmpty()
            .addErrorCallback {
                bank.setError(it)
                valid = false
            }.check();

        nomor.validator()
            .nonEmpty()
            .addErrorCallback {
                nomor.setError(it)
                valid = false
            }.check();

        kantor_cabang.validator()
            .nonEmpty()
            .addErrorCallback {
                kantor_cabang.setError(it)
                valid = false
            }.check();
        // photoktp is filled only by convertBase64 after a camera capture. The photo loaded in
        // initProfile does not fill it, so a new photo is needed on every submit.
        if (photoktp.isEmpty()){
            Toast.makeText(applicationContext,"Photo KTP tidak boleh kosong!",Toast.LENGTH_SHORT).show()
            valid = false
        }
        return valid
    }
    /**
     * Converts the birth date between patterns, e.g. "05-03-2000" becomes "2000-03-05".
     */
    fun updateProfile(){
        val sdf = SimpleDateFormat("dd-MM-yyyy");
        // parse throws ParseException on text that does not match dd-MM-yyyy; the picker always
        // writes matching text.
        val date = sdf.parse(birth_date.text.toString());
        val formatter = SimpleDateFormat("yyyy-MM-dd");
        val dateString = formatter.format(date);
        var gen = "LAKI-LAKI"
        if (genderSelected!=0){
            gen = "PEREMPUAN"
        }
        // npwp and kk are always sent as "-". A null user makes user_id the text "null".
        val dataform = mapOf(
            "user_id" to user?.id.toString(),
            "name" to  name.text.toString(),
            "email" to  email.text.toString(),
            "telp" to  telp.text.toString(),
            "nik" to nik.text.toString(),
            "npwp" to "-",
            "kk" to "-",
            "gender" to gen,
            "birth_date" to  dateString,
            "address" to  address.text.toString(),
            "rek_retur" to  rek_retur.text.toString(),
            "nama_pemilik_rekening" to  nama_pemilik_rekening.text.toString(),
            "bank" to bank.text.toString(),
            "nomor" to nomor.text.toString(),
            "kantor_cabang" to kantor_cabang.text.toString(),
            "photo_ktp" to photoktp
        )
        // If serviceapi is null the chain stops and no request is made.
        serviceapi?.services
           ?.updateProfile(dataform)
            ?.enqueue(object: Callback<UpdateProfileResponse> {
                override fun onResponse(
                    call: Call<UpdateProfileResponse>,
                    response: Response<UpdateProfileResponse>
                ) {
                    // The profile is reloaded only on HTTP 200 with rc "00"; any other reply
                    // leaves the screen open with no message.
                    if (response.code() == 200){
                        if (response.body()?.rc=="00"){
                            getProfileData(token)
                        }
                    }
                }

                // Only transport failures show a toast; HTTP errors fall into onResponse above.
                override fun onFailure(call: Call<UpdateProfileResponse>, t: Throwable) {
                    Toast.makeText(this@UpdateProfileActivity, "Maaf terjadi kesalahan", Toast.LENGTH_SHORT).show()
                }

            })
    }

    /**
     * Fetches the saved profile and replaces the stored copy, so the form reopens with the
     * server's values.
     */
    fun getProfileData(token: String){
        val dataform = mapOf(
            "user_id" to user?.id.toString(),
            "fcm_id" to token
        )
        Log.e("profile",gson.toJson(dataform))

        // Here the client is asserted non-null, unlike in updateProfile.
        serviceapi!!.services
            .getUser(dataform)
            .enqueue(object : Callback<ProfileResponse> {
                override fun onResponse(
                    call: Call<ProfileResponse>,
                    response: Response<ProfileResponse>
                ) {
                    if (response.code() == 200){
                        val body = response
                            .body()
                        // A reply without data stores nothing and shows no dialog, leaving the
                        // screen open.
                        body?.data?.let {
                            Helpers.storeUserInfo(RealmConstant.profile, gson.toJson(it))
                            val builder = AlertDialog.Builder(this@UpdateProfileActivity)
                            builder.setMessage("Update Profile berhasil")
                                .setPositiveButton("OK", DialogInterface.OnClickListener {
                                        dialog, id ->
                                    dialog.dismiss()
                                    // Closing the screen happens only through this button.
                                    finish()
                                })

                            // Create the AlertDialog
                            builder.create()
                            builder.show()
                        }
                    }
                }

                // Failures are ignored, so the screen stays open with no message.
                override fun onFailure(call: Call<ProfileResponse>, t: Throwable) {
                }

            })
    }

    /**
     * Requests camera and storage permissions through Dexter in a single request.
     */
    private fun requestMultiplePermissions() {
        Dexter.withActivity(this)
            .withPermissions(
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
            .withListener(object : MultiplePermissionsListener {
                // A granted report only shows a toast; a denial leaves the camera button active.
                override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                    // check if all permissions are granted
                    if (report.areAllPermissionsGranted()) {
                        Toast.makeText(
                            applicationContext,
                            "All permissions are granted by user!",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                    // check for permanent denial of any permission
                    if (report.isAnyPermissionPermanentlyDenied) {
                    }
                }

                override fun onPermissionRationaleShouldBeShown(
                    permissions: MutableList<PermissionRequest>,
                    token: PermissionToken
                ) {
                    // Continuing lets the system permission dialog appear without showing a
                    // rationale first.
                    token.continuePermissionRequest()
                }
            }).withErrorListener {
                Toast.makeText(
                    applicationContext,
                    "Some Error! ",
                    Toast.LENGTH_SHORT
                ).show()
            }
            .onSameThread()
            .check()
    }

    /**
     * Request code shared by the capture launch and onActivityResult; the initializer runs at
     * construction, before onCreate.
     */
    private val CAMERA = 1
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == CAMERA) {
            // A cancelled capture usually returns null data and is ignored; photoktp keeps its
            // previous value.
            if (data != null) {
                try {
                    // Missing extras or a missing "data" bitmap throw here and end in the
                    // "Failed!" toast.
                    val bm = data.extras!!.get("data") as Bitmap
                    images.setImageBitmap(bm)
                    // The preview and the uploaded value come from the same thumbnail.
                    convertBase64(bm)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Toast.makeText(this@UpdateProfileActivity, "Failed!", Toast.LENGTH_SHORT).show()
                }

            }
        }
    }

    /**
     * Base64 JPEG of the last captured photo, sent as photo_ktp; empty until a capture succeeds.
     */
    var photoktp = ""
    fun convertBase64(bm: Bitmap) {
        val baos = ByteArrayOutputStream()
        // Quality 60 trades image detail for a shorter Base64 string.
        bm.compress(Bitmap.CompressFormat.JPEG, 60, baos)
        val b = baos.toByteArray()
        // DEFAULT encoding inserts line breaks every 76 characters, and they are sent as part of
        // photo_ktp.
        photoktp = Base64.encodeToString(b, Base64.DEFAULT)
    }
}
