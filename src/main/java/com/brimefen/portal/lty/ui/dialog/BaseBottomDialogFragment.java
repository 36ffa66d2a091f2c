/*
 * Base for bottom sheets built as DialogFragments: a title-less dialog in the animation_dialog
 * style whose window is stretched to full width, sized to its content and pinned to the bottom.
 */
package com.brimefen.portal.lty.ui.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import com.brimefen.portal.lty.R;

/**
 * 底部弹出、宽度占满屏幕的DialogFragment，子类在onCreateView中提供内容
 */
public class BaseBottomDialogFragment extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before the dialog is created, which happens after onCreate;
        // otherwise the style and the no-title flag would not apply.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.animation_dialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window exists only once the dialog is created, so its place is set here.
        Window window = getDialog().getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
    }
}
