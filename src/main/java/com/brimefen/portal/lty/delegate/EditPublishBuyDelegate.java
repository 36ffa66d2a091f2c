/*
 * Loads an existing buy-grain listing by the info_id in the launching intent, fills the edit form
 * from it, lets the user change it, and sends the edited listing back to the server. initWidget
 * binds the views and then calls queryDetailById, whose success callback stores the detail in
 * editPublishBuyResp and runs dataDeal to fill fields, pictures, category/breed items and the spec
 * map. The category picker fragment, SpecSelectActivity and the public dealSpecGet update
 * mCategoryItem, mSpecItem, selectSpecListMap and spec, which checkParams later reads. Publishing
 * runs checkParams, then settles the picture list (server URLs, none, or freshly uploaded files)
 * before publishBuyInfo, which also reads editPublishBuyResp, so the detail must have loaded
 * first.
 */
package com.brimefen.portal.lty.delegate;

import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.brimefen.portal.lty.R;
import com.brimefen.portal.lty.api.HttpApi;
import com.brimefen.portal.lty.base.BaseActivity;
import com.brimefen.portal.lty.base.BaseDelegate;
import com.brimefen.portal.lty.config.ConfigHelper;
import com.brimefen.portal.lty.edit.EditHelper;
import com.brimefen.portal.lty.iflytek.IFlyTekHelper;
import com.brimefen.portal.lty.iflytek.JsonParser;
import com.brimefen.portal.lty.resp.BaseResp;
import com.brimefen.portal.lty.resp.ConfigResp;
import com.brimefen.portal.lty.resp.EditPublishBuyResp;
import com.brimefen.portal.lty.resp.LoginResp;
import com.brimefen.portal.lty.ui.UIHelper;
import com.brimefen.portal.lty.ui.activity.MyPublishActivity;
import com.brimefen.portal.lty.ui.activity.SpecSelectActivity;
import com.brimefen.portal.lty.ui.dialog.SelectSpecFragment;
import com.brimefen.portal.lty.util.DialogUtil;
import com.brimefen.portal.lty.util.ImgCompressUtil;
import com.brimefen.portal.lty.util.ToastUtil;
import com.brimefen.portal.lty.util.UserInfoUtil;
import com.brimefen.portal.lty.util.ValidUtil;
import com.brimefen.portal.lty.view.PublishPicsView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpCallBack;

/**
 * Screen logic for the edit form; it is its own click listener, so onClick dispatches every
 * registered view id.
 */
public class EditPublishBuyDelegate extends BaseDelegate implements View.OnClickListener {
    private PublishPicsView viewImage;
    private EditText etTitle, etAmount, etPrice, etDesc;
    private ImageView ivTitleVoice;
    private TextView tvBreed, tvSpec, tvMature, tvWordsLitmit;
    private Button btnPublish;
    private View viewBreed, viewSpec, viewMature;

    /**
     * area, address, longtitude and latitude are set only from the loaded detail in dataDeal and
     * are never edited here; checkParams blocks publishing when any of them is empty.
     */
    private String address, num, price, spec, mature, desc, area, longtitude, latitude;
    private String cropClassID, cropBreedID;//品类ID，品种ID
    private String cropBreedName;//品种名
    private String title;//标题
    /**
     * Generated as "求购" plus category and breed text when a category is picked; checkParams uses
     * it as the title when the title box is empty.
     */
    private String publishTitle;
    private ProgressDialog dialog;
    private String ticket, userID, userName, phone;
    private LoginResp resp;
    private UserInfoUtil userInfo;
    private List<String> imgPaths = new ArrayList<>();

    /**
     * Tags passed to pronounce to choose which box receives the recognised text.
     */
    private String TYPE_TITLE = "title";
    private String TYPE_DESC = "desc";
    /**
     * Drives both the remaining-characters label and the voice gate for the description; for
     * example 150 typed characters show "还可以输入50字".
     */
    private int maxDescLength = 200;
    /**
     * Breed label captured just before the picker opens; if the new selection's text differs, the
     * spec label is cleared so specs chosen for the old crop are not shown.
     */
    private String lastBreed = "";// 避免二次选择同品类 之后更新

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_buy_publish;
    }

    @Override
    public void initWidget() {
        super.initWidget();
        mTvLeft.setText("返回");
        mTvTitle.setText("买粮信息编辑");
        mIvTitle.setVisibility(View.GONE);
        mTvRight.setText("我的发布");

//        右侧有我的发布
        viewImage = get(R.id.view_for_images);
        etTitle = get(R.id.et_title);
        ivTitleVoice = get(R.id.iv_voice1);
        viewBreed = get(R.id.ll_breed);
        tvBreed = get(R.id.tv_breed);
        etAmount = get(R.id.et_weight);
        etPrice = get(R.id.et_price);
        tvSpec = get(R.id.et_spec);
        tvMature = get(R.id.et_mature_date);
        etDesc = get(R.id.et_desc);
        btnPublish = get(R.id.btn_fb);
        viewSpec = get(R.id.ll_spec);
        viewMature = get(R.id.ll_mature);

        tvWordsLitmit = get(R.id.tv_words_permitted);


        // Requires the launching intent to carry an extras bundle with an "info_id" string; it
        // identifies the listing to load and is sent back when saving.
        info_id = getActivity().getIntent().getExtras().getString("info_id");

        // Each box gets the input rules of its ValidUtil.EditType.
        EditHelper.handleEditText(etTitle, ValidUtil.EditType.标题);
        EditHelper.handleEditText(etAmount, ValidUtil.EditType.数量);
        EditHelper.handleEditText(etPrice, ValidUtil.EditType.价格);
        EditHelper.handleEditText(etDesc, ValidUtil.EditType.备注);

        dialog = DialogUtil.newProgressDialog(getActivity(), "加载中..");

        // 加载图片完成
        viewImage.setModify(false);
        viewImage.setOnImgLoadedListener(new PublishPicsView.OnImgLoadedListener() {
            @Override
            public void loadSucces() {
                viewImage.setModify(true);
            }
        });

        initListener();

        // 加载详情信息
        queryDetailById();
    }

    private void initListener() {
        // One listener covers the top-bar buttons, the three picker rows, the publish button and
        // both voice icons.
        setOnClickListener(this, R.id.tv_left, R.id.tv_right, R.id.ll_breed, R.id.ll_spec, R.id.ll_mature, R.id.btn_fb, R.id.iv_voice1, R.id.iv_voice_desc);

        etDesc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only counts remaining characters and shows them; it does not itself cut the
                // text.
                int descLength = s.toString().length();
                int lastLength = maxDescLength - descLength;
                String desc = "还可以输入" + lastLength + "字";
                tvWordsLitmit.setText(desc);
            }
        });
    }

    private String info_id, upLoadImgUrlList;
    // 查询详情
    private EditPublishBuyResp editPublishBuyResp;

    /**
     * Needs a non-empty login ticket; without one it toasts and returns before showing the dialog,
     * leaving the form empty.
     */
    private void queryDetailById() {
        //1.ticket 2.商机ID
        userInfo = UserInfoUtil.getInstance();
        resp = userInfo.getLoginResp();
        ticket = resp.getTicket();

        if (TextUtils.isEmpty(ticket)) {
            ToastUtil.showToast("票据为空!");
            return;
        }
        dialog.show();

        HttpApi.buyInfoDetailQry(getActivity(), ticket, info_id, new HttpCallBack() {
            @Override
            public void onFinish() {
                super.onFinish();
                closeDialog();
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);

                if (!TextUtils.isEmpty(t)) {
                    // The detail is parsed and dataDeal runs only when the response is non-empty,
                    // analyzeResp returns an object and its data is non-empty; otherwise the form
                    // stays blank and editPublishBuyResp stays null.
                    BaseResp baseResp = BaseResp.analyzeResp(t, "卖粮信息修改");
                    if (baseResp != null) {
                        if (!TextUtils.isEmpty(baseResp.getData())) {
                            editPublishBuyResp = BaseResp.analyzeData(baseResp.getData(), EditPublishBuyResp.class);
                            dataDeal();
                        }
                    }
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);

                // closeDialog checks isShowing first, so calling it here and again from onFinish
                // does no harm.
                closeDialog();

                UIHelper.showError(strMsg, "卖粮信息修改失败");
            }
        });

    }

    // 数据处理
    private void dataDeal() {
        // These four location values come only from the server and are sent back unchanged.
        area = editPublishBuyResp.getInfo_area();//获取买粮信息详情的区域
        address = editPublishBuyResp.getInfo_area_address();//获取地址
        latitude = editPublishBuyResp.getLatitude();
        longtitude = editPublishBuyResp.getLongitude();

        List<String> urlList = new ArrayList<>();
        // Pictures without a download URL are skipped; upLoadImgAndPublish applies the same filter
        // when reusing the server pictures.
        for (EditPublishBuyResp.PicDataList picDataList : editPublishBuyResp.getPic_data_list()) {
            if (!TextUtils.isEmpty(picDataList.getDownload_url())) {
                urlList.add(picDataList.getDownload_url());
            }
        }
        // 设置新的图片列表
        viewImage.loadImgs(urlList);
        etTitle.setText(TextUtils.isEmpty(editPublishBuyResp.getInfo_title()) ? "" : editPublishBuyResp.getInfo_title());
        // Label is "class-breed", with "不限" standing in for an empty breed, e.g. "X-不限" for class
        // X with no breed.
        tvBreed.setText(editPublishBuyResp.getBuy_crops_class() + "-" + (TextUtils.isEmpty(editPublishBuyResp.getBuy_crops_breed()) ? "不限" : editPublishBuyResp.getBuy_crops_breed()));
        etAmount.setText(TextUtils.isEmpty(editPublishBuyResp.getBuy_num()) ? "" : editPublishBuyResp.getBuy_num());
        etPrice.setText(TextUtils.isEmpty(editPublishBuyResp.getBuy_price()) ? "" : editPublishBuyResp.getBuy_price());
        // The server value is formatted for display here; checkParams turns the displayed text
        // back with str2RemoveYearMonthDayStr.
        tvMature.setText(UIHelper.str2AddYearMonthDayStr(editPublishBuyResp.getBuy_period_month()));
        etDesc.setText(TextUtils.isEmpty(editPublishBuyResp.getInfo_desc()) ? "" : editPublishBuyResp.getInfo_desc());

        // 规格列表
        dealSpec();
        // 规格code 与text
        dealCodeItem();
    }

    private void dealCodeItem() {
        // After load mCategoryItem is non-null, so getSpec's category check passes straight away.
        mCategoryItem = new ConfigResp.CodeItem();
        mSpecItem = new ConfigResp.CodeItem();

        mCategoryItem.setItem_code(editPublishBuyResp.getBuy_crops_class_code());
        mCategoryItem.setItem_texts(editPublishBuyResp.getBuy_crops_class());

        mSpecItem.setItem_code(editPublishBuyResp.getBuy_crops_breed_code());
        mSpecItem.setItem_texts(editPublishBuyResp.getBuy_crops_breed());
        // The breed item's e_code holds the class code, tying the breed to its parent category.
        mSpecItem.setItem_e_code(editPublishBuyResp.getBuy_crops_class_code());
    }

    private void dealSpec() {
        // 已选中的规格
        selectSpecListMap = new HashMap<>();

        for (EditPublishBuyResp.Spec specc : editPublishBuyResp.getSpec()) {
            ConfigResp.SpecList specList = new ConfigResp.SpecList();

            specList.setSpec_id(specc.getSpec_id());
            specList.setSpec_name(specc.getSpec_value());
            specList.setSpec_value(specc.getSpec_value());

            // 作用于确定 默认选中的规格列表
            selectSpecListMap.put(specc.getSpec_name(), specList);
        }

        // With an empty spec list dealSpecGet only toasts "未选择规格", leaving spec unset, which later
        // blocks publishing.
        dealSpecGet(selectSpecListMap);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_breed:
                // 选择品类品种
                getCropClassInfo();
                break;
            case R.id.iv_voice1:
                // 语音
                pronounce(TYPE_TITLE);
                break;
            case R.id.ll_spec:
                // 选择规格
                getSpec();
                break;
            case R.id.ll_mature:
                //选择成熟日期
                UIHelper.inputYearMonth2(getActivity(), tvMature);
                break;
            case R.id.iv_voice_desc:
                // Voice input for the description is offered only while it is shorter than
                // maxDescLength.
                if (etDesc.getText().toString().length() < maxDescLength) {
                    //语音
                    pronounce(TYPE_DESC);
                } else {
                    ToastUtil.showToast("输入已达最大字数限制");
                }
                break;
            case R.id.btn_fb:
                //立即发布
                upLoadImgAndPublish();
                break;
            case R.id.tv_left:
                getActivity().finish();
                break;
            case R.id.tv_right:
                UIHelper.showActivity(getActivity(), MyPublishActivity.class);
                break;
            default:
                break;
        }
    }

    /**
     * Passes the current category code and the current selection map so SpecSelectActivity can
     * preselect earlier choices.
     */
    private void getSpec() {
//        选择规格前必须先选择品类
        if (mCategoryItem == null) {
            ToastUtil.showToast("请选择品类");
            return;
        }
        Intent selectSpec = new Intent(getActivity(), SpecSelectActivity.class);
        selectSpec.putExtra("extra_spec_id", mCategoryItem.getItem_code());
        selectSpec.putExtra("extra_spec_has_select_map", selectSpecListMap);
        // Started from the host activity with request code 4096, so the result is delivered to the
        // activity rather than to this delegate.
        getActivity().startActivityForResult(selectSpec, 4096);
    }


    // 当前选中的分类
    private ConfigResp.CodeItem mCategoryItem;
    // 当前选中的子项
    private ConfigResp.CodeItem mSpecItem;

    // 已选中的规格
    public HashMap<String, ConfigResp.SpecList> selectSpecListMap;

    private void getCropClassInfo() {
        lastBreed = tvBreed.getText().toString().trim();

        // ConfigHelper supplies the category configuration asynchronously; the picker is built
        // only on success, and errors are shown as a toast.
        ConfigHelper.getInstance().init(getActivity(), new ConfigHelper.OnConfigResultListener() {
            @Override
            public void onSuccess(ConfigResp configResp) {
                final BaseActivity activity = (BaseActivity) getActivity();
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                // Any picker already tagged "品类" is removed in the same transaction that adds the
                // new one, so only one picker is attached.
                SelectSpecFragment fragment = (SelectSpecFragment) fragmentManager.findFragmentByTag("品类");
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                if (fragment != null) {
                    transaction.remove(fragment);
                }

                // The current items are handed over so the picker opens on the present selection.
                fragment = SelectSpecFragment.newInstance(configResp, mCategoryItem, mSpecItem);
                fragment.setOnSelectSpecListener(new SelectSpecFragment.OnSelectSpecListener() {
                    @Override
                    public void onSelect(ConfigResp.CodeItem categoryItem, ConfigResp.CodeItem specItem) {
                        mCategoryItem = categoryItem;
                        mSpecItem = specItem;

                        // 选中之后 加载 类别及品种
                        tvBreed.setText(specItem.getItem_texts());
                        // Only the spec label is cleared; checkParams also requires that label to
                        // be non-empty, so publishing is blocked until specs are chosen again.
                        if (!lastBreed.equals(specItem.getItem_texts())) {
                            tvSpec.setText("");
                        }

                        // For category "X" and breed "Y" the title becomes "求购XY"; with no breed
                        // item it is "求购X". It overwrites whatever was typed in the title box.
                        String s = null == mSpecItem ? "" : mSpecItem.getItem_texts();
                        publishTitle = "求购" + mCategoryItem.getItem_texts() + s;
                        etTitle.setText(publishTitle);
                        etTitle.setEnabled(true);
                    }
                });
                // commitAllowingStateLoss commits even after the activity saved its state, instead
                // of throwing IllegalStateException.
                transaction.add(fragment, "品类").show(fragment).commitAllowingStateLoss();
            }

            @Override
            public void onError(String error) {
                ToastUtil.showToast(error);
            }
        });
    }

    private void upLoadImgAndPublish() {
        // 移除价格输入框焦点
        if (etPrice.isFocused()) {
            View parent = (View) etPrice.getParent();
            parent.setFocusable(true);
            parent.setFocusableInTouchMode(true);
            parent.requestFocus();
            parent.requestFocusFromTouch();
        }

        if (!checkParams()) {
            return;
        }

//        若果图片是服务器原有的 那么必须把download_url赋值给attach_url
//        上传图片得到的数据也需要赋值给attach_url
        if (viewImage.isHideState()) {

            // Builds, e.g., [{"attach_url":"u1"},{"attach_url":"u2"}] from the server pictures'
            // download URLs, then publishes without uploading.
            JSONArray jsonArray = new JSONArray();

            try {
                for (EditPublishBuyResp.PicDataList picDataList : editPublishBuyResp.getPic_data_list()) {
                    if (!TextUtils.isEmpty(picDataList.getDownload_url())) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("attach_url", picDataList.getDownload_url());
                        jsonArray.put(jsonObject);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            upLoadImgUrlList = jsonArray.toString();

            publishBuyInfo();
        } else {
            //获得图片路径列表
            List<String> imgPaths = viewImage.getPaths();
            // No local pictures: an empty string is sent as the picture list.
            if (imgPaths.size() == 0 || imgPaths.isEmpty()) {
                upLoadImgUrlList = "";
                //立即发布
                publishBuyInfo();
            } else {
                // Publishing then happens inside the upload callback, only after the server
                // returns URLs.
                upLoadImgs(imgPaths, ticket);
            }
        }
    }

    /**
     * Reloads the login data each time, then checks fields in a fixed order; the first failure
     * shows its toast and returns false. Price, maturity and description are optional and become
     * "" when empty.
     */
    private boolean checkParams() {
        userInfo = UserInfoUtil.getInstance();
        resp = userInfo.getLoginResp();
        ticket = resp.getTicket();
        userID = resp.getUser_id();
        userName = resp.getUser_name();
        phone = resp.getAcc_nbr();

        boolean isOk = false;

        if (TextUtils.isEmpty(ticket) || TextUtils.isEmpty(userID) || TextUtils.isEmpty(userName) || TextUtils.isEmpty(phone)) {
            ToastUtil.showToast("用户信息异常，无法发布");
            return isOk;
        }

        //区域
        if (TextUtils.isEmpty(area)) {
            ToastUtil.showToast("请选择区域");
            return isOk;
        }
        // 地址
        if (TextUtils.isEmpty(address)) {
            ToastUtil.showToast("地址信息错误，无法发布");
            return isOk;
        }
        if (TextUtils.isEmpty(longtitude) || TextUtils.isEmpty(latitude)) {
            ToastUtil.showToast("经纬度信息异常，无法发布");
            return isOk;
        }

        // 品类为空
        if (mCategoryItem == null) {
            ToastUtil.showToast("请选择您的作物品类");
            return isOk;
        }
        cropClassID = mCategoryItem.getItem_code();

        if (TextUtils.isEmpty(cropClassID)) {
            ToastUtil.showToast("品类ID为空，无法发布");
            return isOk;
        }
        if (mSpecItem != null) {
            cropBreedID = mSpecItem.getItem_code();
            cropBreedName = mSpecItem.getItem_texts();
        } else {
            cropBreedID = "";
        }

        // The breed ID actually sent is what ConfigHelper.check2Empty derives from mSpecItem; the
        // branch above still supplies cropBreedName.
        cropBreedID = ConfigHelper.check2Empty(mSpecItem);
        if (TextUtils.isEmpty(cropBreedName)) {
            ToastUtil.showToast("请选择交易作物");
            return isOk;
        }

        title = etTitle.getText().toString().trim();

        if (TextUtils.isEmpty(title)) {
            // An empty title box falls back to the generated title, which is null if no category
            // was picked in this session.
            title = publishTitle;
        }

        num = etAmount.getText().toString().trim();
        if (TextUtils.isEmpty(num)) {
            ToastUtil.showToast("请输入交易数量");
            return isOk;
        }

        price = etPrice.getText().toString().trim();
        if (TextUtils.isEmpty(price)) {
            price = "";
        }

        // Both the JSON built by dealSpecGet and the visible label must be non-empty.
        if (TextUtils.isEmpty(spec) || TextUtils.isEmpty(tvSpec.getText().toString())) {
            ToastUtil.showToast("请选择作物规格参数");
            return isOk;
        }

        mature = UIHelper.str2RemoveYearMonthDayStr(tvMature.getText().toString().trim());
        if (TextUtils.isEmpty(mature)) {
            mature = "";
        }
        desc = etDesc.getText().toString().trim();
        if (TextUtils.isEmpty(desc)) {
            desc = "";
        }

        isOk = true;

        return isOk;
    }

    private void upLoadImgs(List<String> paths, String ticket) {
        final List<File> fileList = new ArrayList<>();
        for (int i = 0; i < paths.size(); i++) {
            // Each path is replaced by a compressed file, so the list has one file per path.
            fileList.add(ImgCompressUtil.getSmallImageFile(paths.get(i)));
        }
        if (fileList.isEmpty()) {
            ToastUtil.showToast("图片上传异常，发布未完成～～");
        } else {
            HttpApi.uploadFile(getActivity(), ticket, "0", fileList, new HttpCallBack() {
                @Override
                public void onPreStart() {
                    // The dialog is shown only while the activity is not finishing, since showing
                    // it on a finishing activity fails.
                    super.onPreStart();
                    if (!getActivity().isFinishing()) {
                        dialog.show();
                    }
                }

                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    if (!TextUtils.isEmpty(t)) {
                        BaseResp baseResp = BaseResp.analyzeResp(t, "图片上传");
                        if (baseResp != null) {
                            if (!TextUtils.isEmpty(baseResp.getData())) {
                                try {
                                    JSONArray jsonArray = new JSONArray(baseResp.getData());
                                    // The server must return one entry per uploaded file; the text
                                    // "file_url" is then renamed to "attach_url", e.g.
                                    // [{"file_url":"a"}] becomes [{"attach_url":"a"}].
                                    if (jsonArray.length() == fileList.size()) {
                                        upLoadImgUrlList = jsonArray.toString().replaceAll("file_url", "attach_url");
                                        if (TextUtils.isEmpty(upLoadImgUrlList)) {
                                            closeDialog();
                                            ToastUtil.showToast("图片网络传输路径错误，发布未完成");
                                        } else {
                                            //立即发布
                                            publishBuyInfo();
                                        }
                                    } else {
                                        ToastUtil.showToast("图片网络传输路径错误");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else {
                        ToastUtil.showToast("图片上传失败，发布未完成");
                    }
                }

                @Override
                public void onFailure(int errorNo, String strMsg) {
                    super.onFailure(errorNo, strMsg);
                    closeDialog();
                    UIHelper.showError(strMsg, "图片上传失败，发布未完成");
                }
            });
        }
    }

    private void publishBuyInfo() {
        // Purchase count and planting area are not editable here; they are copied from the loaded
        // detail, with empty values sent as "".
        String buy_cnt = "";
        if (TextUtils.isEmpty(editPublishBuyResp.getBuy_cnt())) {
            buy_cnt = "";
        } else {
            buy_cnt = editPublishBuyResp.getBuy_cnt();
        }

        String s1 = "";
        if (TextUtils.isEmpty(editPublishBuyResp.getBuy_plant_area())) {
            s1 = "";
        } else {
            s1 = editPublishBuyResp.getBuy_plant_area();
        }
        HttpApi.upLoadBuyInfoModify(getActivity(), ticket, phone, userName, info_id, userID, area, address, longtitude, latitude, title, cropClassID,
                cropBreedID, cropBreedName, price, num, buy_cnt, s1, mature, desc, upLoadImgUrlList, spec, new HttpCallBack() {
                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        closeDialog();
                        if (t != null) {
                            try {
                                JSONObject obj = new JSONObject(t);
                                String code = obj.getString("code");
                                String msg = obj.getString("msg");

                                // Only code "0000" counts as success: the message is shown, result
                                // code 100 is set with an intent for MyPublishActivity, and the
                                // screen closes; any other code shows the message and keeps the
                                // form open.
                                if (code.equals("0000")) {
                                    ToastUtil.showToast(msg);
                                    Intent intent = new Intent(getActivity(), MyPublishActivity.class);
                                    getActivity().setResult(100, intent);//返回结果码
                                    getActivity().finish();
                                } else {
                                    ToastUtil.showToast(msg);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        super.onFailure(errorNo, strMsg);
                        closeDialog();
                        UIHelper.showError(strMsg, "买粮信息修改失败");
                    }
                });
    }

    //讯飞语音
    public void pronounce(final String voiceType) {
        new IFlyTekHelper(getActivity()).speak("" + System.currentTimeMillis(), new RecognizerDialogListener() {
            @Override
            public void onResult(RecognizerResult results, boolean isLast) {
                //解析语音
                final String text = JsonParser.parseIatResult(results.getResultString());
                if (!TextUtils.isEmpty(text)) {
                    if (TYPE_TITLE.equals(voiceType)) {
                        //将解析语音内容设置到编辑框
                        etTitle.append(text);
                    } else if (TYPE_DESC.equals(voiceType)) {
                        //将解析语音内容设置到编辑框
                        if (!TextUtils.isEmpty(etDesc.getText().toString())) {
                            etDesc.append(text);
                        } else {
                            etDesc.setText(text);
                        }
                    }
                }
            }

            @Override
            public void onError(SpeechError error) {
                // Recognition errors are shown as a toast with their plain description.
                ToastUtil.showToast(error.getPlainDescription(true));
            }
        });
    }

    /**
     * A null or empty map only toasts and leaves the previous selection intact. Otherwise it
     * stores the map, shows key plus spec name for each entry with no separator, and sets spec to
     * a JSON list of spec_id/spec_value pairs, e.g. key "K" with id "3" and value "V" gives label
     * "KV" and [{"spec_id":"3","spec_value":"V"}]. HashMap iteration order is unspecified, so the
     * entry order in both may vary.
     */
    public void dealSpecGet(HashMap<String, ConfigResp.SpecList> selectSpecListMap) {
        // 规格处理
        if (!(null == selectSpecListMap || selectSpecListMap.isEmpty())) {
            this.selectSpecListMap = selectSpecListMap;

            // 属性拼接 用于显示
            StringBuilder sbForText = new StringBuilder();
            Iterator<Map.Entry<String, ConfigResp.SpecList>> iter = selectSpecListMap.entrySet().iterator();

            // 属性拼接 用于服务器
            List<Item> list = new ArrayList<>();
            while (iter.hasNext()) {
                Map.Entry<String, ConfigResp.SpecList> entry = iter.next();
                Object key = entry.getKey();
                ConfigResp.SpecList val = entry.getValue();

                sbForText.append(key).append(val.getSpec_name());
                list.add(Item.getSpec(val));
            }

            tvSpec.setText(sbForText.toString());
            spec = new Gson().toJson(list);
        } else {
            ToastUtil.showToast("未选择规格");
        }
    }

    private void closeDialog() {
        // Skips dismissal while the activity is finishing and tolerates a missing or already
        // closed dialog.
        if (!getActivity().isFinishing()) {
            if (null != dialog && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Dismissing here keeps the dialog window from staying attached to a destroyed activity.
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Gson serialises each instance using its field names as JSON keys, giving the spec entries
     * sent to the server.
     */
    static class Item {
        private String spec_id;
        private String spec_value;

        public Item(String spec_id, String spec_value) {
            this.spec_id = spec_id;
            this.spec_value = spec_value;
        }

        public static Item getSpec(ConfigResp.SpecList spec) {
            return new Item(spec.getSpec_id(), spec.getSpec_value());
        }
    }
}
