/*
 * Collects a buy-grain listing on this screen and submits it. Location comes from the launching
 * intent, the category and spec item from a picker fragment, spec parameters from a separate
 * activity through dealSpecGet, and title or description text can also come from voice input. On
 * publish, checkParams validates the form and copies it into fields, then either upLoadImgs or
 * publishBuyInfo runs directly. publishBuyInfo reads those fields, so checkParams must run first.
 * A single progress dialog stays open from the image upload through the publish request.
 */
package com.brimefen.portal.lty.delegate;

import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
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
import com.brimefen.portal.lty.resp.BuyPublishResp;
import com.brimefen.portal.lty.resp.ConfigResp;
import com.brimefen.portal.lty.resp.LoginResp;
import com.brimefen.portal.lty.ui.UIHelper;
import com.brimefen.portal.lty.ui.activity.MyPublishActivity;
import com.brimefen.portal.lty.ui.activity.PublishSucceedActivity;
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
import org.kymjs.kjframe.http.HttpCallBack;

/**
 * 买卖
 */
public class BuyPublishDelegate extends BaseDelegate implements View.OnClickListener {

    //标题(请求参数)
    private String title;
    //品类ID
    private String cropClassID;
    //品种名称
    private String cropBreedName;
    //品种ID
    private String cropBreedID;
    //交易数量
    private String num;
    //期望价格
    private String price;
    //成熟日期
    private String mature;
    //备注描述(请求参数)
    private String desc;
    //用户姓名
    private String userName;
    //手机号码
    private String phone;
    //用户ID
    private String userID;
    //交易地址
    private String address;
    //交易区域
    private String area;
    //地址经度
    private String longtitude;
    //交易地址维度
    private String latitude;
    //上传图片路径列表（请求参数）
    private String upLoadImgUrlList;
    //规格参数（多个)
    private String spec;
    //ticket
    private String ticket;
    //品种Item
    private ConfigResp.CodeItem mCategoryItem;
    //规格Item
    private ConfigResp.CodeItem mSpecItem;
    //图片View
    private PublishPicsView viewImage;
    //标题
    private EditText etTitle;
    //品种
    private TextView tvBreed;
    //交易数量
    private EditText etAmount;
    //期望价格
    private EditText etPrice;
    //规格
    private TextView tvSpec;
    //成熟日期
    private TextView tvMature;
    //描述
    private EditText etDesc;
    //可输入字数
    private TextView tvWordsLitmit;
    //最大字数限制
    private int maxDescLength = 200;
    //进度对话框
    private ProgressDialog dialog;
    //保存的标题字符
    private String publishTitle;
    //从规格Activity传回的已选规格
    public HashMap<String, ConfigResp.SpecList> selectSpecListMap;
    //语音输入类型
    private String TYPE_TITLE = "title";
    /**
     * The two voice-type keys are compared in pronounce's result callback to decide whether
     * recognized text goes into the title or the description.
     */
    private String TYPE_DESC = "desc";

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_buy_publish;
    }

    @Override
    public void initWidget() {
        super.initWidget();
        mTvLeft.setText("返回");
        mTvTitle.setText("发布买粮");
        mIvTitle.setVisibility(View.GONE);
        mTvRight.setText("我的发布");

        viewImage = (PublishPicsView) get(R.id.view_for_images);
        etTitle = (EditText) get(R.id.et_title);
        tvBreed = (TextView) get(R.id.tv_breed);
        etAmount = (EditText) get(R.id.et_weight);
        etPrice = (EditText) get(R.id.et_price);
        tvSpec = (TextView) get(R.id.et_spec);
        tvMature = (TextView) get(R.id.et_mature_date);
        etDesc = (EditText) get(R.id.et_desc);
        tvWordsLitmit = (TextView) get(R.id.tv_words_permitted);
        TextView tvTip = (TextView) get(R.id.tv_star_hint);

        //初始状态下，标题不能编辑
        etTitle.setFocusable(false);
        // The title stays locked until a category is picked; the onSelect callback in
        // getCropClassInfo unlocks it, and until then a tap only shows a toast from
        // etTitleControl.
        etTitle.setFocusableInTouchMode(false);

        //数据过虑处理
        EditHelper.handleEditText(etTitle, ValidUtil.EditType.标题);
        EditHelper.handleEditText(etAmount, ValidUtil.EditType.数量);
        EditHelper.handleEditText(etPrice, ValidUtil.EditType.价格);
        EditHelper.handleEditText(etDesc, ValidUtil.EditType.备注);

        //获取定位字段
        area = getActivity().getIntent().getStringExtra("area");
        address = getActivity().getIntent().getStringExtra("address");
        latitude = getActivity().getIntent().getStringExtra("latitude");
        longtitude = getActivity().getIntent().getStringExtra("longitude");
        // One dialog instance is reused by both the upload and publish requests and closed by
        // closeDialog or onDestroy.
        dialog = DialogUtil.newProgressDialog(getActivity(), "提交中...");

        //描述输入限制
        String desc = "还可以输入" + maxDescLength + "字";
        // The counter starts at the full limit, for example "还可以输入200字", and the description
        // watcher keeps it updated.
        tvWordsLitmit.setText(desc);

        //星号说明文字处理
        tvTip.append("带\"");
        // Html.fromHtml turns the markup into a styled span, so only the asterisk is drawn in red
        // between the plain-text parts.
        tvTip.append(Html.fromHtml("<font color='#FF2C2C'>*</font>"));
        tvTip.append("\"为必填");
        initListener();
    }

    /******************************初始化监听****************************************/
    private void initListener() {
        // Every listed view sends its clicks to onClick, which dispatches by view id.
        setOnClickListener(this, R.id.tv_left, R.id.tv_right, R.id.et_title, R.id.ll_breed, R.id.ll_spec, R.id.ll_mature,
                R.id.btn_fb, R.id.iv_voice1, R.id.iv_voice_desc);

        //描述字数监听
        etDesc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int descLength = s.toString().length();
                // Remaining count is the limit minus the current length; with 200 and 35
                // characters typed it shows "还可以输入165字".
                int lastLength = maxDescLength - descLength;
                String desc = "还可以输入" + lastLength + "字";
                tvWordsLitmit.setText(desc);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_breed:
                getCropClassInfo();
                break;
            case R.id.et_title:
                etTitleControl();
                break;
            case R.id.iv_voice1:
                voiceTitleControl();
                break;
            case R.id.ll_spec:
                getSpec();
                break;
            case R.id.ll_mature:
                // The year-month picker writes straight into tvMature, and checkParams reads that
                // text back when publishing.
                UIHelper.inputYearMonth2(getActivity(), tvMature);
                break;
            case R.id.iv_voice_desc:
                // Voice input for the description starts only below 200 characters; at exactly 200
                // the toast is shown and no recognition starts.
                if (etDesc.getText().toString().length() < maxDescLength) {
                    pronounce(TYPE_DESC);
                } else {
                    ToastUtil.showToast("输入已达最大字数限制");
                }
                break;
            case R.id.btn_fb:
                upLoadImgAndPublish();
                break;
            case R.id.tv_left:
                getActivity().finish();
                break;
            case R.id.tv_right:
                UIHelper.showActivity(getActivity(), MyPublishActivity.class);
                break;
        }
    }

    private void voiceTitleControl() {
        // Title voice input needs a category, like the title field itself, and is refused once the
        // title reaches 20 characters.
        if (mCategoryItem == null) {
            ToastUtil.showToast("请先选择作物品种");
        } else {
            //判断输入的最大字数
            if (etTitle.getText().toString().length() < 20) {
                pronounce(TYPE_TITLE);
            } else {
                ToastUtil.showToast("输入已达最大字数限制");
            }
        }
    }

    private void etTitleControl() {
        if (mCategoryItem == null) {
            ToastUtil.showToast("请先选择作物品种");
        }
    }

    /**
     * 语音识别
     */
    public void pronounce(final String voiceType) {
        // A new helper is created for each recognition request, and results arrive asynchronously
        // in the listener below.
        IFlyTekHelper speechHelper = new IFlyTekHelper(getActivity());
        // The current time in milliseconds serves as a per-call id for the recognition session.
        // 开始语音识别
        speechHelper.speak("" + System.currentTimeMillis(), new RecognizerDialogListener() {

            @Override
            public void onResult(RecognizerResult results, boolean isLast) {
                // Each partial result is parsed to plain text, and empty pieces are skipped so
                // nothing blank is appended.
                String text = JsonParser.parseIatResult(results.getResultString());
                if (!TextUtils.isEmpty(text)) {
                    // Title text is always appended. Description text is set when the field is
                    // empty and appended otherwise.
                    if (TYPE_TITLE.equals(voiceType)) {
                        etTitle.append(text);
                    } else if (TYPE_DESC.equals(voiceType)) {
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
                // Recognition errors only show the plain description, and the fields stay
                // unchanged.
                ToastUtil.showToast(error.getPlainDescription(true));
            }
        });
    }

    /**********************************规格选择********************************************/

    private void getSpec() {
        // Spec options depend on the chosen category, so nothing opens without one.
        if (mCategoryItem == null) {
            ToastUtil.showToast("请先选择作物品种");
            return;
        }
        Intent intent = new Intent(getActivity(), SpecSelectActivity.class);
        // The chosen category's code is the key the spec screen receives.
        intent.putExtra("extra_spec_id", mCategoryItem.getItem_code());
        //保存第一次选择的规格参数
        intent.putExtra("extra_spec_has_select_map", selectSpecListMap);
        // The result returns to the hosting activity with request code 4096. dealSpecGet takes the
        // selected map and fills spec.
        getActivity().startActivityForResult(intent, 4096);
    }

    /**********************************品种选择********************************************/

    /**
     * 获取农作物品种信息,例如水稻。
     */
    private void getCropClassInfo() {
        // Config data is loaded through the ConfigHelper singleton before the picker is built, and
        // a load failure only shows the error text.
        ConfigHelper.getInstance().init(getActivity(), new ConfigHelper.OnConfigResultListener() {
            @Override
            public void onSuccess(ConfigResp configResp) {
                BaseActivity activity = (BaseActivity) getActivity();
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                // Any earlier picker with the same tag is removed in the same transaction, so only
                // one picker is attached under "品类".
                SelectSpecFragment fragment = (SelectSpecFragment) fragmentManager.findFragmentByTag("品类");
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                if (fragment != null) {
                    transaction.remove(fragment);
                }
                // The new picker gets the current category and spec item, so it can show the
                // previous choice.
                fragment = SelectSpecFragment.newInstance(configResp, mCategoryItem, mSpecItem);

                fragment.setOnSelectSpecListener(new SelectSpecFragment.OnSelectSpecListener() {
                    @Override
                    public void onSelect(ConfigResp.CodeItem categoryItem, ConfigResp.CodeItem specItem) {
                        mCategoryItem = categoryItem;
                        mSpecItem = specItem;

                        // When the spec item's code equals "-100000", the label and title use the
                        // category text alone, for example "求购" plus the category. Otherwise both
                        // show the spec text, and the title becomes "求购" + category + spec.
                        if (!TextUtils.isEmpty(specItem.getItem_code()) && "-100000".equals(specItem.getItem_code())) {
                            tvBreed.setText(categoryItem.getItem_texts());
                            publishTitle = "求购" + mCategoryItem.getItem_texts();
                        } else {
                            tvBreed.setText(specItem.getItem_texts());
                            publishTitle = "求购" + mCategoryItem.getItem_texts() + specItem.getItem_texts();
                        }
                        etTitle.setText(publishTitle);
                        // Once a category exists the title becomes editable, and the generated
                        // title stays as the fallback in publishTitle.
                        etTitle.setFocusable(true);
                        etTitle.setFocusableInTouchMode(true);
                    }
                });
                // commitAllowingStateLoss lets the commit go ahead even after the activity state
                // is saved, instead of throwing.
                transaction.add(fragment, "品类").show(fragment).commitAllowingStateLoss();
            }

            @Override
            public void onError(String error) {
                ToastUtil.showToast(error);
            }
        });
    }

    /**
     * 上传图片并发布买粮信息
     */
    private void upLoadImgAndPublish() {
        //价格一个输入控件为Focus时，点击发布时让父容器获得Focus
        if (etPrice.isFocused()) {
            // Moves focus from the price field to its parent before the form is read, so the price
            // field has lost focus when checkParams reads it.
            View parent = (View) etPrice.getParent();
            parent.setFocusable(true);
            parent.setFocusableInTouchMode(true);
            parent.requestFocus();
            parent.requestFocusFromTouch();
        }
        //判断各项参数
        if (checkParams()) {
            List<String> imgPaths = viewImage.getPaths();
            // Without images the publish call goes out directly with an empty image list.
            if (imgPaths.size() == 0 || imgPaths.isEmpty()) {
                //路径列表为空时，直接上传相关信息
                upLoadImgUrlList = "";
                publishBuyInfo();
            } else {
                // The ticket here is the one checkParams just copied from the login info.
                upLoadImgs(imgPaths, ticket);
            }
        }
    }

    /**
     * 检查各项参数
     */
    private boolean checkParams() {
        boolean isPass = false;
        //用户信息校验
        UserInfoUtil userInfoUtil = UserInfoUtil.getInstance();
        LoginResp loginResp = userInfoUtil.getLoginResp();
        // Login details are copied into fields that publishBuyInfo sends later. All four must be
        // non-empty.
        this.ticket = loginResp.getTicket();
        this.userID = loginResp.getUser_id();
        this.userName = loginResp.getUser_name();
        this.phone = loginResp.getAcc_nbr();
        if (TextUtils.isEmpty(ticket) || TextUtils.isEmpty(userID) || TextUtils.isEmpty(userName)
                || TextUtils.isEmpty(phone)) {
            ToastUtil.showToast("用户信息异常，无法发布");
            return false;
        }
        //地址信息校验
        if (TextUtils.isEmpty(area)) {
            ToastUtil.showToast("请选择区域");
            return false;
        }
        if (TextUtils.isEmpty(address)) {
            ToastUtil.showToast("地址信息错误，无法发布");
            return false;
        }
        if (TextUtils.isEmpty(longtitude) || TextUtils.isEmpty(latitude)) {
            ToastUtil.showToast("经纬度信息异常，无法发布");
            return false;
        }
        //品类校验
        if (mCategoryItem == null) {
            ToastUtil.showToast("请选择您的作物品类");
            return false;
        }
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
        // The crop ID that is sent is the one ConfigHelper.check2Empty derives from the spec item.
        cropBreedID = ConfigHelper.check2Empty(mSpecItem);
        // A crop name is required, and it comes from the chosen spec item's text.
        if (TextUtils.isEmpty(cropBreedName)) {
            ToastUtil.showToast("请选择交易作物");
            return false;
        }
        //标题校验
        this.title = etTitle.getText().toString().trim();
        // An empty title falls back to the generated "求购…" text from the picker.
        if (TextUtils.isEmpty(title)) {
            title = publishTitle;
        }
        //交易数量校验
        this.num = etAmount.getText().toString().trim();
        if (TextUtils.isEmpty(num)) {
            ToastUtil.showToast("请输入交易数量");
            return false;
        }
        //价格
        this.price = etPrice.getText().toString().trim();
        // Price, maturity date and description are optional and are sent as empty strings when
        // blank.
        if (TextUtils.isEmpty(price)) {
            price = "";
        }
        //规格和成熟日期
        if (TextUtils.isEmpty(spec) || TextUtils.isEmpty(tvSpec.getText().toString())) {
            ToastUtil.showToast("请选择作物规格参数");
            return false;
        }
        // The displayed date goes through UIHelper.str2RemoveYearMonthDayStr before it is sent.
        this.mature = UIHelper.str2RemoveYearMonthDayStr(tvMature.getText().toString().trim());
        if (TextUtils.isEmpty(mature)) {
            mature = "";
        }
        //备注
        this.desc = etDesc.getText().toString().trim();
        if (TextUtils.isEmpty(desc)) {
            desc = "";
        }
        // Returning true means every field publishBuyInfo reads has been set.
        isPass = true;
        return isPass;
    }

    /*******************************************上传图片**************************************************/

    /**
     * 上传图片
     */
    private void upLoadImgs(final List<String> paths, String ticket) {
        // Each path is replaced by a compressed file from ImgCompressUtil, so fileList keeps the
        // order and count of paths.
        final List<File> fileList = new ArrayList<>();
        for (int i = 0; i < paths.size(); i++) {
            File smallImgFile = ImgCompressUtil.getSmallImageFile(paths.get(i));
            fileList.add(smallImgFile);
        }
        if (fileList.isEmpty()) {
            ToastUtil.showToast("图片上传异常，发布未完成～～");
            return;
        }
        //上传图片
        HttpApi.uploadFile(getActivity(), ticket, "0", fileList, new HttpCallBack() {
            @Override
            public void onPreStart() {
                super.onPreStart();
                // Only shows the dialog while the activity is not finishing.
                if (!getActivity().isFinishing()) {
                    dialog.show();
                }
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                if (!TextUtils.isEmpty(t)) {
                    // The raw response is checked through BaseResp.analyzeResp, and its data is
                    // expected to be a JSON array of uploaded files.
                    BaseResp baseResp = BaseResp.analyzeResp(t, "图片上传");
                    if (baseResp != null && !TextUtils.isEmpty(baseResp.getData())) {
                        try {
                            JSONArray jsonArray = new JSONArray(baseResp.getData());
                            // One entry must come back per uploaded file. The key rename then
                            // turns, for example, [{"file_url":"a"}] into [{"attach_url":"a"}].
                            if (jsonArray.length() == fileList.size()) {
                                //更新成功
                                upLoadImgUrlList = jsonArray.toString().replaceAll("file_url", "attach_url");
                                //更新名称为attach_url,解析成功时才可以继续上传其它信息
                                if (TextUtils.isEmpty(upLoadImgUrlList)) {
                                    closeDialog();
                                    ToastUtil.showToast("图片网络传输路径错误，发布未完成");
                                } else {
                                    //无误后上传其它信息
                                    publishBuyInfo();
                                }
                            } else {
                                // A count mismatch stops publishing.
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
                // Upload failures close the dialog and pass the server message with a fallback
                // text to UIHelper.showError.
                closeDialog();
                UIHelper.showError(strMsg, "图片上传失败，发布未完成");
            }
        });
    }

    /**************************************买粮信息发布*********************************************************/

    /**
     * 买粮信息发布
     */
    private void publishBuyInfo() {
        // Every argument comes from checkParams, except upLoadImgUrlList, which is either empty or
        // the renamed upload JSON.
        HttpApi.buyPublish(getActivity(), ticket, userID, userName, phone, area, address, longtitude, latitude,
                title, cropClassID, price, num, desc, cropBreedID, cropBreedName, mature, upLoadImgUrlList, spec,
                new HttpCallBack() {
                    @Override
                    public void onPreStart() {
                        super.onPreStart();
                        // Shows the dialog only if it is not already open, which covers both
                        // paths: straight publish, or after an upload.
                        if (!dialog.isShowing()) {
                            dialog.show();
                        }
                    }

                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        // The dialog closes before the response is parsed, so it does not stay
                        // open whatever the response holds.
                        closeDialog();
                        if (!TextUtils.isEmpty(t)) {
                            BaseResp baseResp = BaseResp.analyzeResp(t, "买粮信息发布");
                            if (baseResp != null && !TextUtils.isEmpty(baseResp.getData())) {
                                // The data is parsed into BuyPublishResp, and the app moves on to
                                // the success screen only when that parse gives a non-null object.
                                BuyPublishResp publishResp = BaseResp.analyzeData(baseResp.getData(), BuyPublishResp.class);
                                if (publishResp != null) {
                                    ToastUtil.showToast("发布成功");
                                    UIHelper.skipActivity(getActivity(), PublishSucceedActivity.class);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        super.onFailure(errorNo, strMsg);
                        // Publish failures close the dialog and report through UIHelper.showError
                        // with a fallback text.
                        closeDialog();
                        UIHelper.showError(strMsg, "买粮信息发布失败");
                    }
                });
    }


    /**************************************其他**********************************************/

    /**
     * 处理从规格activity传回来的数据
     *
     * @param selectSpecListMap 处理得到的选择规格列表，确定时传回的数据信息
     */
    public void dealSpecGet(HashMap<String, ConfigResp.SpecList> selectSpecListMap) {
        // A null or empty map keeps the previous selection and spec string and only shows a toast.
        if (selectSpecListMap != null && selectSpecListMap.isEmpty() == false) {
            // The map is kept so the next getSpec call can pass it back to the spec screen.
            this.selectSpecListMap = selectSpecListMap;
            //显示已选择的文字内容
            StringBuilder sbForText = new StringBuilder();

            //解析为请求需要的Json字段 中spec 参数[{"spec_id":"57","spec_value":"78"},{"spec_id":"58","spec_value":"79"}]
            List<Item> list = new ArrayList<>();

            //对已选择的多规格列表HashMap进行遍历
            Iterator<Map.Entry<String, ConfigResp.SpecList>> iter = selectSpecListMap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, ConfigResp.SpecList> entry = iter.next();
                Object key = entry.getKey();
                ConfigResp.SpecList val = entry.getValue();
                //添加对应的显示内容
                sbForText.append(key).append(val.getSpec_name());
                //添加规格参数
                list.add(Item.getSpec(val));
            }
            tvSpec.setText(sbForText.toString());
            // Gson writes each Item's field names as JSON keys, so spec_id and spec_value appear
            // exactly as the request expects.
            spec = new Gson().toJson(list);
        }else{
            ToastUtil.showToast("未选择规格");
        }
    }

    /**
     * 关闭对话框
     */
    private void closeDialog() {
        // Dismisses only when the activity is not finishing and the dialog exists and is showing.
        if (!getActivity().isFinishing() && dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 请求时参数格式需要Gson解析
     */
    static class Item {
        private String spec_id;
        private String spec_value;

        public Item(String spec_id, String spec_value) {
            this.spec_id = spec_id;
            this.spec_value = spec_value;
        }

        public static Item getSpec(ConfigResp.SpecList specList) {
            // Copies only the id and value from a selected spec entry, without its display name.
            return new Item(specList.getSpec_id(), specList.getSpec_value());
        }
    }

    @Override
    public void onDestroy() {
        // Dismisses a still-open dialog here, so its window does not stay attached after the
        // screen goes away.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
