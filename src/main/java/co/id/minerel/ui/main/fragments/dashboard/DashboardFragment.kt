/*
 * Builds the dashboard screen with two image tiles. Tapping the car tile opens CarAutionActivity,
 * and tapping the motor tile opens MotorAutionActivity.
 */
package co.id.minerel.ui.main.fragments.dashboard

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import co.id.minerel.R
import co.id.minerel.ui.list.CarAutionActivity
import co.id.minerel.ui.list.MotorAutionActivity

class DashboardFragment : Fragment() {

    private lateinit var dashboardViewModel: DashboardViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The view model is built directly from the fragment's context. The context!! holds here
        // because onCreateView runs while the fragment is attached.
        dashboardViewModel =
            DashboardViewModel(context!!)
        val root = inflater.inflate(R.layout.fragment_dashboard, container, false)
        // Clipping to the outline makes each image follow the outline of its background shape
        // instead of its rectangular bounds.
        root.findViewById<ImageView>(R.id.car).clipToOutline = true
        root.findViewById<ImageView>(R.id.motor).clipToOutline = true

        root.findViewById<ImageView>(R.id.car).setOnClickListener {
            startActivity(Intent(context, CarAutionActivity::class.java))
        }
        root.findViewById<ImageView>(R.id.motor).setOnClickListener {
            startActivity(Intent(context, MotorAutionActivity::class.java))
        }

        return root
    }
}
