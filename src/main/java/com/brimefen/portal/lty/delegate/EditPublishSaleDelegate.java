/*
 * Loads one existing grain-sale listing by the id in the launching intent, fills the edit form
 * with it, and sends the edited listing back to the server. The server's detail response becomes
 * the shared state: dataDeal copies it into the widgets, the location fields and the selected
 * category, breed and specs. The form can then be changed through a category/breed picker, a spec
 * screen, a month picker and speech input. On publish, checkParams reads the form into fields.
 * Pictures are then either kept as the original URLs or uploaded again, and pubSellInfo sends all
 * of those fields in one modify request. A single progress dialog covers the detail query and the
 * upload-and-submit chain.
 */
package com.brimefen.portal.lty.delegate;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.brimefen.portal.lty.resp.EditPublishSaleResp;
import com.brimefen.portal.lty.resp.LoginResp;
import com.brimefen.portal.lty.ui.UIHelper;
import com.brimefen.portal.lty.ui.activity.EditPublishSaleActivity;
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

public class EditPublishSaleDelegate extends BaseDelegate implements View.OnClickListener {

    /**
     * Picture grid. Its modify flag stays false until the remote pictures have finished loading,
     * and isHideState later decides whether the original URLs are reused or the local paths are
     * uploaded.
     */
    private PublishPicsView viewImage;
    /**
     * Breed text captured just before the category picker opens; a different breed chosen in the
     * picker clears the spec text.
     */
    private String lastBreed = "";
    private TextView tvMature;
    private View viewMature;
    private View viewSpec;
    private TextView etBreed;
    private EditText etAmount;
    private EditText mEtPrice;
    private EditText mEtDesc;
    private EditText etTitle;
    private Button btnPublish;
    private ImageView ivVoice;
    private List<String> imgPaths = new ArrayList<>();
    private LinearLayout llBreed;
    /**
     * Tags passed to pronounce to choose which field receives the recognised text.
     */
    private String TYPE_TITLE = "title";
    private String TYPE_DESC = "desc";
    private UserInfoUtil userInfo;
    private LoginResp resp;
    /**
     * Filled from the login response in checkParams and read by pubSellInfo; ticket is also set by
     * queryDetailById.
     */
    private String ticket, userID, userName, phone;
    /**
     * One progress dialog shared by the detail query, the picture upload and the modify request;
     * closeDialog and onDestroy dismiss it.
     */
    private ProgressDialog dialog;
    //区域id
    private String area;
    //具体地址
    private String address;
    //纬度
    private String latitude;
    //经度
    private String longtitude;
    /**
     * Spec summary text; checkParams requires it to be non-empty, so clearing it forces the specs
     * to be chosen again.
     */
    public TextView tvSpec;
    /**
     * Expected harvest month as sent to the server, after the day/month/year wording added for
     * display has been stripped.
     */
    private String mature;
    /**
     * Detail of the listing being edited; null until the query succeeds, and dataDeal,
     * checkParamsAndUpLoadImgs and pubSellInfo all dereference it.
     */
    private EditPublishSaleResp editPublishSaleResp;

    private String title;

    /**
     * Selected category and breed. They are first rebuilt from the detail in dealCodeItem and then
     * replaced by whatever the picker returns.
     */
    private ConfigResp.CodeItem mCategoryItem;
    private ConfigResp.CodeItem mSpecItem;

    private TextView tvWordsLitmit;
    //品类
    private String cropClassID;
    //品种
    private String cropBreedID;
    //品种名称
    private String cropBreedName;
    //交易数量
    private String num;
    //价格
    private String price;
    //规格参数
    private String spec;
    //描述
    private String desc;
    //上传图片后台传回来的路径拼接为json格式
    private String upLoadImgUrlList;
    /**
     * Generated title, "供应" + category text + breed text, set on each picker selection and used
     * when the title field is left empty.
     */
    private String publishTitle;
    /**
     * Id of the listing, read from the intent extras and sent with both the detail query and the
     * modify request.
     */
    private String info_id;
    /**
     * Selected specs keyed by spec name; passed to the spec screen as already chosen and rebuilt
     * by dealSpecGet.
     */
    public HashMap<String, ConfigResp.SpecList> mSelectSpecListMap;
    /**
     * Description limit shared by the remaining-characters counter and the check that blocks
     * speech input once the text reaches it.
     */
    private int maxDescLength = 200;


    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_sale_publish;
    }

    @Override
    public void initWidget() {
        super.initWidget();
        mTvLeft.setText("返回");
        mTvTitle.setText("卖粮信息编辑");
        mIvTitle.setVisibility(View.GONE);
        mTvRight.setText("我的发布");
        viewImage = (PublishPicsView) get(R.id.view_for_images);
        etTitle = (EditText) get(R.id.et_title);
        ivVoice = (ImageView) get(R.id.iv_voice1);
        llBreed = (LinearLayout) get(R.id.ll_breed);
        etBreed = (TextView) get(R.id.tv_breed);
        etAmount = (EditText) get(R.id.et_weight);
        mEtPrice = (EditText) get(R.id.et_price);
        tvSpec = (TextView) get(R.id.et_spec);
        viewMature = get(R.id.ll_mature);
        tvMature = (TextView) get(R.id.et_mature_date);
        viewSpec = get(R.id.ll_spec);
        //描述
        mEtDesc = (EditText) get(R.id.et_desc);
        btnPublish = (Button) get(R.id.btn_fb);
        tvWordsLitmit = (TextView) get(R.id.tv_words_permitted);
        // Each editable field gets the input handling for its field type from EditHelper.
        EditHelper.handleEditText(etTitle, ValidUtil.EditType.标题);
        EditHelper.handleEditText(etAmount, ValidUtil.EditType.数量);
        EditHelper.handleEditText(mEtPrice, ValidUtil.EditType.价格);
        EditHelper.handleEditText(mEtDesc, ValidUtil.EditType.备注);

        //传过来的卖粮信息id
        info_id = getActivity().getIntent().getExtras().getString("info_id");
        dialog = DialogUtil.newProgressDialog(getActivity(), "加载中...");
        // Editing of the picture grid is switched off until loadSucces fires after the server
        // pictures are shown.
        viewImage.setModify(false);
        viewImage.setOnImgLoadedListener(new PublishPicsView.OnImgLoadedListener() {
            @Override
            public void loadSucces() {
                viewImage.setModify(true);
            }
        });
        initListener();
        queryDetailById();
    }


    public void initListener() {
        mEtDesc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String input = s.toString();
                int length = input.length();
                int lastInput = maxDescLength - length;
                String content = "还可以输入" + lastInput + "字";
                tvWordsLitmit.setText(content);
            }
        });
        // All listed views share this delegate's onClick, which dispatches on the view id.
        setOnClickListener(this, R.id.tv_left, R.id.tv_right, R.id.btn_fb, R.id.ll_breed, R.id.ll_mature, R.id.ll_spec, R.id.iv_voice1, R.id.iv_voice_desc);
    }

    /**
     * Asks the server for the listing named by info_id. With an empty login ticket it only shows a
     * toast, so the dialog is never shown and the form stays empty.
     */
    private void queryDetailById() {
        userInfo = UserInfoUtil.getInstance();
        resp = userInfo.getLoginResp();
        ticket = resp.getTicket();
        if (TextUtils.isEmpty(ticket)) {
            ToastUtil.showToast("票据为空!");
            return;
        } else {
            dialog.show();
        }
        final Activity activity = getActivity();
        //卖粮详情查询
        HttpApi.sellInfoDetailQry(activity, ticket, info_id, new HttpCallBack() {
            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onSuccess(String t) {
                // Drops the response once the activity is finishing, so no dialog or view of a
                // closing screen is touched.
                if (activity.isFinishing()) return;
                super.onSuccess(t);
                dialog.dismiss();
                if (!TextUtils.isEmpty(t)) {
                    BaseResp baseResp = BaseResp.analyzeResp(t, "卖粮详情查询");
                    // The form is filled only when the response carries data; otherwise the dialog
                    // is dismissed and the fields stay blank.
                    if (baseResp != null && !TextUtils.isEmpty(baseResp.getData())) {
                        editPublishSaleResp = BaseResp.analyzeData(baseResp.getData(), EditPublishSaleResp.class);
                        dataDeal();
                    }
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                if (activity.isFinishing()) return;
                super.onFailure(errorNo, strMsg);
                closeDialog();
                UIHelper.showError(strMsg, "卖粮详情查询失败");
            }
        });
    }

    private void dataDeal() {
        // Area, address and coordinates have no widgets here; they are copied from the detail and
        // sent back unchanged by pubSellInfo.
        area = editPublishSaleResp.getInfo_area();
        address = editPublishSaleResp.getInfo_area_address();
        latitude = editPublishSaleResp.getLatitude();
        longtitude = editPublishSaleResp.getLongitude();
        List<String> urlList = new ArrayList<String>();
        for (EditPublishSaleResp.PicDataList picDataList : editPublishSaleResp.getPic_data_list()) {
            // Pictures without a download URL are skipped, so the grid shows only loadable images.
            if (!TextUtils.isEmpty(picDataList.getDownload_url())) {
                urlList.add(picDataList.getDownload_url());
            }
        }
        viewImage.loadImgs(urlList);
        etTitle.setText(TextUtils.isEmpty(editPublishSaleResp.getInfo_title()) ? "" : editPublishSaleResp.getInfo_title());
        etBreed.setText(TextUtils.isEmpty(editPublishSaleResp.getSale_crops_breed()) ? "" : editPublishSaleResp.getSale_crops_breed());
        etAmount.setText(TextUtils.isEmpty(editPublishSaleResp.getSale_cnt()) ? "" : editPublishSaleResp.getSale_cnt());
        mEtPrice.setText(TextUtils.isEmpty(editPublishSaleResp.getSale_price()) ? "" : editPublishSaleResp.getSale_price());
        // Converts the stored month into display text; checkParams reverses this with
        // str2RemoveYearMonthDayStr before submitting.
        tvMature.setText(UIHelper.str2AddYearMonthDayStr(editPublishSaleResp.getSale_period_month()));
        mEtDesc.setText(TextUtils.isEmpty(editPublishSaleResp.getInfo_desc()) ? "" : editPublishSaleResp.getInfo_desc());

        //处理规格参数
        dealSpec();
        //处理品类的Item
        dealCodeItem();

    }

    /**
     * Rebuilds the category and breed items from the detail's codes and texts so the picker can
     * preselect them and getSpec and checkParams see a category. The breed item's e_code holds the
     * category code, which ties the breed to its category.
     */
    private void dealCodeItem() {
        mCategoryItem = new ConfigResp.CodeItem();
        mSpecItem = new ConfigResp.CodeItem();
        mCategoryItem.setItem_code(editPublishSaleResp.getSale_crops_class_code());
        mCategoryItem.setItem_texts(editPublishSaleResp.getSale_crops_class());
        mSpecItem.setItem_code(editPublishSaleResp.getSale_crops_breed_code());
        mSpecItem.setItem_texts(editPublishSaleResp.getSale_crops_breed());
        mSpecItem.setItem_e_code(editPublishSaleResp.getSale_crops_class_code());
    }

    /**
     * Turns the server's spec list into the same map the spec screen produces. Each entry is keyed
     * by spec name, so a repeated name keeps only the last value. spec_name and spec_value are
     * both set from the server's value, so the summary becomes name followed by value.
     */
    private void dealSpec() {
        mSelectSpecListMap = new HashMap<>();

        for (EditPublishSaleResp.Spec specc : editPublishSaleResp.getSpec()) {
            ConfigResp.SpecList specList = new ConfigResp.SpecList();
            specList.setSpec_id(specc.getSpec_id());
            specList.setSpec_name(specc.getSpec_value());
            specList.setSpec_value(specc.getSpec_value());
            mSelectSpecListMap.put(specc.getSpec_name(), specList);
        }
        // Builds both the visible summary and the spec JSON, so a listing submitted without
        // touching the specs still passes the spec check. With an empty list it shows "未选择规格"
        // instead and spec stays unset.
        dealSpecGet(mSelectSpecListMap);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_breed:
                //点击获取品类
                getCropClassInfo();
                break;
            case R.id.iv_voice1:
                pronounce(TYPE_TITLE);
                break;
            case R.id.ll_spec:
                getSpec();
                break;
            case R.id.ll_mature:
                UIHelper.inputYearMonth2(getActivity(), tvMature);
                break;
            case R.id.iv_voice_desc:
                // Speech input for the description is allowed only while the text is shorter than
                // the 200-character limit.
                if (mEtDesc.getText().toString().length() < maxDescLength) {
                    pronounce(TYPE_DESC);
                } else {
                    ToastUtil.showToast("输入已达最大字数限制");
                }
                break;
            case R.id.btn_fb:
                checkParamsAndUpLoadImgs();
                break;
            case R.id.tv_left:
                getActivity().finish();
                break;
            case R.id.tv_right:
                UIHelper.showActivity(getActivity(), MyPublishActivity.class);
                break;
        }
    }

    /**
     * Opens the speech recogniser, passing the current time in milliseconds as a string. Each
     * non-empty recognised fragment is added to the title or the description, depending on
     * voiceType.
     */
    private void pronounce(final String voiceType) {
        new IFlyTekHelper(getActivity()).speak(System.currentTimeMillis() + "", new RecognizerDialogListener() {
            @Override
            public void onResult(RecognizerResult results, boolean isLast) {
                String text = JsonParser.parseIatResult(results.getResultString());
                if (!TextUtils.isEmpty(text)) {
                    if (TYPE_TITLE.equals(voiceType)) {
                        etTitle.append(text);
                    } else if (TYPE_DESC.equals(voiceType)) {
                        // An empty description is replaced by the text and a non-empty one is
                        // extended; the title is always appended to.
                        if (!TextUtils.isEmpty(mEtDesc.getText().toString())) {
                            mEtDesc.append(text);
                        } else {
                            mEtDesc.setText(text);
                        }
                    }

                }
            }

            @Override
            public void onError(SpeechError error) {
                ToastUtil.showToast(error.getPlainDescription(true));
            }
        });
    }

    /**
     * 规格
     */
    private void getSpec() {
        // A category is required because its code is what the spec screen loads specs for.
        if (mCategoryItem == null) {
            ToastUtil.showToast("请选择品类");
            return;
        }
        // The current category code and already chosen specs go to the spec screen. Its result
        // arrives through the activity under request code REQUEST_CODE_SPEC_SELECT.
        Intent intent = new Intent(getActivity(), SpecSelectActivity.class);
        intent.putExtra("extra_spec_id", mCategoryItem.getItem_code());
        intent.putExtra("extra_spec_has_select_map", mSelectSpecListMap);
        getActivity().startActivityForResult(intent, EditPublishSaleActivity.REQUEST_CODE_SPEC_SELECT);
    }


    /**
     * 获取品类信息
     * 点击品类弹出品类选择框
     */
    private void getCropClassInfo() {
        // Captures the breed before the picker can change it, so onSelect can tell whether the
        // breed really changed.
        lastBreed = etBreed.getText().toString().trim();
        // Config data is loaded first, and the picker is built only once it arrives; on error only
        // a toast is shown.
        ConfigHelper.getInstance().init(getActivity(), new ConfigHelper.OnConfigResultListener() {
            @Override
            public void onSuccess(ConfigResp configResp) {
                BaseActivity activity = (BaseActivity) getActivity();
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                String tagCategory = "品类";
                // Any earlier picker under the same tag is removed in the same transaction, so
                // only one picker is shown at a time.
                SelectSpecFragment fragment = (SelectSpecFragment) fragmentManager.findFragmentByTag(tagCategory);
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                if (fragment != null) {
                    transaction.remove(fragment);
                }
                fragment = SelectSpecFragment.newInstance(configResp, mCategoryItem, mSpecItem);
                fragment.setOnSelectSpecListener(new SelectSpecFragment.OnSelectSpecListener() {
                    @Override
                    public void onSelect(ConfigResp.CodeItem categoryItem, ConfigResp.CodeItem specItem) {
                        mCategoryItem = categoryItem;
                        mSpecItem = specItem;
                        etBreed.setText(specItem.getItem_texts());
                        // Only the visible spec text is cleared. Because checkParams also needs
                        // that text, a changed breed blocks publishing until specs are chosen
                        // again.
                        if (!lastBreed.equals(specItem.getItem_texts())) {
                            //品种改了,清空规格参数
                            tvSpec.setText("");
                        }
                        // Guards against a null breed, so the generated title becomes "供应" plus
                        // the category text alone.
                        String s = mSpecItem == null ? "" : mSpecItem.getItem_texts();
                        //供应 +品类 +品种
                        publishTitle = "供应" + mCategoryItem.getItem_texts() + s;
                        etTitle.setText(publishTitle);
                        etTitle.setEnabled(true);
                    }
                });
                transaction
                        .add(fragment, tagCategory)
                        .show(fragment).commitAllowingStateLoss();
            }

            @Override
            public void onError(String error) {
                ToastUtil.showToast(error);
            }
        });
    }


    /**
     * Checks the login data, location and form in a fixed order. The first failure shows its own
     * toast and returns false. On success it leaves every value that pubSellInfo sends in fields,
     * so it must run before that call.
     */
    private boolean checkParams() {
        boolean validFlag = false;
        userInfo = UserInfoUtil.getInstance();
        resp = userInfo.getLoginResp();
        ticket = resp.getTicket();
        userID = resp.getUser_id();
        userName = resp.getUser_name();
        phone = resp.getAcc_nbr();
        // All four login values are required because the modify request sends each of them.
        if (TextUtils.isEmpty(ticket) || TextUtils.isEmpty(userID) ||
                TextUtils.isEmpty(userName) || TextUtils.isEmpty(phone)) {
            ToastUtil.showToast("用户信息异常，无法发布");
        } else if (TextUtils.isEmpty(area)) {
            ToastUtil.showToast("请选择区域");
        } else if (TextUtils.isEmpty(address)) {
            ToastUtil.showToast("地址信息错误，无法发布");
        } else if (TextUtils.isEmpty(longtitude) || TextUtils.isEmpty(latitude)) {
            ToastUtil.showToast("经纬度信息异常，无法发布");
        } else if (mCategoryItem == null) {
            ToastUtil.showToast("请选择作物品种");
        } else {
            // The category code must be non-empty even when a category item exists.
            cropClassID = mCategoryItem.getItem_code();
            if (TextUtils.isEmpty(cropClassID)) {
                ToastUtil.showToast("品类ID为空，无法发布");
                return false;
            }

            if (mSpecItem != null) {
                cropBreedID = mSpecItem.getItem_code();
                cropBreedName = mSpecItem.getItem_texts();
            } else {
                cropBreedID = "";
            }
            // cropBreedID finally takes the value returned by ConfigHelper.check2Empty for the
            // breed item.
            cropBreedID = ConfigHelper.check2Empty(mSpecItem);
            // A breed name is required; it is sent as its own field of the request.
            if (TextUtils.isEmpty(cropBreedName)) {
                ToastUtil.showToast("请选择交易作物");
                return false;
            }

            title = etTitle.getText().toString().trim();
            // An empty title field falls back to the title generated by the last picker selection.
            if (TextUtils.isEmpty(title)) {
                title = publishTitle;
            }

            num = etAmount.getText().toString().trim();
            if (TextUtils.isEmpty(num)) {
                ToastUtil.showToast("请输入交易数量");
                return false;
            }
            //作物价格选填
            price = mEtPrice.getText().toString().trim();
            if (TextUtils.isEmpty(price)) {
                price = "";
            }
            //规格参数
            if (TextUtils.isEmpty(spec) || TextUtils.isEmpty(tvSpec.getText().toString())) {
                ToastUtil.showToast("请选择作物规格参数");
                return false;
            }
            //期望收获日期
            mature = UIHelper.str2RemoveYearMonthDayStr(tvMature.getText().toString().trim());
            if (TextUtils.isEmpty(mature)) {
                mature = "";
            }
            //描述选填
            desc = mEtDesc.getText().toString().trim();
            if (TextUtils.isEmpty(desc)) {
                desc = "";
            }
            validFlag = true;
        }
        return validFlag;
    }

    //卖粮信息修改->上传图片->修改卖粮
    private void checkParamsAndUpLoadImgs() {
        // Moves focus from the price field to its parent view before validation reads the field.
        if (mEtPrice.isFocused()) {
            View parent = (View) mEtPrice.getParent();
            parent.setFocusable(true);
            parent.setFocusableInTouchMode(true);
            parent.requestFocus();
            parent.requestFocusFromTouch();
        }
        if (checkParams()) {
            boolean isHideState = viewImage.isHideState();
            // When isHideState is true, the original server pictures are sent again as a JSON
            // array such as [{"attach_url":"<url>"}], skipping entries with no URL.
            if (isHideState) {
                JSONArray jsonArray = new JSONArray();
                try {
                    for (EditPublishSaleResp.PicDataList picDataList : editPublishSaleResp.getPic_data_list()) {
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
                pubSellInfo();

            } else {
                List<String> imgPaths = viewImage.getPaths();
                // New local pictures are uploaded first. With no pictures, an empty picture list
                // is submitted directly.
                if (imgPaths.size() != 0 && !imgPaths.isEmpty()) {
                    upLoadImgs(imgPaths, ticket);
                } else {
                    upLoadImgUrlList = "";
                    pubSellInfo();
                }
            }
        }
    }

    /*
     * 上传图片
     */
    private void upLoadImgs(List<String> paths, String ticket) {
        // Compresses each local path into a smaller file, keeping one file per path in the same
        // order.
        final List<File> fileList = new ArrayList<>();
        for (int i = 0; i < paths.size(); i++) {
            fileList.add(ImgCompressUtil.getSmallImageFile(paths.get(i)));
        }

        if (!fileList.isEmpty()) {
            // The dialog is shown in onPreStart and stays up through the modify request, which
            // closes it.
            HttpApi.uploadFile(getActivity(), ticket, "0", fileList, new HttpCallBack() {

                @Override
                public void onPreStart() {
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
                        if (baseResp != null && !TextUtils.isEmpty(baseResp.getData())) {
                            try {
                                JSONArray jsonArray = new JSONArray(baseResp.getData());
                                // The server must return one entry per uploaded file. Renaming
                                // file_url to attach_url gives the same key shape as the reused
                                // URL list.
                                if (jsonArray.length() == fileList.size()) {
                                    upLoadImgUrlList = jsonArray.toString().replaceAll("file_url", "attach_url");
                                    if (TextUtils.isEmpty(upLoadImgUrlList)) {
                                        closeDialog();
                                        ToastUtil.showToast("图片网络传输路径错误，发布未完成");
                                    } else {
                                        pubSellInfo();
                                    }
                                } else {
                                    ToastUtil.showToast("图片网络传输路径错误");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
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

        } else {
            ToastUtil.showToast("图片为空～～");
        }
    }

    //卖粮信息修改
    private void pubSellInfo() {
        // Sale count and plant area are sent as they came from the detail; the edited amount
        // travels separately as num.
        String sale_cnt = TextUtils.isEmpty(editPublishSaleResp.getSale_cnt()) ? "" : editPublishSaleResp.getSale_cnt();
        String sale_plant_area = TextUtils.isEmpty(editPublishSaleResp.getSale_plant_area()) ? "" : editPublishSaleResp.getSale_plant_area();
        // Sends every field set by checkParams, plus the location copied in dataDeal, the picture
        // JSON and the spec JSON.
        HttpApi.upLoadSellInfoModify(getActivity(), ticket, phone, userName, info_id, userID, area, address,
                longtitude, latitude, title, cropClassID, cropBreedID, cropBreedName, num,
                sale_plant_area, mature, price, sale_cnt, desc, upLoadImgUrlList,spec, new HttpCallBack() {
                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        closeDialog();
                        if (t != null) {
                            try {
                                JSONObject obj = new JSONObject(t);
                                String code = obj.getString("code");
                                String msg = obj.getString("msg");
                                // Only code "0000" counts as success. The activity then returns
                                // result code 100 and finishes; any other code only shows the
                                // server message.
                                if (code.equals("0000")) {
                                    ToastUtil.showToast(msg);
                                    Intent intent = new Intent(getActivity(), MyPublishActivity.class);
                                    getActivity().setResult(100, intent);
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
                        UIHelper.showError(strMsg, "卖粮信息修改失败");
                    }
                });

    }

    /**
     * Adopts the given map as the current selection. It rebuilds the summary text by joining each
     * key with its name, without separators, and rebuilds the spec JSON from the same entries.
     * HashMap iteration order is unspecified, so the order of the summary can vary.
     */
    public void dealSpecGet(HashMap<String, ConfigResp.SpecList> mSelectSpecListMap) {
        if (mSelectSpecListMap == null || mSelectSpecListMap.isEmpty()) {
            ToastUtil.showToast("未选择规格");
            return;
        }
        this.mSelectSpecListMap = mSelectSpecListMap;
        StringBuilder sbForText = new StringBuilder();
        Iterator<Map.Entry<String, ConfigResp.SpecList>> iter = mSelectSpecListMap.entrySet().iterator();
        List<Item> list = new ArrayList<>();
        while (iter.hasNext()) {
            Map.Entry<String, ConfigResp.SpecList> entry = iter.next();
            Object key = entry.getKey();
            ConfigResp.SpecList val = entry.getValue();
            sbForText.append(key).append(val.getSpec_name());
            list.add(Item.newItem(val));
        }
        tvSpec.setText(sbForText.toString());
        // Gson serialises each Item's two fields, giving e.g. [{"spec_id":"1","spec_value":"14%"}]
        // for a single spec.
        spec = new Gson().toJson(list);
        Log.e("规格参数spec —>", spec);
    }

    /**
     * Dismisses the shared dialog only while the activity is still alive and the dialog is
     * showing, so it can be called from any callback.
     */
    private void closeDialog() {
        if (!getActivity().isFinishing()) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }


    @Override
    public void onDestroy() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Payload shape for one selected spec; it exists only to be serialised into the spec JSON.
     */
    static class Item {
        private String spec_id, spec_value;

        public Item(String spec_id, String spec_value) {
            this.spec_id = spec_id;
            this.spec_value = spec_value;
        }

        public static Item newItem(ConfigResp.SpecList spec) {
            return new Item(spec.getSpec_id(), spec.getSpec_value());
        }
    }
}
