/*
 * Drives a grain-selling publish screen: initWidget binds the form views, reads area, address and
 * coordinates from the launching intent, and routes every click to onClick. Picking a category
 * through a config-backed dialog fragment unlocks the title field and fills in a default title.
 * dealSpecGet takes a spec selection map and turns it into the spec JSON and its label. Publishing
 * runs checkParams and then either posts at once with an empty image list or uploads compressed
 * images first and passes the returned URLs to pubSellInfo. One progress dialog is shared by the
 * upload and publish steps and is dismissed through closeDialog or onDestroy.
 */
package com.brimefen.portal.lty.delegate;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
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
import com.brimefen.portal.lty.resp.ConfigResp;
import com.brimefen.portal.lty.resp.LoginResp;
import com.brimefen.portal.lty.resp.SellPublishResp;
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
 * 卖粮-发布
 * <p>
 * 代理类，主要处理点击事件
 */
public class SalePublishDelegate extends BaseDelegate implements View.OnClickListener {

    private EditText etDesc, etAmount, mEtPrice;
    private TextView etBreed, tvWordsLitmit, tvMature;
    /**
     * Shows the label built by dealSpecGet, and checkParams also requires this text to be
     * non-empty before publishing.
     */
    public TextView tvSpec;
    private PublishPicsView viewImage;
    private EditText etTitle;

    private String cropClassID;  // 品类id
    private String title;  // 标题
    private String cropBreedName;// 卖物名称
    private String cropBreedID;// 卖物ID
    private String mature;// 卖物成熟日期
    /**
     * Only dealSpecGet sets this, and checkParams rejects publishing while it is empty.
     */
    private String spec;// 卖物spec 规格json数据 例如：[{"spec_id":"","spec_value":""}]
    private String desc;// 备注
    private String publishTitle;// 发布标题

    private String area;
    private String address;
    private String longtitude;// 经度
    private String latitude;// 纬度

    private String num;
    private String price;

    private String userID;
    private String userName;
    private String ticket;
    private String phone;

    /**
     * pronounce compares its voiceType argument against these two strings with equals to decide
     * which field receives the recognized text.
     */
    private String TYPE_TITLE = "title";// 录音类型 为发布标题
    private String TYPE_DESC = "desc";// 录音类型 为发布备注
    /**
     * Set to an empty string when no images are attached; otherwise it holds the server's JSON
     * array text with its file_url keys renamed to attach_url.
     */
    private String upLoadImgUrlList;// 图片上传到文件服务器返回的网络传输路径

    /**
     * Used for the remaining-characters counter and as the cut-off for starting voice input on the
     * description.
     */
    private int maxDescLength = 200;// 最多输入字数
    /**
     * Stays null until the category fragment reports a selection, and while null it blocks title
     * voice input, spec selection and publishing.
     */
    private ConfigResp.CodeItem mCategoryItem;// 选择的品类item
    private ConfigResp.CodeItem mSpecItem;// 选择的规格item

    /**
     * Handed back to SpecSelectActivity as the existing selection when the spec picker is
     * reopened.
     */
    public HashMap<String, ConfigResp.SpecList> mSelectSpecListMap;
    /**
     * Created once in initWidget and reused by both the image upload and the publish request.
     */
    private ProgressDialog dialog;


    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_sale_publish;
    }

    @Override
    public void initWidget() {
        super.initWidget();
        mTvLeft.setText("返回");
        mTvTitle.setText("发布卖粮");
        mIvTitle.setVisibility(View.GONE);

        mTvRight.setText("我的发布");

        // get looks up each view by id in the layout returned by getContentLayoutId.
        viewImage = get(R.id.view_for_images);
        etTitle = get(R.id.et_title);
        etBreed = get(R.id.tv_breed);
        etAmount = get(R.id.et_weight);
        mEtPrice = get(R.id.et_price);
        tvWordsLitmit = get(R.id.tv_words_permitted);
        tvSpec = get(R.id.et_spec);
        tvMature = get(R.id.et_mature_date);
        etDesc = get(R.id.et_desc);
        TextView tvTip = get(R.id.tv_star_hint);

        // 选择品类之前标题不能获取焦点
        etTitle.setFocusable(false);
        etTitle.setFocusableInTouchMode(false);

        EditHelper.handleEditText(etTitle, ValidUtil.EditType.标题);
        EditHelper.handleEditText(etAmount, ValidUtil.EditType.数量);
        EditHelper.handleEditText(mEtPrice, ValidUtil.EditType.价格);
        EditHelper.handleEditText(etDesc, ValidUtil.EditType.备注);

        // 初始化相关参数
        area = getActivity().getIntent().getStringExtra("area");
        address = getActivity().getIntent().getStringExtra("address");
        latitude = getActivity().getIntent().getStringExtra("latitude");
        longtitude = getActivity().getIntent().getStringExtra("longitude");

        // The counter starts at the full limit, showing 200 characters remaining.
        String desc = "还可以输入" + maxDescLength + "字";
        tvWordsLitmit.setText(desc);

        // Builds the required-field hint from plain text pieces, with Html.fromHtml rendering only
        // the asterisk in red.
        tvTip.append("带\"");
        tvTip.append(Html.fromHtml("<font color='#FF2C2C'>*</font>"));
        tvTip.append("\"为必填");

        dialog = DialogUtil.newProgressDialog(getActivity(), "提交中...");
        initListener();
    }

    public void initListener() {
        etDesc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The remaining count is maxDescLength minus the current length, so 150 typed
                // characters show 50 remaining; it can go below zero if more than 200 characters
                // get into the field.
                int descLength = s.toString().length();
                int lastLength = maxDescLength - descLength;
                String desc = "还可以输入" + lastLength + "字";
                tvWordsLitmit.setText(desc);
            }
        });

        // Registers this delegate as the click listener for each of the listed view ids, and
        // onClick then dispatches on the id.
        setOnClickListener(this, R.id.tv_left, R.id.tv_right, R.id.et_title,// 左上角返回、右上角我的发布、标题
                R.id.btn_fb,
                R.id.ll_breed,
                R.id.ll_mature,
                R.id.ll_spec,// 发布按钮、品类、成熟日期、规格
                R.id.iv_voice1, R.id.iv_voice_desc// 标题语音、描述语音
        );
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left:// 左上角返回
                getActivity().finish();
                break;
            case R.id.tv_right:// 右上角切换 我的发布界面
                UIHelper.showActivity(getActivity(), MyPublishActivity.class);
                break;
            case R.id.iv_voice1:// 标题语音
                voiceTitleControl();
                break;
            case R.id.et_title:// 标题控制
                etTitleControl();
                break;
            case R.id.ll_breed:// 品类
                getCropClassInfo();
                break;
            case R.id.ll_spec:// 规格
                getSpec();
                break;
            case R.id.ll_mature:// 成熟日期
                // The picker writes the chosen year and month into tvMature, and checkParams later
                // passes that text through str2RemoveYearMonthDayStr.
                UIHelper.inputYearMonth2(getActivity(), tvMature);
                break;
            case R.id.iv_voice_desc:// 描述语音
                // Voice input is offered only while the description is under 200 characters, and
                // recognized text is appended without being trimmed to the limit here.
                if (etDesc.getText().toString().length() < maxDescLength) {
                    pronounce(TYPE_DESC);
                } else {
                    ToastUtil.showToast("输入已达最大字数限制");
                }
                break;
            case R.id.btn_fb:// 发布按钮
                checkParamsAndUpLoadImgs();
                break;
        }
    }

    /**
     * 语音控制（品类选择后才能输入）
     */
    private void voiceTitleControl() {
        // The title needs a chosen category first, just as the title field's focus does.
        if (mCategoryItem == null) {
            ToastUtil.showToast("请先选择作物品种");
            return;
        }
        // The title uses its own hard-coded cap of 20 characters, checked before recognition
        // starts.
        if (etTitle.getText().toString().length() < 20) {
            pronounce(TYPE_TITLE);
        } else {
            ToastUtil.showToast("输入已达最大字数限制");
        }
    }

    /**
     * 标题控制（品类选择后才能点击）
     */
    private void etTitleControl() {
        // Clicking the title only shows a toast when no category is chosen; after a selection,
        // editing works through the focus flags enabled in onSelect.
        if (mCategoryItem == null) {
            ToastUtil.showToast("请先选择作物品种");
        }
    }

    /**
     * 语音监听回调
     * @param voiceType 语音类型
     */
    private void pronounce(final String voiceType) {
        // The current time in milliseconds, converted to a string, is passed as the first argument
        // to speak.
        new IFlyTekHelper(getActivity()).speak(System.currentTimeMillis() + "",
                new RecognizerDialogListener() {

                    @Override
                    public void onResult(RecognizerResult results, boolean isLast) {
                        // onResult can be called more than once for one session, and each
                        // non-empty parsed chunk is added to the target field.
                        String text = JsonParser.parseIatResult(results.getResultString());
                        if (!TextUtils.isEmpty(text)) {
                            if (TYPE_TITLE.equals(voiceType)) {
                                etTitle.append(text);
                            } else if (TYPE_DESC.equals(voiceType)) {
                                // An empty description is replaced with the text, otherwise the
                                // text is appended to the existing content.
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
                        ToastUtil.showToast(error.getPlainDescription(true));
                    }
                });
    }

    /**
     * 规格选择
     */
    private void getSpec() {
        // The spec list depends on the category, so the picker is refused until one is selected.
        if (mCategoryItem == null) {
            ToastUtil.showToast("请先选择作物品种");
            return;
        }

        Intent intent = new Intent(getActivity(), SpecSelectActivity.class);
        // The category code goes to SpecSelectActivity together with the earlier selection, and
        // the result comes back under request code 4096.
        intent.putExtra("extra_spec_id", mCategoryItem.getItem_code());
        intent.putExtra("extra_spec_has_select_map", mSelectSpecListMap);
        getActivity().startActivityForResult(intent, 4096);
    }

    /**
     * 品种选择
     */
    private void getCropClassInfo() {
        // The config is loaded before the fragment is shown, and a load error only produces a
        // toast with the error text.
        ConfigHelper.getInstance().init(getActivity(), new ConfigHelper.OnConfigResultListener() {
            @Override
            public void onSuccess(ConfigResp configResp) {
                BaseActivity activity = (BaseActivity) getActivity();

                FragmentManager manager = activity.getSupportFragmentManager();
                // Any fragment still registered under the tag "品类" is removed in the same
                // transaction that adds the new one, so only one picker stays attached.
                SelectSpecFragment fragment = (SelectSpecFragment) manager.findFragmentByTag("品类");

                FragmentTransaction transaction = manager.beginTransaction();
                if (fragment != null) {
                    transaction.remove(fragment);
                }
                // The current category and spec are passed in so the picker can open on the
                // previous choice.
                fragment = SelectSpecFragment.newInstance(configResp, mCategoryItem, mSpecItem);
                fragment.setOnSelectSpecListener(new SelectSpecFragment.OnSelectSpecListener() {
                    @Override
                    public void onSelect(ConfigResp.CodeItem categoryItem, ConfigResp.CodeItem specItem) {
                        mCategoryItem = categoryItem;
                        mSpecItem = specItem;

                        // When the spec code equals "-100000", only the category text is used;
                        // otherwise the spec text is added, so category "玉米" with spec "黄玉米" gives
                        // the label "黄玉米" and the title "供应玉米黄玉米".
                        if (!TextUtils.isEmpty(specItem.getItem_code()) && "-100000".equals(specItem.getItem_code())) {
                            etBreed.setText(categoryItem.getItem_texts());
                            publishTitle = "供应" + mCategoryItem.getItem_texts();
                        } else {
                            etBreed.setText(specItem.getItem_texts());
                            publishTitle = "供应" + mCategoryItem.getItem_texts() + specItem.getItem_texts();
                        }
                        // Every new selection overwrites the title, so any text the user typed
                        // into it earlier is replaced.
                        etTitle.setText(publishTitle);
                        etTitle.setFocusable(true);
                        etTitle.setFocusableInTouchMode(true);// 可获取焦点
                    }
                });
                // commitAllowingStateLoss lets the transaction commit even after the activity's
                // state has been saved, but the change may be lost if that state is restored.
                transaction.add(fragment, "品类").show(fragment).commitAllowingStateLoss();
            }

            @Override
            public void onError(String error) {
                ToastUtil.showToast(error);
            }
        });
    }

    /**
     * 检查参数信息
     * @return 校验标识
     */
    private boolean checkParams() {

        // Login details are read again on every publish attempt and stored in fields that the
        // upload and publish calls use later.
        UserInfoUtil userUtil = UserInfoUtil.getInstance();
        LoginResp loginResp = userUtil.getLoginResp();
        ticket = loginResp.getTicket();
        userID = loginResp.getUser_id();
        userName = loginResp.getUser_name();
        phone = loginResp.getAcc_nbr();

        // Checks run in a fixed order (user, area, address, coordinates, category, crop name,
        // amount, spec); the first one that fails shows a toast and returns false.
        if (TextUtils.isEmpty(ticket) || TextUtils.isEmpty(userID)
                || TextUtils.isEmpty(userName) || TextUtils.isEmpty(phone)) {
            ToastUtil.showToast("用户信息异常，无法发布");
            return false;
        }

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

        if (mCategoryItem != null) {
            cropClassID = mCategoryItem.getItem_code();
            if (TextUtils.isEmpty(cropClassID)) {
                ToastUtil.showToast("品类ID为空，无法发布");
                return false;
            }
        } else {
            ToastUtil.showToast("请选择作物品种");
            return false;
        }

        if (mSpecItem != null) {
            cropBreedID = mSpecItem.getItem_code();
            cropBreedName = mSpecItem.getItem_texts();
        } else {
            cropBreedID = "";
        }

        // This assignment sets the final value of cropBreedID, replacing whatever the branch above
        // stored.
        cropBreedID = ConfigHelper.check2Empty(mSpecItem);

        if (TextUtils.isEmpty(cropBreedName)) {
            ToastUtil.showToast("请选择交易作物");
            return false;
        }

        // A blank title falls back to the publishTitle generated when the category was chosen.
        title = etTitle.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            title = publishTitle;
        }

        num = etAmount.getText().toString().trim();
        if (TextUtils.isEmpty(num)) {
            ToastUtil.showToast("请输入交易数量");
            return false;
        }

        // Price, maturity date and description are optional and become empty strings when left
        // blank.
        price = mEtPrice.getText().toString().trim();
        if (TextUtils.isEmpty(price)) {
            price = "";
        }

        // Both the generated spec JSON and the visible spec label must be present.
        if (TextUtils.isEmpty(spec) || TextUtils.isEmpty(tvSpec.getText().toString())) {
            ToastUtil.showToast("请选择作物规格参数");
            return false;
        }

        mature = UIHelper.str2RemoveYearMonthDayStr(tvMature.getText().toString().trim());
        if (TextUtils.isEmpty(mature)) {
            mature = "";
        }

        desc = etDesc.getText().toString().trim();
        if (TextUtils.isEmpty(desc)) {
            desc = "";
        }

        return true;
    }

    /**
     * 先检查参数 再上传图片
     */
    private void checkParamsAndUpLoadImgs() {

        // 价格输入框先失去焦点，再发布
        if (mEtPrice.isFocused()) {
            // Moving focus to the price field's parent makes the price field lose focus before
            // checkParams reads its text.
            View view = (View) mEtPrice.getParent();
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            view.requestFocus();
            view.requestFocusFromTouch();
        }

        if (checkParams()) {
            List<String> imgPaths = viewImage.getPaths();
            // With no images, the upload step is skipped and the request is sent with an empty
            // image list.
            if (imgPaths.size() == 0 || imgPaths.isEmpty()) {    // 判断没有图片
                // 无图情况下直接传空，即：upLoadImgUrlList = ""
                upLoadImgUrlList = "";
                pubSellInfo();
            } else {// 否则先上传图片再发布信息
                upLoadImgs(imgPaths, ticket);
            }
        }
    }


    /**
     * 上传图片
     */
    private void upLoadImgs(List<String> paths, String ticket) {
        // Each path is compressed into a smaller file, and the resulting list keeps the same order
        // as the paths.
        final List<File> fileList = new ArrayList<File>();
        for (int i = 0; i < paths.size(); i++) {
            // 压缩图片
            fileList.add(ImgCompressUtil.getSmallImageFile(paths.get(i)));
        }

        if (fileList.isEmpty()) {
            ToastUtil.showToast("图片上传异常，发布未完成～～");
            return;
        }

        HttpApi.uploadFile(getActivity(), ticket, "0", fileList, new HttpCallBack() {

            @Override
            public void onPreStart() {
                super.onPreStart();
                // The shared dialog is shown only while the activity is not finishing.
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
                            JSONArray array = new JSONArray(baseResp.getData());
                            // The server must return one entry per uploaded file, so three files
                            // need a three-element array before publishing goes ahead.
                            if (array.length() == fileList.size()) {
                                // The key is renamed by text replacement on the serialized array,
                                // so [{"file_url":"x"}] becomes [{"attach_url":"x"}], and any
                                // other occurrence of that word in the text is replaced too.
                                upLoadImgUrlList = array.toString().replaceAll("file_url", "attach_url");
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
                // On a transport failure the dialog is closed before the error is shown, and no
                // publish request is sent.
                closeDialog();
                UIHelper.showError(strMsg, "图片上传失败，发布未完成");
            }
        });
    }

    /**
     * 发布卖粮信息
     */
    private void pubSellInfo() {
        // The activity is captured once so both callbacks can check isFinishing on the same
        // instance.
        final Activity activity = getActivity();
        // When called after an upload, the dialog is normally already showing, and show keeps it
        // visible.
        dialog.show();
        // Arguments are positional, so their order must match the sellPublish signature; the
        // literal empty strings fill slots this screen does not provide.
        HttpApi.sellPublish(activity, ticket, userID, userName, phone,
                area, address, longtitude, latitude, title,
                cropClassID, cropBreedID, cropBreedName,
                price, "", num, "", mature, "", "", upLoadImgUrlList, desc,
                spec, new HttpCallBack() {
                    @Override
                    public void onSuccess(String t) {
                        // If the activity is finishing, the callback returns before super is
                        // called and before closeDialog, so nothing touches the finishing UI.
                        if (activity.isFinishing()) {
                            return;
                        }
                        super.onSuccess(t);
                        closeDialog();
                        if (!TextUtils.isEmpty(t)) {
                            BaseResp baseResp = BaseResp.analyzeResp(t, "卖粮信息发布");
                            if (baseResp != null && !TextUtils.isEmpty(baseResp.getData())) {
                                // The success toast and the move to PublishSucceedActivity happen
                                // only when the response data parses into a SellPublishResp.
                                SellPublishResp publishResp = BaseResp.analyzeData(baseResp.getData(), SellPublishResp.class);
                                if (publishResp != null) {
                                    ToastUtil.showToast("发布成功");
                                    UIHelper.skipActivity(activity, PublishSucceedActivity.class);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        super.onFailure(errorNo, strMsg);
                        closeDialog();
                        UIHelper.showError(strMsg, "卖粮信息发布失败");
                    }
                });

    }

    public void dealSpecGet(HashMap<String, ConfigResp.SpecList> selectSpecMap) {
        // A null or empty selection keeps the previous spec, label and map unchanged and only
        // shows a toast.
        if (selectSpecMap == null || selectSpecMap.isEmpty()) {
            ToastUtil.showToast("未选择规格");
            return;
        }

        // The map is kept so that getSpec can reopen the picker with these choices.
        mSelectSpecListMap = selectSpecMap;

        StringBuilder sbForText = new StringBuilder();
        Iterator<Map.Entry<String, ConfigResp.SpecList>> iter = selectSpecMap.entrySet().iterator();
        List<Item> list = new ArrayList<>();
        while (iter.hasNext()) {
            Map.Entry<String, ConfigResp.SpecList> entry = iter.next();
            String key = entry.getKey();
            ConfigResp.SpecList val = entry.getValue();
            // Each entry adds its key followed directly by its spec name, with no separator, so
            // key "等级" with name "一等" adds "等级一等"; entry order follows HashMap iteration.
            sbForText.append(key).append(val.getSpec_name());
            list.add(Item.newItem(val));
        }
        tvSpec.setText(sbForText.toString());
        // Gson serializes each Item's fields by name, producing a JSON array of spec_id and
        // spec_value objects.
        spec = new Gson().toJson(list);
        Log.e("规格参数spec —>", spec);
    }

    /**
     * The field names are used directly as JSON keys by Gson, so renaming them changes the spec
     * payload sent to the server.
     */
    static class Item {
        private String spec_id;
        private String spec_value;

        public Item(String spec_id, String spec_value) {
            this.spec_id = spec_id;
            this.spec_value = spec_value;
        }

        public static Item newItem(ConfigResp.SpecList spec) {
            return new Item(spec.getSpec_id(), spec.getSpec_value());
        }
    }

    private void closeDialog() {
        // Dismissal is skipped while the activity is finishing; in that case onDestroy dismisses a
        // dialog that is still showing.
        if (!getActivity().isFinishing()) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    @Override
    public void onDestroy() {
        // A dialog left showing when the activity is destroyed would leak its window, so it is
        // dismissed here without the finishing check.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
