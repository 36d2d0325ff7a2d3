// Stand-in for Realm's @PrimaryKey (io.realm.annotations): marks the field whose value keys a stored
// row; copyToRealmOrUpdate replaces the row with the same key (stubs/, not the real library).
package io.realm.annotations

@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class PrimaryKey
