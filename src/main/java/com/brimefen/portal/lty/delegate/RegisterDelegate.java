/*
 * Runs a two-step sign-up screen. The first panel takes a phone number and password, checks them
 * locally, then asks the server whether that phone already has a user. Only an empty user lookup
 * swaps in the second panel. The second panel collects the SMS code, name, an optional introducer
 * phone, one identity attribute taken from server config, and agreement to the licence. It then
 * posts the registration with the phone and password saved by step one, logs in and routes to the
 * next screen. Which panel is visible is the state that both the confirm and back handlers branch
 * on.
 */
package com.brimefen.portal.lty.delegate;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brimefen.portal.lty.AppContext;
import com.brimefen.portal.lty.R;
import com.brimefen.portal.lty.api.HttpApi;
import com.brimefen.portal.lty.base.BaseDelegate;
import com.brimefen.portal.lty.config.ConfigHelper;
import com.brimefen.portal.lty.edit.EditHelper;
import com.brimefen.portal.lty.resp.BaseResp;
import com.brimefen.portal.lty.resp.ConfigResp;
import com.brimefen.portal.lty.resp.UserGetResp;
import com.brimefen.portal.lty.ui.UIHelper;
import com.brimefen.portal.lty.ui.activity.MainActivity;
import com.brimefen.portal.lty.ui.activity.MyCropsActivity;
import com.brimefen.portal.lty.ui.activity.ProtocalActivity;
import com.brimefen.portal.lty.ui.activity.RegisterSucceedActivity;
import com.brimefen.portal.lty.util.DialogUtil;
import com.brimefen.portal.lty.util.KeyBoardUtil;
import com.brimefen.portal.lty.util.ToastUtil;
import com.brimefen.portal.lty.util.ValidUtil;
import com.brimefen.portal.lty.view.TagCheckView;
import com.brimefen.portal.lty.widget.EmptyLayout;
import com.brimefen.portal.lty.widget.TimeCounter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.utils.DensityUtils;

/**
 * 用户注册
 */
public class RegisterDelegate extends BaseDelegate implements View.OnClickListener {
    /**
     * Step-one panel; while it is shown, confirming runs setPhone.
     */
    public View viewPhoneValidate;
    public EditText etRegisterPhone;
    public EditText etRegisterPwd;
    public ImageView ivShowPwd;

    /**
     * Step-two panel; while it is shown, confirming runs register.
     */
    public View viewRegisterInfo;
    public EditText etAuthCode;
    public Button btnGetCode;
    public EditText etUserName;
    public EditText etIntroducerPhone;
    public TagCheckView cvUserType;
    public TextView tvTick;
    public TextView tvSucceed;
    private CheckBox cbProtocal;

    public View viewCropType;
    public EditText etChooseCrop;
    public View viewPlantArea;
    public EditText etCropArea;
    public View viewAcreYield;
    public EditText etAcreYield;

    public Button btnNext;
    public LinearLayout btnNextView;
    public EmptyLayout mEmptyLayout;

    private TimeCounter mTimeCounter;
    /**
     * Identity options from config, in the same order as the labels given to cvUserType, so a
     * selected index in the tag view is also an index into this list.
     */
    private List<ConfigResp.CodeItem> mUserAttrs;

    /**
     * Numbers the server reported as taken during this screen's lifetime; the text watcher and
     * setPhone read it to reject them without a new lookup.
     */
    private List<String> phonesRegistered = new ArrayList<>();
    /**
     * Assigned at the start of every setPhone call, before validation, and later sent by
     * getAuthCode and register.
     */
    private String phone;
    private String pwd;

    /**
     * One progress dialog shared by requests: setPhone creates it, and register only re-shows it.
     */
    private ProgressDialog dialog;
    /**
     * Set in register from the chosen attribute and read in the login callback to pick the next
     * screen.
     */
    private boolean isPeasant;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_register_newest;
    }

    @Override
    public void initWidget() {
        super.initWidget();
        mTvTitle.setText("注册");
        mTvRight.setText("下一步");
        mIvTitle.setVisibility(View.GONE);
        viewPhoneValidate = get(R.id.view_phone_validate);
        etRegisterPhone = get(R.id.et_register_phone);
        etRegisterPwd = get(R.id.et_register_pwd);
        ivShowPwd = get(R.id.iv_show_pwd);
        viewRegisterInfo = get(R.id.view_register_info);
        etAuthCode = get(R.id.et_validate_code);
        btnGetCode = get(R.id.btn_getcode);
        etUserName = get(R.id.et_username);
        etIntroducerPhone = get(R.id.et_introducer_phone);
        cvUserType = get(R.id.cv_user_type);
        tvTick = get(R.id.tv_tick);
        tvSucceed = get(R.id.tv_succeed);
        cbProtocal = get(R.id.cb_protocal);

        viewCropType = get(R.id.view_crop_type);
        etChooseCrop = get(R.id.et_choose_crop);
        viewPlantArea = get(R.id.view_plant_area);
        etCropArea = get(R.id.et_crop_area);
        viewAcreYield = get(R.id.view_acre_yield);
        etAcreYield = get(R.id.et_acre_yield);

        btnNext = get(R.id.btn_next_and_confirm);
        btnNextView = get(R.id.btn_next_and_confirm_view);
        mEmptyLayout = get(R.id.empty_layout);
        // Stays hidden unless loading config fails, and then acts as a tap-to-retry surface.
        mEmptyLayout.dismiss();

        // Counts down 60000 ms in 1000 ms ticks, driving the code button and the tick label.
        mTimeCounter = new TimeCounter(AppContext.getAppContext(), 60000, 1000, btnGetCode, tvTick);

        watchOnPhoneEt();
        EditHelper.handleEditText(etRegisterPwd, ValidUtil.EditType.密码);
        EditHelper.handleEditText(etRegisterPhone, ValidUtil.EditType.手机号);
        EditHelper.handleEditText(etIntroducerPhone, ValidUtil.EditType.手机号);
        EditHelper.handleEditText(etAuthCode, ValidUtil.EditType.验证码);

        setOnClickListener(this, R.id.tv_left, R.id.tv_click_protocal,
                R.id.tv_right, R.id.btn_next_and_confirm,
                R.id.btn_getcode, R.id.iv_show_pwd, R.id.tv_protocal);
    }

    @Override
    public void init() {
        super.init();
        // Tapping the error layout hides it and repeats the config request.
        mEmptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEmptyLayout.dismiss();
                getConfig();
            }
        });
        getConfig();
    }

    /**
     * Fills the identity tag view from the config response; an empty attribute list or a request
     * error shows the network-error layout instead.
     */
    private void getConfig() {
        final Activity activity = getActivity();
        ConfigHelper.getInstance().init(activity, new ConfigHelper.OnConfigResultListener() {
            @Override
            public void onSuccess(ConfigResp configResp) {
                mUserAttrs = ConfigHelper.getUserAttr(configResp);
                if (mUserAttrs == null || mUserAttrs.isEmpty()) {
                    // The exception is created but never thrown; the error layout is shown
                    // instead, and tapping it retries.
                    new RuntimeException("user attr setting is error...");
                    mEmptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
                    return;
                }
                String[] vals = new String[mUserAttrs.size()];
                for (int i = 0; i < mUserAttrs.size(); i++) {
                    vals[i] = mUserAttrs.get(i).getItem_texts();
                }
                // The tag view is as wide as the screen minus 20dp, holds three tags per line, and
                // allows a single choice, so register reads exactly one selected index.
                cvUserType.setViewWidth(DensityUtils.getScreenW(activity) - DensityUtils.dip2px(activity, 20)).setLineMax(3).setPadding(DensityUtils.dip2px(activity, 10)).setSingleChoose(true).setVals(vals);
            }

            @Override
            public void onError(String error) {
                UIHelper.showError(error, "业务参数更新获取失败");
                mEmptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
            }
        });
    }

    private void watchOnPhoneEt() {
        etRegisterPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String phone = s.toString();
                // Only a complete 11-character number is matched against the cache. Typing the
                // last digit of a cached number turns the text red and shows a toast, and deleting
                // any digit turns it black again.
                if (phone.length() == 11) {
                    if (phonesRegistered.contains(phone)) {
                        etRegisterPhone.setTextColor(Color.RED);
                        ToastUtil.showToast("该手机号已注册");
                    } else {
                        etRegisterPhone.setTextColor(Color.BLACK);
                    }
                } else {
                    etRegisterPhone.setTextColor(Color.BLACK);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // The bottom button and the title-bar right text both lead to responseOnConfirm, which
        // chooses the step from the visible panel.
        switch (v.getId()) {
            case R.id.btn_getcode:
                getAuthCode();
                break;

            case R.id.iv_show_pwd:
                changePwdVisibility();
                break;

            case R.id.tv_click_protocal:
                UIHelper.showActivity(getActivity(), ProtocalActivity.class);
                break;

            case R.id.tv_protocal:
                UIHelper.showActivity(getActivity(), ProtocalActivity.class);
                break;

            case R.id.btn_next_and_confirm:
                responseOnConfirm();
                break;

            case R.id.tv_left:
                backConrtol();
                break;

            case R.id.tv_right:
                responseOnConfirm();
                break;
        }
    }

    private void responseOnConfirm() {
        // isShown is true only when the view and all its ancestors are visible, so exactly one
        // branch applies at a time.
        if (viewPhoneValidate.isShown()) {
            setPhone();
        } else if (viewRegisterInfo.isShown()) {
            register();
        }
    }

    /**
     * The password starts masked; each tap of the eye icon flips this flag.
     */
    private boolean isPwdVisible = false;

    private void changePwdVisibility() {
        // The cursor position is saved because changing the input type resets the selection, and
        // it is restored after the change.
        int index = etRegisterPwd.getSelectionStart();
        if (!isPwdVisible) {
            isPwdVisible = true;
            etRegisterPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            Selection.setSelection(etRegisterPwd.getText(), index);
            ivShowPwd.setImageResource(R.drawable.ic_eye_close);
        } else {
            isPwdVisible = false;
            etRegisterPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            Selection.setSelection(etRegisterPwd.getText(), index);
            ivShowPwd.setImageResource(R.drawable.ic_eye_open);
        }
    }

    /**
     * Checks run in this order, and the first failure shows a toast and returns with no request:
     * empty phone, bad format, cached as taken, empty password, fewer than 6 characters, and
     * finally the exact value 123456. For example, "12345" fails the length check, while "123456"
     * passes it but is rejected by the next test.
     */
    private void setPhone() {
        phone = etRegisterPhone.getText().toString();
        pwd = etRegisterPwd.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showToast("请输入您的手机号");
            return;
        } else {
            if (!UIHelper.isPhone(phone)) {
                ToastUtil.showToast("请输入正确的手机号");
                return;
            } else {
                if (phonesRegistered.contains(phone)) {
                    ToastUtil.showToast("该手机号已经注册");
                    return;
                }
            }
        }
        if (TextUtils.isEmpty(pwd)) {
            ToastUtil.showToast("请设置您的登录密码");
            return;
        } else {
            if (pwd.length() < 6) {
                ToastUtil.showToast("密码至少6位");
                return;
            } else if ("123456".equals(pwd)) {
                ToastUtil.showToast("密码不能为123456");
                return;
            }
        }
        // The server lookup decides whether step two opens.
        HttpApi.userGet(AppContext.getAppContext(), phone, new HttpCallBack() {
            @Override
            public void onPreStart() {
                super.onPreStart();
                // Any earlier dialog is dismissed before a fresh one replaces it, so none is left
                // orphaned.
                if (!getActivity().isFinishing() && dialog != null) dialog.dismiss();
                dialog = DialogUtil.newProgressDialog(getActivity(), "加载中...", false);
                dialog.show();
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                if (!getActivity().isFinishing() && dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                BaseResp baseResp = BaseResp.analyzeResp(t, "手机号验证");
                // A null response or empty data leaves the user on step one with no further
                // feedback besides closing the dialog.
                if (baseResp != null && !TextUtils.isEmpty(baseResp.getData())) {
                    UserGetResp resp = BaseResp.analyzeData(baseResp.getData(), UserGetResp.class);
                    // A missing or empty user list means the number is free.
                    if (resp == null || resp.getUser_data_list() == null || resp.getUser_data_list().isEmpty()) {
                        // 手机号可以注册
                        showRegisterInfoStep();
                    } else {
                        // 手机号在数据库中已经存在
                        ToastUtil.showToast("该手机号已注册");
                        etRegisterPhone.setTextColor(Color.RED);
                        // The contains check keeps duplicates out of the cache.
                        if (!phonesRegistered.contains(phone)) {
                            phonesRegistered.add(phone);
                        }
                    }
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                if (!getActivity().isFinishing() && dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                UIHelper.showError(strMsg, "手机号验证失败");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (!getActivity().isFinishing() && dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Swaps the title-bar "next" action for the bottom button and closes the keyboard.
     */
    private void showRegisterInfoStep() {
        mTvRight.setVisibility(View.GONE);
        btnNextView.setVisibility(View.VISIBLE);
        viewPhoneValidate.setVisibility(View.GONE);
        viewRegisterInfo.setVisibility(View.VISIBLE);
        KeyBoardUtil.hideSoftKeyboard(getActivity());

        btnNext.setText("确认提交");
    }

    /**
     * Checks run in this order: SMS code, name, introducer (only if one was typed), identity
     * choice, then the agreement box. The phone and password come from step one and are not
     * rechecked here.
     */
    private void register() {
        String authCode = etAuthCode.getText().toString().trim();
        String introducer = etIntroducerPhone.getText().toString().trim();
        String name = etUserName.getText().toString().trim();
        if (TextUtils.isEmpty(authCode)) {
            ToastUtil.showToast("请输入验证码");
            etAuthCode.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(name)) {
            ToastUtil.showToast("请输入您的姓名");
            etUserName.requestFocus();
            return;
        }
        if (!TextUtils.isEmpty(introducer)) {
            if (!UIHelper.isPhone(introducer)) {
                ToastUtil.showToast("请输入正确的介绍人手机号码");
                etIntroducerPhone.requestFocus();
                return;
            }
        }
        Set<Integer> selectedSet = cvUserType.getSelectedList();
        if (selectedSet.isEmpty()) {
            ToastUtil.showToast("请选择您的身份属性");
            return;
        }
        // Single-choice mode means the set holds at most one index, and the emptiness check above
        // guarantees it holds one.
        int pos = selectedSet.iterator().next();
        List<Map<String, String>> attrInfoList = new ArrayList<>();
        ConfigResp.CodeItem codeItem = mUserAttrs.get(pos);
        Map<String, String> map = new HashMap<>();
        map.put("key", codeItem.getItem_code());
        map.put("name", codeItem.getItem_texts());
        attrInfoList.add(map);

        isPeasant = "农户".equals(codeItem.getItem_texts());

        // The result is a one-element JSON array holding an object with "key" (the item code) and
        // "name" (the item text).
        JSONArray jsonArray = new JSONArray(attrInfoList);
        String attrInfo = jsonArray.toString();
        if (!cbProtocal.isChecked()) {
            ToastUtil.showToast("请认真参阅《粮田易服务平台软件许可及服务协议》");
            return;
        }
        // Disabled to block repeat submissions. Failure paths re-enable it; after a successful
        // registration it stays disabled while the screen is left.
        btnNext.setEnabled(false);
        HttpApi.registered(getActivity(), phone, introducer, authCode, name, pwd, attrInfo, new HttpCallBack() {
            @Override
            public void onPreStart() {
                super.onPreStart();
                // No dialog is created here; it is shown only if step one left one behind.
                if (!getActivity().isFinishing() && dialog != null && !dialog.isShowing()) {
                    dialog.show();
                }
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                BaseResp resp = BaseResp.analyzeResp(t, "注册");
                // Any parsed response counts as registered and triggers a login with the step-one
                // credentials.
                if (resp != null) {
                    UIHelper.login(getActivity(), phone, pwd, new UIHelper.OnLoginStateListener() {
                        @Override
                        public void onSuccess() {
                            // When the chosen attribute's text is exactly 农户, the user goes to
                            // MyCropsActivity with the from-register flag and this screen
                            // finishes. Otherwise the user goes to RegisterSucceedActivity.
                            if (isPeasant) {
                                Intent intent = new Intent(getActivity(), MyCropsActivity.class);
                                intent.putExtra(RegisterSucceedDelegate.IS_FROM_REGISTER, true);
                                getActivity().startActivity(intent);
                                getActivity().finish();
                            } else {
                                UIHelper.skipActivity(getActivity(), RegisterSucceedActivity.class);
                            }
                        }

                        @Override
                        public void onFail() {
                            if (!getActivity().isFinishing() && dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            // Registration already went through, so a failed login still leaves
                            // the screen for MainActivity.
                            UIHelper.skipActivity(getActivity(), MainActivity.class);
                        }
                    });
                } else {
                    if (!getActivity().isFinishing() && dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    btnNext.setEnabled(true);
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                if (!getActivity().isFinishing() && dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                UIHelper.showError(strMsg, "自动登录失败");
                btnNext.setEnabled(true);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (!getActivity().isFinishing() && dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * The countdown starts before the request and uses the phone stored by step one.
     */
    private void getAuthCode() {
        tvSucceed.setVisibility(View.INVISIBLE);
        mTimeCounter.start();
        tvTick.setVisibility(View.VISIBLE);
        HttpApi.validCode(AppContext.getAppContext(), phone, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                try {
                    JSONObject jsonObject = new JSONObject(t);
                    // getString throws JSONException when a key is absent, and that exception is
                    // caught below.
                    String code = jsonObject.getString("code");
                    String msg = jsonObject.getString("msg");
                    // Only the code "0000" counts as sent, and the confirmation line appears only
                    // when the message is non-empty.
                    if (!TextUtils.isEmpty(code) && "0000".equals(code)) {
                        if (!TextUtils.isEmpty(msg)) {
                            tvSucceed.setVisibility(View.VISIBLE);
                            String msgSended = getActivity().getString(R.string.msg_sended) + phone;
                            tvSucceed.setText(msgSended);
                        }
                    } else {
                        ToastUtil.showToast("获取短信验证码失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showToast("数据解析异常");
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                if (tvSucceed.isShown()) {
                    tvSucceed.setVisibility(View.INVISIBLE);
                }
                // On failure the button is re-enabled and the countdown is ended early through
                // onFinish, so the user can retry at once.
                btnGetCode.setEnabled(true);
                mTimeCounter.onFinish();
                UIHelper.showError(strMsg, "获取短信验证码失败");
            }
        });
    }

    /**
     * On step two, goes back to step one and keeps what was typed; on step one, closes the
     * activity.
     */
    public void backConrtol() {
        if (viewRegisterInfo.isShown()) {
            mTvRight.setVisibility(View.VISIBLE);
            btnNextView.setVisibility(View.INVISIBLE);
            viewRegisterInfo.setVisibility(View.GONE);
            viewPhoneValidate.setVisibility(View.VISIBLE);
            btnNext.setText("下一步");
        } else if (viewPhoneValidate.isShown()) {
            getActivity().finish();
        }
    }
}
