package co.id.minerel.helpers

import com.wajahatkarim3.easyvalidation.core.rules.BaseRule

class PasswordRule(pas: String):BaseRule{

    var pass: String = ""
    init {
        pass = pas
    }

    override fun validate(text: String): Boolean {
        // Exact, case-sensitive comparison with the password captured at construction.
        return text == pass
    }

    override fun getErrorMessage(): String {
        return "Password does't match!"
    }
}
