package yo.tv

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.main.MainScreen
import yo.activity.MainActivity
import yo.app.R

/**
 * The main screen on a TV: the main window, with the activity's options menu as its menu, and the
 * container (R.id.search_fragment) where the location screens of location.ui show over it.
 */
class TvFragment : Fragment() {
    val menuController = MenuController()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.tv_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        MainScreen.attach(this, view, (requireActivity() as MainActivity).input)
    }

    /** Opens the app's screen [target] (an activity's class name). */
    fun navigate(target: String) {
        startActivity(Intent().setClassName(requireContext(), target))
    }

    inner class MenuController {
        fun open() {
            requireActivity().openOptionsMenu()
        }
    }
}
