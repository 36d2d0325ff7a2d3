// Stand-in for Realm's RealmObject (io.realm): the open base class of stored models. Rows are
// plain objects here, so it has no members (stubs/, not the real library).
package io.realm

open class RealmObject
