/*
 * Collects a bank-transfer confirmation for an NPL transaction: the transfer date, bank, account
 * name and number, and a photo of the transfer proof, which it then posts to the server. onCreate
 * reads the stored user JSON and the "npltrx" and "tipe" extras. The proof photo comes either from
 * the gallery through onActivityResult or from TakePhotoActivity through stored info read in
 * onResume. Both paths end with a Base64 JPEG string in image, which submit needs before it sends
 * anything. submit picks the services or servicesmotor endpoint from tipe and shows a dialog that
 * finishes the activity when the server accepts.
 */
package co.id.minerel.ui.npl

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.DatePickerDialog.OnDateSetListener
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.provider.MediaStore
import android.util.Base64
import android.view.Window
import android.widget.ImageView
import android.widget.Toast
import co.id.minerel.R
import co.id.minerel.helpers.Helpers
import co.id.minerel.helpers.RealmConstant
import co.id.minerel.main.GlideApp
import co.id.minerel.main.MineRel
import co.id.minerel.services.apimodels.Auction
import co.id.minerel.services.apimodels.ConfirmTrxResponse
import co.id.minerel.services.apimodels.LoginResp
import co.id.minerel.services.apimodels.NplTrx
import com.google.gson.Gson
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.DexterError
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.wajahatkarim3.easyvalidation.core.view_ktx.validator
import kotlinx.android.synthetic.main.activity_confirm_trx.*
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ConfirmTrxActivity : Activity() {
    val gson = Gson()
    var user: LoginResp? = null
    var npltrx: NplTrx? = null
    val myCalendar = Calendar.getInstance()
    var checkedtype: Int = -1
    var image: String? = null
    private val CAMERA = 1
    private val PICK_IMAGE_REQUEST = 2
    /**
     * Set to 1 when the camera option is chosen and to 0 for the gallery; onResume reads it to
     * decide whether to pull the stored camera photo.
     */
    private var fromCamera = 0
    /**
     * Parsed from the "tipe" extra in onCreate; 0 selects the services endpoint in submit and any
     * other value selects servicesmotor.
     */
    var checkedtypeLelang: Int = -1
    lateinit var auction: Auction

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_confirm_trx)
        this.user = gson.fromJson(Helpers.getUserInfo(RealmConstant.datauser), LoginResp::class.java)
        this.npltrx = gson.fromJson(intent.getStringExtra("npltrx"), NplTrx::class.java)
        // The extra must hold an integer string. A missing extra becomes the text "null", and
        // toInt then throws NumberFormatException during onCreate.
        checkedtypeLelang = intent.getStringExtra("tipe").toString().toInt()
        kirimbukti.setOnClickListener {
            // validateConfirm runs all four field checks, so every empty field shows its error at
            // once, not just the first.
            if (validateConfirm()) {
                submit()
            }
        }

        // The picked date is written into myCalendar before the label is updated, so the next
        // picker opens on the last chosen date. The month is zero-based both from the picker and
        // in Calendar.MONTH, so no shift is needed.
        val dateSetListener = OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
            myCalendar[Calendar.YEAR] = year
            myCalendar[Calendar.MONTH] = monthOfYear
            myCalendar[Calendar.DAY_OF_MONTH] = dayOfMonth
            updateLabel()
        }
        tgl_transfer.setOnClickListener {
            DatePickerDialog(
                this@ConfirmTrxActivity, dateSetListener,
                myCalendar[Calendar.YEAR],
                myCalendar[Calendar.MONTH],
                myCalendar[Calendar.DAY_OF_MONTH]
            ).show()
        }
        requestMultiplePermissions()
        upload.setOnClickListener {
            showDialogConfirm()
        }
    }

    private fun showDialogConfirm() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_pick_image)
        val camera = dialog.findViewById<ImageView>(R.id.camera)
        val gallery = dialog.findViewById<ImageView>(R.id.gallery)
        camera.setOnClickListener {
            // The flag is set before TakePhotoActivity starts, so the onResume that runs on return
            // knows to read the stored photo.
            this.fromCamera = 1
            startActivity(Intent(this, TakePhotoActivity::class.java))
            dialog.dismiss()
        }

        gallery.setOnClickListener {
            this.fromCamera = 0
            launchGallery()
            dialog.dismiss()
        }
        dialog.show()
    }


    /**
     * Compresses to JPEG at quality 60 and replaces any earlier proof in image; this string is
     * what submit sends as "bukti".
     */
    fun convertBase64(bm: Bitmap) {
        val baos = ByteArrayOutputStream()
        bm.compress(Bitmap.CompressFormat.JPEG, 60, baos)
        val b = baos.toByteArray()
        // Base64.DEFAULT wraps lines; the decode in onResume uses Base64.DEFAULT too.
        this.image = Base64.encodeToString(b, Base64.DEFAULT)
    }


    private fun launchGallery() {
        val intent = Intent()
        intent.type = "image/*"
        intent.action = Intent.ACTION_GET_CONTENT
        startActivityForResult(
            Intent.createChooser(intent, "Select Picture"),
            PICK_IMAGE_REQUEST
        )
    }

    private fun updateLabel() {
        val myFormat = "yyyy-MM-dd"
        val sdf = SimpleDateFormat(myFormat, Locale.US)
        // Locale.US keeps the year-month-day text in ASCII digits whatever the device locale is;
        // submit later appends a time to this text.
        tgl_transfer.setText(sdf.format(myCalendar.time))
    }


    /**
     * status can only be cleared by the error callbacks. It stays true only when all four fields
     * are non-empty.
     */
    fun validateConfirm(): Boolean {
        var status: Boolean = true
        tgl_transfer.validator().nonEmpty().addErrorCallback {
            tgl_transfer.error = it
            status = false
        }.check()
        nama_bank.validator().nonEmpty().addErrorCallback {
            nama_bank.error = it
            status = false
        }.check()
        nama_rekening.validator().nonEmpty().addErrorCallback {
            nama_rekening.error = it
            status = false
        }.check()
        no_rekening.validator().nonEmpty().addErrorCallback {
            no_rekening.error = it
            status = false
        }.check()
        return status

    }

    fun submit() {

        // enqueue returns Unit, so the let block never yields null; the toast after the elvis
        // appears only when no image has been chosen yet.
        this.image?.let {

            // The current clock time is appended to the picked date, so tgl_transfer is sent as
            // the picked date plus the submit time in HH:mm:ss. The picker offers no time of day.
            val currentTime = SimpleDateFormat("HH:mm:ss").format(Date())

            // When user, npltrx or their id is null, toString sends the literal text "null" for
            // that field.
            val body = mapOf(
                Pair("user_id", this.user?.id.toString()),
                Pair("trx_id", this.npltrx?.id.toString()),
                Pair("nama_bank", nama_bank.text.toString()),
                Pair("nama_rekening", nama_rekening.text.toString()),
                Pair("no_rekening", no_rekening.text.toString()),
                Pair("tgl_transfer", tgl_transfer.text.toString()+" "+currentTime),
                Pair("bukti", it)
            )

            // A new MineRel is built from the minerel raw resource on every submit; tipe 0 uses
            // services and anything else uses servicesmotor.
            val service =
                if (checkedtypeLelang==0){MineRel(resources.openRawResource(R.raw.minerel)).services} else {MineRel(resources.openRawResource(R.raw.minerel)).servicesmotor}
            val call = service.confirmTrx(body)
            call.enqueue(object : Callback<ConfirmTrxResponse> {
                override fun onResponse(
                    call: Call<ConfirmTrxResponse>,
                    response: Response<ConfirmTrxResponse>
                ) {
                    // The success dialog appears only for HTTP 200 with rc "00"; any other reply
                    // shows the server's msg or an error.
                    if (response.code() == 200) {
                        val data = response.body()
                        if (data?.rc == "00") {
                            // Clears the stored proof so a later return from the camera keeps the
                            // current image instead of reloading an old one, because onResume
                            // keeps image when the stored value is empty.
                            Helpers.storeUserInfo(RealmConstant.bukti, "")
                            val builder = AlertDialog.Builder(this@ConfirmTrxActivity)
                            builder.setMessage("Konfirmasi pembayaran berhasil,\nmohon tunggu konfirmasi dari admin Tribik Auction")
                                .setPositiveButton(
                                    "OK",
                                    DialogInterface.OnClickListener { dialog, id ->
                                        dialog.dismiss()
                                        finish()
                                                                    })
                            builder.create()
                            builder.show()

                        } else {
                            // When the body is null, data?.msg passes null to the notification
                            // dialog.
                            Helpers.dialogNotifNoFinish(this@ConfirmTrxActivity, data?.msg)
                        }
                    } else {
                        Helpers.dialogNotifNoFinish(this@ConfirmTrxActivity, "Maaf terjadi kesalahan")
                    }
                }

                override fun onFailure(call: Call<ConfirmTrxResponse>, t: Throwable) {
                    Helpers.dialogNotifNoFinish(this@ConfirmTrxActivity, "Maaf terjadi kesalahan")
                }

            })

        }?:
        Toast.makeText(
            applicationContext,
            "Foto bukti transfer harus di isi!",
            Toast.LENGTH_SHORT
        ).show()

    }


    private fun requestMultiplePermissions() {
        Dexter.withActivity(this)
            .withPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
            )
            .withListener(object : MultiplePermissionsListener {
                // Only full success gives feedback; the permanently-denied branch does nothing, so
                // a denial leaves the screen as it is.
                override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                    if (report.areAllPermissionsGranted()) {
                        Toast.makeText(
                            applicationContext,
                            "All permissions are granted by user!",
                            Toast.LENGTH_SHORT
                        ).show()
                    }

                    if (report.isAnyPermissionPermanentlyDenied) {

                    }
                }

                override fun onPermissionRationaleShouldBeShown(
                    permissions: List<PermissionRequest>,
                    token: PermissionToken
                ) {
                    // Continues straight to the system prompt without showing any rationale to the
                    // user.
                    token.continuePermissionRequest()
                }
            }).withErrorListener { error: DexterError ->
                Toast.makeText(applicationContext, "Some Error! ", Toast.LENGTH_SHORT).show()
            }
            .onSameThread()
            .check()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == CAMERA) {
            if (requestCode == CAMERA && data != null) {
                try {
                    // Reads the bitmap stored in the result extras under "data", shows it and
                    // encodes it into image.
                    val bitmap = data.extras!!["data"] as Bitmap
                    images!!.setImageBitmap(bitmap)
                    convertBase64(bitmap)

                } catch (e: IOException) {
                    e.printStackTrace()
                    Toast.makeText(this@ConfirmTrxActivity, "Failed!", Toast.LENGTH_SHORT).show()
                }
            }
        } else if (requestCode == PICK_IMAGE_REQUEST) {
            // A cancelled or empty gallery pick returns here and leaves the previous image
            // unchanged.
            if (data == null || data.data == null) {
                return
            }

            //Get the Uri of data
            val filePath = data.data
            try {
                // Decodes the full image at the returned content URI; convertBase64 then
                // compresses it to JPEG quality 60.
                val bitmap =
                    MediaStore.Images.Media.getBitmap(contentResolver, filePath)
                //Setting the Bitmap to ImageView
                images?.setImageBitmap(bitmap)
                convertBase64(bitmap)
            } catch (e: IOException) {
                e.printStackTrace()
                Toast.makeText(this@ConfirmTrxActivity, "Failed!", Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // TakePhotoActivity is started without a result request, so its photo comes back through
        // stored user info under RealmConstant.bukti and is loaded here whenever the activity
        // resumes after the camera option. Nothing stored (no photo taken) keeps the image as it was.
        if (this.fromCamera == 1) {

            this.image = Helpers.getUserInfo(RealmConstant.bukti).ifEmpty { this.image }
            if (this.image != null) {
                // The Base64 string is decoded back to bytes only for display; image keeps the
                // string that submit sends.
                val imageBytes = Base64.decode(this.image, Base64.DEFAULT)


                GlideApp.with(images.context)
                    .load(imageBytes)
                    .fitCenter()
                    .into(images)
            }
        }

    }
}
