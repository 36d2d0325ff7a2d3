/*
 * Holds string key names for user data. They are var, so any code can reassign one, which changes
 * the value all later references see.
 */
package co.id.minerel.helpers

 class RealmConstant {

    companion object {
        var datauser: String ="data_user"
        var profile: String = "data_profile"
        var usertoken: String = "user_token"
        var userfullname: String = "user_fullname"
        var useremail: String = "user_email"
        var usermsisdn: String = "user_msisdn"
        var userpremium: String = "is_premiumuser"
        var bukti:String = "buktitrf"
    }
}
