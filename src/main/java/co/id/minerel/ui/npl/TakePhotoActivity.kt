package co.id.minerel.ui.npl

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.provider.MediaStore
import android.util.Base64
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import co.id.minerel.R
import co.id.minerel.helpers.Helpers
import co.id.minerel.helpers.RealmConstant

import java.io.ByteArrayOutputStream

/**
 * Takes the transfer proof photo for ConfirmTrxActivity, which starts this screen without asking
 * for a result and reads the photo back in onResume from RealmConstant.bukti. The camera's
 * thumbnail (extras "data") is stored there as a Base64 JPEG. A cancelled camera stores nothing,
 * and this screen finishes either way.
 */
class TakePhotoActivity : AppCompatActivity() {
    private val CAMERA = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_take_photo)
        // A screen recreated while the camera is open is already waiting for its result.
        if (savedInstanceState == null) {
            takePhoto()
        }
    }

    private fun takePhoto() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        try {
            startActivityForResult(intent, CAMERA)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(this, "Kamera tidak tersedia", Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == CAMERA) {
            if (resultCode == Activity.RESULT_OK) {
                val bitmap = data?.extras?.get("data") as? Bitmap
                if (bitmap != null) {
                    Helpers.storeUserInfo(RealmConstant.bukti, encodeToBase64(bitmap))
                } else {
                    Toast.makeText(this, "Gagal mengambil foto", Toast.LENGTH_SHORT).show()
                }
            }
            finish()
        }
    }

    /**
     * JPEG at quality 100 and Base64.DEFAULT, as Helpers.encodeUriToBase64 writes; ConfirmTrxActivity
     * decodes it with the same flags. The thumbnail is small already, so it is not resized.
     */
    private fun encodeToBase64(bitmap: Bitmap): String {
        val baos = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT)
    }
}
