/*
 * A settings row with a volume slider that plays a sample sound while the user drags it. Slider
 * progress sets the player volume, and the ambient source plays at a fraction of the global
 * ambient volume. Because the row's view can be rebound, the slider position is held in
 * savedProgress: on each bind the old SeekBar hands over its progress, and the new one is restored
 * from it. Pressing the slider starts playback, moving it updates the volume, and releasing it
 * stops the sound and reports the value. Detaching disposes the player if the slider was used.
 */
package yo.host.ui.options

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.widget.SeekBar
import android.widget.TextView
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import d5.ViewUtil
import j5.SoundManager
import l5.ThemeUtil
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import v6.SoundFactory
import v6.VolumeControl
import yo.app.R

class SoundPreference : Preference {
    private var seekBar: SeekBar? = null
    private var soundNameView: TextView? = null
    private var savedProgress = 0
    private var sliderTouched = false

    /**
     * Reads the live slider while one is bound, otherwise the last saved value.
     */
    val progress: Int
        get() {
            val seekBar = this.seekBar
            if (seekBar != null) {
                return seekBar.progress
            }
            return savedProgress
        }

    /**
     * Lazy, so no player exists until the slider is first used.
     */
    private val soundPlayer by lazy { SoundManager(context, "sound") }

    private val ambientSource by lazy {
        SoundFactory.create(soundPlayer, "yolib/rain_universal1.ogg")
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    private fun applyVolumeFromSeekBar() {
        sliderTouched = true
        val seekBar = checkNotNull(seekBar)
        // Progress is divided by 100, so progress 45 gives volume 0.45.
        val volume = seekBar.progress / 100f
        soundPlayer.setVolume(volume)
    }

    private fun startPlaybackWithVolume() {
        applyVolumeFromSeekBar()
        // The sample plays at 30% of the global ambient volume, e.g. 0.8 becomes 0.24.
        ambientSource.setVolume(VolumeControl.ambientVolume * 0.3f)
        ambientSource.play()
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        val view = holder.itemView
        // The old slider's position is saved and its listener removed, so a recycled view no
        // longer drives this row.
        seekBar?.let { seekBar ->
            this.savedProgress = seekBar.progress
            seekBar.setOnSeekBarChangeListener(null)
        }
        seekBar = view.findViewById<SeekBar>(R.id.seekBar).also { seekBar ->
            seekBar.progress = this.savedProgress
            seekBar.setOnSeekBarChangeListener(seekBarListener)
            // Returning false leaves key events to the SeekBar's default handling.
            seekBar.setOnKeyListener { _, _, _ -> false }
        }

        soundNameView = view.findViewById<TextView>(R.id.soundName).also { view ->
            view.text = title
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                view.setTextColor(ThemeUtil.resolveAttributes(context, android.R.style.Theme_DeviceDefault_DayNight, intArrayOf(android.R.attr.colorAccent)).color)
            }
            // The title is still written to the name view, which is then hidden.
            ViewUtil.setVisible(view, false)
        }
    }

    fun setVolumeProgress(progress: Int) {
        this.saveProgress(progress)
        val seekBar = seekBar ?: return
        // With the listener attached, setting progress also fires onProgressChanged, which sets
        // the volume before playback starts.
        if (seekBar.progress == progress) return
        seekBar.progress = progress
        startPlaybackWithVolume()
    }

    fun saveProgress(progress: Int) {
        if (this.savedProgress == progress) return
        this.savedProgress = progress
    }

    override fun onDetached() {
        super.onDetached()
        stopPlayback()
    }

    fun stopPlayback() {
        // The player is only disposed if the slider was moved (by touch or key), which made the
        // player and set the flag.
        if (sliderTouched) {
            soundPlayer.dispose()
        }
    }

    private val seekBarListener: SeekBar.OnSeekBarChangeListener = object : SeekBar.OnSeekBarChangeListener {
        override fun onStartTrackingTouch(seekBar: SeekBar) {
            startPlaybackWithVolume()
        }

        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            applyVolumeFromSeekBar()
        }

        override fun onStopTrackingTouch(seekBar: SeekBar) {
            ambientSource.stop()
            // The change listener's return value is ignored, so nothing here keeps or rejects the
            // value.
            onPreferenceChangeListener?.onPreferenceChange(this@SoundPreference, progress)
        }
    }

    private val soundStateListener: EventListener<Event> = object : EventListener<Event> {
        override fun onEvent(event: Event?) {
            ambientSource.stop()
        }
    }
}
