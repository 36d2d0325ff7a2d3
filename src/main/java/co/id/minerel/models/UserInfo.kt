/*
 * Realm-stored key/value string pair; the primary key allows only one row per key.
 */
package co.id.minerel.models

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class UserInfo() : RealmObject() {
     @PrimaryKey
     var key: String = ""
     var key_value: String = ""
}
