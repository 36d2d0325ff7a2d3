/*
 * A view model with no state or behaviour of its own.
 */
package co.id.minerel.ui.main.fragments.notifications

import androidx.lifecycle.ViewModel

class NotificationsViewModel : ViewModel() {
}
