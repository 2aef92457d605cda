/*
 * Builds a yes/no style dialog from one inflated layout that holds a message, a content container
 * and two buttons. The Builder creates the dialog and its layout when it is constructed. Its
 * setters only record values, and createDialog writes them into the views and returns the dialog.
 * The dialog uses the R.style.Dialog theme; it can be cancelled with the back action but not by
 * touching outside it.
 */
package com.fenmetec.app.weidget.customDialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenmetec.app.R;

public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    public CustomDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private View layout;
        private String message;
        private View contentView;
        private String positiveButtonText;
        private String negativeButtonText;
        private CustomDialog dialog;
        private View.OnClickListener sureClickListener;
        private View.OnClickListener cancelClickListener;

        /**
         * The dialog and its layout are created once for each builder. Calling createDialog again
         * refills and returns the same instances.
         */
        public Builder(Context context) {
            dialog = new CustomDialog(context, R.style.Dialog);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layout = inflater.inflate(R.layout.dialog_layout, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        public Builder setSureButton(String positiveButtonText, View.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.sureClickListener = listener;
            return this;
        }

        public Builder setCancelButton(String negativeButtonText, View.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.cancelClickListener = listener;
            return this;
        }

        public CustomDialog createDialog() {
            // Listeners are attached even when null, which leaves that button with no click
            // handler. They are attached whether or not a label was given.
            layout.findViewById(R.id.sure).setOnClickListener(sureClickListener);
            layout.findViewById(R.id.cancel).setOnClickListener(cancelClickListener);
            // Only null selects the built-in default label. An empty string is not null, so it is
            // shown as an empty button.
            if (positiveButtonText != null) {
                ((TextView) layout.findViewById(R.id.sure))
                        .setText(positiveButtonText);
            } else {
                ((TextView) layout.findViewById(R.id.sure))
                        .setText("是");
            }
            if (negativeButtonText != null) {
                ((TextView) layout.findViewById(R.id.cancel))
                        .setText(negativeButtonText);
            } else {
                ((TextView) layout.findViewById(R.id.cancel))
                        .setText("否");
            }
            // The body is filled only after both buttons are wired, so the returned dialog is
            // complete.
            create();
            return dialog;
        }

        private void create() {
            // A message takes precedence: if both a message and a content view are set, the
            // content view is ignored. If neither is set, the message and content areas stay as
            // inflated.
            if (message != null) {
                ((TextView) layout.findViewById(R.id.message)).setText(message);
            } else if (contentView != null) {
                ((LinearLayout) layout.findViewById(R.id.content)).removeAllViews();
                ((LinearLayout) layout.findViewById(R.id.content)).addView(contentView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
            dialog.setContentView(layout);
            dialog.setCancelable(true);
            // With setCancelable(true) the back action still dismisses the dialog; only outside
            // touches are ignored.
            dialog.setCanceledOnTouchOutside(false);
        }

    }
}
