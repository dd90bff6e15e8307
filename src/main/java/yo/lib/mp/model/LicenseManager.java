package yo.lib.mp.model;

import java.util.Locale;

import locale.LocaleManager;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;

/**
 * The licence: unlimited in the unlimited edition, else while the billing model holds a
 * subscription or an unlock for people. Tells onChange when that changes.
 */
public class LicenseManager {
    public final Signal<Event> onChange = new Signal<>();
    private Boolean toldUnlimited;

    public IBillingModel getBillingModel() {
        return YoModel.billingModel;
    }

    /** Remote config decides whether users who cannot pay may be unlocked. */
    public boolean getCanUnlockForPeople() {
        return YoModel.remoteConfig.getBoolean("can_unlock_for_ru");
    }

    /** A Russian-speaking user who lives in Russia. */
    public boolean isRussianNotEmigrantUser() {
        return LocaleManager.isRussian() && "RU".equals(Locale.getDefault().getCountry());
    }

    public boolean isUnlimited() {
        IBillingModel billing = getBillingModel();
        return !YoModel.isFree() || billing.isUnlimitedSubscribed() || billing.isUnlockedForPeople();
    }

    public boolean isFree() {
        return !isUnlimited();
    }

    public void updateUnlimited() {
        boolean value = isUnlimited();
        if (toldUnlimited != null && toldUnlimited == value) {
            return;
        }
        toldUnlimited = value;
        onChange.dispatch(null);
    }

    /** A sale is on: remote config gives a discount. */
    public boolean isSaleMode() {
        return YoModel.remoteConfig.getDiscountPercent() > 0;
    }

    /** The feature id of the running sale, marked seen once offered; null when no sale is on. */
    public String getDiscountSaleFeatureId() {
        return isSaleMode() ? "sale" + YoModel.remoteConfig.getDiscountPercent() : null;
    }

    /** No trial of the full version is running: the store's subscriptions here carry none. */
    public boolean isTrial() {
        return false;
    }

    /** The full version is sold as a subscription (BillingModel's yearly and monthly SKUs). */
    public boolean isSubscriptionPowered() {
        return true;
    }

    /** How many forecast days free users see (remote config), -1 for all. */
    public int getLimitedDaysCount() {
        return isFree() ? (int) YoModel.remoteConfig.getLongParameter("limited_days_count") : -1;
    }
}
