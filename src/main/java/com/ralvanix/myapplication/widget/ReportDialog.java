/*
 * Fluent builder for a report dialog: the setter methods store title, button texts, click
 * listeners and the outside-touch flag on this object, then show() inflates the dialog_report
 * layout into an AlertDialog using those values. Builder(context) must run before show(), since it
 * supplies the context. After show(), callers read the typed reason from editReason.
 */
package com.ralvanix.myapplication.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvanix.myapplication.R;

public class ReportDialog {
    private AlertDialog alert;
    private Context mContext;
    private String dialogType = "default";
    private String dialog_message;
    private String dialog_title = "评论举报";
    private String negative = "取消";
    private String positive = "提交";

    public EditText editReason;

    /**
     * Sets the context and the "default" type and returns this, so calls can chain.
     */
    public ReportDialog Builder(Context context) {
        return Builder(context, "default");
    }

    private ReportDialog Builder(Context context, String type) {
        mContext = context;
        dialogType = type;
        return this;
    }

    public ReportDialog title(String s) {
        dialog_title = s;
        return this;
    }

    public ReportDialog message(String s) {
        dialog_message = s;
        return this;
    }

    public ReportDialog negativeText(String s) {
        negative = s;
        return this;
    }

    public ReportDialog onNegative(View.OnClickListener listener) {
        negativeListener = listener;
        return this;
    }

    public ReportDialog positiveText(String s) {
        positive = s;
        return this;
    }

    public ReportDialog onPositive(View.OnClickListener listener) {
        positiveListener = listener;
        return this;
    }

    /**
     * Only the "default" type displays anything; any other type value falls through and shows
     * nothing.
     */
    public void show() {
        switch (dialogType) {
            case "default":
                showDefault();
                break;
            default:
                break;
        }
    }

    /**
     * Unless onNegative replaces it, the negative button just dismisses the current dialog.
     */
    private View.OnClickListener negativeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            alert.dismiss();
        }
    };
    /**
     * Null until onPositive is called.
     */
    private View.OnClickListener positiveListener;

    private void showDefault() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        LinearLayout layout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.dialog_report, null);
        builder.setView(layout);
        TextView tv_title = layout.findViewById(R.id.title);
        tv_title.setText(dialog_title);
        TextView tv_negative = layout.findViewById(R.id.btn_negative);
        tv_negative.setText(negative);
        TextView tv_positive = layout.findViewById(R.id.btn_positive);
        tv_positive.setText(positive);
        // Assigned only here, so editReason is null before show() and points at the new layout's
        // field after each call.
        editReason = layout.findViewById(R.id.edit_reason);
        alert = builder.create();
        alert.setCanceledOnTouchOutside(touchOutsize);
        alert.show();
        tv_negative.setOnClickListener(negativeListener);
        if (dialogType.equals("default")) {
            tv_positive.setOnClickListener(positiveListener);
        }

    }

    /**
     * Relies on show() having run, because alert is only assigned in showDefault.
     */
    public void close() {
        alert.dismiss();
    }

    /**
     * Read when the dialog is created, so disableTouchOutsize must be called before show() to take
     * effect.
     */
    private boolean touchOutsize = true;

    public ReportDialog disableTouchOutsize() {
        touchOutsize = false;
        return this;
    }
}
