/*
 * Shows a developer menu dialog listing the items of a DebugMenu view model and runs the action of
 * the tapped item. The dialog is built on the first show call and then reused. Its click listener
 * matches the item id against known ids and either opens a follow-up dialog, runs a maintenance
 * action, or posts work to the main controller's thread controller. The server dialog prefills the
 * current server name, and saving writes the override into DebugOptions, and for the yo server
 * also into YoServer. The host fragment must be attached, since the context, activity and main
 * controller are all read through it.
 */
package app.devtools

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ListView
import android.widget.Toast
import androidx.lifecycle.ViewModelProviders
import app.main.MainScreenBase
import app.services.Host
import core.DebugLog
import device.DeviceInfo
import device.StorageUtils
import files.FileUtils
import java.io.File
import locale.LocaleManager
import memory.MemoryInfo
import app.menu.DebugMenu as DebugMenuViewModel
import app.menu.DebugMenuItem
import core.Logger
import system.SystemContext
import rs.lib.mp.pixi.SpriteTreeDumper
import android.widget.ArrayAdapter
import yo.app.R
import yo.host.worker.CheckShowcaseVersionWorker
import yo.lib.mp.model.LicenseManager
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.landscape.LandscapeServer
import yo.lib.mp.model.options.DebugOptions
import yo.lib.mp.model.server.YoServer
import yo.tv.TvFragment

class DebugMenu constructor(host: OverflowMenuController) {
    private val host: OverflowMenuController
    /**
     * Cached by show. The adapter gets an array copy of the items at build time, so items changed
     * later do not appear in the reused dialog.
     */
    private var dialog: AlertDialog? = null
    /**
     * Obtained through ViewModelProviders for the host fragment, so DebugMenu instances created
     * for the same fragment share one view model.
     */
    private val viewModel: DebugMenuViewModel

    init {
        this.host = host
        this.viewModel = ViewModelProviders.of(host.fragment).get(DebugMenuViewModel::class.java)
    }

    /**
     * Deletes the landscape cache directory and the "appdata" folders in internal and external
     * storage. Only the first deletion's result is logged, and the toast appears whatever the
     * results.
     */
    private fun cleanLandscapeCache() {
        val context: Context = SystemContext.getInstance().getContext()
        val dir: File = File(LandscapeServer.cachePath)
        val result: Boolean = FileUtils.deleteDirectory(dir)
        Logger.print("cleanLandscapeCache(), after deleteDirectory(), dir=" + dir + ", result=" + result)
        val appData: File = File(context.getFilesDir(), "appdata")
        FileUtils.deleteDirectory(appData)
        val externalStorageDir: File = File(StorageUtils.getExternalDir(context), "appdata")
        FileUtils.deleteDirectory(externalStorageDir)
        Toast.makeText(this.getActivity(), "Cache cleaned", Toast.LENGTH_SHORT).show()
    }

    private fun buildDebugMenuDialog(): AlertDialog {
        val context: Context = this.host.fragment.requireContext()
        val layoutInflater: LayoutInflater = context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogView: View = layoutInflater.inflate(R.layout.simple_list_layout, null)
        // Items are repopulated before the adapter copies them.
        this.viewModel.populateItems()
        val builder: AlertDialog.Builder = AlertDialog.Builder(context)
        builder.setView(dialogView)
        val dialog: AlertDialog = builder.create()
        val fragment: MainFragment = this.host.fragment
        val listView: ListView = dialogView.findViewById<View>(R.id.list) as ListView
        // ArrayAdapter shows each DebugMenuItem through its toString.
        listView.setAdapter(ArrayAdapter(context, R.layout.simple_list_item, R.id.simple_list_item, this.viewModel.items.toTypedArray()))
        // The listener holds the dialog so that each action can decide whether to dismiss it.
        listView.setOnItemClickListener(DebugMenuItemClickListener(listView, this, dialog, fragment))
        return dialog
    }

    /**
     * Needs a billing model, else throws IllegalStateException. It clears the
     * unlimited-subscription and unlocked-for-people flags and discards a running trial, leaving
     * other license state alone.
     */
    private fun clearLicenseTrial() {
        val licenseManager: LicenseManager = YoModel.licenseManager
        val model = licenseManager.billingModel ?: throw IllegalStateException("Required value was null.")
        if (model.isUnlimitedSubscribed) {
            model.isUnlimitedSubscribed = false
        }
        if (model.isUnlockedForPeople) {
            model.isUnlockedForPeople = false
        }
        if (licenseManager.isTrial()) {
            licenseManager.discardTrial()
        }
    }

    fun show() {
        var dialog: AlertDialog? = this.dialog
        if (dialog == null) {
            dialog = buildDebugMenuDialog()
            this.dialog = dialog
        }
        dialog.show()
    }

    fun getMainController(): MainScreenBase {
        return this.host.fragment.getMainController()
    }

    private fun getActivity(): Activity {
        return this.getMainController().requireActivity()
    }

    /**
     * Opens a text prompt for one of the two server keys; any other key throws
     * IllegalStateException before a dialog is built.
     */
    private fun openServerUrlDialog(key: String, title: String) {
        val builder: AlertDialog.Builder = AlertDialog.Builder(this.getActivity())
        builder.setTitle(title)
        val input: EditText = EditText(this.getActivity())
        input.setInputType(InputType.TYPE_CLASS_TEXT)
        var value: String?
        var pos: Int
        if (key == DebugMenuViewModel.getYoServerId()) {
            value = DebugOptions.yoServerName
            if (!(value != null)) {
                value = YoServer.getServerName()
            }
        } else {
            if (!(key == DebugMenuViewModel.getMapServerId())) {
                throw IllegalStateException("Unexpected id=" + key)
            }
            value = DebugOptions.mapServerName
            if (value == null) {
                value = YoModel.remoteConfig.getRallelixRadarBaseUrl()
                pos = value.indexOf("://")
                if (!(pos == -1)) {
                    value = value.substring(pos + 3)
                }
                pos = value.indexOf("." + YoModel.rootDomain)
                if (!(pos == -1)) {
                    value = value.substring(0, pos)
                }
            }
        }
        input.setText(value)
        builder.setView(input)
        builder.setPositiveButton("OK", object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface?, which: Int) {
                this@DebugMenu.saveServerInput(key, input, dialog, which)
            }
        })
        val cancelLabel = LocaleManager.translate("Cancel")
        builder.setNegativeButton(cancelLabel, object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface?, which: Int) {
                this@DebugMenu.cancelDialog(dialog, which)
            }
        })
        val dialog: AlertDialog = builder.create()
        // The dialog's window must exist, else IllegalStateException; its soft input mode is set
        // before show.
        val window: Window = dialog.getWindow() ?: throw IllegalStateException("Required value was null.")
        // The keyboard opens along with the dialog.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        dialog.show()
        // The focus listener is attached after show, so the requestFocus below triggers it and the
        // keyboard is requested through updateSoftKeyboard.
        input.setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                this@DebugMenu.onInputFocusChanged(v, hasFocus)
            }
        })
        input.requestFocus()
    }

    /**
     * OK passes the typed text to saveServerName, and the dialog closes through the builder's
     * default button handling.
     */
    private fun saveServerInput(key: String, input: EditText?, dialog: DialogInterface?, id: Int) {
        saveServerName(key, input!!.getText().toString())
    }

    private fun cancelDialog(dialog: DialogInterface?, id: Int) {
        dialog!!.cancel()
    }

    /**
     * The keyboard change is posted to the view's queue rather than run inside the focus callback.
     */
    private fun onInputFocusChanged(view: View?, hasFocus: Boolean) {
        view!!.post(object : Runnable {
            override fun run() {
                this@DebugMenu.updateSoftKeyboard(hasFocus, view)
            }
        })
    }

    /**
     * Gaining focus asks for the keyboard implicitly; losing focus hides it through the view's
     * window token.
     */
    private fun updateSoftKeyboard(visible: Boolean, view: View?) {
        val imm: InputMethodManager = this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (visible) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
            return
        }
        imm.hideSoftInputFromWindow(view!!.getWindowToken(), 0)
    }

    /**
     * An empty entry clears the override. For the yo server the field becomes null and YoServer is
     * set to "android1"; for the map server only the field is cleared. Non-empty text is stored as
     * typed, and other keys are ignored.
     */
    private fun saveServerName(key: String, value: String?) {
        var value: String? = value
        if ("" == value) {
            value = null
        }
        if (key == DebugMenuViewModel.getYoServerId()) {
            DebugOptions.yoServerName = value
            if (value == null) {
                value = "android1"
            }
            YoServer.setServerName(value)
            return
        }
        if (key == DebugMenuViewModel.getMapServerId()) {
            DebugOptions.mapServerName = value
        }
    }

    /**
     * Every branch compares the same key and none uses else, so an item runs the branch whose id
     * it equals. Actions that open another screen, change state or clean caches dismiss the menu.
     * Dumps, gc and memory reports keep it open, so several can be run in turn.
     */
    class DebugMenuItemClickListener constructor(listView: ListView, menu: DebugMenu, dialog: AlertDialog, fragment: MainFragment) : AdapterView.OnItemClickListener {
        private val fragment: MainFragment
        private val listView: ListView
        private val dialog: AlertDialog
        private val menu: DebugMenu
        override fun onItemClick(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
            val item: DebugMenuItem = listView.getAdapter().getItem(position) as DebugMenuItem
            val key: String = item.id
            if (key == DebugMenuViewModel.getYoServerId()) {
                menu.openServerUrlDialog(DebugMenuViewModel.getYoServerId(), "yoserver URL")
                dialog.dismiss()
            }
            if (key == DebugMenuViewModel.getMapServerId()) {
                menu.openServerUrlDialog(DebugMenuViewModel.getMapServerId(), "Map server URL")
                dialog.dismiss()
            }
            if (key == DebugMenuViewModel.getRootDomainId()) {
                RootDomainDialog.showServerDialog(menu.host.activity)
                dialog.dismiss()
            }
            if (key == "timeSwipeTutorial") {
                // Both the tutorial start and the dismissal run in the task posted to the main
                // controller's thread controller.
                menu.getMainController().getThreadController().post {
                    menu.getMainController().getTutorialController().startTimeSwipeTutorial()
                    dialog.dismiss()
                }
            }
            if (key == "dumpOptions") {
                dumpOptions()
            }
            if (key == "dumpSpriteTree") {
                dumpSpriteTree()
            }
            if (key == "dumpDeviceInfo") {
                DebugLog.write(DeviceInfo.describe())
            }
            if (key == "discardUnlimited") {
                menu.clearLicenseTrial()
                dialog.dismiss()
            }
            if (key == "checkShowcaseUpdates") {
                // Enqueues the showcase version check with a delay of 1000, using the host
                // context.
                CheckShowcaseVersionWorker.enqueueDelayed(1000, Host.getInstance().getContext())
                dialog.dismiss()
            }
            if (key == "dumpMemory") {
                gcAndDumpMemory()
            }
            if (key == "test2") {
                fragment.getTestController().runTest()
                dialog.dismiss()
            }
            if (key == "temperatureLeapNotification") {
                Host.getInstance().getTemperatureLeapNotifications().showTemperatureLeapNotification()
                dialog.dismiss()
            }
            if (key == "gc") {
                Runtime.getRuntime().gc()
            }
            if (key == "oldLandscapeOrganizer") {
                (this.fragment as TvFragment).showLandscapeOrganizer(null)
            }
            if (key == "cleanLandscapeCache") {
                menu.cleanLandscapeCache()
                dialog.dismiss()
            }
            if (key == "rainNotification") {
                Host.getInstance().getRainNotifications().showRainNotification()
                dialog.dismiss()
            }
            if (key == "newLandscapesGuide") {
                // The menu is dismissed before the guide opens.
                dialog.dismiss()
                if (fragment is MainFragment) {
                    fragment.getTestController().openNewLandscapesGuide()
                }
            }
        }

        /**
         * The memory report is logged right after a collection is requested.
         */
        private fun gcAndDumpMemory() {
            System.gc()
            Logger.print(MemoryInfo.getReport())
        }

        init {
            this.listView = listView
            this.menu = menu
            this.dialog = dialog
            this.fragment = fragment
        }

        private fun dumpOptions() {
            // Options are read and logged inside a task posted to the main controller's thread
            // controller.
            this.menu.getMainController().getThreadController().post {
                Logger.print(YoModel.options.toString())
            }
        }

        private fun dumpSpriteTree() {
            // The GL view's stage must be non-null when the posted task runs; otherwise
            // IllegalStateException is thrown inside that task.
            this.menu.getMainController().getThreadController().post {
                val dump: String = SpriteTreeDumper.dump(menu.getMainController().glView.getStage()
                        ?: throw IllegalStateException("Required value was null."))
                Logger.print(dump)
            }
        }

    }
}
