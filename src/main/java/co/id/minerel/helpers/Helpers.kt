/*
 * Static helpers for key/value user data kept in Realm UserInfo objects, image downscaling and
 * Base64 encoding, dp/pixel conversion, and alert dialogs. Each Realm call opens the default
 * instance and closes it through use, so no instance is held between calls. encodeUriToBase64 runs
 * image loading, getResizedBitmap and JPEG compression in sequence. All dialog helpers except
 * dialogNotifNoFinish cast the context to Activity when a button is pressed, so callers must pass
 * an Activity. The dialogs differ in whether they finish it, relaunch login, start a given intent
 * or open the store listing.
 */
package co.id.minerel.helpers

import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.util.Base64

import co.id.minerel.models.UserInfo
import co.id.minerel.ui.auth.LoginActivity

import io.realm.Realm

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols

class Helpers{

    companion object {

        val symbols =  DecimalFormatSymbols.getInstance()
        /**
         * Groups thousands with the default locale's separator and drops decimals. For example,
         * 1234567 becomes "1,234,567", or "1.234.567" where the separator is a dot.
         */
        val formatter = DecimalFormat("###,###", symbols)

        fun storeUserInfo(primary: String, values: String){
            Realm.getDefaultInstance().use { mRealm->
                mRealm.beginTransaction()
                // Realm inserts a new object or replaces the stored one with the same primary key
                // of UserInfo, so storing an existing key overwrites its value.
                mRealm.copyToRealmOrUpdate(
                    UserInfo().apply {
                        key = primary
                        key_value = values
                    }
                )
                mRealm.commitTransaction()
            }
        }

        fun getUserInfo(key: String):String{
            // The value is read before use closes the instance. A missing key, or a null value,
            // gives "".
            return Realm.getDefaultInstance().use { it.where(UserInfo::class.java).equalTo("key",key).findFirst()?.key_value } ?: ""
        }

        fun getResizedBitmap(image: Bitmap, maxSize: Int): Bitmap {
            var width = image.width
            var height = image.height
            val bitmapRatio = width.toFloat() / height.toFloat()
            // The longer side becomes maxSize and the other keeps the ratio. For example, 1000x500
            // (ratio 2) gives 500x250, and 600x1200 (ratio 0.5) gives 250x500. A square goes to
            // the else branch. Smaller images are scaled up, so 100x50 gives 500x250.
            if (bitmapRatio > 1) {
                width = maxSize
                height = (width / bitmapRatio).toInt()
            } else {
                height = maxSize
                width = (height * bitmapRatio).toInt()
            }
            return Bitmap.createScaledBitmap(image, width, height, true)
        }
        @Throws(IOException::class)
        fun encodeUriToBase64(uri: Uri, act: Activity): String {
            val bitmap : Bitmap= MediaStore.Images.Media.getBitmap(act.contentResolver, uri)
            val small = getResizedBitmap(bitmap,500)
            val baos = ByteArrayOutputStream()
            // Quality 100 keeps the most JPEG detail. Base64.DEFAULT inserts line breaks into the
            // encoded string.
            small.compress(Bitmap.CompressFormat.JPEG, 100, baos)

            val byteArrayImage = baos.toByteArray()
            return Base64.encodeToString(byteArrayImage, Base64.DEFAULT)
        }

        fun convertDpToPixel(dp: Float, context: Context): Float {
            val resources = context.resources
            val metrics = resources.displayMetrics
            // densityDpi/160 is the pixels-per-dp factor. At 480 dpi the factor is 3, so 10 dp
            // gives 30 px.
            return dp * (metrics.densityDpi / 160f)
        }

        fun convertPixelsToDp(px: Float, context: Context): Float {
            val resources = context.resources
            val metrics = resources.displayMetrics
            // This is the inverse of convertDpToPixel: 30 px at 480 dpi gives 10 dp.
            return px / (metrics.densityDpi / 160f)
        }

        fun dialogNotif(context: Context, msg: String?) {
            val builder = AlertDialog.Builder(context)

            builder.setTitle("Tribik Auction")
            // Back and outside touches cannot dismiss the dialog, so it only closes through OK,
            // which also finishes the activity.
            builder.setCancelable(false)

            builder.setMessage(msg)

            builder.setPositiveButton("OK"){dialog,_->
                dialog.dismiss()
                // A context that is not an Activity throws ClassCastException here when OK is
                // pressed.
                val act = context as Activity
                act.finish()
            }

            builder.show()
        }

        fun dialogReset(context: Context, msg: String?){
            val builder = AlertDialog.Builder(context)

            builder.setTitle("Tribik Auction")

            builder.setMessage(msg)

            builder.setPositiveButton("OK"){dialog,_->
                dialog.dismiss()
                val activity = context as Activity
                // OK opens the login screen in a new task and finishes the current activity.
                val intent = Intent(activity,LoginActivity::class.java)
                // CLEAR_TASK together with NEW_TASK empties the existing task, so LoginActivity
                // becomes its root and Back cannot return to the screens before it.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                activity.startActivity(intent)
                activity.finish()
            }
            builder.show()
        }

        fun dialogNotifNoFinish(context: Context?, msg: String?) {
            val builder = AlertDialog.Builder(context)

            builder.setTitle("Tribik Auction")

            builder.setMessage(msg)

            // A null listener makes OK only dismiss the dialog, so the current screen stays open.
            builder.setPositiveButton("OK",null)

            builder.show()
        }

        fun dialogConfirm(context: Context,intent: Intent,msg:String?){
            val builder = AlertDialog.Builder(context)

            builder.setTitle("Tribik Auction")
            builder.setCancelable(false)

            builder.setMessage(msg)

            builder.setPositiveButton("LANJUTKAN"){dialog,_->
                dialog.dismiss()
                val activity = context as Activity
                // The current activity is not finished, so Back from the started screen returns to
                // it.
                activity.startActivity(intent)
            }
            builder.setNegativeButton("BATAL"){dialog,_->
                dialog.dismiss()
            }

            builder.show()
        }

        fun dialogUpdate(context: Context?) {
            val builder = AlertDialog.Builder(context)

            builder.setTitle("Tribik Auction")
            builder.setMessage("Versi terbaru telah tersedia, silahkan update aplikasi anda di playstore!")

            builder.setPositiveButton("OK"){dialog,_->
                dialog.dismiss()
                val activity = context as Activity
                val appPackageName = context.packageName
                try {
                    // The market: scheme opens the store app. When no app handles it,
                    // ActivityNotFoundException switches to the web listing.
                    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName")))
                } catch (anfe: ActivityNotFoundException) {
                    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")))
                }
                // The activity is finished whichever listing was opened.
                activity.finish()
            }
            builder.show()
        }
    }

}
