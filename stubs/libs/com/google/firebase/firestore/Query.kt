// Stand-in (stubs/) for Firestore references, queries and snapshot listeners. A listener polls the stub server,
// GET <minerel.server>/firestore/<collection path>?orderBy=<field>&direction=ASCENDING|DESCENDING&limit=<n>, which
// answers {"documents":[{"id":"1","data":{...}}]}, every 300 ms on a daemon thread, and hands a snapshot to the
// main thread first once, then whenever the answer changes.
package com.google.firebase.firestore

import android.os.Handler
import android.os.Looper
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import okhttp3.HttpUrl
import okhttp3.Request
import java.io.IOException
import java.util.concurrent.atomic.AtomicBoolean

open class Query internal constructor(
    internal val firestore: FirebaseFirestore,
    internal val path: String,
    private val orderField: String? = null,
    private val direction: Direction = Direction.ASCENDING,
    private val max: Long? = null
) {
    enum class Direction { ASCENDING, DESCENDING }

    /**
     * Calling orderBy again replaces the earlier sort field and direction here, while Firestore
     * adds each further orderBy as another sort key after the ones before it.
     */
    fun orderBy(field: String, direction: Direction): Query = Query(firestore, path, field, direction, max)

    fun limit(limit: Long): Query = Query(firestore, path, orderField, direction, limit)

    fun addSnapshotListener(listener: EventListener<QuerySnapshot>): ListenerRegistration {
        val url = HttpUrl.parse(firestore.serverUrl() + "/firestore/")!!.newBuilder().addPathSegments(path).apply {
            orderField?.let { addQueryParameter("orderBy", it); addQueryParameter("direction", direction.name) }
            max?.let { addQueryParameter("limit", it.toString()) }
        }.build()
        val main = Handler(Looper.getMainLooper())
        val stopped = AtomicBoolean(false)
        fun deliver(snapshot: QuerySnapshot?, error: FirebaseFirestoreException?) =
            main.post { if (!stopped.get()) listener.onEvent(snapshot, error) }

        // Firestore keeps a live connection that pushes changes. Here a daemon thread polls the
        // server every POLL_MS instead, so a change can reach the listener up to 300 ms after the
        // server has it.
        val thread = Thread({
            var last: String? = null
            var failures = 0
            while (!stopped.get()) {
                try {
                    firestore.client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                        val body = response.body()?.string().orEmpty()
                        failures = 0
                        if (!response.isSuccessful) {
                            // As in Firestore, a listener that got an error hears nothing more.
                            deliver(null, FirebaseFirestoreException("HTTP ${response.code()} for $url"))
                            stopped.set(true)
                        } else if (body != last) {
                            last = body
                            deliver(QuerySnapshot(documents(body)), null)
                        }
                    }
                    Thread.sleep(POLL_MS)
                } catch (e: InterruptedException) {
                    break
                } catch (e: IOException) {
                    // Server unreachable: keep trying, but a listener nobody removes ends after about a minute of this.
                    if (++failures >= MAX_FAILURES) break
                    // When failures reach MAX_FAILURES the loop ends without telling the listener.
                    // Firestore instead keeps the listener open while offline.
                    try { Thread.sleep(POLL_MS) } catch (i: InterruptedException) { break }
                } catch (e: RuntimeException) {
                    deliver(null, FirebaseFirestoreException("Unreadable documents from $url", e))
                    stopped.set(true)
                }
            }
        }, "firestore-listener $path")
        thread.isDaemon = true
        thread.start()
        return ListenerRegistration {
            stopped.set(true)
            thread.interrupt()
        }
    }

    private fun documents(body: String): List<DocumentSnapshot> =
        JsonParser.parseString(body).asJsonObject.getAsJsonArray("documents")?.map { el ->
            @Suppress("UNCHECKED_CAST")
            DocumentSnapshot((el.asJsonObject.get("data")?.let { value(it) } as? Map<String, Any?>) ?: emptyMap())
        } ?: emptyList()

    private fun value(e: JsonElement): Any? = when {
        e.isJsonNull -> null
        e.isJsonObject -> e.asJsonObject.entrySet().associate { it.key to value(it.value) }
        e.isJsonArray -> e.asJsonArray.map { value(it) }
        e.asJsonPrimitive.isBoolean -> e.asBoolean
        e.asJsonPrimitive.isNumber -> e.asString.let { it.toLongOrNull() ?: it.toDouble() }
        else -> e.asString
    }

    private companion object {
        const val POLL_MS = 300L
        const val MAX_FAILURES = 200
    }
}

class CollectionReference internal constructor(firestore: FirebaseFirestore, path: String) : Query(firestore, path) {
    fun document(documentPath: String): DocumentReference = DocumentReference(firestore, "$path/${documentPath.trim('/')}")
}

class DocumentReference internal constructor(private val firestore: FirebaseFirestore, private val path: String) {
    fun collection(collectionPath: String): CollectionReference = CollectionReference(firestore, "$path/${collectionPath.trim('/')}")
}

fun interface EventListener<T> {
    fun onEvent(value: T?, error: FirebaseFirestoreException?)
}

fun interface ListenerRegistration {
    fun remove()
}
