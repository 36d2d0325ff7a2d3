// Stand-in (stubs/) for Firebase Cloud Firestore's entry point: no Firebase backend is reachable here, so the
// documents come from the stub server at <minerel.server>/firestore/<collection path> (see Query.kt).
package com.google.firebase.firestore

import okhttp3.OkHttpClient

class FirebaseFirestore private constructor() {
    /** Kept as set; the stand-in has nothing to configure. */
    var firestoreSettings: FirebaseFirestoreSettings = FirebaseFirestoreSettings.Builder().build()

    internal val client = OkHttpClient()

    fun collection(collectionPath: String): CollectionReference = CollectionReference(this, collectionPath.trim('/'))

    /** The server that holds the documents, read when a listener starts. */
    internal fun serverUrl(): String = (System.getProperty("minerel.server") ?: DEFAULT_SERVER).trimEnd('/')

    companion object {
        const val DEFAULT_SERVER = "https://firestore.lelang.example"
        private val shared by lazy { FirebaseFirestore() }

        @JvmStatic
        fun getInstance(): FirebaseFirestore = shared
    }
}

/** Stand-in (stubs/) for Firestore's settings: there is nothing to set. */
class FirebaseFirestoreSettings private constructor() {
    class Builder {
        fun build() = FirebaseFirestoreSettings()
    }
}
