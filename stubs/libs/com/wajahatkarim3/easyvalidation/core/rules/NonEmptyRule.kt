// Stand-in for easyvalidation's non-empty rule (com.wajahatkarim3.easyvalidation.core.rules): the
// text must contain something other than blanks (stubs/, not the real library).
package com.wajahatkarim3.easyvalidation.core.rules

internal class NonEmptyRule : BaseRule {
    override fun validate(text: String): Boolean = text.isNotBlank()

    override fun getErrorMessage(): String = "Tidak boleh kosong"
}
