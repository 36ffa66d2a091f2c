/*
 * Drives the personal-center screen: it looks up the layout's views, switches between a visitor
 * panel and a logged-in panel, and fills the logged-in panel from the login record held by
 * UserInfoUtil. init() redraws from that record alone. userInfoQuery() fetches current user data
 * over HTTP, writes counts and the dynamic text into the record, then redraws through
 * updateTopViews(). initWidget() must run before either, since it resolves every view and
 * registers with EventBus; onDestroy() undoes that registration. Clicks open other activities,
 * most of them gated on login state, or open a dialog fragment that edits the dynamic text.
 */
package com.brimefen.portal.lty.delegate;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kymjs.frame.view.AppDelegate;
import com.brimefen.portal.lty.Constants;
import com.brimefen.portal.lty.R;
import com.brimefen.portal.lty.api.HttpApi;
import com.brimefen.portal.lty.base.BaseActivity;
import com.brimefen.portal.lty.resp.BaseResp;
import com.brimefen.portal.lty.resp.LoginResp;
import com.brimefen.portal.lty.resp.UserGetResp;
import com.brimefen.portal.lty.ui.UIHelper;
import com.brimefen.portal.lty.ui.activity.AuthMainActivity;
import com.brimefen.portal.lty.ui.activity.IndentActivity;
import com.brimefen.portal.lty.ui.activity.LoginActivity;
import com.brimefen.portal.lty.ui.activity.My2BarcodeActivity;
import com.brimefen.portal.lty.ui.activity.MyCropsActivity;
import com.brimefen.portal.lty.ui.activity.MyDevicesActivity;
import com.brimefen.portal.lty.ui.activity.MyPublishActivity;
import com.brimefen.portal.lty.ui.activity.PerfectActivity;
import com.brimefen.portal.lty.ui.activity.RegisterActivity;
import com.brimefen.portal.lty.ui.activity.SystemSettingActivity;
import com.brimefen.portal.lty.ui.dialog.DynamicEditFragment;
import com.brimefen.portal.lty.util.DialogUtil;
import com.brimefen.portal.lty.util.HttpParamsUtil;
import com.brimefen.portal.lty.util.ToastUtil;
import com.brimefen.portal.lty.util.UserInfoUtil;

import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.utils.KJLoger;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * It is its own click listener for every id registered in initWidget(), and an EventBus subscriber
 * between initWidget() and onDestroy().
 */
public class MeFragmentDelegate extends AppDelegate implements View.OnClickListener {

    private static final String TAG = MeFragmentDelegate.class.getSimpleName();
    private static final boolean DBG = true;

    private ImageView mIvHead;

    private ImageView mIv2Barcode;
    private ImageButton mIbtnToConfirm;
    private ImageButton mIbtnToEvaluate;
    private ImageButton mIbtnToFinished;
    private LinearLayout mLl_visitor;
    private TextView mBtn_login_me;
    private TextView mBtn_register_me;
    private TextView mTv_tips;

    private LinearLayout mLl_user_logined;
    /**
     * Re-read from UserInfoUtil by init() and userInfoQuery(); updateTopViews() and the edit click
     * read it, so they depend on one of those having set it first.
     */
    private LoginResp loginResp;
    private TextView mTv_name_me;
    private ImageView mIv_certificated;
    private LinearLayout mLl_rate;
    private RatingBar mRatingBar;
    private TextView mTv_score;
    private TextView mTv_me_phone;
    private TextView mTv_dynamic_state;
    private ImageButton mIbtn_me_edit;
    private Button mBtnMsgPopToConfirm;
    private Button mBtnMsgPopToevaluate;
    private Button mBtnMsgPopToFinished;
    private RelativeLayout mRlPublish;
    private RelativeLayout mRlMyCrop;
    private RelativeLayout mRlMyDevices;
    private RelativeLayout mRlApplyAuth;
    private RelativeLayout mRlSetting;
    private TextView mTvApplyAuth;
    /**
     * Last parsed user-query result; it is set back to null whenever a query fails or yields no
     * user rows, so isUserGet() gates every read of its list.
     */
    private UserGetResp mUserGetResp;
    private ImageView mIvHeadRightArrow;
    private ProgressDialog progressDialog;

    @Override
    public int getRootLayoutId() {
        return R.layout.fragment_me;
    }

    @Override
    public void initWidget() {
        mIvHead = get(R.id.iv_me_head);
        mIvHeadRightArrow = get(R.id.iv_pointable);
        mIv2Barcode = get(R.id.iv_me_2barcode);
        mIbtnToConfirm = get(R.id.ib_me_toConfirm);
        mIbtnToEvaluate = get(R.id.ib_me_toEvaluate);
        mIbtnToFinished = get(R.id.ib_toFinished);

        mLl_visitor = get(R.id.ll_visitor);
        mBtn_login_me = get(R.id.btn_login_me);
        mBtn_register_me = get(R.id.btn_register_me);
        mTv_tips = get(R.id.tv_tips);

        mLl_user_logined = get(R.id.ll_user_logined);

        mTv_name_me = get(R.id.tv_name_me);
        mIv_certificated = get(R.id.tv_certificated);
        mLl_rate = get(R.id.ll_rate);
        mRatingBar = get(R.id.ratingBar);
        mTv_score = get(R.id.tv_score);

        mTv_me_phone = get(R.id.tv_me_phone);

        mTv_dynamic_state = get(R.id.tv_dynamic_state);
        mIbtn_me_edit = get(R.id.ibtn_me_edit);
        mBtnMsgPopToConfirm = get(R.id.btn_me_msgPopToConfirm);
        mBtnMsgPopToevaluate = get(R.id.btn_me_msgPopToEvaluate);
        mBtnMsgPopToFinished = get(R.id.btn_me_msgPopToFinished);
        mRlPublish = get(R.id.rl_me_myPublish);
        mRlMyCrop = get(R.id.rl_me_myCrop);
        mRlMyDevices = get(R.id.rl_me_myDevices);
        mRlApplyAuth = get(R.id.rl_me_auth);
        mRlSetting = get(R.id.rl_me_setting);
        mTvApplyAuth = get(R.id.tv_me_applyAuth);

        // One listener serves all seventeen ids, and onClick switches on the id; ids without a
        // case there, such as iv_pointable and the three count badges, do nothing when clicked.
        setOnClickListener(this, R.id.iv_me_head
                , R.id.btn_login_me, R.id.btn_register_me,
                R.id.iv_pointable, R.id.iv_me_2barcode, R.id.ibtn_me_edit,
                R.id.ib_me_toConfirm, R.id.ib_me_toEvaluate,
                R.id.ib_toFinished,
                R.id.btn_me_msgPopToConfirm, R.id.btn_me_msgPopToEvaluate,
                R.id.btn_me_msgPopToFinished,
                R.id.rl_me_myPublish, R.id.rl_me_myCrop, R.id.rl_me_myDevices,
                R.id.rl_me_auth, R.id.rl_me_setting);

        progressDialog = DialogUtil
                .newProgressDialog(getActivity(), "提交中...", false);

        // View widths are zero until layout has run, so the dynamic text's max width is set in the
        // first global-layout callback as row width minus edit-button width, e.g. a 600 px row and
        // an 80 px button give 520 px, which keeps long text from crowding out the button.
        final LinearLayout llDynamic = get(R.id.ll_dynamic);
        llDynamic.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        mTv_dynamic_state.setMaxWidth(llDynamic
                                .getWidth() - mIbtn_me_edit.getWidth());
                        // Removed after the first pass so later layouts, including any triggered
                        // by setMaxWidth itself, do not recompute the width.
                        llDynamic.getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);
                    }
                });

        // This registration is what lets updateUserInfoWithTag receive tag_user_changed events; it
        // must be paired with onDestroy().
        EventBus.getDefault().register(this);

    }

    /**
     * Uses only the stored login record, with no network call; a null record means logged out and
     * shows the visitor panel.
     */
    public void init() {
        loginResp = UserInfoUtil.getInstance().getLoginResp();
        if (loginResp == null) {
            mLl_visitor.setVisibility(View.VISIBLE);
            mLl_user_logined.setVisibility(View.GONE);
        } else {
            mLl_visitor.setVisibility(View.GONE);
            mLl_user_logined.setVisibility(View.VISIBLE);

            updateTopViews();
        }
    }

    /**
     * Same visitor/logged-in split as init(), but for a logged-in user it asks the server for
     * current data; the logged-in panel is made visible only after a non-empty result arrives.
     */
    public void userInfoQuery() {
        loginResp = UserInfoUtil.getInstance().getLoginResp();
        if (loginResp == null) {
            mLl_visitor.setVisibility(View.VISIBLE);
            mLl_user_logined.setVisibility(View.GONE);
        } else {
            // Captured once so both callbacks can check whether the screen is closing before
            // touching views.
            final Activity activity = getActivity();
            HttpParams params = new HttpParamsUtil.Builder()
                    .put("service_code", "SYS_USER_QRY")
                    .put("user_id", loginResp.getUser_id())//为了取个人信息表
                    .put("load_order_num", "1")//订单数量
                    .create();

            HttpApi.userGet(activity, params, new HttpCallBack() {
                @Override
                public void onSuccess(String t) {
                    // Returns before any work when the activity is finishing, so a late response
                    // after leaving the screen changes nothing, not even mUserGetResp.
                    if (activity.isFinishing()) return;
                    super.onSuccess(t);
                    // A null result here falls straight through to the failure toast below.
                    BaseResp resp = BaseResp.analyzeResp(t, "用户信息查询");
                    boolean success = false;
                    if (resp != null) {

                        mUserGetResp = BaseResp
                                .analyzeData(resp.getData(), UserGetResp.class);

                        // Only the first user row is used; its evaluation sum, interest count,
                        // dynamic text and three order counts are written into loginResp, which
                        // updateTopViews() then reads.
                        if (isUserGet()) {
                            mLl_visitor.setVisibility(View.GONE);
                            mLl_user_logined.setVisibility(View.VISIBLE);
                            UserGetResp.UserData userData = mUserGetResp
                                    .getUser_data_list().get(0);
                            loginResp.setUser_evaluation_sum(userData.getEvaluate_num());
                            loginResp.setInterest_num(userData.getInterest_num());
                            loginResp.setDynamic(userData.getDynamic());

                            loginResp.setConfirm_order(userData.getConfirm_order());
                            loginResp.setEvaluation_order(userData.getEvaluation_order());
                            loginResp.setComplete_order(userData.getComplete_order());

                            updateTopViews();

                            success = true;
                        }
                    }
                    // Reached by every path that missed the populated branch, whether a null
                    // response, unparsable data or an empty user list; clearing mUserGetResp keeps
                    // isUserGet() false afterwards.
                    if (!success) {
                        ToastUtil.showToast("用户信息查询失败");
                        mUserGetResp = null;
                    }
                }

                @Override
                public void onFailure(int errorNo, String strMsg) {
                    // Same finishing check as onSuccess; on a transport error the panels stay as
                    // they were.
                    if (activity.isFinishing()) return;
                    super.onFailure(errorNo, strMsg);
                    UIHelper.showError(strMsg, "用户信息查询失败");
                    mUserGetResp = null;
                }
            });
        }
    }

    /**
     * Fills the logged-in panel from loginResp alone, so callers must have set loginResp to a
     * non-null record first.
     */
    private void updateTopViews() {
        mTv_name_me.setText(loginResp.getUser_name());//用户名称

        float rating = 0;
        // A missing value or one that is not a number leaves the rating at 0 instead of crashing
        // the screen.
        try {
            if (loginResp.getUser_evaluation_sum() != null) {
                // For example "4.5" shows four and a half stars, while "abc" throws and leaves the
                // rating at 0.
                rating = Float.valueOf(loginResp.getUser_evaluation_sum());
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        mRatingBar.setRating(rating);

        // An empty or null count shows 关注0 rather than the bare prefix.
        mTv_score.setText(TextUtils.isEmpty(loginResp.getInterest_num()) ? "关注0" : "关注" + loginResp.getInterest_num());
        mTv_me_phone.setText(loginResp.getAcc_nbr());//联系方式
        // The same prefix-and-fallback rule is repeated in the edit click and the edit callback;
        // dynamicEdit strips everything up to the first colon, so the prefix must keep its colon.
        String dynamic = loginResp.getDynamic();
        if (TextUtils.isEmpty(dynamic)) {
            dynamic = "动态:" + UIHelper.getResult("");
        } else {
            dynamic = "动态:" + dynamic;
        }
        mTv_dynamic_state.setText(dynamic);

        //加载头像
        String url = Constants.BASE_DOWN_URL + "/plist_dir/userImg/"
                + loginResp.getUser_id() + ".png";

        new KJBitmap.Builder()
                .view(mIvHead).imageUrl(url)
                .errorBitmapRes(R.drawable.default_head)
                .loadBitmapRes(R.drawable.default_head)
                .display(new KJBitmap());

        //待确认
        setNumView(loginResp.getConfirm_order(), mBtnMsgPopToConfirm);
        //待评价
        setNumView(loginResp.getEvaluation_order(), mBtnMsgPopToevaluate);
        //已完成
        setNumView(loginResp.getComplete_order(), mBtnMsgPopToFinished);

        //申请认证
        if (!"10A".equalsIgnoreCase(loginResp.getExport_aut_state())
                && !"10A".equalsIgnoreCase(loginResp.getEnterprise_aut_state())
                && !"10A".equalsIgnoreCase(loginResp.getUser_aut_state())) {
            mTvApplyAuth.setText(Html.fromHtml(getActivity()
                    .getString(R.string.apply_auth)));
        } else {
            mTvApplyAuth.setText(Html.fromHtml(getActivity()
                    .getString(R.string.authenticated)));
        }

        //tv_certificated
        mIv_certificated.setVisibility(View.VISIBLE);
        // When several states match, the expert icon wins over enterprise, which wins over
        // personal; with none, the badge is set INVISIBLE, so it still holds its space in the
        // layout.
        if ("10A".equalsIgnoreCase(loginResp.getExport_aut_state())) {//专家
            mIv_certificated.setImageResource(R.drawable.auth_expert);
        } else if ("10A".equalsIgnoreCase(loginResp.getEnterprise_aut_state())) {//企业
            mIv_certificated.setImageResource(R.drawable.icon_qiyerenzheng);
        } else if ("10A".equalsIgnoreCase(loginResp.getUser_aut_state())) {// 个人
            mIv_certificated.setImageResource(R.drawable.auth_personal);
        } else {//无
            mIv_certificated.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * An empty or null count hides the badge with INVISIBLE, keeping its space so neighbouring
     * views do not shift; otherwise the text is shown as given, e.g. "3".
     */
    private void setNumView(String num, Button view) {
        if (TextUtils.isEmpty(num)) {
            view.setVisibility(View.INVISIBLE);
        } else {
            view.setVisibility(View.VISIBLE);
            view.setText(num);
        }
    }

    /**
     * True only for a parsed result with at least one user row, which the get(0) in onSuccess
     * relies on.
     */
    private boolean isUserGet() {
        return mUserGetResp != null && mUserGetResp.getUser_data_list() != null
                && !mUserGetResp.getUser_data_list().isEmpty();
    }

    /**
     * Must be called when the host goes away; without it this delegate stays registered and keeps
     * receiving tag_user_changed events.
     */
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Login is judged by getLoginState() here, not by loginResp; when logged in it opens
            // PerfectActivity with key_from set to 2, otherwise the login screen.
            case R.id.iv_me_head:
                //判断是否登录
                if (UserInfoUtil.getInstance().getLoginState()) {
                    Intent intent = new Intent(getActivity(),
                            PerfectActivity.class);
                    intent.putExtra("key_from", 2);
                    getActivity().startActivity(intent);
                } else {
                    getActivity().startActivity(
                            new Intent(getActivity(), LoginActivity.class));
                }
                break;
            case R.id.btn_login_me:
                UIHelper.showActivity(getActivity(), LoginActivity.class);
                break;
            case R.id.btn_register_me:
                UIHelper.showActivity(getActivity(), RegisterActivity.class);
                break;

            // Rebuilds the prefixed text from loginResp rather than reading the TextView, then
            // passes it to dynamicEdit, which strips the prefix again.
            case R.id.ibtn_me_edit:
                String dynamic = loginResp.getDynamic();
                if (TextUtils.isEmpty(dynamic)) {
                    dynamic = "动态:" + UIHelper.getResult("");
                } else {
                    dynamic = "动态:" + dynamic;
                }
                dynamicEdit(dynamic);
                break;

            case R.id.iv_me_2barcode:
                UIHelper.showActivity(getActivity(), My2BarcodeActivity.class);
                break;

            // The three order shortcuts differ only in the IndentActivity constant passed to
            // handleIndent.
            case R.id.ib_me_toConfirm:
                handleIndent(IndentActivity.UNCONFIRMED_INDENT);
                break;
            case R.id.ib_me_toEvaluate:
                handleIndent(IndentActivity.UNCOMMENTED_INDENT);
                break;
            case R.id.ib_toFinished:
                handleIndent(IndentActivity.FINISHED_INDENT);
                break;

            case R.id.rl_me_myPublish:
                //判断是否登录
                if (UserInfoUtil.getInstance().getLoginState()) {
                    UIHelper.showActivity(getActivity(),
                            MyPublishActivity.class);
                } else {
                    UIHelper.showActivity(getActivity(), LoginActivity.class);
                }
                break;
            case R.id.rl_me_myCrop:
                //判断是否登录
                if (UserInfoUtil.getInstance().getLoginState()) {
                    UIHelper.showActivity(getActivity(), MyCropsActivity.class);
                } else {
                    UIHelper.showActivity(getActivity(), LoginActivity.class);
                }
                break;
            case R.id.rl_me_myDevices:
                //判断是否登录
                if (UserInfoUtil.getInstance().getLoginState()) {
                    UIHelper.showActivity(getActivity(),
                            MyDevicesActivity.class);
                } else {
                    UIHelper.showActivity(getActivity(), LoginActivity.class);
                }
                break;
            case R.id.rl_me_auth:
                //判断是否登录
                if (UserInfoUtil.getInstance().getLoginState()) {
                    UIHelper.showActivity(getActivity(), AuthMainActivity.class);
                } else {
                    UIHelper.showActivity(getActivity(), LoginActivity.class);
                }
                break;
            case R.id.rl_me_setting:
                UIHelper.showActivity(getActivity(), SystemSettingActivity.class);
                break;
        }
    }

    /**
     * Shows a new DynamicEditFragment under the tag dynamic_edit; an earlier one with that tag is
     * removed in the same transaction, so at most one is attached.
     */
    private void dynamicEdit(String wholeContent) {
        BaseActivity baseActivity = (BaseActivity) getActivity();
        FragmentManager fragmentManager = baseActivity
                .getSupportFragmentManager();
        DynamicEditFragment fragment = (DynamicEditFragment) fragmentManager
                .findFragmentByTag("dynamic_edit");
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        if (fragment != null) {
            fragmentTransaction.remove(fragment);
        }
        fragment = DynamicEditFragment.newInstance();
        Bundle bundle = new Bundle();
        String content = "";
        if (!TextUtils.isEmpty(wholeContent)) {
            // Keeps the text after the first colon, e.g. "动态:hello" gives "hello"; with no colon
            // indexOf returns -1 and the whole string is kept.
            content = wholeContent.substring(wholeContent.indexOf(":") + 1);
        }
        bundle.putString("key_content", content);
        fragment.setArguments(bundle);
        // On each result, the label is redrawn with the same fallback as updateTopViews, and the
        // raw content, without the prefix, is stored as the dynamic on the login record from
        // UserInfoUtil.
        fragment.setOnDynamicContentListener(new DynamicEditFragment.OnDynamicContentListener() {
            @Override
            public void onContent(String content) {
                String text;
                if (TextUtils.isEmpty(content)) {
                    text = "动态:" + UIHelper.getResult("");
                } else {
                    text = "动态:" + content;
                }
                mTv_dynamic_state.setText(text);

                UserInfoUtil.getInstance().getLoginResp().setDynamic(content);
            }
        });
        // commitAllowingStateLoss lets the commit go through even after the activity has saved its
        // state, where commit() would throw; the dialog may then be missing after a restore.
        fragmentTransaction.add(fragment, "dynamic_edit")
                .show(fragment).commitAllowingStateLoss();
    }

    //个人中心的待确认、待评价
    private void handleIndent(int indentSymbol) {
        // When logged in, the order category is passed as the int extra indent_symbol; otherwise
        // the login screen opens instead.
        if (UserInfoUtil.getInstance().getLoginState()) {
            Intent intent = new Intent(getActivity(), IndentActivity.class);
            intent.putExtra("indent_symbol", indentSymbol);
            getActivity().startActivity(intent);
        } else {
            UIHelper.showActivity(getActivity(), LoginActivity.class);
        }
    }

    // 用户变更时刷新
    @Subscriber(tag = "tag_user_changed")
    private void updateUserInfoWithTag(Boolean isLogin) {
        if (DBG) KJLoger.debug(MeFragmentDelegate.class.getSimpleName() + ":updateUserInfoWithTag");
        init();
    }

}
