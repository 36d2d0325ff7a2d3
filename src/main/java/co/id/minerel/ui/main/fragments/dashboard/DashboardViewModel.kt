/*
 * Holds a Context and has no other state or behavior.
 */
package co.id.minerel.ui.main.fragments.dashboard

import android.content.Context
import androidx.lifecycle.ViewModel

class DashboardViewModel(val ctx: Context) : ViewModel() {}
