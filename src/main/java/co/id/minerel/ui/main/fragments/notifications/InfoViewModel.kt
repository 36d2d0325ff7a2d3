/*
 * Exposes a fixed text string as read-only LiveData, backed by a private mutable holder set once
 * at creation.
 */
package co.id.minerel.ui.main.fragments.notifications

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class InfoViewModel : ViewModel() {

    private val _text = MutableLiveData<String>().apply {
        value = "This is notifications Fragment"
    }
    val text: LiveData<String> = _text
}
