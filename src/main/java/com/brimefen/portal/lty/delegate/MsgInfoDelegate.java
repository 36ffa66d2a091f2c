/*
 * Shows one message's details from the MsgListResp passed in the launching intent under
 * "key_msg_info". The title and creation date are shown directly, and the body is parsed from the
 * JSON string in msg_content. The parsed msg_type decides whether an arrow marks the top row as
 * clickable. The top row is given a click listener only when the content parses.
 */
package com.brimefen.portal.lty.delegate;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.brimefen.portal.lty.R;
import com.brimefen.portal.lty.base.BaseDelegate;
import com.brimefen.portal.lty.resp.MsgListResp;

public class MsgInfoDelegate extends BaseDelegate implements View.OnClickListener {
    private RelativeLayout mRlTop;
    private TextView mTvMsgTitle;
    private TextView mTvMsgTime;
    private ImageView mIvArrow;
    private TextView mTvMsgContent;

    private MsgListResp resp;
    private MsgListResp.MsgConent msgConent;
    private String msgType;
    /**
     * True unless msg_type is null or equals "NONE" ignoring case; stays false when the content
     * does not parse.
     */
    private boolean canClick;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_msg_info;
    }

    @Override
    public void init() {
        mTvTitle.setText("消息详情");
        mIvTitle.setVisibility(View.GONE);
        mTvRight.setVisibility(View.INVISIBLE);

        mRlTop = (RelativeLayout) get(R.id.rl_top);
        mTvMsgTitle = (TextView) get(R.id.tv_msg_title);
        mTvMsgTime = (TextView) get(R.id.tv_msg_time);
        mIvArrow = (ImageView) get(R.id.iv);
        mTvMsgContent = (TextView) get(R.id.tv_msg_content);

        // The screen reads the title and date from this extra at once, so callers must always
        // supply it.
        resp = (MsgListResp) getActivity().getIntent().getSerializableExtra("key_msg_info");

        mTvMsgTitle.setText(resp.getMsg_title());
        mTvMsgTime.setText(resp.getCreate_date());
        try {
            // Malformed JSON leaves msgConent null, which is shown as the no-content text below.
            msgConent = new Gson().fromJson(resp.getMsg_content(), MsgListResp.MsgConent.class);

        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

        if (msgConent == null) {
            mTvMsgContent.setText("　　无内容");
        } else {
            String content = msgConent.getContent();
            if (content == null) {
                content = "";
            }
            // The two full-width spaces in front of the text act as a first-line indent, the same
            // as in the no-content text.
            mTvMsgContent.setText("　　" + content);

            //根据消息类型标识设置是否可以点击查看具体内容
            msgType = msgConent.getMsg_type();
            canClick = !(msgType == null || "NONE".equalsIgnoreCase(msgType));

            if (canClick) {
                mIvArrow.setVisibility(View.VISIBLE);
            }


            // The listener is attached whenever the content parses, even when canClick is false
            // and no arrow is shown.
            setOnClickListener(this, R.id.rl_top);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_top:
                break;
        }
    }
}
