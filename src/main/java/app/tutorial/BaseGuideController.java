package app.tutorial;

import app.guide.LandscapeTrialController;
import app.main.MainScreenBase;
import time.TimeUtil;
import yo.lib.mp.model.YoModel;
import yo.lib.mp.model.landscape.LandscapeInfo;
import yo.lib.mp.model.landscape.LandscapeInfoCollection;
import yo.lib.mp.model.options.GeneralOptions;

/**
 * The guides of a window: it shows one guide at a time (a modal or instant guide runs over it). When the window
 * has started, start() shows the first pending guide, else an offer; the subclass holds the rules of both.
 */
public abstract class BaseGuideController {
    private final MainScreenBase win;
    private final GuideScreen screen;
    private Guide currentGuide;

    protected BaseGuideController(MainScreenBase win) {
        this.win = win;
        screen = new GuideScreen(win);
    }

    public MainScreenBase getWin() {
        return win;
    }

    public MainScreenBase getWindow() {
        return win;
    }

    public GuideScreen getScreen() {
        return screen;
    }

    public Guide getCurrentGuide() {
        return currentGuide;
    }

    public void setCurrentGuide(Guide guide) {
        currentGuide = guide;
    }

    /** The guide on screen; null when none is. */
    public Guide getActiveGuide() {
        return currentGuide;
    }

    /**
     * Called when the window has started: on a first run (the inspector tutorial not done) the notification
     * permission, then the tutorial; else the notification permission, then a pending guide, else an offer.
     */
    public void start() {
        // A guide already showing keeps the screen, and start() shows nothing over it.
        if (currentGuide != null) {
            return;
        }
        // On a first run only the notification check runs; pending guides and offers wait until
        // the inspector tutorial is done.
        if (!GeneralOptions.INSTANCE.isTutorialInspectorComplete()) {
            checkNotifications();
            return;
        }
        // The permission guide comes first, then a pending guide; the offer shows only when
        // neither of them does.
        if (requestNotificationPermissionGuide() || showFirstPendingGuide()) {
            return;
        }
        showOfferGuide();
    }

    /** Runs [guide]; it becomes the current guide unless another one is on screen (a forced guide cancels that one). */
    public void startGuide(Guide guide) {
        // Cancelling finishes the old guide, and if that guide was started here, its onFinished
        // listener clears currentGuide, so the forced guide becomes current.
        if (guide.isForced() && currentGuide != null) {
            currentGuide.cancel();
        }
        // A guide that is not made current still runs, beside the current one.
        if (currentGuide == null || currentGuide.isFinished()) {
            currentGuide = guide;
        }
        // Only the guide that is still current clears the slot, so a guide ending beside it leaves
        // the current one in place.
        guide.onFinished.add(value -> {
            if (currentGuide == value) {
                currentGuide = null;
            }
        });
        guide.run();
    }

    /**
     * Shows the landscape of [trial]. A landscape of the full version that a free user opens runs on trial: the
     * trial starts on its first opening, and the trial's guide tells how it stands (offer, unlocked or over).
     */
    public void launchTrial(LandscapeTrialController trial) {
        String id = trial.getLandscapeId();
        win.selectLandscape(id, trial.trialNotified);
        LandscapeInfo info = LandscapeInfoCollection.getOrNull(id);
        // Stops here for an unknown landscape, for a free one, or for a user whose license is not
        // the free one.
        if (info == null || (info.getHasManifest() && info.getManifest().isFree()) || !YoModel.INSTANCE.getLicenseManager().isFree()) {
            return;
        }
        // The timestamp is set only on the first opening, so later openings keep the trial's
        // start.
        if (TimeUtil.isUnset(info.getTrialTimestamp())) {
            info.setTrialTimestamp(TimeUtil.now());
            info.apply();
        }
        startGuide(trial);
    }

    /** The tutorial of the inspector (the panel of the weather's details). */
    public void startInspectorTutorial() {
        // The cast requires this controller to be an app.guide.GuideController; any other subclass
        // throws ClassCastException.
        TutorialGuide guide = new TutorialGuide((app.guide.GuideController) this);
        guide.setStep(TutorialGuide.STEP_INSPECTOR);
        startGuide(guide);
    }

    public void showSelectLandscapeGuide() {
    }

    /**
     * These hooks are for the subclass; the defaults show nothing and return false, so start()
     * falls through to showOfferGuide.
     */
    public boolean showFirstPendingGuide() {
        return false;
    }

    public boolean showOfferGuide() {
        return false;
    }

    public void checkNotifications() {
    }

    public boolean requestNotificationPermissionGuide() {
        return false;
    }

    public void showSetupGuide() {
    }
}
