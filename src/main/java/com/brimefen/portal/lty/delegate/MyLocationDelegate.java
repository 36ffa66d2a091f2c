/*
 * Edits a location record, made of an area (province, city, area), a coordinate pair and a
 * free-text address, and returns it to the activity that launched the screen. init fills the
 * fields from one of two intent extras and prefers LoginResp when both are present. Tapping the
 * area row loads area data and then opens a picker. Changing the area there clears the coordinates
 * and the address. Tapping the locate row starts SelectLocationActivity with request code 1, and
 * setAddress takes a reverse-geocode result and fills in the coordinates and the address. Submit
 * checks all three parts and hands them back as an AreaInfos result.
 */
package com.brimefen.portal.lty.delegate;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.brimefen.portal.lty.R;
import com.brimefen.portal.lty.base.BaseActivity;
import com.brimefen.portal.lty.base.BaseDelegate;
import com.brimefen.portal.lty.edit.EditHelper;
import com.brimefen.portal.lty.resp.LoginResp;
import com.brimefen.portal.lty.ui.UIHelper;
import com.brimefen.portal.lty.ui.activity.MyLocationActivity;
import com.brimefen.portal.lty.ui.activity.SelectLocationActivity;
import com.brimefen.portal.lty.ui.dialog.SelectAreaDialogFragment;
import com.brimefen.portal.lty.util.DialogUtil;
import com.brimefen.portal.lty.util.ToastUtil;
import com.brimefen.portal.lty.util.ValidUtil;

import java.math.BigDecimal;

public class MyLocationDelegate extends BaseDelegate implements View.OnClickListener {
    private TextView mTvArea;
    private TextView mTvAxis;
    private EditText mEtAddress;
    /**
     * Created on the first area tap, reused after that, and dismissed in onDestroy.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Coordinates are kept as strings at full precision; only the displayed text is rounded. An
     * empty value means not located yet, which blocks saveLocation.
     */
    private String latitude;
    private String longitude;
    /**
     * From LoginResp these are the id getters, but after a picker selection they hold whatever the
     * picker passes back; onAreaSelect compares against them with equals.
     */
    private String province;
    private String city;
    private String area;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_my_location;
    }

    @Override
    public void initWidget() {
        super.initWidget();
        mTvTitle.setText("我的地址");
        mIvTitle.setVisibility(View.GONE);
        mTvRight.setVisibility(View.INVISIBLE);
        mTvArea = get(R.id.tv_area);
        mTvAxis = get(R.id.tv_axis);
        mEtAddress = get(R.id.et_address);
        EditHelper.handleEditText(mEtAddress, ValidUtil.EditType.详细地址);

        setOnClickListener(this, R.id.ll1, R.id.ll2, R.id.ll3, R.id.btn_submit);
    }

    @Override
    public void init() {
        // If neither extra is present, every field stays null and the views keep their layout
        // defaults.
        LoginResp resp = (LoginResp) getActivity().getIntent().getSerializableExtra("data_resp");
        MyLocationActivity.AreaInfos areaInfos = (MyLocationActivity.AreaInfos) getActivity().getIntent().getSerializableExtra("data_area_info");
        if (resp != null) {
            //第一次进来显示原有的地址信息
            mEtAddress.setText(resp.getAddress());
            // Puts the cursor after the prefilled address.
            Selection.setSelection(mEtAddress.getText(), mEtAddress.getText().length());
            longitude = resp.getLongitude();
            latitude = resp.getLatitude();
            province = resp.getProvince_id();
            city = resp.getCity_id();
            area = resp.getArea();

            // In this branch only area is shown, without the province and city prefix used
            // elsewhere.
            mTvArea.setText(area);
            // For "116.40739", format gives 116.41, so the text reads "116.41". Empty shows "--
            // --", and a non-numeric string throws NumberFormatException.
            String lat = TextUtils.isEmpty(latitude) ? "-- --" : format(Double.parseDouble(latitude), 2) + "";
            String lng = TextUtils.isEmpty(longitude) ? "-- --" : format(Double.parseDouble(longitude), 2) + "";
            mTvAxis.setText("经度" + " " + lng + "," + "纬度" + " " + lat);
        } else if (areaInfos != null) {
            mEtAddress.setText(areaInfos.address);
            Selection.setSelection(mEtAddress.getText(), mEtAddress.getText().length());
            longitude = areaInfos.longitude;
            latitude = areaInfos.latitude;
            province = areaInfos.province;
            city = areaInfos.city;
            area = areaInfos.area;
            // Province and city are prefixed only when both are non-empty; otherwise area alone is
            // shown.
            if(!TextUtils.isEmpty(province) && !TextUtils.isEmpty(city)){
                mTvArea.setText(province + city + area);
            }else
            mTvArea.setText(area);
            String lat = TextUtils.isEmpty(latitude) ? "-- --" : format(Double.parseDouble(latitude), 2) + "";
            String lng = TextUtils.isEmpty(longitude) ? "-- --" : format(Double.parseDouble(longitude), 2) + "";
            mTvAxis.setText("经度" + " " + lng + "," + "纬度" + " " + lat);
        }
    }

    @Override
    public void onDestroy() {
        if (mProgressDialog != null)
            mProgressDialog.dismiss();
    }

    /**
     * BigDecimal(double) uses the exact binary value of d, so a decimal written with a trailing 5
     * may round down. 116.40739 at scale 2 gives 116.41.
     */
    private double format(double d, int scale) {
        BigDecimal b = new BigDecimal(d);
        return b.setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll1://选择所在区域
                BaseActivity activity = (BaseActivity) getActivity();
                //请求省市区
                if (mProgressDialog == null)
                    mProgressDialog = DialogUtil.newProgressDialog(activity);
                mProgressDialog.show();
                // The progress dialog is dismissed on both outcomes, and the picker opens only
                // when loading succeeded.
                SelectAreaDialogFragment.init(activity, new SelectAreaDialogFragment.OnGetAreaListener() {
                    @Override
                    public void onGetArea(boolean result) {
                        mProgressDialog.dismiss();
                        if (!result) {
                            ToastUtil.showToast("获取区域数据失败");
                            return;
                        }
                        //展示省市区选择框
                        showSelectAreaDialog();
                    }
                });
                break;
            case R.id.ll2://定位
                // Locating needs a chosen area. It is passed as "key_area", and the result goes to
                // the activity under request code 1.
                if (TextUtils.isEmpty(area)) {
                    ToastUtil.showToast("请先选择区域");
                    break;
                }
                Activity activity1 = getActivity();
                Intent intent2 = new Intent(activity1, SelectLocationActivity.class);
                intent2.putExtra("key_area", area);
                activity1.startActivityForResult(intent2, 1);
                break;
            case R.id.btn_submit:
                saveLocation();
                break;
        }
    }


    /**
     * 展示省市区选择框
     */
    private void showSelectAreaDialog() {
        BaseActivity activity = (BaseActivity) getActivity();
        // Removing an earlier "area" fragment in the same transaction keeps two pickers from
        // stacking.
        final Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("area");
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        if (prev != null) {
            ft.remove(prev);
        }
        Fragment dialogFragment = new SelectAreaDialogFragment.Builder()
                .setProvince(province)
                .setCity(city)
                .setArea(area)
                .setOnAreaSelectListener(new SelectAreaDialogFragment.OnAreaSelectListener() {
                    @Override
                    public void onAreaSelect(String province, String city, String area) {
                        // If any of the three parts differs, the old coordinates and address no
                        // longer fit the new area. They are cleared, so saveLocation refuses to
                        // save until the user locates again.
                        if (!province.equals(MyLocationDelegate.this.province) || !city.equals(MyLocationDelegate.this.city) || !area.equals(MyLocationDelegate.this.area)) {
                            //修改了区域信息，晴空经纬度数据，需要重新定位
                            longitude = "";
                            latitude = "";
                            mTvAxis.setText("经度" + " " + UIHelper.getResult(longitude) + "," + "纬度" + " " + UIHelper.getResult(latitude));
                            //清空地址信息
                            mEtAddress.setText(null);
                        }
                        //区域
                        MyLocationDelegate.this.province = province;
                        MyLocationDelegate.this.city = city;
                        MyLocationDelegate.this.area = area;
                        //显示区域
                        mTvArea.setText(province + city + area);
                    }
                })
                .create();
        // commitAllowingStateLoss lets the commit run after the activity has saved its state, at
        // the cost of losing this fragment on restore.
        ft.add(dialogFragment, "area").show(dialogFragment).commitAllowingStateLoss();
    }

    /**
     * 保存地址信息
     */
    private void saveLocation() {
        // Checks run in order: area text, then both coordinates, then the trimmed address. The
        // first one that fails shows a toast and returns without a result.
        if (TextUtils.isEmpty(mTvArea.getText())) {
            ToastUtil.showToast("区域信息为空，请选择区域");
            return;
        }
        if (TextUtils.isEmpty(latitude) || TextUtils.isEmpty(longitude)) {
            ToastUtil.showToast("经纬度信息不完善，请重新定位");
            return;
        }
        if (TextUtils.isEmpty(mEtAddress.getText().toString().trim())) {
            ToastUtil.showToast("地址为空，请填写地址");
            return;
        }

        Intent intent = new Intent();
        // Argument order is longitude, latitude, province, city, area, then the trimmed address.
        intent.putExtra("key_area_infos", new MyLocationActivity.AreaInfos(
                longitude,
                latitude,
                province,
                city,
                area,
                mEtAddress.getText().toString().trim()));
        // Sends RESULT_OK with the "key_area_infos" extra and closes the screen.
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    /**
     * 设置地址信息
     *
     * @param info
     */
    public void setAddress(ReverseGeoCodeResult info) {
        // Stores the full-precision doubles as strings, and only the axis text is rounded to 2
        // places. The geocoded address replaces anything the user typed.
        latitude = info.getLocation().latitude + "";
        longitude = info.getLocation().longitude + "";
        mTvAxis.setText("经度" + " " + format(Double.parseDouble(longitude), 2) + "," + "纬度" + " " + format(Double.parseDouble(latitude), 2));
        //具体地址
        mEtAddress.setText(info.getAddress());
        Selection.setSelection(mEtAddress.getText(), mEtAddress.getText().length());
    }
}
