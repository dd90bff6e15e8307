package dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import locale.LocaleManager;
import yo.app.R;

/**
 * The dialog of a guide or an offer: an image, a caption, a title, a text and one action button. The button calls
 * onPositive() (onActionClick()) and closes the dialog; when it is closed, by the button or otherwise, onNeutral()
 * then onNegative() (doDialogDismiss()) are called. Several names stand for one setter, as its callers name them.
 */
public class GuideDialog {
    private final Context context;
    private int layoutId = R.layout.new_feature_dialog_layout;
    private CharSequence header;
    private CharSequence title;
    private CharSequence text;
    private CharSequence details;
    private CharSequence buttonText;
    private int imageId;
    private String imageUrl;
    private AlertDialog dialog;
    private int showCount;
    private boolean actionSelected;

    public GuideDialog(Context context) {
        this.context = context;
    }

    public void setLayout(int id) {
        layoutId = id;
    }

    public void setHeader(String value) {
        header = value;
    }

    public void setTitle(String value) {
        title = value;
    }

    public void setTitleText(String value) {
        title = value;
    }

    public void setText(CharSequence value) {
        text = value;
    }

    public void setMessageText(CharSequence value) {
        text = value;
    }

    public void setDescription(CharSequence value) {
        text = value;
    }

    public void setDetailsText(String value) {
        details = value;
    }

    public void setPositiveText(String value) {
        buttonText = value;
    }

    public void setButtonText(String value) {
        buttonText = value;
    }

    public void setActionLabel(String value) {
        buttonText = value;
    }

    public void setImage(int id) {
        imageId = id;
    }

    public void setImageId(int id) {
        imageId = id;
    }

    public void setImageResource(int id) {
        imageId = id;
    }

    /** An image from the server shown in place of the local one once loaded; [locale] is the one it was made for. */
    public void setImageUrl(String url, String locale) {
        imageUrl = url;
    }

    public void show() {
        // One dialog at a time; dialog is cleared on dismiss, so it can be shown again.
        if (dialog != null) {
            return;
        }
        View view = LayoutInflater.from(context).inflate(layoutId, null);
        ImageView image = view.findViewById(R.id.image);
        // 0 is no resource id: the layout's own image is kept.
        if (imageId != 0) {
            image.setImageResource(imageId);
        }
        // Picasso loads asynchronously; the server image replaces the local one when it arrives.
        if (imageUrl != null) {
            new Picasso.Builder(context.getApplicationContext()).build().load(imageUrl).into(image);
        }
        ((TextView) view.findViewById(R.id.caption)).setText(header);
        ((TextView) view.findViewById(R.id.title)).setText(title);
        // Text and details are joined by a blank line; either one alone is shown as it is.
        CharSequence message = details == null ? text : (text == null ? details : text + "\n\n" + details);
        ((TextView) view.findViewById(R.id.description)).setText(message);
        Button button = view.findViewById(R.id.button);
        // With no label, the button reads a translated "OK".
        button.setText(buttonText != null ? buttonText : LocaleManager.translate("OK"));
        // Reset on each show, so isActionSelected tells only about this showing.
        actionSelected = false;
        dialog = new AlertDialog.Builder(context).setView(view).setCancelable(true).create();
        button.setOnClickListener(v -> {
            // Set before dismiss, so the dismiss callbacks can tell that the button closed the
            // dialog.
            actionSelected = true;
            onPositive();
            onActionClick();
            dismiss();
        });
        dialog.setOnDismissListener(d -> {
            // Cleared first, so a callback may call show() again.
            dialog = null;
            onNeutral();
            onNegative();
            doDialogDismiss();
        });
        dialog.show();
        // Counted after the dialog is on screen and before onShown, so isFirstShow is true inside
        // the first onShown.
        showCount++;
        onShown();
    }

    public void open() {
        show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void close() {
        dismiss();
    }

    public void hide() {
        dismiss();
    }

    /** The dialog has been on screen. */
    public boolean isSeen() {
        return showCount > 0;
    }

    public boolean wasShown() {
        return showCount > 0;
    }

    /** The dialog is on screen, or was, for the first time. */
    public boolean isFirstShow() {
        return showCount == 1;
    }

    /** The action button closed the dialog. */
    public boolean isActionSelected() {
        return actionSelected;
    }

    protected void onPositive() {
    }

    protected void onNegative() {
    }

    protected void onNeutral() {
    }

    protected void onActionClick() {
    }

    protected void onShown() {
    }

    protected void doDialogDismiss() {
    }
}
