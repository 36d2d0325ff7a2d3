/*
 * A view model that holds a context and keeps no other state.
 */
package co.id.minerel.ui.main.fragments.home

import android.content.Context

import androidx.lifecycle.ViewModel

class HomeViewModel(val ctx: Context) : ViewModel() {
}
