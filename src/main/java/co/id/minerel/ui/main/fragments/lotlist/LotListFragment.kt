/*
 * Inflates the lot list screen and makes its two image tiles open LocationListActivity. Each tile
 * sends its own value under the type extra. Nothing is loaded here; the screen only hands the
 * choice on to the next activity.
 */
package co.id.minerel.ui.main.fragments.lotlist

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.Fragment

import co.id.minerel.R
import co.id.minerel.ui.lot.LocationListActivity

class LotListFragment : Fragment() {

    private lateinit var lotListViewModel: LotListViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view model is built directly with the host context, so a new one is made each time
        // the view is created. context!! throws if the fragment is not attached.
        lotListViewModel = LotListViewModel(context!!)
        val root = inflater.inflate(R.layout.fragment_lot_list, container, false)

        // Clipping to the outline makes each image follow the outline of its view's background,
        // such as rounded corners.
        root.findViewById<ImageView>(R.id.car).clipToOutline = true
        root.findViewById<ImageView>(R.id.motor).clipToOutline = true
        root.findViewById<ImageView>(R.id.car).setOnClickListener {
            var i = Intent(context, LocationListActivity::class.java)
            // MOBIL and MOTOR are the only two values this screen sends under the type key.
            i.putExtra("type", "MOBIL")
            startActivity(i)
        }
        root.findViewById<ImageView>(R.id.motor).setOnClickListener {
            var i = Intent(context, LocationListActivity::class.java)
            i.putExtra("type", "MOTOR")
            startActivity(i)
        }
        return root
    }
}
