/*
 * View delegate that supplies a shared root layout holding a title bar and a content frame.
 * initWidget looks up the title-bar views into public fields, inflates the subclass's
 * getContentLayoutId layout into the frame, and wires the left text to finish the activity. create
 * keeps the inflater so that initWidget can do that inflation.
 */
package com.brimefen.portal.lty.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kymjs.frame.view.AppDelegate;
import com.brimefen.portal.lty.R;

public abstract class BaseDelegate extends AppDelegate {

    /**
     * Kept from create for the content inflation in initWidget.
     */
    private LayoutInflater mInflater;

    public RelativeLayout mRlTitle;

    public TextView mTvLeft;

    public ImageView mIvLeft;

    public LinearLayout mLlTitle;

    public TextView mTvTitle;

    public ImageView mIvTitle;

    public ImageView mIvRight;

    public TextView mTvRight;

    public FrameLayout mFlContent;

    @Override
    public void create(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        super.create(inflater, container, savedInstanceState);
    }

    /**
     * Empty hook that subclasses override as needed.
     */
    public void init() {

    }

    /**
     * Empty hook that subclasses override for cleanup.
     */
    public void onDestroy() {

    }

    @Override
    public int getRootLayoutId() {
        return R.layout.activity_base;
    }

    @Override
    public void initWidget() {
        mRlTitle = get(R.id.rl_title);
        mTvLeft = get(R.id.tv_left);
        mIvLeft = get(R.id.iv_left);
        mLlTitle = get(R.id.ll_title);
        mTvTitle = get(R.id.tv_title);
        // mIvTitle is bound to the iv_hint id, not to an iv_title id.
        mIvTitle = get(R.id.iv_hint);
        mIvRight = get(R.id.iv_right);
        mTvRight = get(R.id.tv_right);
        mFlContent = get(R.id.fl_content);
        // Inflated with a null parent, so the layout_* attributes on the content layout's root
        // view are not applied inside fl_content.
        mFlContent.addView(mInflater.inflate(getContentLayoutId(), null));
        initCommonListener();
    }

    protected void initCommonListener() {
        // Default back action; subclasses can override initCommonListener to change it.
        mTvLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

    protected abstract int getContentLayoutId();
}
