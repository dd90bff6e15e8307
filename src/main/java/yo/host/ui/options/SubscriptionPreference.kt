/*
 * Fills the subscription row on each bind. The title and summary get localized texts, and the
 * summary joins two localized phrases with periods. When the billing model reports the app as
 * unlocked for people without an unlimited subscription, both texts are replaced by fixed strings
 * that are not localized.
 */
package yo.host.ui.options

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import locale.LocaleManager
import yo.app.R
import yo.lib.mp.model.YoModel

class SubscriptionPreference : Preference {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttrs: Int) : super(context, attrs, defStyleAttrs)

    private lateinit var titleView: TextView
    private lateinit var summaryView: TextView

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        val view = holder.itemView
        titleView = view.findViewById(R.id.title)
        titleView.text = LocaleManager.get("Remove limitations")
        summaryView = view.findViewById(R.id.summary)
        summaryView.text = LocaleManager.get("${LocaleManager.get("No ads")}. ${LocaleManager.get("All landscapes available")}.")
        // checkNotNull throws IllegalStateException if the license manager has no billing model
        // yet, so binding needs one to exist.
        val billingModel = checkNotNull(YoModel.licenseManager.billingModel)
        if (billingModel.isUnlockedForPeople) {
            if (!billingModel.isUnlimitedSubscribed) {
                titleView.text = "Временно разблокировано"
                summaryView.text = "Пока не вернется возможность оплаты"
            }
        }
    }
}
