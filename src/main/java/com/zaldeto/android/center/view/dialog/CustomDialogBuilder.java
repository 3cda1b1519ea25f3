/*
 * Collects texts and actions through chained setters. build then creates one AlertDialog and
 * replaces each button's default handler through bindClick, whose handler runs the action and then
 * decides whether to dismiss. Setters called after the first build no longer affect the dialog,
 * since build returns the cached one. isDismiss controls three things together: back-key cancel,
 * cancel on outside touch, and closing after a button with an action.
 */
package com.zaldeto.android.center.view.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

/**
 * 通用提示框: 标题、内容、左右两个按钮。
 * build() 只创建一次对话框, 之后每次调用(以及 getDialog)都返回同一个。
 * 点击按钮先执行对应的动作, 再关闭对话框; setDismiss(false) 时点击有动作的按钮不关闭, 返回键和点外部也不关闭,
 * 由调用方自己 dismiss; 没有动作的按钮(如"下次更新")总是关闭对话框。
 */
public class CustomDialogBuilder {

    private Context context;
    private AlertDialog dialog;

    private String title;
    private String content;
    private String leftText;
    private String rightText;
    private OnClickListener leftClick;
    private OnClickListener rightClick;
    private boolean isDismiss = true;

    public CustomDialogBuilder(Context context) {
        this.context = context;
    }

    public CustomDialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public CustomDialogBuilder setContent(String content) {
        this.content = content;
        return this;
    }

    public CustomDialogBuilder setLeftText(String leftText) {
        this.leftText = leftText;
        return this;
    }

    public CustomDialogBuilder setRightText(String rightText) {
        this.rightText = rightText;
        return this;
    }

    public CustomDialogBuilder setLeftClick(OnClickListener leftClick) {
        this.leftClick = leftClick;
        return this;
    }

    public CustomDialogBuilder setRightClick(OnClickListener rightClick) {
        this.rightClick = rightClick;
        return this;
    }

    /**
     * false: 点击有动作的按钮、返回键、点外部都不会关闭对话框
     */
    public CustomDialogBuilder setDismiss(boolean dismiss) {
        this.isDismiss = dismiss;
        return this;
    }

    /**
     * 第一次调用时创建对话框, 之后返回同一个
     */
    public AlertDialog build() {
        // Once the dialog exists, every later field change is ignored here.
        if (dialog != null) {
            return dialog;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setMessage(content);
        // 左边按钮没有文字时不显示
        if (!TextUtils.isEmpty(leftText)) {
            // A null listener is only a placeholder, because the real handlers are attached after
            // the dialog is created.
            builder.setNegativeButton(leftText, null);
        }
        // The right button is always shown, with a default label when rightText is empty.
        builder.setPositiveButton(TextUtils.isEmpty(rightText) ? "确定" : rightText, null);
        dialog = builder.create();
        dialog.setCancelable(isDismiss);
        dialog.setCanceledOnTouchOutside(isDismiss);
        // 先创建按钮, 再换成自己的点击事件, 这样 setDismiss(false) 时点击不会自动关闭
        dialog.create();
        bindClick(dialog.getButton(AlertDialog.BUTTON_NEGATIVE), leftClick);
        bindClick(dialog.getButton(AlertDialog.BUTTON_POSITIVE), rightClick);
        return dialog;
    }

    /**
     * 返回 build() 的那个对话框; 还没创建时用这个 activity 创建
     */
    public AlertDialog getDialog(Activity activity) {
        if (dialog == null && activity != null) {
            // Takes effect only before the first build. After that, the dialog keeps the context
            // it was created with.
            context = activity;
        }
        return build();
    }

    private void bindClick(Button button, OnClickListener listener) {
        if (button == null) {
            return;
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick();
                }
                // Example: with setDismiss(false) and only rightClick set, the right button keeps
                // the dialog open and the left one closes it.
                if (isDismiss || listener == null) {
                    dialog.dismiss();
                }
            }
        });
    }

    public interface OnClickListener {
        void onClick();
    }
}
