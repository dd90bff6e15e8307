/*
 * The constructor only stores its arguments and posts createView to the main looper, so the
 * setters the maker calls right after construction, on the main thread, are all read when the
 * dialog is built. createView reads every field once; settings changed after that do not reach a
 * dialog already shown. The result callback is fed by giveResult, which also marks the result as
 * given, and that mark decides in the dismiss listener whether the dismiss action runs. Every
 * dismissal dispatches dismissEvent with this object.
 */
package dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;

import app.devtools.MainFragment;
import billing.PurchaseLauncher;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import locale.LocaleManager;
import purchases.DialogLoaderResult;
import rs.lib.mp.event.Signal;
import yo.lib.mp.model.YoModel;

/**
 * The dialog of a landscape trial: the landscape, its message and its hint, with up to four choices. "Unlock"
 * (shown with setShowPositive) buys the full version in the store; the picker choice (setPickerTitle) calls
 * setOnPositive's action; "Skip" (setAllowSkip) and "Cancel" (setShowNegative) end it. The result callback hears
 * the store's answer or the skip; closing the dialog otherwise runs the dismiss action. It shows itself once its
 * maker has set it up (the next turn of the main thread).
 */
public class AlertFragmentDialog {
    private final MainFragment fragment;
    private final String title;
    private final String message;
    public final Signal<Object> dismissEvent = new Signal<>();
    private Dialog dialog;
    private boolean cancelable;
    private String positiveText;
    private String hintText;
    private String description;
    private String pickerTitle;
    private int iconId = -1;
    private int trialDays = -1;
    private boolean showPositive = true;
    private boolean showNegative = true;
    private boolean allowSkip;
    private boolean resultGiven;
    private Function1<DialogLoaderResult, Unit> resultCallback;
    private Function0<Unit> onPositive;
    private Function0<Unit> onDismissAction;
    private Function0<Unit> closeAction;

    public AlertFragmentDialog(MainFragment fragment, String title, String message, int mode) {
        this.fragment = fragment;
        this.title = title;
        this.message = message;
        // Deferring the build lets setters called after the constructor take effect; calling
        // createView earlier builds with whatever is set so far, and the posted call then returns
        // at the guard.
        new Handler(Looper.getMainLooper()).post(this::createView);
    }

    /** Makes the dialog and shows it; once only. */
    public void createView() {
        // A second call, such as the posted one after a direct call, neither rebuilds nor shows
        // the dialog again.
        if (dialog != null) {
            return;
        }
        StringBuilder text = new StringBuilder();
        // Parts are joined with a blank line and nulls are skipped, e.g. message "A", no
        // description, trialDays 3, hint "H" give "A", then "Days left: 3", then "H". A trialDays
        // of 0 still shows its line; the default -1 leaves it out.
        for (String part : new String[] {message, description, trialDays >= 0 ? LocaleManager.format("Days left: {0}", String.valueOf(trialDays)) : null, hintText}) {
            if (part != null) {
                text.append(text.length() == 0 ? "" : "\n\n").append(part);
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.requireContext()).setTitle(title).setMessage(text).setCancelable(cancelable);
        // The default -1, and 0, leave the builder's icon unset.
        if (iconId > 0) {
            builder.setIcon(iconId);
        }
        if (showPositive) {
            builder.setPositiveButton(positiveText, (d, i) -> purchase());
        }
        // The neutral button needs both a title and an action; either alone shows nothing.
        if (pickerTitle != null && onPositive != null) {
            builder.setNeutralButton(pickerTitle, (d, i) -> onPositive.invoke());
        }
        // When both are allowed, Skip takes the negative button's place. Skip gives a CODE_SKIPPED
        // result, while Cancel gives no result, so the dismiss action still runs after the close
        // action.
        if (allowSkip) {
            builder.setNegativeButton(LocaleManager.translate("Skip"), (d, i) -> giveResult(new DialogLoaderResult(DialogLoaderResult.CODE_SKIPPED, null)));
        } else if (showNegative) {
            builder.setNegativeButton(LocaleManager.translate("Cancel"), (d, i) -> {
                if (closeAction != null) {
                    closeAction.invoke();
                }
            });
        }
        dialog = builder.create();
        // Runs after a button closes the dialog and after a cancel by back or touch outside, when
        // cancelable; the dismiss action is left out only once a result was given.
        dialog.setOnDismissListener(d -> {
            if (!resultGiven && onDismissAction != null) {
                onDismissAction.invoke();
            }
            dismissEvent.dispatch(this);
        });
        dialog.show();
    }

    /** Buys the full version in the store; the store's answer is the result. */
    private void purchase() {
        PurchaseLauncher.buyFullVersion(fragment.requireActivity());
        // A subscription present in the billing model gives CODE_PURCHASED with it; none gives
        // CODE_CANCELLED with no value.
        Object bought = YoModel.billingModel.getSubscription();
        giveResult(bought != null ? new DialogLoaderResult(DialogLoaderResult.CODE_PURCHASED, bought) : new DialogLoaderResult(DialogLoaderResult.CODE_CANCELLED, null));
    }

    private void giveResult(DialogLoaderResult result) {
        // Set before the callback, and even with no callback, so the dismiss that follows the
        // button skips the dismiss action.
        resultGiven = true;
        if (resultCallback != null) {
            resultCallback.invoke(result);
        }
    }

    /**
     * Null until createView has run.
     */
    public Dialog getDialog() {
        return dialog;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public void setCancelable(boolean value) {
        cancelable = value;
    }

    public void setPositiveText(String value) {
        positiveText = value;
    }

    public void setHintText(String value) {
        hintText = value;
    }

    public void setDescription(String value) {
        description = value;
    }

    public void setPickerTitle(String value) {
        pickerTitle = value;
    }

    public void setIcon(int id) {
        iconId = id;
    }

    public void setTrialDays(int days) {
        trialDays = days;
    }

    public void setShowPositive(boolean value) {
        showPositive = value;
    }

    public void setShowNegative(boolean value) {
        showNegative = value;
    }

    public void setAllowSkip(boolean value) {
        allowSkip = value;
    }

    public void setResultCallback(Function1<DialogLoaderResult, Unit> callback) {
        resultCallback = callback;
    }

    public void setOnPositive(Function0<Unit> action) {
        onPositive = action;
    }

    public void setOnDismissAction(Function0<Unit> action) {
        onDismissAction = action;
    }

    public void setCloseAction(Function0<Unit> action) {
        closeAction = action;
    }
}
