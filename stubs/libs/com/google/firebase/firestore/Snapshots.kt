// Stand-in (stubs/) for Firestore's query results and errors, as the stub server's documents deliver them.
package com.google.firebase.firestore

/** The documents a query matched, in the query's order. */
class QuerySnapshot internal constructor(val documents: List<DocumentSnapshot>)

/** One document: whole numbers read as Long, as Firestore gives them; objects as maps, arrays as lists. */
class DocumentSnapshot internal constructor(private val data: Map<String, Any?>) {
    fun get(field: String): Any? = data[field]
}

class FirebaseFirestoreException(message: String, cause: Throwable? = null) : Exception(message, cause)
