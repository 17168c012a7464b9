/*
 * Builds and shows one of four dialog layouts through a chained API. A Builder method stores the
 * Context and a type string, and the title, message, button text and listener methods fill fields.
 * show then picks a private method by type that inflates the layout, creates an AlertDialog, keeps
 * it in alert and displays it, and close dismisses whatever alert holds. A Builder call must come
 * before show, because every show method needs mContext. close must come after show, since alert
 * is null until then.
 */
package com.ralvanix.myapplication.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvanix.myapplication.R;

/**
 * 封装的 dialog
 *
 * @method Builder 初始化
 * @method title 设置标题
 * @method message 设置内容
 * @method negativeText 否定按钮 默认：关闭
 * @method onNegative 否定按钮的点击事件 默认：dialog 消失
 * @method positiveText 肯定按钮 默认：确定
 * @method onPositive 肯定按钮的点击事件
 * @method close 取消dialog
 * @method show 显示dialog
 */
public class LtDialog {

    private Context mContext;
    private View.OnClickListener positiveListener;

    /**
     * Recognised values are default, alert, loading and login; show does nothing for any other
     * value.
     */
    private String dialogType = "default";

    /**
     * These defaults apply when the matching setter is not called. dialog_message has no default,
     * so an unset message reaches setText as null, which a TextView shows as empty text.
     */
    private String dialog_title = "系统提示";
    private String dialog_message;
    private String negative = "关闭";
    private String positive = "确定";
    private AlertDialog alert;
    //点击外部是否可销毁
    private boolean touchOutsize;

    /**
     * Looks up alert at click time, so it dismisses the most recently shown dialog. onNegative
     * replaces it entirely, and a replacement that should close the dialog must call close itself.
     */
    private View.OnClickListener negativeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            alert.dismiss();
        }
    };

    public LtDialog() {
        this.touchOutsize = true;
    }

    public LtDialog Builder(Context c, String type) {
        this.mContext = c;
        this.dialogType = type;
        return this;
    }

    public LtDialog Builder(Context c) {
        Builder(c, "default");
        return this;
    }

    public LtDialog BuilderAlert(Context c) {
        Builder(c, "alert");
        return this;
    }

    public LtDialog BuilderLoading(Context c) {
        Builder(c, "loading");
        return this;
    }

    public LtDialog BuilderLogin(Context c) {
        Builder(c, "login");
        return this;
    }

    public LtDialog title(String title) {
        this.dialog_title = title;
        return this;
    }

    public LtDialog message(String message) {
        this.dialog_message = message;
        return this;
    }

    public LtDialog negativeText(String str) {
        this.negative = str;
        return this;
    }

    public LtDialog onNegative(View.OnClickListener listener) {
        this.negativeListener = listener;
        return this;
    }

    public LtDialog positiveText(String str) {
        this.positive = str;
        return this;
    }

    public LtDialog onPositive(View.OnClickListener listener) {
        this.positiveListener = listener;
        return this;
    }

    /**
     * Each call creates a new AlertDialog and overwrites alert, so after two calls close dismisses
     * only the second. A null dialogType makes the String switch throw NullPointerException.
     */
    public void show() {
        switch(this.dialogType) {
            case "default": this.showDefault();break;
            case "alert": this.showAlert();break;
            case "loading": this.showLoading();break;
            case "login": this.showLoginLoading();break;
        }
    }

    private void showDefault() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        LayoutInflater factory = LayoutInflater.from(mContext);
        LinearLayout v = (LinearLayout)factory.inflate(R.layout.dialog_default, null);
        builder.setView(v);

        TextView tv_title = v.findViewById(R.id.title);
        tv_title.setText(dialog_title);

        TextView tv_message = v.findViewById(R.id.message);
        tv_message.setText(dialog_message);

        TextView tv_negative = v.findViewById(R.id.btn_negative);
        tv_negative.setText(negative);

        TextView tv_positive = v.findViewById(R.id.btn_positive);
        tv_positive.setText(positive);

        this.alert = builder.create();
        this.alert.setCanceledOnTouchOutside(this.touchOutsize);
        this.alert.show();

        // Listeners are attached after show. If onPositive was never called, the positive button
        // gets null and clicking it does nothing.
        tv_negative.setOnClickListener(negativeListener);
        if (this.dialogType.equals("default")) {
            tv_positive.setOnClickListener(positiveListener);
        }

    }

    /**
     * Shows only a negative button; the positive text and the onPositive listener are ignored
     * here.
     */
    private void showAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        LayoutInflater factory = LayoutInflater.from(mContext);
        LinearLayout v = (LinearLayout)factory.inflate(R.layout.dialog_alter, null);
        builder.setView(v);

        TextView tv_title = v.findViewById(R.id.title);
        tv_title.setText(dialog_title);

        TextView tv_message = v.findViewById(R.id.message);
        tv_message.setText(dialog_message);

        TextView tv_negative = v.findViewById(R.id.btn_negative);
        tv_negative.setText(negative);

        this.alert = builder.create();
        this.alert.setCanceledOnTouchOutside(this.touchOutsize);
        this.alert.show();

        tv_negative.setOnClickListener(negativeListener);
    }

    /**
     * Title, message and button settings are not applied, and outside touches never cancel it, so
     * the caller ends it with close.
     */
    private void showLoading() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        LayoutInflater factory = LayoutInflater.from(mContext);
        LinearLayout v = (LinearLayout)factory.inflate(R.layout.dialog_loading, null);
        builder.setView(v);

        this.alert = builder.create();
        this.alert.setCanceledOnTouchOutside(false);
        this.alert.show();

    }

    /**
     * Same steps as showLoading, using the dialog_login_loading layout.
     */
    private void showLoginLoading() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        LayoutInflater factory = LayoutInflater.from(mContext);
        LinearLayout v = (LinearLayout)factory.inflate(R.layout.dialog_login_loading, null);
        builder.setView(v);

        this.alert = builder.create();
        this.alert.setCanceledOnTouchOutside(false);
        this.alert.show();

    }

    public void close() {
        this.alert.dismiss();
    }

    public LtDialog disableTouchOutsize() {
        this.touchOutsize = false;
        return this;
    }


}
