/*
 * Shows the recording-success page with two text actions handled by one click listener. One goes
 * to the home page and posts "tag_to_home" on EventBus. The other opens a chat with the expert
 * whose id came in this activity's intent.
 */
package com.brimefen.portal.lty.delegate;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.brimefen.portal.lty.R;
import com.brimefen.portal.lty.base.BaseDelegate;
import com.brimefen.portal.lty.ui.activity.ChatActivity;
import com.brimefen.portal.lty.ui.activity.MainActivity;

import org.simple.eventbus.EventBus;

/**
 * 录音成功界面
 */

public class RecordSuccessDelegate extends BaseDelegate implements View.OnClickListener {

    private TextView mTvHomePage, mTvMessagePage;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_record_success;
    }

    @Override
    public void initWidget() {
        super.initWidget();
        mIvTitle.setVisibility(View.INVISIBLE);
        mTvTitle.setText("录音成功");
        mTvRight.setVisibility(View.INVISIBLE);
        mTvHomePage = (TextView) get(R.id.tv_recordSuccess_toHomePage);
        mTvMessagePage = (TextView) get(R.id.tv_recordSuccess_toMessagePage);

        // Registers this delegate for both ids, which is why onClick switches on the view id.
        setOnClickListener(this, R.id.tv_recordSuccess_toHomePage, R.id.tv_recordSuccess_toMessagePage);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_recordSuccess_toHomePage:
                MainActivity.goToMainPage(getActivity());
                // Posts true under "tag_to_home" after opening the main page, for whoever listens
                // to switch to the home tab.
                EventBus.getDefault().post(true, "tag_to_home");
                break;
            case R.id.tv_recordSuccess_toMessagePage:
                Intent intent = new Intent(getActivity(),ChatActivity.class);
                // The incoming "key_expert_id" extra becomes the chat peer id, with a fixed
                // display name.
                intent.putExtra("key_chat_userid",getActivity().getIntent().getStringExtra("key_expert_id"));
                intent.putExtra("key_chat_username","专家");
                intent.putExtra("key_from", getActivity().getIntent().getStringExtra("key_from"));
                // Neither branch finishes this activity, so it stays on the back stack.
                getActivity().startActivity(intent);
                break;
        }

    }
}
