/*
 * A view model holding a context and a Gson instance, with no methods.
 */
package co.id.minerel.ui.main.fragments.lotlist

import android.content.Context

import androidx.lifecycle.ViewModel

import com.google.gson.Gson

class LotListViewModel(val ctx: Context) : ViewModel() {
    private val gson = Gson();
}
