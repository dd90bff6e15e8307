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
import yo.lib.mp.model.landscape.LandscapeInfoCollection

/**
 * The main screen on a TV: the main window, with the activity's options menu as its menu, and the
 * container (R.id.search_fragment) where the location screens of location.ui show over it.
 */
class TvFragment : Fragment() {
    val menuController = MenuController()
    var window: MainScreen? = null
        private set

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.tv_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Null until the view exists; the cast throws unless the host is a MainActivity.
        window = MainScreen.attach(this, view, (requireActivity() as MainActivity).input)
        // The TV's menu is the options menu.
        view.findViewById<View>(R.id.menu_button).visibility = View.GONE
    }

    /** Opens the app's screen [target] (an activity's class name). */
    fun navigate(target: String) {
        // The class is looked up in this app's package; an unknown name makes startActivity throw.
        startActivity(Intent().setClassName(requireContext(), target))
    }

    /** Lists the landscapes the app knows; the one picked is shown ([args]: none read here). */
    fun showLandscapeOrganizer(args: Bundle?) {
        // Does nothing before the view is created.
        val win = window ?: return
        val ids = LandscapeInfoCollection.getIds().toTypedArray()
        // The picked index refers into the ids taken when the list opened.
        win.openLandscapeList(ids) { index -> win.selectLandscape(ids[index], false) }
    }

    /**
     * Inner so it reaches the fragment's activity; requireActivity throws once the fragment is
     * detached.
     */
    inner class MenuController {
        fun open() {
            requireActivity().openOptionsMenu()
        }
    }
}
