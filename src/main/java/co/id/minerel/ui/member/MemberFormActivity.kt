/*
 * Collects a membership registration: the member type and user id arrive as intent extras, the
 * user fills in transfer details, picks a transfer date and attaches a photo of the proof of
 * transfer, and submit posts it all to the server. A photo comes either from the camera, which
 * writes into a file whose Uri is kept in mUri across instance recreation, or from a content
 * picker. Both paths end in onActivityResult, which shows a preview and stores the JPEG as Base64
 * in image. The date picker writes into myCalendar, and updateLabel renders it into the date
 * field. A permission check gates the photo dialog, and submit sends nothing until every field and
 * the image are filled.
 */
package co.id.minerel.ui.member

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.util.Base64
import android.view.Window
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import br.com.simplepass.loading_button_lib.customViews.CircularProgressButton

import co.id.minerel.R
import co.id.minerel.helpers.Helpers
import co.id.minerel.helpers.RealmConstant
import co.id.minerel.main.MineRel
import co.id.minerel.services.apimodels.LoginResp
import co.id.minerel.services.apimodels.RegMember

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MemberFormActivity : Activity() {
    var user: LoginResp? = null
    val gson = Gson()
    var membertype = ""
    var userid: String = ""
    /**
     * Base64 of the last loaded photo; it stays empty until a photo is loaded, and submit stops
     * while it is empty.
     */
    var image: String = ""
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; they only
     * need to differ from each other within this activity.
     */
    private val OPERATION_CAPTURE_PHOTO = 1
    private val OPERATION_CHOOSE_PHOTO = 2
    /**
     * Where the camera app writes the captured photo; capturePhoto sets it before the camera
     * starts, and the result handler reads the image back from it.
     */
    private var mUri : Uri? = null
    /**
     * Holds the picked transfer date between picker openings, so each dialog opens on the last
     * chosen day, or on today at first.
     */
    val myCalendar = Calendar.getInstance()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_member_form)
        // The camera may outlive this instance: the photo's address comes back with the new one.
        mUri = savedInstanceState?.getParcelable("mUri")
        user = gson.fromJson(Helpers.getUserInfo(RealmConstant.datauser), LoginResp::class.java)
        // Through the template, a missing extra becomes the text "null" rather than a null value,
        // so both fields stay non-null.
        userid = "${intent.getStringExtra("userid")}"
        membertype = "${intent.getStringExtra("member_type")}"
        (findViewById(R.id.tipe_member) as TextInputEditText).setText(membertype)

        findViewById<TextView>(R.id.desc).setText("Anda memilih member $membertype, silahkan lengkapi form pendaftaran berikut:")

        findViewById<ImageView>(R.id.addimage).setOnClickListener {
            // The prompt appears when either permission is missing. With both granted, the picker
            // dialog opens. Request code 1 is matched in onRequestPermissionsResult.
            if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA), 1);
            }
            else {
                showDialogConfirm();
            }
        }

        (findViewById(R.id.cirRegisterButton) as CircularProgressButton).setOnClickListener {
        }

        // Shared by both date triggers. monthOfYear is zero-based like Calendar.MONTH, so it is
        // stored unchanged: picking March sets 2. The time of day in myCalendar is kept, and the
        // field is then refreshed.
        val dateSetListener = DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
            myCalendar.set(Calendar.YEAR, year)
            myCalendar.set(Calendar.MONTH, monthOfYear)
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            updateLabel()
        }
        (findViewById(R.id.tanggal_transfer) as EditText).setOnClickListener {
            DatePickerDialog(this, dateSetListener,
                    myCalendar.get(Calendar.YEAR),
                    myCalendar.get(Calendar.MONTH),
                    myCalendar.get(Calendar.DAY_OF_MONTH)).show();
        }
        (findViewById(R.id.textInputTgl) as TextInputLayout).setOnClickListener {
            DatePickerDialog(this, dateSetListener,
                    myCalendar.get(Calendar.YEAR),
                    myCalendar.get(Calendar.MONTH),
                    myCalendar.get(Calendar.DAY_OF_MONTH)).show();
        }
        (findViewById(R.id.cirRegisterButton) as CircularProgressButton).setOnClickListener {
            // This listener replaces the empty one set above on the same button, so a tap runs
            // submit.
            submit()
        }
    }

    /**
     * Offers camera or gallery in a dialog with no title. Each choice starts its activity, then
     * closes the dialog.
     */
    private fun showDialogConfirm() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_pick_image)
        val camera : ImageView = dialog.findViewById(R.id.camera)
        val gallery : ImageView = dialog.findViewById(R.id.gallery)

        camera.setOnClickListener {
            capturePhoto()
            dialog.dismiss()
        }
        gallery.setOnClickListener {
            openGallery()
            dialog.dismiss()
        }

        dialog.show()
    }

    private fun updateLabel() {
        // A fixed pattern with Locale.US keeps ASCII digits whatever the device locale, and pads
        // month and day, so January 7 renders as -01-07 after the year.
        val myFormat = "yyyy-MM-dd"
        val sdf = SimpleDateFormat(myFormat, Locale.US)

        (findViewById(R.id.tanggal_transfer) as EditText).setText(sdf.format(myCalendar.time))
    }

    /**
     * Compresses at JPEG quality 60 and encodes with Base64.DEFAULT, which inserts line breaks
     * into the text; the result overwrites image, so only the latest photo is sent.
     */
    fun convertBase64(bm: Bitmap) {
        val byteArrayOutputStream = ByteArrayOutputStream()
        bm.compress(Bitmap.CompressFormat.JPEG, 60, byteArrayOutputStream)
        image = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT)
    }

    /**
     * Checks the fields in form order and stops at the first empty one, marking that field with an
     * error, and checks the image last. Returns true once the request is queued, not when it
     * succeeds; the outcome arrives later on the callback.
     */
    fun submit(): Boolean {
        if ((findViewById<TextInputEditText>(R.id.jumlah_dana)).text.toString().isEmpty()) {
            (findViewById<TextInputEditText>(R.id.jumlah_dana)).error = "Jumlah dana tidak boleh kosong"
            return false
        }

        if ((findViewById<EditText>(R.id.nama_bank)).text.toString().isEmpty()) {
            (findViewById<EditText>(R.id.nama_bank)).error = "Nama bank tidak boleh kosong"
            return false
        }

        if ((findViewById<EditText>(R.id.no_rekening)).text.toString().isEmpty()) {
            (findViewById<EditText>(R.id.no_rekening)).error = "No. Rekening tidak boleh kosong"
            return false
        }

        if ((findViewById<EditText>(R.id.nama_rekening)).text.toString().isEmpty()) {
            (findViewById<EditText>(R.id.nama_rekening)).error = "Nama Rekening tidak boleh kosong"
            return false
        }

        if ((findViewById<EditText>(R.id.tanggal_transfer)).text.toString().isEmpty()) {
            (findViewById<EditText>(R.id.tanggal_transfer)).error = "Tanggal Transfer tidak boleh kosong"
            return false
        }

        if (image.isEmpty()) {
            show("Unggah foto bukti transfer anda")
            return false
        }

        // Every value goes as a string, and the amount is sent exactly as typed.
        val params = mapOf(
                "user_id" to userid,
                "tipe_member" to membertype,
                "jumlah_dana" to (findViewById<TextInputEditText>(R.id.jumlah_dana)).text.toString(),
                "bukti_transfer" to image,
                "nama_bank" to (findViewById<EditText>(R.id.nama_bank)).text.toString(),
                "no_rekening" to (findViewById<EditText>(R.id.no_rekening)).text.toString(),
                "nama_rekening" to (findViewById<EditText>(R.id.nama_rekening)).text.toString(),
                "tanggal_transfer" to (findViewById<EditText>(R.id.tanggal_transfer)).text.toString()
        )

        // A new service client is built from the raw resource on each submit. Retrofit delivers
        // these callbacks on the main thread on Android, so the toast and finish here run on the
        // UI thread.
        MineRel(resources.openRawResource(R.raw.minerel)).services.registerMember(params).enqueue(object : Callback<RegMember> {
            override fun onResponse(call: Call<RegMember>, response: Response<RegMember>) {
                // Only a 200 with a body closes the form; other codes or an empty body leave it
                // open with no message.
                if (response.code() == 200) {
                    val data = response.body()
                    if(data != null) {
                        show(data.msg!!)
                        finish()
                    }
                }
            }

            override fun onFailure(call: Call<RegMember>, t: Throwable) {
                // Network and parse failures land here; the form stays open, so the user can tap
                // again.
                show("Maaf terjadi kesalahan")
            }
        })
        return true
    }

    private fun show(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    private fun capturePhoto() {
        // Reuses one fixed file in the external cache: any earlier capture is deleted first, so
        // the camera writes into a fresh empty file.
        val photo = File(externalCacheDir, "My_Captured_Photo.jpg")
        if (photo.exists()) {
            photo.delete()
        }
        photo.createNewFile()
        mUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(this, "co.id.minerel.provider", photo)
        } else {
            Uri.fromFile(photo)
        }
        val capturePhotoIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        capturePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, mUri)
        startActivityForResult(capturePhotoIntent, OPERATION_CAPTURE_PHOTO)
    }

    private fun openGallery() {
        // ACTION_GET_CONTENT limited to image types; the chosen item comes back as data.data.
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "image/*"
        startActivityForResult(intent, OPERATION_CHOOSE_PHOTO)
    }

    private fun getImagePath(uri: Uri?, selection: String?): String {
        var path: String? = null;
        val cursor = contentResolver.query(uri!!, null, selection, null, null)
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA))
            }
            cursor.close();
        }
        return path!!;
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantedResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantedResults)

        when (requestCode) {
            // Both permissions were requested together, so the dialog opens only if every result
            // is granted. An empty array, as after a cancelled request, counts as a refusal.
            1 -> if (grantedResults.isNotEmpty() && grantedResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                showDialogConfirm();
            } else {
                show("Unfortunately You are Denied Permission to Perform this Operataion.");
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // With EXTRA_OUTPUT set, the image is read back from mUri rather than from data. mUri
            // was set by capturePhoto, in this instance or the one saved before it.
            OPERATION_CAPTURE_PHOTO -> if (resultCode == Activity.RESULT_OK) {
                val bitmap = contentResolver.openInputStream(mUri!!).use { BitmapFactory.decodeStream(it) }
                (findViewById(R.id.preview) as ImageView).setImageBitmap(bitmap)
                convertBase64(bitmap)
            }
            // A cancelled picker returns no data, so nothing changes and any earlier photo stays.
            OPERATION_CHOOSE_PHOTO -> if (data != null && data.data != null) {
                val uri: Uri? = data.data
                try {
                    // Loads the image at full size; an unreadable Uri throws IOException, which is
                    // handled below with a toast.
                    val bitmap = MediaStore.Images.Media.getBitmap(contentResolver, uri)
                    (findViewById(R.id.preview) as ImageView?)?.setImageBitmap(bitmap)
                    convertBase64(bitmap)
                } catch (e: IOException) {
                    e.printStackTrace();
                    show("Failed!")
                }
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saved so the camera result can still be read if the activity is recreated while the
        // camera is in front; onCreate restores it.
        outState.putParcelable("mUri", mUri)
    }

    override fun onResume() {
        super.onResume()
    }
}
