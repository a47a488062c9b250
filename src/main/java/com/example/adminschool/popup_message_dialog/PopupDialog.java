/*
 * Builds a fresh dialog in code on each showDialog, using settings stored on the single instance.
 * PROGRESS gives a spinner; any other style gives heading, description and a Dismiss button. Each
 * setter returns the instance so calls can be chained. Settings are never reset, so a caller that
 * skips a setter gets the value an earlier caller left.
 */
package com.example.adminschool.popup_message_dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.adminschool.popup_message_dialog.listener.OnDialogButtonClickListener;

/**
 * One progress or alert dialog for the whole app: getInstance hands out the same instance, bound
 * to the latest context, and dismissDialog closes the dialog shown last, from any thread.
 */
public class PopupDialog {
    private static PopupDialog instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;
    private Styles style = Styles.PROGRESS;
    /**
     * Zero means no tint, and the spinner keeps its theme colour.
     */
    private int tint;
    private boolean cancelable = true;
    private String heading = "", description = "";
    private Dialog dialog;

    public static synchronized PopupDialog getInstance(Context context) {
        if (instance == null) {
            instance = new PopupDialog();
        }
        // Only the context is replaced here; style, heading, description, tint and cancelable keep
        // their previous values.
        instance.context = context;
        return instance;
    }

    public PopupDialog setStyle(Styles style) {
        this.style = style;
        return this;
    }

    public PopupDialog setProgressDialogTint(int tint) {
        this.tint = tint;
        return this;
    }

    public PopupDialog setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public PopupDialog setHeading(String heading) {
        this.heading = heading;
        return this;
    }

    public PopupDialog setDescription(String description) {
        this.description = description;
        return this;
    }

    public void showDialog() {
        showDialog(new OnDialogButtonClickListener());
    }

    public void showDialog(final OnDialogButtonClickListener listener) {
        // The previous dialog is not closed here. The field switches to this one, so dismissDialog
        // can no longer reach the older dialog.
        final Dialog shown = new Dialog(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // These values are raw pixels, not dp.
        layout.setPadding(48, 48, 48, 48);
        if (style == Styles.PROGRESS) {
            ProgressBar spinner = new ProgressBar(context);
            if (tint != 0) {
                spinner.setIndeterminateTintList(ColorStateList.valueOf(tint));
            }
            layout.addView(spinner);
        } else {
            TextView headingView = new TextView(context);
            headingView.setText(heading);
            headingView.setTextSize(18);
            TextView descriptionView = new TextView(context);
            descriptionView.setText(description);
            Button dismiss = new Button(context);
            dismiss.setText("Dismiss");
            // The listener receives this local dialog rather than the field, so Dismiss closes
            // this dialog even after another one has been shown.
            dismiss.setOnClickListener(v -> listener.onDismissClicked(shown));
            layout.addView(headingView);
            layout.addView(descriptionView);
            layout.addView(dismiss);
        }
        shown.setContentView(layout);
        shown.setCancelable(cancelable);
        // Stored before show, so any dismissDialog called from here on targets this dialog.
        dialog = shown;
        shown.show();
    }

    public void dismissDialog() {
        // The dialog is captured now, so one shown after this call but before the posted task runs
        // is not closed. If nothing has been shown yet, or the dialog is already closed, the task
        // does nothing.
        final Dialog last = dialog;
        mainHandler.post(() -> {
            if (last != null && last.isShowing()) {
                last.dismiss();
            }
        });
    }
}
