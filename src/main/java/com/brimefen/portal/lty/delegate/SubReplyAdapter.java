/*
 * Binds a comment's nested replies. Each row shows the replier's avatar, loaded through the
 * delegate's shared KJBitmap, and one line built from spans: a prefix, the parent commenter's
 * nickname in blue, then the reply text. Tapping the avatar opens the replier's profile, or the
 * login screen when logged out.
 */
package com.brimefen.portal.lty.delegate;

import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brimefen.portal.lty.Constants;
import com.brimefen.portal.lty.R;
import com.brimefen.portal.lty.base.BaseActivity;
import com.brimefen.portal.lty.resp.ReplyResp;
import com.brimefen.portal.lty.ui.UIHelper;
import com.brimefen.portal.lty.ui.activity.UserDetailActivity;
import com.brimefen.portal.lty.util.ToastUtil;
import com.brimefen.portal.lty.util.UserInfoUtil;

import java.util.Collection;

import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

class SubReplyAdapter extends KJAdapter<ReplyResp.Data> {
    final BuyInfoDelegate delegate;
    /**
     * The parent comment of these replies. convert's parameter has the same name and hides this
     * field, so the code reaches the field through this.item.
     */
    final ReplyResp.Data item;

    /**
     * datas is the parent's raw sub-reply collection, handed directly to KJAdapter.
     */
    SubReplyAdapter(final BuyInfoDelegate delegate, AbsListView view, Collection datas, int layoutId, final ReplyResp.Data item) {
        super(view, datas, layoutId);
        this.delegate = delegate;
        this.item = item;
    }

    @Override
    public void convert(AdapterHolder helper, final ReplyResp.Data item, boolean isScrolling) {
        ImageView iv = helper.getView(R.id.iv);
        new KJBitmap.Builder().view(iv).imageUrl(Constants.
                BASE_DOWN_URL + "/plist_dir/userImg/" + item.getComment_user_id() + ".png")
                .errorBitmapRes(R.drawable.default_head).loadBitmapRes(R.drawable.default_head)
                .display(delegate.mKJBitmap);
        TextView tv = helper.getView(R.id.tv);
        // Clears text left on a recycled view before the spans are appended.
        tv.setText(null);
        tv.append(new SpannableString("回复 "));
        // The blue name is the parent commenter's nickname, the same on every reply row, not the
        // replier's.
        tv.append(getColorSpan(this.item.getComment_user_nick_name(), Color.parseColor("#568AF0")));
        // UIHelper.getResult turns the reply content into the text shown after the colon.
        tv.append(new SpannableString(" : " + UIHelper.getResult(item.getComment_content())));
        iv.setOnClickListener(new OnClickListener() {//查看用户详情
            @Override
            public void onClick(View v) {
                // Same rules as the top-level avatar: an empty user id only shows a toast, and a
                // logged-out user is sent to login.
                if (TextUtils.isEmpty(item.getComment_user_id())) {
                    ToastUtil.showToast("用户信息异常，无法查看详情");
                } else {
                    if (!UserInfoUtil.getInstance().getLoginState()) {
                        UIHelper.startActivityForLoginResult((BaseActivity) delegate.getActivity(), 1215);
                    } else {
                        Intent intent = new Intent(delegate.getActivity(), UserDetailActivity.class);
                        intent.putExtra("key_user_id", item.getComment_user_id());
                        delegate.getActivity().startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * A null name becomes the placeholder -- --. The colour span covers the whole string and is
     * exclusive at both ends, so text appended after it keeps the default colour.
     */
    private SpannableString getColorSpan(String str, int color) {
        if (str == null) {
            str = "-- --";
        }
        SpannableString spannableString = new SpannableString(str);
        ForegroundColorSpan span = new ForegroundColorSpan(color);
        spannableString.setSpan(span, 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }
}
