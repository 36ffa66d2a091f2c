/*
 * Drives the publish screen, where the user picks a location and then starts a buy post, a sale
 * post or a crop question. A click records its ClickType and runs the matching action; each action
 * checks login and profile completeness and, if either is missing, sends the host activity off for
 * a result, after which handle4Login can replay the recorded action. The location used is the one
 * picked through addressBack when present, otherwise the logged-in profile's stored address. An
 * EventBus subscription refreshes the shown address after login until the user picks one.
 */
package com.brimefen.portal.lty.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.brimefen.portal.lty.R;
import com.brimefen.portal.lty.base.BaseActivity;
import com.brimefen.portal.lty.base.BaseFragment;
import com.brimefen.portal.lty.delegate.PublishFragmentDelegate;
import com.brimefen.portal.lty.resp.LoginResp;
import com.brimefen.portal.lty.ui.activity.AgricultureAskQuestionActivity;
import com.brimefen.portal.lty.ui.activity.BuyPublishActivity;
import com.brimefen.portal.lty.ui.activity.MainActivity;
import com.brimefen.portal.lty.ui.activity.SalePublishActivity;
import com.brimefen.portal.lty.ui.activity.SelectLocationActivity;
import com.brimefen.portal.lty.util.ToastUtil;
import com.brimefen.portal.lty.util.UserInfoUtil;
import com.brimefen.portal.lty.view.CustomDialog;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 发布
 */

public class PublishFragment extends BaseFragment<PublishFragmentDelegate> implements View.OnClickListener {

    public static PublishFragment newInstance() {
        Bundle args = new Bundle();
        PublishFragment fragment = new PublishFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shared user session source; every login, profile and address check below reads it live
     * rather than caching the response.
     */
    private UserInfoUtil mUserInfoUtil = UserInfoUtil.getInstance();
    /**
     * Location the user picked, set only by addressBack with a non-null result; while null, the
     * profile's stored address is used and login events may overwrite the shown text.
     */
    private ReverseGeoCodeResult geoResult;

    @Override
    protected Class<PublishFragmentDelegate> getDelegateClass() {
        return PublishFragmentDelegate.class;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so the tag_login subscriber is
        // active for the fragment's whole life, including while it is hidden.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onFirst() {
        super.onFirst();
        // Shows the profile address only when logged in; otherwise the location text keeps its
        // layout value until a login event or a picked address updates it.
        if (mUserInfoUtil.getLoginState()) {
            viewDelegate.mTvLocation.setText(mUserInfoUtil.getLoginResp().getAddress());
        }
    }

    @Override
    protected void bindEvenListener() {
        super.bindEvenListener();
        // One listener handles the location row and the three action entries; onClick tells them
        // apart by view id.
        viewDelegate.setOnClickListener(this,
                R.id.ll_location,
                R.id.tv1, R.id.tv2, R.id.tv3);
    }

    /**
     * Runs on the tag_login event; the Boolean payload is ignored.
     */
    @Subscriber(tag = "tag_login")
    private void updateWithTag(Boolean b) {
        String userAddress = null;
        // If reading the login response throws, the stack trace is printed and userAddress stays
        // null, which then clears the location text.
        try {
            userAddress = mUserInfoUtil.getLoginResp().getAddress();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A picked location wins over the profile address, so the text only changes while no
        // address has come back from the picker.
        if (geoResult == null) {
            viewDelegate.mTvLocation.setText(userAddress);
        }
    }

    /**
     * Last tapped action, kept so handle4Login can repeat it later; null until the first click.
     */
    private ClickType type;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_location:
                type = ClickType.Location;
                locationHandle();
                break;
            case R.id.tv1:
                type = ClickType.BuyFood;
                toPublish();
                break;
            case R.id.tv2:
                type = ClickType.SaleFood;
                toPublish();
                break;
            case R.id.tv3:
                type = ClickType.AgrTech;
                askAndAnswerForCrops();
                break;
        }
    }

    private void locationHandle() {
        BaseActivity activity = (BaseActivity) getActivity();
        // Not logged in: a hint toast, then the host activity starts login for
        // REQUEST_CODE_PUBLISH_LOGIN, and the picker does not open.
        if (!mUserInfoUtil.getLoginState()) {
            ToastUtil.showToast(getString(R.string.need_login_hint));
            activity.startActivityForLoginResult(MainActivity.REQUEST_CODE_PUBLISH_LOGIN);
        } else {
            Intent intent = new Intent(activity, SelectLocationActivity.class);
            String addrInView = viewDelegate.mTvLocation.getText().toString().trim();
            // The current area name is passed only when the location text still equals the profile
            // area, e.g. area "A" with text "A" adds key_area, while text "B" opens the picker
            // without it.
            if (mUserInfoUtil.getLoginState() &&
                    !TextUtils.isEmpty(mUserInfoUtil.getLoginResp().getArea()) &&
                    mUserInfoUtil.getLoginResp().getArea().equals(addrInView) &&
                    !TextUtils.isEmpty(mUserInfoUtil.getAreaName())) {
                intent.putExtra("key_area", mUserInfoUtil.getAreaName());
            }
            // Started on the host activity, so the result arrives there under
            // REQUEST_CODE_PUBLISH_ADDRESS rather than in this fragment.
            activity.startActivityForResult(intent, MainActivity.REQUEST_CODE_PUBLISH_ADDRESS);
        }
    }

    /**
     * Repeats the action recorded in type: Location reopens the picker, BuyFood and SaleFood both
     * go to toPublish, AgrTech goes to the question flow, and a null type does nothing.
     */
    public void handle4Login() {
        if (type == ClickType.Location) {
            locationHandle();
        } else if (type == ClickType.BuyFood || type == ClickType.SaleFood) {
            toPublish();
        } else if (type == ClickType.AgrTech) {
            askAndAnswerForCrops();
        }
    }

    private void askAndAnswerForCrops() {
        BaseActivity activity = (BaseActivity) getActivity();
        // Checks run in order: login, then a profile with login code and user name, then a usable
        // location; each failure stops the flow.
        if (!mUserInfoUtil.getLoginState()) {
            ToastUtil.showToast(getString(R.string.need_login_hint));
            activity.startActivityForLoginResult(MainActivity.REQUEST_CODE_PUBLISH_LOGIN);
        } else {
            LoginResp loginData = mUserInfoUtil.getLoginResp();
            String loginCode = loginData.getLogin_code();
            String userName = loginData.getUser_name();
            if (TextUtils.isEmpty(loginCode) || TextUtils.isEmpty(userName)) {
                ToastUtil.showToast("用户信息不完善，请完善资料");
                activity.startActivityForPerfectResult(MainActivity.REQUEST_CODE_PUBLISH_PERFECT);
            } else {
                // Unlike toPublish there is no admin check here, and the profile fallback needs
                // only address and longitude; latitude is passed through as stored.
                if (geoResult != null) {
                    //用户选择地点的情况
                    Intent intent = new Intent(activity, AgricultureAskQuestionActivity.class);
                    // Coordinates are doubles turned into strings by concatenation, e.g. 116.4
                    // becomes "116.4", matching the string form the profile fallback passes.
                    intent.putExtra(LONGITUDE, geoResult.getLocation().longitude + "");
                    intent.putExtra(LATITUDE, geoResult.getLocation().latitude + "");
                    intent.putExtra(ADDRESS, geoResult.getAddress());
                    activity.startActivity(intent);
                } else if (!TextUtils.isEmpty(loginData.getAddress()) && !TextUtils.isEmpty(loginData.getLongitude())) {
                    Intent intent = new Intent(activity, AgricultureAskQuestionActivity.class);
                    intent.putExtra(LONGITUDE, loginData.getLongitude());
                    intent.putExtra(LATITUDE, loginData.getLatitude());
                    intent.putExtra(ADDRESS, loginData.getAddress());
                    activity.startActivity(intent);
                } else {
                    // Neither source is usable: a non-cancelable dialog either dismisses on cancel
                    // or, on confirm, opens profile completion for REQUEST_CODE_PUBLISH_PERFECT.
                    new CustomDialog.Builder(getActivity())
                            .setMessage("地理信息不完善，按确定去完善，按取消手动选择地址")
                            .setCancelable(false)
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((BaseActivity) getActivity()).startActivityForPerfectResult(MainActivity.REQUEST_CODE_PUBLISH_PERFECT);
                            dialog.dismiss();
                        }
                    }).create()
                            .show();
                }

            }
        }
    }

    /**
     * Staging fields filled by toPublish from one location source just before publishInfo reads
     * them, so publishInfo must run only after they are set.
     */
    private String latitudeForPub;
    private String longitudeForPub;
    private String areaForPub;
    private String addressForPub;

    private void toPublish() {
        BaseActivity activity = (BaseActivity) getActivity();
        if (!mUserInfoUtil.getLoginState()) {
            ToastUtil.showToast(getString(R.string.need_login_hint));
            activity.startActivityForLoginResult(MainActivity.REQUEST_CODE_PUBLISH_LOGIN);
        } else {
            // Admin accounts are stopped here with a toast before any profile or location check.
            if (mUserInfoUtil.isAdmin()) {
                ToastUtil.showToast("专家不能发布粮食交易信息");
            } else {
                LoginResp loginData = mUserInfoUtil.getLoginResp();
                String loginCode = loginData.getLogin_code();
                String userName = loginData.getUser_name();
                if (TextUtils.isEmpty(loginCode) || TextUtils.isEmpty(userName)) {
                    ToastUtil.showToast("用户信息不完善，请完善资料");
                    activity.startActivityForPerfectResult(MainActivity.REQUEST_CODE_PUBLISH_PERFECT);
                } else {
                    //不是专家
                    if (geoResult != null) {
                        //用户选择地点的情况
                        latitudeForPub = geoResult.getLocation().latitude + "";
                        longitudeForPub = geoResult.getLocation().longitude + "";
                        addressForPub = geoResult.getAddress();
                        // The area comes from the reverse-geocode district, standing where the
                        // profile's area field stands in the fallback branch.
                        areaForPub = geoResult.getAddressDetail().district;

                        // Both location branches end in the same type-based choice of publish
                        // screen; any other type starts nothing.
                        if (type == ClickType.BuyFood) {
                            publishInfo(BuyPublishActivity.class);
                        } else if (type == ClickType.SaleFood) {
                            publishInfo(SalePublishActivity.class);
                        }
                    } else if (!TextUtils.isEmpty(loginData.getAddress()) && !TextUtils.isEmpty(loginData.getLongitude()) &&
                            !TextUtils.isEmpty(loginData.getLatitude()) && !TextUtils.isEmpty(loginData.getArea())) {
                        //用户未选择地点的情况
                        latitudeForPub = loginData.getLatitude();
                        longitudeForPub = loginData.getLongitude();
                        addressForPub = loginData.getAddress();
                        areaForPub = loginData.getArea();

                        if (type == ClickType.BuyFood) {
                            publishInfo(BuyPublishActivity.class);
                        } else if (type == ClickType.SaleFood) {
                            publishInfo(SalePublishActivity.class);
                        }
                    } else {
                        new CustomDialog.Builder(getActivity())
                                .setMessage("地理信息不完善，按确定去完善，按取消手动选择地址")
                                .setCancelable(false)
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ((BaseActivity) getActivity()).startActivityForPerfectResult(MainActivity.REQUEST_CODE_PUBLISH_PERFECT);
                                dialog.dismiss();
                            }
                        }).create()
                                .show();
                    }

                }
            }
        }
    }

    private void publishInfo(Class<?> cls) {
        // Started on the fragment without a request code, so no result comes back; the four extras
        // use the key constants below.
        Intent intent = new Intent(getActivity(), cls);
        intent.putExtra(LATITUDE, latitudeForPub);
        intent.putExtra(LONGITUDE, longitudeForPub);
        intent.putExtra(AREA, areaForPub);
        intent.putExtra(ADDRESS, addressForPub);
        startActivity(intent);
    }

    /**
     * Extra keys shared by the question and publish intents; AREA is sent only by publishInfo.
     */
    public static final String LONGITUDE = "longitude";
    public static final String LATITUDE = "latitude";
    public static final String ADDRESS = "address";
    public static final String AREA = "area";

    public void addressBack(ReverseGeoCodeResult address) {
        // A null result only toasts and keeps the earlier geoResult and text; a non-null one
        // updates both and from then on takes precedence in both flows and blocks login-driven
        // text updates.
        if (address == null) {
            ToastUtil.showToast("未选择地址");
        } else {
            viewDelegate.mTvLocation.setText(address.getAddress());
            this.geoResult = address;
        }
    }

    /**
     * Which action the last click asked for; read by handle4Login and by toPublish to pick the buy
     * or sale screen.
     */
    enum ClickType {
        Location,
        BuyFood,
        SaleFood,
        AgrTech,
    }
}
