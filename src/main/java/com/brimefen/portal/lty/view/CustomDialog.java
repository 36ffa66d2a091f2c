/*
 * Builds a styled dialog in code. The Builder only stores values until create() turns them into a
 * vertical LinearLayout with a rounded white background, and that layout becomes the dialog's
 * content. The title, the body and the button row are each added only when their values are set,
 * so a builder with nothing set gives an empty rounded panel. Button clicks go through makeButton.
 * It passes the dialog and the button constant to the caller's listener, or dismisses the dialog
 * when no listener was given. After the content is set, the window is made transparent and sized
 * to 80% of the screen width.
 */
package com.brimefen.portal.lty.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 应用统一样式的对话框：标题、内容（文字或自定义View）、取消/确定两个按钮，用Builder创建。
 */
public class CustomDialog extends Dialog {

    /**
     * A plain Dialog with the context's default theme; create() in the Builder applies all of the
     * styling.
     */
    public CustomDialog(Context context) {
        super(context);
    }

    /**
     * Setters only store values and return the builder for chaining. Each create() call makes a
     * new dialog with new views from the same stored values; the one exception is the content
     * view, which is moved to the newest dialog.
     */
    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence message;
        private View contentView;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        /**
         * Defaults to true. When this is false, create() also turns off cancel on touch outside,
         * whatever canceledOnTouchOutside holds.
         */
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;
        /**
         * When true, the title view is skipped even if a title was set.
         */
        private boolean noTitle;
        /**
         * 0 means unset, and makeButton then uses its fixed blue for the button text.
         */
        private int btnTxtColorRes;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Resolves the string resource right away through the context and keeps it as a
         * CharSequence, so any styling in the resource is kept.
         */
        public Builder setTitle(int title) {
            this.title = context.getText(title);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Replaces the message text with this view.
         */
        public Builder setContentView(View view) {
            this.contentView = view;
            return this;
        }

        public Builder setNoTitle(boolean noTitle) {
            this.noTitle = noTitle;
            return this;
        }

        /**
         * A colour resource for both button texts.
         */
        public Builder setBtnTxtColor(int colorRes) {
            this.btnTxtColorRes = colorRes;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        /**
         * Resolves the resource string immediately and hands it to the String overload.
         */
        public Builder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getString(text), listener);
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getString(text), listener);
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        /**
         * Converts dp to pixels with the display density and truncates toward zero; for example,
         * 16 dp at density 2.0 gives 32 px.
         */
        private int dp(float v) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, context.getResources().getDisplayMetrics());
        }

        public CustomDialog create() {
            final CustomDialog dialog = new CustomDialog(context);
            // Has to come before setContentView, because a window feature can no longer be
            // requested once content has been set.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(Color.WHITE);
            bg.setCornerRadius(dp(8));
            root.setBackground(bg);

            // The title has no bottom padding because the body's 16 dp top margin gives the gap.
            if (!noTitle && title != null) {
                TextView tvTitle = new TextView(context);
                tvTitle.setText(title);
                tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                tvTitle.setTextColor(0xFF191616);
                tvTitle.setGravity(Gravity.CENTER);
                tvTitle.setPadding(dp(16), dp(16), dp(16), 0);
                root.addView(tvTitle, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            // One set of params serves whichever body is used: full width, with 16 dp margins on
            // every side.
            LinearLayout.LayoutParams contentLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            contentLp.setMargins(dp(16), dp(16), dp(16), dp(16));
            // A content view takes priority, and the message is ignored when both are set.
            if (contentView != null) {
                // A view can have only one parent, so it is detached from any earlier parent
                // first, such as a dialog made by an earlier create(). Without this, addView would
                // throw.
                if (contentView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) contentView.getParent()).removeView(contentView);
                }
                root.addView(contentView, contentLp);
            } else if (message != null) {
                TextView tvMessage = new TextView(context);
                tvMessage.setText(message);
                tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                tvMessage.setTextColor(0xFF333333);
                tvMessage.setGravity(Gravity.CENTER);
                root.addView(tvMessage, contentLp);
            }

            // The separator line and the button row appear only when at least one button text is
            // set; a listener given without a text has no button.
            if (positiveText != null || negativeText != null) {
                View line = new View(context);
                line.setBackgroundColor(0xFFDDDDDD);
                root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                LinearLayout buttons = new LinearLayout(context);
                buttons.setOrientation(LinearLayout.HORIZONTAL);
                // The negative button goes on the left and the positive one on the right. Each has
                // width 0 and weight 1, so a single button fills the row and two buttons split it
                // evenly.
                if (negativeText != null) {
                    buttons.addView(makeButton(dialog, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE),
                            new LinearLayout.LayoutParams(0, dp(48), 1f));
                }
                if (positiveText != null) {
                    // The 1 px vertical divider is added only when both buttons exist.
                    if (negativeText != null) {
                        View divider = new View(context);
                        divider.setBackgroundColor(0xFFDDDDDD);
                        buttons.addView(divider, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
                    }
                    buttons.addView(makeButton(dialog, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE),
                            new LinearLayout.LayoutParams(0, dp(48), 1f));
                }
                root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            dialog.setContentView(root);
            dialog.setCancelable(cancelable);
            // For example, setCancelable(false) with the default canceledOnTouchOutside of true
            // still gives false here.
            dialog.setCanceledOnTouchOutside(cancelable && canceledOnTouchOutside);
            Window window = dialog.getWindow();
            // The transparent window background lets the rounded corners of root show instead of
            // the theme's frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams lp = window.getAttributes();
            // The width is 80% of the display width in pixels; for example, 1080 px gives 864. The
            // height stays as the window attributes already had it.
            lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8f);
            window.setAttributes(lp);
            return dialog;
        }

        /**
         * which is BUTTON_NEGATIVE or BUTTON_POSITIVE and is passed on to the listener, so one
         * listener can tell the two buttons apart.
         */
        private Button makeButton(final CustomDialog dialog, CharSequence text, final DialogInterface.OnClickListener listener, final int which) {
            Button button = new Button(context);
            button.setText(text);
            button.setBackgroundColor(Color.TRANSPARENT);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            button.setTextColor(btnTxtColorRes != 0 ? context.getResources().getColor(btnTxtColorRes) : 0xFF568AF0);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a listener, the dialog stays open unless the listener dismisses it;
                    // without one, a click only dismisses it.
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
            return button;
        }
    }
}
