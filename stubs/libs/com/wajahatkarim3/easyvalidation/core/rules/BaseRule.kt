// Stand-in for easyvalidation's BaseRule (com.wajahatkarim3.easyvalidation.core.rules): one check on
// a field's text and the message shown when it fails (stubs/, not the real library).
package com.wajahatkarim3.easyvalidation.core.rules

interface BaseRule {
    fun validate(text: String): Boolean
    fun getErrorMessage(): String
}
