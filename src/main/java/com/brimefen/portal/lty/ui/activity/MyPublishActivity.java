/*
 * My-publications screen: a ViewPager backed by MyPublishFragmentAdapter shows two pages, chosen
 * with the grain and agricultural-supplies buttons. Back, from the title button or the key, goes
 * to the main screen and posts an EventBus "tag_to_publish" event when the intent's "key_from"
 * names AgricultureAskQuestionActivity; otherwise it finishes. Activity results are routed by hand
 * to the fragment encoded in the request code and to each of its nested child fragments.
 */
package com.brimefen.portal.lty.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.brimefen.portal.lty.R;
import com.brimefen.portal.lty.adapter.MyPublishFragmentAdapter;
import com.brimefen.portal.lty.base.BaseActivity;
import com.brimefen.portal.lty.delegate.MyPublishDelegate;

import java.util.List;

import org.simple.eventbus.EventBus;

public class MyPublishActivity extends BaseActivity<MyPublishDelegate> implements
        android.view.View.OnClickListener {

    private static final String TAG = "MyPublishActivity";
    private MyPublishFragmentAdapter mpFragmentAdapter;

    @Override
    protected Class<MyPublishDelegate> getDelegateClass() {
        return MyPublishDelegate.class;
    }

    @Override
    protected void bindEvenListener() {
        // Registers this activity as click listener for the back button and the two page buttons
        // handled in onClick.
        viewDelegate.setOnClickListener(this, R.id.tv_left,
                R.id.mypublish_grain, R.id.mypublish_agric);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();

    }

    private void init() {
        mpFragmentAdapter = new MyPublishFragmentAdapter(getSupportFragmentManager());
        viewDelegate.publishVp.setAdapter(mpFragmentAdapter);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mypublish_grain: // 粮食
                viewDelegate.publishVp.setCurrentItem(0);
                break;
            case R.id.mypublish_agric: // 农资
                viewDelegate.publishVp.setCurrentItem(1);
                break;
            case R.id.tv_left:
                clickBack();
                break;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // clickBack runs, and the event still goes on to the superclass afterwards.
            clickBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void clickBack() {
        if (AgricultureAskQuestionActivity.class.getSimpleName().equals(getIntent().getStringExtra("key_from"))) {
            MainActivity.goToMainPage(this);
            EventBus.getDefault().post(true, "tag_to_publish");
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FragmentManager fm = getSupportFragmentManager();
        // The bits above the low ten hold the fragment position plus one; for example, 0x0805
        // gives 2, so index 1, the second fragment. Zero means no fragment, and nothing is
        // dispatched.
        int index = (requestCode >> 10);
        if(index != 0){
            index--;
            // A null list or a position past its end is logged and dropped.
            if(fm.getFragments() == null || index < 0 || index  >= fm.getFragments().size()){
                Log.w(TAG, "Activity result fragment index out of range: 0x" + Integer.toHexString(requestCode));
                return;
            }
            Fragment frag = fm.getFragments().get(index);
            if(frag == null){
                Log.w(TAG, "Activity result no fragment exists for index: 0x" + Integer.toHexString(requestCode));
            }else{
                handleResult(frag, requestCode, resultCode, data);
            }
        }

    }

    private void handleResult(Fragment frag, int requestCode, int resultCode, Intent data){
        // Only the low eight bits reach the fragment, so 0x0805 arrives as 5; children get the
        // full code and mask it again themselves.
        frag.onActivityResult(requestCode&0xff, resultCode, data);
        List<Fragment> frags = frag.getChildFragmentManager().getFragments();
        if(frags != null){
            for (Fragment f : frags){
                if(f != null) {
                    handleResult(f, requestCode, resultCode, data);
                }
            }
        }
    }
}
