package com.brimefen.portal.lty.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import com.brimefen.portal.lty.R;

/**
 * 底部弹出、宽度占满屏幕的Dialog，子类用setContentView设置内容
 */
public class BaseBottomDialog extends Dialog {

    public BaseBottomDialog(Context context) {
        // Every bottom dialog uses the animation_dialog style, the same one
        // BaseBottomDialogFragment uses.
        super(context, R.style.animation_dialog);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // setContentView resets a floating window to wrap_content, so the size is set on show.
        Window window = getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Full width with bottom gravity pins the dialog to the lower edge of the screen.
        window.setGravity(Gravity.BOTTOM);
    }
}
