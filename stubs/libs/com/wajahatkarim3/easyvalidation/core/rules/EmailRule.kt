// Stand-in for easyvalidation's email rule (com.wajahatkarim3.easyvalidation.core.rules): the text
// must look like name@domain.tld (stubs/, not the real library).
package com.wajahatkarim3.easyvalidation.core.rules

internal class EmailRule : BaseRule {
    override fun validate(text: String): Boolean = EMAIL.matches(text.trim())

    override fun getErrorMessage(): String = "Email tidak valid"

    private companion object {
        val EMAIL = Regex("[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}")
    }
}
