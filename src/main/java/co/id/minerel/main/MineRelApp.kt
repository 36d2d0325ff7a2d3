/*
 * Initializes Realm at process start, before any activity runs.
 */
package co.id.minerel.main

import android.app.Application

import io.realm.Realm

class MineRelApp : Application() {

    override fun onCreate() {
        super.onCreate()
        Realm.init(this)
    }
}
