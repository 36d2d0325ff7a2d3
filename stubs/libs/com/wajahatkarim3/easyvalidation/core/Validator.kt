// Stand-in for easyvalidation's Validator (com.wajahatkarim3.easyvalidation.core): collects rules
// for one text; check() runs them in the order added, gives the first failing rule's message to the
// error callback and says whether all passed (stubs/, not the real library).
package com.wajahatkarim3.easyvalidation.core

import com.wajahatkarim3.easyvalidation.core.rules.BaseRule
import com.wajahatkarim3.easyvalidation.core.rules.EmailRule
import com.wajahatkarim3.easyvalidation.core.rules.NonEmptyRule

class Validator(private val text: String) {
    private val rules = mutableListOf<BaseRule>()
    private var errorCallback: ((String) -> Unit)? = null

    fun nonEmpty(): Validator = addRule(NonEmptyRule())

    fun validEmail(): Validator = addRule(EmailRule())

    fun addRule(rule: BaseRule): Validator {
        rules.add(rule)
        return this
    }

    fun addErrorCallback(callback: (String) -> Unit): Validator {
        errorCallback = callback
        return this
    }

    fun check(): Boolean {
        val failed = rules.firstOrNull { !it.validate(text) } ?: return true
        errorCallback?.invoke(failed.getErrorMessage())
        return false
    }
}
