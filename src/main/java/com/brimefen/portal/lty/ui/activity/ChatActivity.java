/*
 * Hosts the chat screen and ties MediaManager playback to the activity lifecycle: pause, resume
 * and release. Leaving goes through clickBack, reached from the delegate's left title view and
 * from the back key. If key_from equals AgricultureAskQuestionActivity's simple name, clickBack
 * opens the main page and posts true under "tag_to_publish" on EventBus; otherwise it just
 * finishes.
 */
package com.brimefen.portal.lty.ui.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.brimefen.portal.lty.base.BaseActivity;
import com.brimefen.portal.lty.delegate.ChatDelegate;
import com.brimefen.portal.lty.manager.MediaManager;

import org.simple.eventbus.EventBus;

/**
 * 描述：聊天Activity
 **/
public class ChatActivity extends BaseActivity<ChatDelegate> {
    @Override
    protected Class getDelegateClass() {
        return ChatDelegate.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewDelegate.mTvLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickBack();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        MediaManager.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MediaManager.resume();
    }

    @Override
    protected void onDestroy() {
        MediaManager.release();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A back press while audio plays only releases the player; a press while nothing plays
            // runs clickBack. super.onKeyDown runs afterwards in both cases.
            if (MediaManager.isPlaying()) {
                MediaManager.release();
            } else {
                clickBack();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void clickBack() {
        if(AgricultureAskQuestionActivity.class.getSimpleName().equals(getIntent().getStringExtra("key_from"))){
            //跳转至首页
            MainActivity.goToMainPage(ChatActivity.this);
            EventBus.getDefault().post(true, "tag_to_publish");
        } else {
            finish();
        }
    }
}
