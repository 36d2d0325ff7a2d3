/*
 * Validation rule that passes only when the text equals the password given at construction.
 */
package co.id.minerel.helpers

import com.wajahatkarim3.easyvalidation.core.rules.BaseRule

class PasswordRule(var pass: String):BaseRule{

    override fun validate(text: String): Boolean {
        return text == pass
    }

    override fun getErrorMessage(): String {
        return "Password does't match!"
    }
}
