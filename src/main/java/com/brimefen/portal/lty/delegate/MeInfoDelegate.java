/*
 * Runs the personal-info screen: it fills the name, address, sex and crop checkboxes from the
 * stored login response, lets the user replace the portrait, and sends the edited profile to the
 * server. init loads the login response and registers with EventBus, and onClick sends taps to the
 * address picker (request 256), the portrait chooser, submit or back navigation. The portrait can
 * come from the camera (request 257, then crop as request 258 through doCropPhoto) or from the
 * album, whose result arrives as a "tag_select_image" event. onMyLocationBack, doCropPhoto and
 * updateHead continue those flows once a location, photo or cropped bitmap is handed back. Submit
 * and upload share one progress dialog, and the area, longitude and latitude fields are shared
 * between submit and its callback.
 */
package com.brimefen.portal.lty.delegate;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.brimefen.portal.lty.AppContext;
import com.brimefen.portal.lty.Constants;
import com.brimefen.portal.lty.R;
import com.brimefen.portal.lty.api.HttpApi;
import com.brimefen.portal.lty.base.BaseActivity;
import com.brimefen.portal.lty.base.BaseDelegate;
import com.brimefen.portal.lty.edit.EditHelper;
import com.brimefen.portal.lty.resp.BaseResp;
import com.brimefen.portal.lty.resp.LoginResp;
import com.brimefen.portal.lty.ui.UIHelper;
import com.brimefen.portal.lty.ui.activity.AblumActivity;
import com.brimefen.portal.lty.ui.activity.LoginActivity;
import com.brimefen.portal.lty.ui.activity.MainActivity;
import com.brimefen.portal.lty.ui.activity.MyLocationActivity;
import com.brimefen.portal.lty.ui.dialog.SelectListItemDialogFragment;
import com.brimefen.portal.lty.util.DialogUtil;
import com.brimefen.portal.lty.util.HttpParamsUtil;
import com.brimefen.portal.lty.util.ToastUtil;
import com.brimefen.portal.lty.util.UserInfoUtil;
import com.brimefen.portal.lty.util.ValidUtil;
import com.brimefen.portal.lty.util.image.Bimp;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.FileUtils;
import org.kymjs.kjframe.utils.KJLoger;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * Screen delegate whose views come from activity_me_info; init must follow initWidget because it
 * writes into the views that initWidget looks up.
 */
public class MeInfoDelegate extends BaseDelegate implements View.OnClickListener {
    private static final String TAG = MeInfoDelegate.class.getSimpleName();
    private static final boolean DBG = true;
    /**
     * Sex codes used in both directions: init reads them from the login response to check a radio
     * button, and getSexCheck turns the checked button back into the value sent as "sex".
     */
    public static final String VALUE_SEX_MALE = "1";
    public static final String VALUE_SEX_FEMALE = "2";
    private final UserInfoUtil userInfoUtil = UserInfoUtil.getInstance();
    /**
     * Login response loaded in init; onClick passes it to the location picker when no area has
     * been chosen yet.
     */
    private LoginResp resp;

    /**
     * Taken from the "key_from" extra, default 1. With 1, submit opens MainActivity; with 2, the
     * portrait is loaded, the picker gets the current area, and submit finishes the activity.
     * Other values make the address row and the post-submit step do nothing.
     */
    private int from;
    private String userName;
    private String userPhone;
    private String address;


    private RelativeLayout mRlHead;
    private LinearLayout mLlName;
    private LinearLayout mLlAddress;
    private LinearLayout mLlSex;
    private LinearLayout mLlCrop;
    private ImageView mIvHead;
    private EditText mEtUsername;
    private TextView mTvAddress;
    private RadioGroup mRgSex;
    private RadioButton mRbMale;
    private RadioButton mRbFemale;
    private CheckBox mCb1;
    private CheckBox mCb2;
    private CheckBox mCb3;
    private Button mBtnSubmit;
    private ProgressDialog mProgressDialog;

    /**
     * Read from the "is_from_register" extra; backControl uses it to choose between opening
     * MainActivity and finishing.
     */
    public boolean isFromRegister;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_me_info;
    }

    @Override
    public void initWidget() {
        super.initWidget();
        mTvTitle.setText("个人信息");
        mIvTitle.setVisibility(View.GONE);
        mTvRight.setVisibility(View.GONE);

        mRlHead = get(R.id.rl_meinfo_head);
        mLlName = get(R.id.ll_meinfo_name);
        mLlAddress = get(R.id.ll_meinfo_address);
        mLlSex = get(R.id.ll_meinfo_sex);
        mLlCrop = get(R.id.ll_meinfo_crop);

        mEtUsername = get(R.id.et_meinfo_name);
        mTvAddress = get(R.id.tv_meinfo_address);
        mRgSex = get(R.id.rg_meinfo_sex);
        mRbMale = get(R.id.rb_meinfo_sex_male);
        mRbFemale = get(R.id.rb_meinfo_sex_female);
        mCb1 = get(R.id.cb1);
        mCb2 = get(R.id.cb2);
        mCb3 = get(R.id.cb3);

        mIvHead = get(R.id.iv_portrait);
        mBtnSubmit = get(R.id.btn_submit);


        isFromRegister = getActivity().getIntent().getBooleanExtra("is_from_register", false);
        // The name row is registered too, but onClick has no case for it, so taps there do
        // nothing; the sex and crop rows are not registered at all.
        setOnClickListener(this, R.id.rl_meinfo_head, R.id.ll_meinfo_name, R.id.ll_meinfo_address, R.id.btn_submit, R.id.tv_left);

        // Every branch is empty, so checking a button has no effect here; the sex value is read
        // only at submit time through getSexCheck.
        mRgSex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_meinfo_sex_male:
                        break;
                    case R.id.rb_meinfo_sex_female:
                        break;
                    default:
                        break;
                }

            }
        });
    }


    @Override
    public void init() {
        // Without a stored login response the user is sent to login, the fields stay empty and the
        // delegate does not register with EventBus.
        resp = userInfoUtil.getLoginResp();
        if (resp == null) {
            ToastUtil.showToast("请先登录");
            UIHelper.skipActivity(getActivity(), LoginActivity.class);
        } else {
            userName = resp.getUser_name();
            userPhone = resp.getAcc_nbr();
            address = resp.getAddress();
            from = getActivity().getIntent().getIntExtra("key_from", 1);

            mEtUsername.setText(userName);
            mTvAddress.setText(address);

            if (VALUE_SEX_MALE.equals(resp.getSex())) {
                mRgSex.check(R.id.rb_meinfo_sex_male);
            } else if (VALUE_SEX_FEMALE.equals(resp.getSex())) {
                mRgSex.check(R.id.rb_meinfo_sex_female);
            }

            // Stored crop codes are 0-based: 0, 1 and 2 check boxes 1, 2 and 3, and any other
            // value is ignored. For example {0, 2} checks the first and third boxes, while submit
            // sends them as keys "1" and "3".
            int crops[] = userInfoUtil.getPreference(1);
            for (int curCrop : crops) {
                if (curCrop == 0) {
                    mCb1.setChecked(true);
                } else if (curCrop == 1) {
                    mCb2.setChecked(true);
                } else if (curCrop == 2) {
                    mCb3.setChecked(true);
                }
            }

            // The portrait URL depends only on the user id, so it stays the same after a new
            // upload; removing the cached copy first forces a fresh download instead of showing
            // the old image.
            if (from == 2) {
                String uid = resp.getUser_id();
                String userImgUrl = Constants.BASE_DOWN_URL + "/plist_dir/userImg/" + uid + ".png";
                KJBitmap kjb = new KJBitmap();
                kjb.removeCache(userImgUrl);
                new KJBitmap.Builder()
                        .view(mIvHead)
                        .imageUrl(userImgUrl)
                        .errorBitmapRes(R.drawable.default_head)
                        .loadBitmapRes(R.drawable.default_head)
                        .display(kjb);
            }

            EditHelper.handleEditText(mEtUsername, ValidUtil.EditType.姓名);
            // Registration is what lets updateSelectWithTag receive album results; onDestroy
            // undoes it.
            EventBus.getDefault().register(this);
        }

    }

    @Override
    public void onDestroy() {
        // The dialog may still be showing if a request is pending when the screen closes, so it is
        // dismissed here.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_meinfo_head:
                choosePortraitImg();
                break;
            case R.id.ll_meinfo_address:
                Activity activity = getActivity();
                // Both branches start the picker with request code 256. With from 2, a location
                // picked earlier in this session takes priority over the stored login response.
                if (from == 1) {
                    Intent intent = new Intent(activity, MyLocationActivity.class);
                    intent.putExtra("from", 2);
                    activity.startActivityForResult(intent, 256);
                } else if (from == 2) {
                    Intent intent = new Intent(activity, MyLocationActivity.class);
                    if (areaInfos != null) {
                        intent.putExtra("data_area_info", areaInfos);
                    } else {
                        intent.putExtra("data_resp", resp);
                    }
                    intent.putExtra("from", 2);
                    activity.startActivityForResult(intent, 256);
                }

                break;
            case R.id.btn_submit:
                submit();
                break;
            case R.id.tv_left:
                backControl();
                break;
        }
    }


    /**
     * Checks run in order, name, then address, then sex, and each failure shows a toast and
     * returns before the button is disabled. The location is computed before the sex check, so a
     * failed sex check has already overwritten the area, longitude and latitude fields.
     */
    private void submit() {
        userName = mEtUsername.getText().toString().trim();
        if (TextUtils.isEmpty(userName)) {
            ToastUtil.showToast("请输入姓名");
            return;
        }
        // Local copy that hides the address field; it is final so the callback can store it in the
        // cached login response.
        final String address = mTvAddress.getText().toString().trim();
        if (TextUtils.isEmpty(address)) {
            ToastUtil.showToast("请选择地址");
            return;
        }
        longitude = "";
        latitude = "";
        area = "";
        UserInfoUtil userInfoUtil = UserInfoUtil.getInstance();

        // A picked location wins over the stored one. With province "A", city "B" and area "C" the
        // area becomes "ABC"; if either province or city is empty, only "C" is used.
        if (areaInfos != null) {
            longitude = areaInfos.longitude + "";
            latitude = areaInfos.latitude + "";
            if (!TextUtils.isEmpty(areaInfos.province) && !TextUtils.isEmpty(areaInfos.city)) {
                area = areaInfos.province + areaInfos.city + areaInfos.area;
            } else {
                area = areaInfos.area;
            }
        } else {
            // No location was picked on this screen, so the values already stored for the user are
            // sent unchanged.
            LoginResp resp = userInfoUtil.getLoginResp();
            longitude = resp.getLongitude();
            latitude = resp.getLatitude();
            area = resp.getArea();
        }

        final String sex = getSexCheck();
        if (sex == null) {
            ToastUtil.showToast("请选择您的性别");
            return;
        }
        // Disabled so a second tap cannot send a duplicate request; both callbacks enable it again
        // unless the activity is finishing.
        mBtnSubmit.setEnabled(false);
        // Each checked box becomes an object whose key is "1" to "3", the same codes
        // getCurPreference joins into the cached preference string.
        JsonArray crop_array = new JsonArray();
        if (mCb1.isChecked()) {
            JsonObject obj = new JsonObject();
            obj.addProperty("key", "1");
            obj.addProperty("name", "水稻");
            crop_array.add(obj);
        }
        if (mCb2.isChecked()) {
            JsonObject obj = new JsonObject();
            obj.addProperty("key", "2");
            obj.addProperty("name", "玉米");
            crop_array.add(obj);
        }
        if (mCb3.isChecked()) {
            JsonObject obj = new JsonObject();
            obj.addProperty("key", "3");
            obj.addProperty("name", "小麦");
            crop_array.add(obj);
        }

        HttpParams httpParams = new HttpParamsUtil.Builder()
                .put("service_code", "SYS_USER_UPDATE")
                .put("ticket", userInfoUtil.getTicket())
                .put("acc_nbr", userPhone)
                .put("user_name", userName)
                .put("area", area)
                .put("address", address)
                .put("longitude", longitude)
                .put("latitude", latitude)
                .put("sex", sex)
                .put("crops_preference", new Gson().toJson(crop_array))
                .create();
        // Created lazily and reused by upLoadPortrait, so both requests show and dismiss the same
        // dialog.
        if (mProgressDialog == null) {
            mProgressDialog = DialogUtil.newProgressDialog(getActivity());
        }
        mProgressDialog.show();
        HttpApi.perfect(httpParams, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                Activity activity = getActivity();
                // Returns before touching any view when the activity is already closing.
                if (activity.isFinishing()) {
                    return;
                }
                super.onSuccess(t);
                mProgressDialog.dismiss();
                mBtnSubmit.setEnabled(true);
                // A null result from analyzeResp skips the cache update and navigation; the dialog
                // and button have already been restored.
                BaseResp resp = BaseResp.analyzeResp(t, "完善资料");
                if (resp != null) {
                    ToastUtil.showToast(TextUtils.isEmpty(resp.getMsg()) ? "完善资料成功" : resp.getMsg());
                    // The cached login response is updated with exactly the submitted values and
                    // saved again, then "tag_login" is posted so listeners reload the user info.
                    LoginResp curResp = userInfoUtil.getLoginResp();
                    curResp.setAddress(address);
                    curResp.setArea(area);
                    curResp.setLongitude(longitude);
                    curResp.setLatitude(latitude);
                    curResp.setSex(sex);
                    curResp.setUser_name(userName);
                    curResp.setCrops_preference(getCurPreference());

                    userInfoUtil.setLoginResp(curResp);
                    EventBus.getDefault().post(true, "tag_login");  //刷新用户信息

                    if (from == 1) {
                        UIHelper.showActivity(activity, MainActivity.class);
                    } else if (from == 2) {
                        Intent intent = activity.getIntent();
                        // A result is set only when the caller asked for one through
                        // "key_need_result"; the activity is finished either way.
                        if (intent.getBooleanExtra("key_need_result", false)) {
                            activity.setResult(Activity.RESULT_OK, null);
                        }
                        activity.finish();
                    }
                }
            }

            // Builds a comma-separated list of the checked keys. For example, boxes 1 and 3 give
            // "1,3", box 2 alone gives "2", and no box gives "".
            private String getCurPreference() {
                String curPreference = "";
                if (mCb1.isChecked()) {
                    curPreference = "1";
                }
                if (mCb2.isChecked()) {
                    if (TextUtils.isEmpty(curPreference)) {
                        curPreference = "2";
                    } else {
                        curPreference += ",2";
                    }

                }
                if (mCb3.isChecked()) {
                    if (TextUtils.isEmpty(curPreference)) {
                        curPreference = "3";
                    } else {
                        curPreference += ",3";
                    }
                }
                return curPreference;
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                if (getActivity().isFinishing()) {
                    return;
                }
                super.onFailure(errorNo, strMsg);
                UIHelper.showError(strMsg, "完善资料失败");
                mProgressDialog.dismiss();
                mBtnSubmit.setEnabled(true);
            }
        });
    }


    /**
     * Returns null when neither button is checked, and submit stops on that.
     */
    private String getSexCheck() {
        String result = null;
        if (mRbMale.isChecked()) {
            result = VALUE_SEX_MALE;
        } else if (mRbFemale.isChecked()) {
            result = VALUE_SEX_FEMALE;
        }
        return result;
    }


    //更改头像
    private void choosePortraitImg() {
        // The cast is needed to reach the support fragment manager. Any earlier dialog tagged
        // "list" is removed in the same transaction, so only one chooser shows at a time.
        BaseActivity activity = (BaseActivity) getActivity();
        Fragment fragment;
        Fragment preFragment = activity.getSupportFragmentManager().findFragmentByTag("list");
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        if (preFragment != null) {
            ft.remove(preFragment);
        }
        fragment = new SelectListItemDialogFragment.Builder()
                .setItems(new ArrayList<String>() {{
                    add("拍照");
                    add("选择本地照片");
                    add("取消");
                }})
                .setOnItemClickListener(new SelectListItemDialogFragment.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // Position 2 ("取消") matches neither branch and only closes the chooser.
                        if (position == 0) {
                            takePhoto();
                        } else if (position == 1) {
                            // Opens the album with no preselected images and a limit of one.
                            Intent intent = new Intent(getActivity(), AblumActivity.class);
                            intent.putExtra("key_has_selected", new ArrayList<String>());
                            intent.putExtra("max_img", 1);
                            getActivity().startActivity(intent);
                        }
                    }
                }).create();
        // commitAllowingStateLoss lets the dialog be added even after the activity has saved its
        // state, where a plain commit would throw.
        ft.add(fragment, "list").show(fragment).commitAllowingStateLoss();
    }


    /**
     * Each photo gets a timestamp file name in the camera cache folder. imageFile is kept so
     * doCropPhoto can crop that same file after request 257 returns. Any failure is only printed,
     * and the camera is then not opened.
     */
    public  void takePhoto() {
        try {
            String cameraDir = Constants.CACHE_PATH + "camera";
            new File(cameraDir).mkdirs();
            imageFile = new File(cameraDir, System.currentTimeMillis() + ".jpg");
            Uri imgUri = Uri.fromFile(imageFile);
            path = imageFile.getAbsolutePath();
            Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
            getActivity().startActivityForResult(captureIntent, 257);  //系统拍照
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private File imageFile;

    private String path;

    private String filePath;
    /**
     * Every new portrait, whether cropped or from the album, overwrites the same temp file 01.png
     * before it is uploaded.
     */
    public  void updateHead(Bitmap b) {
        filePath = Constants.CACHE_PATH + "temp" + File.separator + "01.png";
        FileUtils.bitmapToFile(b, filePath);
        upLoadPortrait(new File(filePath), b);
    }

    public void doCropPhoto() {
        try {
            // The scan broadcast carries no file URI.
            Intent intentBc = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            getActivity().sendBroadcast(intentBc);
            // Crops the file written by takePhoto as request 258; any failure while building or
            // starting the intent ends in a toast asking for a new photo.
            Intent intent = getCropImageIntent(Uri.fromFile(imageFile));
            getActivity().startActivityForResult(intent, 258);  //裁剪图片
        } catch (Exception e) {
            ToastUtil.showToast("未找到图片，请重新拍照 ");
        }

    }


    /**
     * Asks for a 1:1 crop whose side is a twentieth of the screen height. For example, a 1920 px
     * screen gives 1920 / 10 = 192, then 192 / 2 = 96 px. With "return-data" set, the cropped
     * bitmap comes back in the result extras.
     */
    public static Intent getCropImageIntent(Uri photoUri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(photoUri, "image/**");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        int width = DensityUtils.getScreenH(AppContext.getAppContext()) / 10;
        intent.putExtra("outputX", width / 2);
        intent.putExtra("outputY", width / 2);
        intent.putExtra("return-data", true);
        return intent;
    }

    private void upLoadPortrait(File file, Bitmap bitmap) {
        String ticket;
        // Nothing happens when the file is null or was not written, and no toast is shown in that
        // case.
        if (file != null && file.exists()) {
            Activity activity = getActivity();
            ticket = UserInfoUtil.getInstance().getTicket();
            if (mProgressDialog == null) {
                mProgressDialog = DialogUtil.newProgressDialog(activity);
            }
            mProgressDialog.show();
            HttpApi.portraitUpload(activity,ticket, file, new HttpCallBack() {
                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    BaseResp resp = BaseResp.analyzeResp(t, "上传头像");
                    if (resp != null) {
                        ToastUtil.showToast(TextUtils.isEmpty(resp.getMsg()) ? "上传头像成功" : resp.getMsg());
                        // Same cache reset as in init, so the newly uploaded image replaces the
                        // old one under the unchanged URL; "tag_user_changed" then tells other
                        // screens to refresh.
                        String uid = userInfoUtil.getLoginResp().getUser_id();
                        String userImgUrl = Constants.BASE_DOWN_URL + "/plist_dir/userImg/" + uid + ".png";
                        KJBitmap kjb = new KJBitmap();
                        kjb.removeCache(userImgUrl);
                        new KJBitmap.Builder()
                                .view(mIvHead)
                                .imageUrl(userImgUrl)
                                .errorBitmapRes(R.drawable.default_head)
                                .loadBitmapRes(R.drawable.default_head)
                                .display(kjb);
                        EventBus.getDefault().post(true, "tag_user_changed");
                    }
                    // Dismissed whether or not analyzeResp accepted the response. Unlike submit,
                    // neither callback checks whether the activity is finishing.
                    mProgressDialog.dismiss();
                }

                @Override
                public void onFailure(int errorNo, String strMsg) {
                    super.onFailure(errorNo, strMsg);
                    UIHelper.showError(strMsg, "上传头像失败");
                    mProgressDialog.dismiss();
                }
            });
        }
    }



    /**
     * Receives the album selection and uses only the first path, resized by Bimp before it is
     * written to the shared temp file. An empty list throws from get(0), which the IOException
     * catch does not cover.
     */
    @Subscriber(tag = "tag_select_image")
    private void updateSelectWithTag(List<String> images){
        if(DBG) KJLoger.debug(MeFragmentDelegate.class.getSimpleName() + ":" + images.toString());
        Bitmap bitmap = null;
        try {
            bitmap = Bimp.revitionImageSize(images.get(0));
            filePath = Constants.CACHE_PATH + "temp" + File.separator + "01.png";
            FileUtils.bitmapToFile(bitmap, filePath);
            upLoadPortrait(new File(filePath), bitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Written by submit and read by its success callback to update the cached login response.
     */
    private String area;
    private String longitude;
    private String latitude;
    /**
     * Null until a location is picked; submit and onClick both use it to choose between the picked
     * location and the stored login data.
     */
    private MyLocationActivity.AreaInfos areaInfos;

    /**
     * Only the display text changes right away; the coordinates and area are read from this object
     * at submit time.
     */
    public void onMyLocationBack(MyLocationActivity.AreaInfos areaInfos) {
        this.areaInfos = areaInfos;
        mTvAddress.setText(areaInfos.address);
    }

    /**
     * Returns true only in the registration case, where MainActivity is opened through
     * skipActivity; otherwise the activity is finished and false is returned.
     */
    public boolean backControl() {  //true表示已跳转到主页
        if (isFromRegister) {
            UIHelper.skipActivity(getActivity(), MainActivity.class);
            return true;
        } else {                  //返回
            getActivity().finish();
        }
        return false;
    }
}
