/*
 * Shows the publish-success page. It adds red confirmation text and a guide line with two blue
 * underlined links. One link opens the user's publish list and closes this page, and the other
 * returns to the home page and posts "tag_to_home" on EventBus. The links only react because the
 * guide view gets a link movement method after the spans are appended.
 */
package com.brimefen.portal.lty.delegate;

import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.brimefen.portal.lty.R;
import com.brimefen.portal.lty.base.BaseDelegate;
import com.brimefen.portal.lty.ui.UIHelper;
import com.brimefen.portal.lty.ui.activity.MainActivity;
import com.brimefen.portal.lty.ui.activity.MyPublishActivity;

import org.simple.eventbus.EventBus;

/**
 * 发布成功页面
 */

public class PublishSucceedDelegate extends BaseDelegate {

    private TextView tvTip, tvGuide;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_publish_succeed;
    }

    @Override
    public void initWidget() {
        super.initWidget();
        mTvTitle.setText("发布成功");
        mTvLeft.setText("返回");
        mIvTitle.setVisibility(View.GONE);
        mTvRight.setVisibility(View.GONE);

        tvTip = get(R.id.tv_tips);
        tvGuide = get(R.id.tv_guide);

        addHtmlTips();
    }


    /**
     * Builds all the text by appending, so each call adds another copy to the two views.
     */
    private void addHtmlTips() {
        tvTip.append(Html.fromHtml("<font color='#FF3232'>恭喜！<br></font>"));
        tvTip.append(Html.fromHtml("<font color='#FF3232'>您的发布已经提交成功！</font>"));
        {
            // The span covers the whole phrase from 0 to its length, so every character of it is
            // clickable.
            SpannableString myPublishSpan = new SpannableString("我的发布");
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    //进入我的发布页面
                    Intent intent = new Intent(getActivity(), MyPublishActivity.class);
                    // Passes the caller's "key_from" extra on unchanged so the next screen knows
                    // where the flow began.
                    intent.putExtra("key_from", getActivity().getIntent().getStringExtra("key_from"));
                    UIHelper.showActivity(getActivity(), intent);
                    // Finishes after starting the list so that going back does not land on this
                    // success page.
                    getActivity().finish();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Keeps the base drawing and then forces the link colour and underline.
                    super.updateDrawState(ds);
                    ds.setColor(Color.parseColor("#5699FF"));
                    ds.setUnderlineText(true); //设置底线
                }
            };
            myPublishSpan.setSpan(clickableSpan, 0, myPublishSpan.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            {
                SpannableString homeSpan = new SpannableString("点击这里");
                ClickableSpan homeClickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        //返回首页
                        MainActivity.goToMainPage(getActivity());
                        // Posts true under "tag_to_home" after opening the main page, for whoever
                        // listens to switch to the home tab.
                        EventBus.getDefault().post(true, "tag_to_home");
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(Color.parseColor("#5699FF"));//设置字体颜色
                        ds.setUnderlineText(true); //设置底线
                    }
                };
                homeSpan.setSpan(homeClickableSpan, 0, homeSpan.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                // Appends plain and clickable pieces in reading order. The order of these calls is
                // the order of the visible sentence.
                tvGuide.append(Html.fromHtml("<font color='#191616'>您可以到</font>"));
                tvGuide.append(myPublishSpan);
                tvGuide.append(Html.fromHtml("<font color='#191616'>中查看<br></font>"));
                tvGuide.append(Html.fromHtml("<font color='#191616'>或者</font>"));
                tvGuide.append(homeSpan);
                tvGuide.append(Html.fromHtml("<font color='#191616'>返回首页</font>"));
            }
        }
        // Without LinkMovementMethod the ClickableSpans would draw but never receive taps.
        tvGuide.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
