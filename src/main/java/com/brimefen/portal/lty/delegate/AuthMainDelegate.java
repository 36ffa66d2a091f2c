/*
 * Shows the signed-in user's personal, enterprise and expert certification states as a list of
 * icons, and sends taps to the matching application form. onVisible clears the shared mAuthData
 * and calls qryAuthState. That method checks the stored ticket and login data, requests the states
 * through HttpApi, and appends one Authentication for each non-empty response block.
 * AuthMainAdapter.update then rebuilds its icon list from mAuthData in the same order, and the
 * item click handler reads mAuthData by row position. The EmptyLayout reflects loading, parse and
 * network failures, and tapping it runs the query again.
 */
package com.brimefen.portal.lty.delegate;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.brimefen.portal.lty.AppContext;
import com.brimefen.portal.lty.AppManager;
import com.brimefen.portal.lty.R;
import com.brimefen.portal.lty.api.HttpApi;
import com.brimefen.portal.lty.base.BaseDelegate;
import com.brimefen.portal.lty.modle.Authentication;
import com.brimefen.portal.lty.resp.BaseResp;
import com.brimefen.portal.lty.resp.LoginResp;
import com.brimefen.portal.lty.ui.UIHelper;
import com.brimefen.portal.lty.ui.activity.AuthCommActivity;
import com.brimefen.portal.lty.ui.activity.AuthEnterpActivity;
import com.brimefen.portal.lty.util.ToastUtil;
import com.brimefen.portal.lty.util.UserInfoUtil;
import com.brimefen.portal.lty.widget.EmptyLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * 认证主页面
 *
 */
public class AuthMainDelegate extends BaseDelegate implements View.OnClickListener {

    private ListView mAMListView;

    /**
     * Read once in initWidget and used by qryAuthState; the two checking helpers instead reread
     * the current LoginResp each time they run.
     */
    private LoginResp loginResp;

    private EmptyLayout mp_empty;

    /**
     * Server state codes, compared with equals; a row whose state is neither AUTHING nor
     * AUTH_PASSED (for example "10W", "10X" or "") can open a form.
     */
    private final String AUTH_TO_CHECK = "10W";   // 未认证

    private final String AUTHING = "10I";   // 认证中

    private final String AUTH_PASSED = "10A"; // 认证通过

    /**
     * Static, so every instance shares this list and it outlives the delegate; the query callback
     * fills it, and both the adapter and the click handler read it.
     */
    public static List<Authentication> mAuthData = new ArrayList<>();

    private AuthMainAdapter authMainAdapter;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_auth_main;
    }

    /**
     * Sets up the title bar, hides the empty layout until a query starts, and wires the back text
     * and the list; no data is loaded here, because the first query runs from onVisible.
     */
    @Override
    public void initWidget() {
        super.initWidget();
        mTvLeft.setText("返回");
        mTvTitle.setText("申请认证");
        mIvTitle.setVisibility(View.GONE);
        mTvRight.setVisibility(View.GONE);

        mp_empty = (EmptyLayout) get(R.id.mp_empty);
        mp_empty.setVisibility(View.GONE);

        mAMListView = (ListView) get(R.id.auth_main_lv);

        setOnClickListener(this, R.id.tv_left);

        loginResp = UserInfoUtil.getInstance().getLoginResp();

        authMainAdapter = new AuthMainAdapter();
        mAMListView.setAdapter(authMainAdapter);
        mAMListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // The row's stored auth type decides the form, so a missing block does not shift
                // meanings; the click handler assumes mAuthData holds one entry per row at the
                // same index.
                String authState = mAuthData.get(position).authState;
                int authType = mAuthData.get(position).authType;
                bundle.putInt("auth_type", authType);
                bundle.putString("authState", authState);
                // AUTH_PASSED and AUTHING only show a toast; every other state, an empty one
                // included, falls through to the type switch.
                if (authState.equals(AUTH_PASSED)) {
                    ToastUtil.showToast(R.string.auth_finished);
                } else if (authState.equals(AUTHING)) {
                    ToastUtil.showToast(R.string.auth_ing);
                } else {
                    switch (authType) {
                        case 0:     // 个人认证
                            UIHelper.showActivity(getActivity(), AuthCommActivity.class, bundle);
                            break;
                        case 1:      //  企业认证
                            // The enterprise form is blocked while the expert state in the current
                            // LoginResp is in review or passed, and case 2 mirrors this check, so
                            // the two forms exclude each other.
                            if (isExportAuthChecking()) {
                                ToastUtil.showToast("您已提交专家认证，无法提交企业认证");
                            } else {
                                UIHelper.showActivity(getActivity(), AuthEnterpActivity.class, bundle);
                            }
                            break;
                        case 2:      // 专家认证
                            if (isEnterpriseAuthChecking()) {
                                ToastUtil.showToast("您已提交企业认证，无法提交专家认证");
                            } else {
                                // The expert form reuses AuthCommActivity; the auth_type of 2 in
                                // the bundle is what tells it apart from the personal form.
                                UIHelper.showActivity(getActivity(), AuthCommActivity.class, bundle);
                            }
                            break;
                    }
                }

            }
        });

        // A tap on the empty layout reruns the query without leaving the page.
        mp_empty.setOnLayoutClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                qryAuthState();
            }
        });

    }

    /**
     * Clearing first matters because the success callback only appends; without it, each visit
     * would add the same rows again.
     */
    public void onVisible() {
        mAuthData.clear();
        qryAuthState();
    }

    /**
     * 查询认证状态数据
     */
    private void qryAuthState() {
        // Three guards run before any request: an empty ticket or an incomplete set of user fields
        // shows the exit dialog, and a null LoginResp closes the activity; each guard returns, so
        // no request is sent.
        String ticket = UserInfoUtil.getInstance().getTicket();
        // Logs only whether the ticket is empty, never its value.
        KJLoger.debug("------------------------当前登陆人票据为：" + (TextUtils.isEmpty(ticket) ? "空" : "***"));
        if (TextUtils.isEmpty(ticket)) {
            exit("票据为空，点击确定退出应用");
            return;
        }
        if (loginResp == null) {
            ToastUtil.showToast("用户信息为空");
            getActivity().finish();
            return;
        }

        String userId = loginResp.getUser_id();
        String saleUserName = loginResp.getUser_name();
        String saleUserNum = loginResp.getAcc_nbr();
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(saleUserName) || TextUtils.isEmpty(saleUserNum)) {
            exit("用户信息为空，点击确定退出应用");
            return;
        }

        // EmptyLayout types used here: NETWORK_LOADING while loading, NODATA when the response
        // cannot be parsed, NETWORK_ERROR on network failure.
        mp_empty.setErrorType(EmptyLayout.NETWORK_LOADING);
        // The callback is asynchronous; rows are appended and the adapter refreshed only inside
        // onSuccess.
        HttpApi.qryAuthState(getActivity(), ticket, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                // A null body leaves the loading state showing; a non-null body dismisses it
                // before parsing, and a failed parse then switches the layout to NODATA.
                if (t != null) {
                    mp_empty.dismiss();
                    BaseResp resp = BaseResp.analyzeResp(t, "查询认证状态");
                    if (resp != null) {
                        // The data payload is parsed as a plain Map; the three keys below are
                        // expected to hold lists of maps.
                        Map data_map = BaseResp.analyzeData(resp.getData(), Map.class);
                        new Gson();

                        // Each block is optional; a missing or empty block adds no row, and each
                        // row keeps its own auth type for the click handler.
                        List<Map> pState = (List<Map>) data_map.get("user_aut_info");
                        List<Map> eState = (List<Map>) data_map.get("enterprise_aut_info");
                        List<Map> exState = (List<Map>) data_map.get("export_aut_info");

                        // Blocks are added in the fixed order personal, enterprise, expert, so row
                        // positions depend on which blocks are present; with only personal and
                        // expert present, the expert row sits at position 1.
                        if (pState != null && !pState.isEmpty()) {
                            Authentication authentication = new Authentication();
                            authentication.authType = 0;
                            // Only the first element of each list is read; a null aut_state,
                            // aut_desc or aut_date is stored as "".
                            authentication.authState = valueOrEmpty(pState.get(0).get("aut_state"));
                            authentication.authDesc = valueOrEmpty(pState.get(0).get("aut_desc"));
                            authentication.authStateDate = valueOrEmpty(pState.get(0).get("aut_date"));
                            mAuthData.add(authentication);
                        }

                        if (eState != null && !eState.isEmpty()) {
                            Authentication authentication = new Authentication();
                            authentication.authType = 1;
                            authentication.authState = valueOrEmpty(eState.get(0).get("aut_state"));
                            authentication.authDesc = valueOrEmpty(eState.get(0).get("aut_desc"));
                            authentication.authStateDate = valueOrEmpty(eState.get(0).get("aut_date"));
                            mAuthData.add(authentication);
                        }

                        if (exState != null && !exState.isEmpty()) {
                            Authentication authentication = new Authentication();
                            authentication.authType = 2;
                            authentication.authState = valueOrEmpty(exState.get(0).get("aut_state"));
                            authentication.authDesc = valueOrEmpty(exState.get(0).get("aut_desc"));
                            // A missing aut_date is stored as "".
                            authentication.authStateDate = exState.get(0).get("aut_date") != null ? exState.get(0).get("aut_date").toString() : "";
                            mAuthData.add(authentication);
                        }

                        // For example, user_aut_info [{aut_state:"10I"}] and export_aut_info
                        // [{aut_state:"10A"}] give row 0 with type 0 and index 1 (icon_authing_p),
                        // and row 1 with type 2 and index 3 (icon_authed_a).
                        authMainAdapter.update();
                    } else {
                        mp_empty.setErrorType(EmptyLayout.NODATA);
                    }
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                // Shows the error message and switches the empty layout to NETWORK_ERROR, so the
                // user can tap it to retry.
                super.onFailure(errorNo, strMsg);
                UIHelper.showError(strMsg, "查询认证状态失败");
                mp_empty.setErrorType(EmptyLayout.NETWORK_ERROR);
            }
        });
    }

    /**
     * Turns null into "" so that later equals calls on authState never see null.
     */
    private static String valueOrEmpty(Object value) {
        return value != null ? value.toString() : "";
    }

    /**
     * 弹出退出应用对话框
     *
     * @param title 标题
     */
    private void exit(String title) {
        ViewInject.create().getExitDialog(getActivity(), title, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                AppManager.appExit(AppContext.getAppContext());
            }
        });
    }

    /**
     * Appends five fixed rows that cover every state code the adapter maps, using the enterprise
     * type twice.
     */
    private void initTestData() {
        Authentication test_1 = new Authentication();
        test_1.authType = 0;
        test_1.authState = "10W";
        mAuthData.add(test_1);

        Authentication test_2 = new Authentication();
        test_2.authType = 1;
        test_2.authState = "10I";
        mAuthData.add(test_2);

        Authentication test_3 = new Authentication();
        test_3.authType = 2;
        test_3.authState = "10X";
        mAuthData.add(test_3);

        Authentication test_4 = new Authentication();
        test_4.authType = 1;
        test_4.authState = "10A";
        mAuthData.add(test_4);

        Authentication test_5 = new Authentication();
        test_5.authType = 0;
        test_5.authState = "10X";
        mAuthData.add(test_5);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left:
                getActivity().finish();
                break;
        }
    }

    /**
     * True when the current enterprise state is AUTHING or AUTH_PASSED, and false for a null or
     * any other state.
     */
    private boolean isEnterpriseAuthChecking() {
        boolean isEnterPrisePassed = false;
        LoginResp loginResp = UserInfoUtil.getInstance().getLoginResp();
        String enterpriseAuthState = loginResp.getEnterprise_aut_state();
        if (AUTHING.equals(enterpriseAuthState) || AUTH_PASSED.equals(enterpriseAuthState)) {
            isEnterPrisePassed = true;
        }
        return isEnterPrisePassed;
    }

    /**
     * Same test as isEnterpriseAuthChecking, applied to the expert state in the current LoginResp.
     */
    private boolean isExportAuthChecking() {
        boolean isExportAuthPassed = false;
        LoginResp loginResp = UserInfoUtil.getInstance().getLoginResp();
        String exportAuthState = loginResp.getExport_aut_state();
        if (AUTHING.equals(exportAuthState) || AUTH_PASSED.equals(exportAuthState)) {
            isExportAuthPassed = true;
        }
        return isExportAuthPassed;
    }

    /**
     * Holds one map per mAuthData entry, in the same order, so that a list position points to the
     * same Authentication in the click handler.
     */
    class AuthMainAdapter extends BaseAdapter {

        private List<Map<String, Object>> mAuthList = new ArrayList<>();

        public AuthMainAdapter() {
            initAuthResouce();
        }

        /**
         * Clears, rebuilds and notifies in that order; without the clear, rows would double after
         * each successful query.
         */
        public void update() {
            mAuthList.clear();
            initAuthResouce();
            notifyDataSetChanged();
        }

        /**
         * Each icon array is ordered by authState index: not submitted, in review, rejected or
         * other, passed; an empty mAuthData leaves the list empty.
         */
        private void initAuthResouce() {
            if (mAuthData.size() == 0) {
                return;
            }

            int[] auth_p = {R.drawable.icon_no_auth_p, R.drawable.icon_authing_p, R.drawable.icon_no_auth_pass_p, R.drawable.icon_authed_p};
            int[] auth_e = {R.drawable.icon_no_auth_e, R.drawable.icon_authing_e, R.drawable.icon_no_auth_pass_e, R.drawable.icon_authed_e};
            int[] auth_a = {R.drawable.icon_no_auth_a, R.drawable.icon_authing_a, R.drawable.icon_no_auth_pass_a, R.drawable.icon_authed_a};

            for (Authentication authentication : mAuthData) {
                Map<String, Object> map = new HashMap<>();
                switch (authentication.authType) {
                    case 0:
                        map.put("authStateImg", auth_p[authState(authentication.authState)]);
                        break;
                    case 1:
                        map.put("authStateImg", auth_e[authState(authentication.authState)]);
                        break;
                    case 2:
                        map.put("authStateImg", auth_a[authState(authentication.authState)]);
                        break;
                }
                mAuthList.add(map);
            }
        }

        /**
         * Maps a state code to an icon index; any code not listed, including "", falls back to 0,
         * the same as "10W".
         */
        private int authState(String authState) {
            int index = 0;
            switch (authState) {
                case "10W":
                    index = 0;
                    break;
                case "10I":
                    index = 1;
                    break;
                case "10X":
                    index = 2;
                    break;
                case "10A":
                    index = 3;
                    break;
            }
            return index;
        }

        @Override
        public int getCount() {
            return mAuthList.size();
        }

        @Override
        public Object getItem(int position) {
            return mAuthList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses a recycled row through its ViewHolder tag, then sets the cached drawable id as
         * the image background.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_auth_main, null);
                holder.auth_state_img = (ImageView) convertView.findViewById(R.id.auth_state_img);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Map<String, Object> authItem = (Map<String, Object>) getItem(position);
            holder.auth_state_img.setBackgroundResource((Integer) authItem.get("authStateImg"));
            return convertView;
        }

        class ViewHolder {
            ImageView auth_state_img;
        }
    }
}
