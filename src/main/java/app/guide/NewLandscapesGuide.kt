/*
 * Announces newly added landscapes and leads the user into a landscape discovery guide. launch
 * either opens that guide directly or first shows a dialog. When shown, the dialog takes its view
 * model from the fragment in the fragment container and registers the selection and item
 * listeners; the dismiss listener removes them again and finishes the guide. A picked landscape or
 * the dialog's button stores a landscape id and whether to scroll to the middle.
 * openLandscapeSelector then switches to the "#home" location if needed and starts the discovery
 * guide. doFinish cancels any open dialog and tells the view model whether the guide was
 * cancelled.
 */
package app.guide

import android.app.Dialog
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import app.tutorial.Guide
import checks.Checks
import organizer.CategoryItem
import organizer.LandscapeSelection
import util.CollectionUtil
import locale.LocaleManager
import rs.lib.mp.event.EventListener
import app.services.Host
import core.Analytics
import v5.BuildFlags
import core.Logger
import java.lang.Runnable
import yo.app.R
import yo.lib.mp.model.LocationLandscapeUtil

/**
 * Tells the user about new landscapes and offers to open them in the landscape selector.
 */
class NewLandscapesGuide(host: GuideController) : Guide(host) {
    /**
     * Set only in the dialog's show listener. The listeners and applySelectionFromViewModel throw
     * if it is still null.
     */
    private var viewModel: LandscapesViewModel? = null
    /**
     * launch uses this to choose between showing the dialog first and opening the selector
     * straight away.
     */
    private var showDialog = false
    private var landscapesFound = false
    private var selectButton: Button? = null
    /**
     * Passed to the discovery guide as its scroll-to-middle flag. It is true after the button or a
     * cancel, and after a selection only when the selected category's id is "newww".
     */
    private var selectionPending = false
    private var selectedId: String? = null
    private var myDialog: Dialog? = null

    /**
     * Takes the view model's selected landscape id, marks the selection pending and opens the
     * selector. Both the button and the cancel listener use this.
     */
    private fun applySelectionFromViewModel() {
        val viewModel = this.viewModel ?: throw IllegalStateException("Required value was null.")
        selectedId = viewModel.getSelectedLandscapeId()
        selectionPending = true
        openLandscapeSelector()
    }

    private fun showLandscapeDialog() {
        Logger.log("NewLandscapesGuide.openWelcomePhotoLandscapeCollectionsDialog()")
        Analytics.logEvent("new_landscapes_open_intern_notif", null)
        val title = LocaleManager.translate("New landscapes added")
        val guideController = host as GuideController
        val mainFragment = guideController.getMainFragment()
        val inflater = LayoutInflater.from(mainFragment.getViewContext())
        val dialogLayout = inflater.inflate(R.layout.new_landscapes_dialog_layout, null)
        val activity = mainFragment.requireActivity()
        val builder = AlertDialog.Builder(activity)

        // also is inline, so the return below leaves showLandscapeDialog itself. In that case the
        // dialog is neither stored in myDialog nor shown.
        builder.setView(dialogLayout).setTitle(title).setCancelable(true).also { b: AlertDialog.Builder -> 
            var dialog = b.create()

            val btn = dialogLayout.findViewById<Button>(R.id.button)
            // Stays disabled until the show listener or the items listener sees the view model's
            // items.
            btn.isEnabled = false
            btn.text = LocaleManager.translate("Try")
            // Opens the selector first and then dismisses. The dismiss then runs the cleanup in
            // the dismiss listener, which finishes the guide.
            btn.setOnClickListener { view: View? ->
                applySelectionFromViewModel()
                dialog.dismiss()
            }
            selectButton = btn
            val fragmentManager = mainFragment.getFragmentManager()
            if (fragmentManager == null) {
                if (BuildFlags.isDebug) throw IllegalStateException("FragmentManager null in NewLandscapesGuide")
                Logger.report(IllegalStateException("FragmentManager null in NewLandscapesGuide"))
                return
            }
            dialog.setOnDismissListener { di: DialogInterface ->
                Logger.logWithTag("NewLandscapesGuide", "dialog.onDismiss(), isCancelled=" + isCancelled)
                // If the guide was cancelled, the cleanup below is skipped, so the fragment
                // removal and listener removal do not happen here.
                if (isCancelled) return@setOnDismissListener
                val fragment = fragmentManager.findFragmentById(R.id.fragment_container)
                if (fragment != null) {
                    // Removes the fragment that owns the view model before the listeners are
                    // detached and the guide finishes.
                    fragmentManager.beginTransaction().remove(fragment).commit()
                }
                val viewModel = this@NewLandscapesGuide.viewModel
                    ?: throw IllegalStateException("Required value was null.")
                viewModel.selection.remove(selectionListener)
                viewModel.items.remove(landscapesListener)
                myDialog = null
                finish()
            }

            // Android runs the cancel listener before the dismiss listener. A cancel, such as a
            // back press, therefore opens the selector with the current selection and then runs
            // the dismiss cleanup.
            dialog.setOnCancelListener { di: DialogInterface ->
                if (isCancelled) return@setOnCancelListener
                applySelectionFromViewModel()
            }
            

            dialog.setOnShowListener { di: DialogInterface ->
                Logger.log("NewLandscapesGuide, dialog.onShow()")
                // Once the activity is destroyed, no listeners are registered and viewModel stays
                // null.
                if (mainFragment.isActivityDestroyed()) {
                    Logger.report(IllegalStateException("dialog.onShow() called after parent Activity destroyed"))
                    return@setOnShowListener
                }
                val fm = mainFragment.requireFragmentManager()
                val fragment = fm.findFragmentById(R.id.fragment_container)
                    ?: throw IllegalStateException("Required value was null.")
                // The view model is scoped to the fragment in the fragment container, so any code
                // asking for it with that fragment as owner gets this same instance.
                val factory = ViewModelProvider(fragment)
                val viewModel = factory.get(LandscapesViewModel::class.java)
                val selectionEvent = viewModel.selection
                selectionEvent.add(selectionListener)
                val sourceEvent = viewModel.items
                sourceEvent.add(landscapesListener)
                // Items that are already loaded enable the button at once. An empty list closes
                // the dialog immediately, except when running tests.
                val items = sourceEvent.value
                if (items != null) {
                    val selectButton = this.selectButton ?: throw IllegalStateException("Required value was null.")
                    selectButton.isEnabled = true
                    if (items.isEmpty() && !BuildFlags.isTesting) {
                        dialog.dismiss()
                    }
                }

                this@NewLandscapesGuide.viewModel = viewModel
            }
            myDialog = dialog
            dialog.show()
        }
    }

    private fun openLandscapeSelector() {
        val mainScreen = (host as GuideController).getMainFragment().getMainScreen()
        val locationManager = Host.getInstance().model.locationManager
        // The location switch is posted to the main screen's thread, while the discovery guide
        // below starts right away.
        if (locationManager.selectedId != "#home") {
            mainScreen.getThread().post(object : Runnable {
                override fun run() {
                    // isGuideFinished returns isFinished, so the task does nothing if the guide has
                    // finished before it runs.
                    if (isGuideFinished) return
                    mainScreen.selectLocation("#home", true)
                }
            })
        }
        val library = LandscapesDiscoveryGuide(host as GuideController)
        library.setCollectionTitle(LocaleManager.translate("New landscapes added"))
        library.setScrollToLandscapeId(selectedId)
        library.setScrollToMiddle(selectionPending)
        // Each event from the discovery guide's pendingCallbacks marks all landscapes as notified
        // for the fixed home location id.
        library.pendingCallbacks.addListener(object : EventListener<Any?> {
            override fun onEvent(value: Any?) {
                LocationLandscapeUtil.markAllLandscapesNotified(locationManager.fixedHomeId)
            }
        })
        library.isInstant = true
        library.start()
    }

    private val isGuideFinished: Boolean
        get() = isFinished

    /**
     * Reacts to a landscape picked in the dialog. It closes the dialog, stores the picked
     * landscape id, sets the pending flag from the category's id, and reopens the selector.
     */
    private val selectionListener: EventListener<LandscapeSelection> = object : EventListener<LandscapeSelection> {
        override fun onEvent(value: LandscapeSelection?) {
            val selection = value ?: throw IllegalStateException("Required value was null.")
            val viewModel = viewModel ?: throw IllegalStateException("Required value was null.")
            val dialog = myDialog ?: throw IllegalStateException("Required value was null.")
            dialog.dismiss()
            setSelectedId(selection.landscapeId)
            val categoryId = selection.categoryId
            // Throws if no item in the view model has the selection's category id.
            val category = CollectionUtil.find(viewModel.items.value, object : CollectionUtil.Predicate<CategoryItem>() {
                override fun test(): Boolean {
                    return (item ?: throw IllegalStateException("Required value was null.")).id == categoryId
                }
            }) ?: throw IllegalStateException("Required value was null.")
            setSelectionPending(category.id == "newww")
            reloadSelection()
        }
    }

    private fun setSelectedId(id: String?) {
        selectedId = id
    }

    private fun setSelectionPending(pending: Boolean) {
        selectionPending = pending
    }

    private fun reloadSelection() {
        openLandscapeSelector()
    }

    /**
     * Closes the dialog when the item list becomes empty. Otherwise it shows and enables the
     * button.
     */
    private val landscapesListener = object : EventListener<List<CategoryItem>> {
        override fun onEvent(items: List<CategoryItem>?) {
            if (items == null) throw IllegalStateException("Required value was null.")
            if (!isLandscapesFound) {
                Checks.check(items.isEmpty(), "No new items found")
            }
            if (items.isEmpty()) {
                val dialog = myDialog ?: throw IllegalStateException("Required value was null.")
                dialog.dismiss()
                return
            }
            val selectButton = selectButton ?: throw IllegalStateException("Required value was null.")
            selectButton.visibility = View.VISIBLE
            selectButton.isEnabled = true
        }
    }

    val isLandscapesFound: Boolean
        get() = landscapesFound

    /** Started by the debug menu's test hooks. */
    var isTestRun = false
    /** Asked by the test hooks: every landscape is listed, as the selector lists them all. */
    private var showAll = false

    fun setShowAll(flag: Boolean) {
        showAll = flag
    }

    fun setShowDialog(flag: Boolean) {
        showDialog = flag
    }

    fun setLandscapesFound(flag: Boolean) {
        landscapesFound = flag
    }

    override fun doFinish() {
        super.doFinish()
        Logger.log("NewLandscapesGuide.doFinish(), myDialog=$myDialog")
        val d = myDialog
        if (d != null) {
            // Clearing the show listener stops a dialog whose show has not run yet from
            // registering listeners after the guide is finished. cancel then also runs the cancel
            // and dismiss listeners, and both check isCancelled.
            d.setOnShowListener(null)
            d.cancel()
        }
        // Skipped when the show listener never ran, since viewModel is then null.
        viewModel?.onFinish(isCancelled)
    }

    override fun doStart() {
        super.doStart()
        Logger.log("NewLandscapesGuide.doStart()")
    }

    override fun launch() {
        Logger.log("NewLandscapesGuide.launch(), this.instant=$isInstant")
        Logger.log("""
                log...
                $log
                """.trimIndent())
        // showDialog is false unless setShowDialog(true) was called, so by default the selector
        // opens without the dialog.
        if (!showDialog) {
            openLandscapeSelector()
        } else {
            showLandscapeDialog()
        }
    }
}
