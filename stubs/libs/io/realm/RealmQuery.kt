// Stand-in for Realm's RealmQuery (io.realm): equalTo(field, value) filters, findFirst() returns the
// first matching stored row as a fresh object, or null (stubs/, not the real library).
package io.realm

class RealmQuery<E : RealmObject> internal constructor(
    private val realm: Realm,
    private val clazz: Class<E>
) {
    private val conditions = mutableListOf<Pair<String, String>>()

    fun equalTo(fieldName: String, value: String): RealmQuery<E> {
        require(Realm.fieldOf(clazz, fieldName) != null) {
            "Field '$fieldName' does not exist in ${clazz.simpleName}"
        }
        conditions.add(fieldName to value)
        return this
    }

    fun findFirst(): E? {
        val row = realm.rowsOf(clazz).firstOrNull { row ->
            conditions.all { (field, value) ->
                val stored = row.get(field)
                stored != null && stored.isJsonPrimitive && stored.asString == value
            }
        } ?: return null
        return Realm.gson.fromJson(row, clazz)
    }
}
