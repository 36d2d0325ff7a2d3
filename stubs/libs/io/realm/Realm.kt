// Stand-in for Realm (io.realm): Realm's storage engine is native and cannot run on the JVM, so this
// keeps the rows of each model class in one JSON file (Gson) under context.filesDir/realm, keyed by
// the model's @PrimaryKey field. Writes go through begin/commitTransaction and are on disk after the
// commit, so they survive a new Realm instance and a new app start (stubs/, not the real library).
package io.realm

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.realm.annotations.PrimaryKey
import java.io.Closeable
import java.io.File
import java.lang.reflect.Field
import java.lang.reflect.Modifier

class Realm private constructor(private val dir: File) : Closeable {

    // Rows written in the open transaction: class -> (primary key -> row).
    private var pending: MutableMap<Class<*>, MutableMap<String, JsonObject>>? = null

    fun beginTransaction() {
        check(pending == null) { "A transaction is already open on this Realm" }
        pending = LinkedHashMap()
    }

    fun commitTransaction() {
        val writes = checkNotNull(pending) { "No transaction is open on this Realm" }
        synchronized(fileLock) {
            for ((clazz, rows) in writes) {
                val all = readFile(clazz)
                for ((key, row) in rows) all.add(key, row)
                writeFile(clazz, all)
            }
        }
        pending = null
    }

    /** Stores obj, replacing the stored row that has the same primary key; returns a copy of it. */
    fun <E : RealmObject> copyToRealmOrUpdate(obj: E): E {
        val writes = checkNotNull(pending) { "copyToRealmOrUpdate needs an open transaction" }
        val clazz = obj.javaClass
        val keyField = primaryKeyOf(clazz)
        val key = requireNotNull(keyField.get(obj)) { "Primary key '${keyField.name}' is null" }.toString()
        val row = gson.toJsonTree(obj).asJsonObject
        writes.getOrPut(clazz) { LinkedHashMap() }[key] = row
        return gson.fromJson(row, clazz)
    }

    fun <E : RealmObject> where(clazz: Class<E>): RealmQuery<E> = RealmQuery(this, clazz)

    /** Ends this instance: a transaction left open is dropped, as nothing was committed. */
    override fun close() {
        pending = null
    }

    /** The stored rows of clazz, with this instance's uncommitted writes on top. */
    internal fun rowsOf(clazz: Class<*>): List<JsonObject> {
        val all = synchronized(fileLock) { readFile(clazz) }
        pending?.get(clazz)?.forEach { (key, row) -> all.add(key, row) }
        return all.entrySet().map { it.value.asJsonObject }
    }

    private fun fileOf(clazz: Class<*>) = File(dir, clazz.name + ".json")

    private fun readFile(clazz: Class<*>): JsonObject {
        val file = fileOf(clazz)
        if (!file.exists()) return JsonObject()
        return JsonParser.parseString(file.readText()).asJsonObject
    }

    private fun writeFile(clazz: Class<*>, rows: JsonObject) {
        dir.mkdirs()
        val tmp = File(dir, clazz.name + ".json.tmp")
        tmp.writeText(gson.toJson(rows))
        val file = fileOf(clazz)
        if (!tmp.renameTo(file)) {
            file.delete()
            check(tmp.renameTo(file)) { "Cannot write $file" }
        }
    }

    companion object {
        internal val gson = Gson()
        private val fileLock = Any()

        @Volatile
        private var defaultDir: File? = null

        @JvmStatic
        fun init(context: Context) {
            defaultDir = File(context.filesDir, "realm")
        }

        @JvmStatic
        fun getDefaultInstance(): Realm {
            val dir = checkNotNull(defaultDir) { "Call Realm.init(context) before getDefaultInstance()" }
            return Realm(dir)
        }

        /** The field named name in clazz or its superclasses, or null. */
        internal fun fieldOf(clazz: Class<*>, name: String): Field? {
            var c: Class<*>? = clazz
            while (c != null && c != Any::class.java) {
                c.declaredFields.firstOrNull { it.name == name && !Modifier.isStatic(it.modifiers) }
                    ?.let { return it }
                c = c.superclass
            }
            return null
        }

        private fun primaryKeyOf(clazz: Class<*>): Field {
            var c: Class<*>? = clazz
            while (c != null && c != Any::class.java) {
                c.declaredFields.firstOrNull { it.isAnnotationPresent(PrimaryKey::class.java) }?.let {
                    it.isAccessible = true
                    return it
                }
                c = c.superclass
            }
            throw IllegalArgumentException("${clazz.simpleName} has no @PrimaryKey field")
        }
    }
}
