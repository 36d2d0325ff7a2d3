// Stand-in for easyvalidation's view extensions (com.wajahatkarim3.easyvalidation.core.view_ktx):
// validator() on a text field (EditText, TextInputEditText, TextView) or a Spinner (its selected
// item's text), and validEmail { message -> } on a text field (stubs/, not the real library).
package com.wajahatkarim3.easyvalidation.core.view_ktx

import android.widget.Spinner
import android.widget.TextView
import com.wajahatkarim3.easyvalidation.core.Validator

fun TextView.validator(): Validator = Validator(text?.toString() ?: "")

fun Spinner.validator(): Validator = Validator(selectedItem?.toString() ?: "")

/** Checks the field's text is an email; on failure calls errorCallback with the message. */
fun TextView.validEmail(errorCallback: (String) -> Unit = {}): Boolean =
    validator().validEmail().addErrorCallback(errorCallback).check()
