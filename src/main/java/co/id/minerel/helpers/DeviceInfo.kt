/*
 * Supplies a fixed version code of 46 and the ANDROID_ID string from Settings.Secure.
 */
package co.id.minerel.helpers

import android.content.Context
import android.provider.Settings

class DeviceInfo {

    companion object{
        val versionCode: Int get() = 46
        fun deviceId(ctx: Context): String {
            return Settings.Secure.getString(ctx.contentResolver, Settings.Secure.ANDROID_ID)
        }
    }
}
