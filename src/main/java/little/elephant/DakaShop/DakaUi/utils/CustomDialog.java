/*
 * The Builder collects texts and listeners in its fields, and create() builds a new dialog in the
 * MyDialog style from them. create() inflates the layout, fills the title, subtitle and message,
 * and passes each of the three buttons through setButton. create() does not show the dialog, so
 * the caller must still call show(). Each create() makes a fresh dialog, so one Builder can
 * produce several.
 */
package little.elephant.DakaShop.DakaUi.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import little.elephant.R;

/**
 * Dialog with a title, an optional subtitle, a message and up to three buttons, built with
 * CustomDialog.Builder on the layout dialog_normal_layout.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        private String title;
        private String subTitle;
        private String message;
        private String positiveButtonText;
        private String negativeButtonText;
        private String neutralButtonText;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;
        private DialogInterface.OnClickListener neutralButtonClickListener;

        /**
         * The context is kept for create(), which uses it both for the dialog and for inflating
         * its layout.
         */
        public Builder(Context context) {
            this.context = context;
        }

        /**
         * A null title is shown as empty text, and the title view is never hidden.
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * 副标题, hidden when never set or empty.
         */
        public Builder setSubTitle(String subTitle) {
            this.subTitle = subTitle;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * A button with empty text is hidden, so "" means no such button. The listener gets the
         * dialog and DialogInterface.BUTTON_POSITIVE; it does not close the dialog by itself.
         */
        public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setNeutralButton(String neutralButtonText, DialogInterface.OnClickListener listener) {
            this.neutralButtonText = neutralButtonText;
            this.neutralButtonClickListener = listener;
            return this;
        }

        /**
         * Buttons from left to right: positive, negative, neutral.
         */
        public CustomDialog create() {
            // The theme comes from R.style.MyDialog, so the look of every dialog made here is set
            // by that style.
            final CustomDialog dialog = new CustomDialog(context, R.style.MyDialog);
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_normal_layout, null);
            dialog.setContentView(layout);
            ((TextView) layout.findViewById(R.id.title)).setText(title);
            TextView subTitleView = (TextView) layout.findViewById(R.id.subtitle);
            // TextUtils.isEmpty treats both null and "" as empty, so an unset subtitle and an
            // empty one hide the row alike.
            if (TextUtils.isEmpty(subTitle)) {
                subTitleView.setVisibility(View.GONE);
            } else {
                subTitleView.setText(subTitle);
            }
            ((TextView) layout.findViewById(R.id.message)).setText(message);
            // Each button is looked up in the layout by id and paired with its own text, listener
            // and DialogInterface constant.
            setButton(dialog, (TextView) layout.findViewById(R.id.positiveButton), positiveButtonText,
                    positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
            setButton(dialog, (TextView) layout.findViewById(R.id.negativeButton), negativeButtonText,
                    negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
            setButton(dialog, (TextView) layout.findViewById(R.id.neutralButton), neutralButtonText,
                    neutralButtonClickListener, DialogInterface.BUTTON_NEUTRAL);
            return dialog;
        }

        /**
         * Hides the button when text is null or empty, so its listener is never used. When the
         * text is non-empty, the listener is called on every tap, so it must be non-null.
         */
        private void setButton(final CustomDialog dialog, TextView button, String text,
                               final DialogInterface.OnClickListener listener, final int which) {
            if (TextUtils.isEmpty(text)) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passing which lets one listener serve several buttons by switching on
                    // BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL.
                    listener.onClick(dialog, which);
                }
            });
        }
    }
}
