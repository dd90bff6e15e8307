package yo.lib.mp.model;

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
