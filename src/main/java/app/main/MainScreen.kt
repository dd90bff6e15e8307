package app.main

import android.app.AlertDialog
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.devtools.ActivityInput
import callback.PermissionCallback
import ui.SelectionCallback
import view.AndroidGlView
import window.GlView
import yo.activity.MainActivity
import yo.app.R
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.landscape.LandscapeInfoCollection
import yo.lib.mp.model.options.GeneralOptions
import rs.lib.mp.task.Task2

/** The app's main window, in the [view] of the main fragment (or of the TV fragment). */
class MainScreen(host: Fragment, view: View) : MainScreenBase(host.requireContext(), view, "app") {
    init {
        // Kept so the window reaches its activity through the host fragment.
        fragment = host
        // The first start finds the home location by the network address when the device can't tell it.
        setStartMode(if (YoModel.locationManager.resolveHomeId() == null) START_MODE_FIRST else START_MODE_NORMAL)
    }

    override fun createGlView(): GlView = AndroidGlView(this)

    override fun createPreloadTask(): Task2 = MainPreloadTask(this)

    override fun getContentLayout(): ViewGroup = androidView.findViewById(R.id.content_layout)

    /**
     * Throws ClassCastException if the host activity is not a MainActivity.
     */
    override fun requestPermissions(permissions: Array<String>, callback: PermissionCallback) {
        (requireActivity() as MainActivity).permissionHelper.requestPermissions(permissions, callback)
    }

    override fun applyOrientation(value: Int) {
        requireActivity().requestedOrientation = value
    }

    /** The window's start options come down to its start mode, chosen when it was made. */
    override fun applyStartOptions(callback: SelectionCallback) {
        // The selected index passed on is the start mode itself.
        callback.onSelected(getStartMode())
    }

    override fun openLandscapeList(list: Array<String>, callback: SelectionCallback) {
        // Set before the dialog shows, so it holds even when the dialog is dismissed without a
        // pick.
        GeneralOptions.wasLandscapeButtonTapped = true
        // The index follows the order of list. Dismissing the dialog calls nothing.
        AlertDialog.Builder(context).setItems(list.map(LandscapeInfoCollection::getListName).toTypedArray()) { _, index -> callback.onSelected(index) }.show()
    }

    companion object {
        /** Makes the window of [fragment] in its [view], started as [input] asks, and has it follow the view's life. */
        fun attach(fragment: Fragment, view: View, input: ActivityInput): MainScreen {
            val win = MainScreen(fragment, view)
            // The start moment and launch intent are applied before create, so the window starts
            // with them.
            win.startMoment = input
            win.checkLaunchIntent(fragment.requireActivity().intent)
            win.create()
            // Follows the view's lifecycle rather than the fragment's, so the window is disposed
            // when the view is destroyed, e.g. when the fragment goes to the back stack.
            fragment.viewLifecycleOwner.lifecycle.addObserver(object : DefaultLifecycleObserver {
                override fun onResume(owner: LifecycleOwner) = win.resume()

                override fun onPause(owner: LifecycleOwner) = win.pause()

                override fun onDestroy(owner: LifecycleOwner) = win.dispose()
            })
            return win
        }
    }
}
