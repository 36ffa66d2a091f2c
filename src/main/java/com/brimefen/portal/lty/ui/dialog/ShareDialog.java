/*
 * Bottom share sheet built in code: a title, one row of three share targets and a cancel item.
 * setShareInfo stores the title, text and link. A tap on a target copies them, with the launcher
 * icon as image, into that target's share content, hands it to ShareUtil.mController, opens
 * sharing and dismisses the sheet. The values are read at tap time, so setShareInfo only has to be
 * called before the tap.
 */
package com.brimefen.portal.lty.ui.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brimefen.portal.lty.R;
import com.brimefen.portal.lty.util.ShareUtil;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import org.kymjs.kjframe.utils.DensityUtils;

/**
 * 分享对话框：QQ、微信、新浪微博
 */
public class ShareDialog extends BaseBottomDialog {

    private final Activity mActivity;
    private final int mPadding;
    private String mTitle;
    private String mContent;
    private String mUrl;

    public ShareDialog(Activity activity) {
        super(activity);
        mActivity = activity;
        // Set before the first newItem call because newItem reads mActivity and mPadding; at
        // density 2, 16dp gives about 32px.
        mPadding = DensityUtils.dip2px(activity, 16);

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.addView(newItem("分享到"));

        LinearLayout row = new LinearLayout(activity);
        addShareItem(row, "QQ", new QQShareContent());
        addShareItem(row, "微信", new WeiXinShareContent());
        addShareItem(row, "新浪微博", new SinaShareContent());
        root.addView(row);

        TextView cancel = newItem("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        root.addView(cancel);
        setContentView(root);
    }

    public void setShareInfo(String title, String content, String url) {
        mTitle = title;
        mContent = content;
        mUrl = url;
    }

    /**
     * Each target keeps one content object for the dialog's lifetime and refills it on every tap.
     */
    private void addShareItem(LinearLayout row, String text, final BaseShareContent shareContent) {
        TextView item = newItem(text);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareContent.setTitle(mTitle);
                shareContent.setShareContent(mContent);
                shareContent.setShareImage(new UMImage(mActivity, R.drawable.ic_launcher));
                shareContent.setTargetUrl(mUrl);
                ShareUtil.mController.setShareMedia(shareContent);
                ShareUtil.mController.openShare(mActivity, false);
                dismiss();
            }
        });
        // Width 0 with weight 1 splits the row equally, so each of the three items takes a third
        // of its width.
        row.addView(item, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
    }

    /**
     * Every row item and the title and cancel labels share this centred, evenly padded look.
     */
    private TextView newItem(String text) {
        TextView tv = new TextView(mActivity);
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(mPadding, mPadding, mPadding, mPadding);
        return tv;
    }
}
