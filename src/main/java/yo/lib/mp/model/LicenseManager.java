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
}
