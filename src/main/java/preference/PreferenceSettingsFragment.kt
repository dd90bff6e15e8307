package preference

import android.os.Bundle
import androidx.preference.EditTextPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.TwoStatePreference
import items.Item
import items.ValueItem
import viewmodel.BaseSettingsViewModel

/**
 * Base of the app's preference screens. It shows the preferences of [xmlRes] (or those the screen
 * adds in onCreatePreferences(Bundle?)), then binds each entry of the screen's view model to the
 * preference with the same key. A click on a preference goes to onPreferenceClick first.
 */
abstract class PreferenceSettingsFragment(private val xmlRes: Int = 0) : PreferenceFragmentCompat(),
    Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {

    /** The screen's view model; screens that make theirs in createViewModel() leave it null. */
    open val viewModel: BaseSettingsViewModel?
        get() = null

    /**
     * This is consulted only when viewModel is null. A screen with neither gets no binding at all.
     */
    open fun createViewModel(): BaseSettingsViewModel? = null

    /**
     * Final so every screen keeps the order: XML, then the screen's own preferences, then binding,
     * so entries find preferences added either way.
     */
    final override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // 0 means the screen has no XML resource.
        if (xmlRes != 0) {
            setPreferencesFromResource(xmlRes, rootKey)
        }
        onCreatePreferences(savedInstanceState)
        val model = viewModel ?: createViewModel() ?: return
        for (item in model.items) {
            // Entries whose key has no preference on this screen are skipped.
            val preference = findPreference<Preference>(item.id) ?: continue
            preference.isVisible = item.isVisible
            onBindPreference(preference, item)
        }
    }

    open fun onCreatePreferences(savedInstanceState: Bundle?) {
    }

    /** Shows a value entry in its preference; a value the user sets goes back to the entry. */
    open fun onBindPreference(preference: Preference, item: Item) {
        // Only value entries carry a value to show. Other entries get their visibility only.
        if (item !is ValueItem) return
        val value = item.valueProperty.value
        // Each cast throws ClassCastException if the entry's value doesn't match the preference
        // kind. Preferences of other kinds are left unfilled.
        when (preference) {
            is TwoStatePreference -> preference.isChecked = value as Boolean
            is ListPreference -> preference.value = value as String?
            is EditTextPreference -> preference.text = value as String?
        }
        // This replaces any change listener already set on the preference. Returning true lets the
        // preference keep the new value.
        preference.setOnPreferenceChangeListener { _, newValue ->
            item.valueProperty.value = newValue
            true
        }
    }

    /** The preference of [key], as the screens cast it to the type they know it has. */
    fun findPreference(key: String): Preference? = findPreference<Preference>(key as CharSequence)

    /**
     * The screen gets the click first. True stops the default handling.
     */
    override fun onPreferenceTreeClick(preference: Preference): Boolean {
        return onPreferenceClick(preference) || super.onPreferenceTreeClick(preference)
    }

    override fun onPreferenceClick(preference: Preference): Boolean = false

    /**
     * Every change is accepted by default.
     */
    override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean = true
}
