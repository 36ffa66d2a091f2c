/*
 * Builds an editable form of repeated option groups for one option and submits it to the server.
 * initWidget reads the ticket from the stored login and the option id from the launching intent.
 * generateOptions then fetches the field configuration into optionList, and only on success does
 * qryOptionDataList fetch the saved groups, rendering one group per record or a single blank group
 * when none exist. newOptions inflates each group and calls generateViewFromConfig once per
 * configured field, registering each field's EditText and value holder in a PerfectView kept in
 * perfectViews. The bottom button appends empty groups, and the title-bar right button makes
 * saveOptionInfo serialize every PerfectView to JSON and post it.
 */
package com.brimefen.portal.lty.delegate;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.brimefen.portal.lty.R;
import com.brimefen.portal.lty.api.CallBack;
import com.brimefen.portal.lty.api.HttpApi;
import com.brimefen.portal.lty.base.BaseDelegate;
import com.brimefen.portal.lty.modle.PerfectInfo;
import com.brimefen.portal.lty.modle.PerfectView;
import com.brimefen.portal.lty.modle.PerfectViewItem;
import com.brimefen.portal.lty.resp.BaseResp;
import com.brimefen.portal.lty.resp.ConfigResp;
import com.brimefen.portal.lty.resp.LoginResp;
import com.brimefen.portal.lty.resp.PerfectInfoResp;
import com.brimefen.portal.lty.ui.UIHelper;
import com.brimefen.portal.lty.ui.dialog.SelectExpandParamFragment;
import com.brimefen.portal.lty.ui.fragment.SelectParamFragment;
import com.brimefen.portal.lty.util.DialogUtil;
import com.brimefen.portal.lty.util.StringTools;
import com.brimefen.portal.lty.util.ToastUtil;
import com.brimefen.portal.lty.util.UserInfoUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 我的设备配置信息
 */

public class MyDevicesConfigDelegrate extends BaseDelegate implements View.OnClickListener {
    private final static String TAG = MyDevicesConfigDelegrate.class.getSimpleName();
    private final static boolean DBG = true;

    private String mTvUserId;

    private LoginResp loginResp;


    private LinearLayout content;
    private LinearLayout commitBtn;
    /**
     * Passed to the CallBack of each of the three requests, so one progress dialog serves the load
     * chain and the submit.
     */
    private ProgressDialog mProgressDialog;
    private String ticket;
    private String optionId;
    private TextView mTvOK;
    private String realName;
    private String uCardId;
    private boolean admin;
    private String userId;
    /**
     * Set only by a SEL_ADDRESS row click, together with currPvItem, recording which row's text
     * field and value holder were last tapped.
     */
    private EditText currEditText;
    private PerfectViewItem currPvItem;
    private SelectParamFragment selectParamFragment;
    private SelectExpandParamFragment selectExpandParamFragment;
    private String cameraPath;

    //用户的地理信息--地址信息---lat---lng
    private String latitude;
    private String longitude;

    /**
     * Largest group id seen so far. newOptions increments it for each blank group, so new groups
     * continue after the largest loaded id: loaded ids 2 and 5 give a new group numbered 6.
     */
    private int nextGroupId = 0;
    //各组的视图项
    private List<PerfectView> perfectViews = new ArrayList<>();

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_my_devices_config;
    }


    @Override
    public void initWidget() {
        super.initWidget();
        content = get(R.id.ll_content);
        commitBtn = get(R.id.ll_ok);
        mTvOK = get(R.id.tv_myDevicesConfig_ok);

        //不显示logo
        mIvTitle.setVisibility(View.INVISIBLE);
        mTvRight.setVisibility(View.VISIBLE);
        mTvRight.setText("完成");

        // The login response supplies the ticket used by every request. Without it the screen
        // closes before any view setup or request.
        loginResp = UserInfoUtil.getInstance().getLoginResp();
        if (loginResp == null) {
            ToastUtil.showToast("用户信息为空");
            getActivity().finish();
            return;
        }

        mTvRight.setText("完成");
        mProgressDialog = DialogUtil.newProgressDialog(getActivity(), getActivity().getString(R.string.is_loading), false);

        // The title and optionId come from the launching intent extras "optionName" and
        // "optionId". optionId selects both the configuration and the saved data on the server.
        mTvTitle.setText(getActivity().getIntent().getStringExtra("optionName"));
        optionId = getActivity().getIntent().getStringExtra("optionId");

        ticket = loginResp.getTicket();

        //配置显示数据
        generateOptions();
        // The bottom confirm button and the title-bar right button both go to onClick, which tells
        // them apart by view id.
        setOnClickListener(this, R.id.ll_ok,R.id.tv_right);
    }

    /**
     * Field configuration, one map per field. generateOptions fills it and every newOptions call
     * reads it, so groups can only be built after it has arrived.
     */
    private List<Map> optionList;
    //查询配置选项-动态生成
    private void generateOptions() {
        // Configuration is loaded first, and the saved-data query is started only from its success
        // branch, so optionList is set before any group is built from loaded data.
        HttpApi.qryOptionsDetail(getActivity(), ticket, optionId, new CallBack(getActivity(), false, mProgressDialog) {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                BaseResp resp = BaseResp.analyzeResp(t, "查询配置项");
                // The chain continues only when the response code equals "0000".
                if (resp != null && "0000".equals(resp.getCode())) {
                    optionList = BaseResp.analyzeData(resp.getData(), List.class);

                    qryOptionDataList();

                    dismiss();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                dismiss();
                UIHelper.showError(strMsg, "查询配置项失败");
            }
        });
    }

    //查询动态生成下的数据
    private void qryOptionDataList() {
        getActivity().getIntent().getStringExtra("optionCode");
        String optionTitle = getActivity().getIntent().getStringExtra("optionName");
        HttpApi.qryOptionsDetailData(getActivity(), ticket, optionId, new CallBack(getActivity(), false, mProgressDialog) {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                BaseResp resp = BaseResp.analyzeResp(t, "查询个人资料");
                if (resp != null && "0000".equals(resp.getCode())) {
                    Map respMap = BaseResp.analyzeData(resp.getData(), Map.class);
                    // Saved groups are read from the "mtn_data" list of the response data; each
                    // entry holds a "group_id" and a "rows" list.
                    List<Map> respInfo = (List<Map>) respMap.get("mtn_data");
                    if (respInfo != null && respInfo.size() > 0) {
                        for (Map respMapItem : respInfo) {
                            PerfectInfoResp info = parsePerfectInfo(respMapItem);
                            // Tracks the largest group id among the saved groups so that blank
                            // groups added later get ids above it.
                            if (Integer.parseInt(info.getGroupId().toString()) > nextGroupId) {
                                nextGroupId = Integer.parseInt(info.getGroupId().toString());
                            }
                            LinearLayout optionsLLayout = newOptions(info);
                            content.addView(optionsLLayout);
                        }
                    } else {
                        // With no saved groups a single blank group is shown, numbered nextGroupId
                        // + 1, which is 1 on a fresh screen.
                        LinearLayout optionsLLayout = newOptions(null);
                        content.addView(optionsLLayout);
                    }

                    // The confirm button label becomes the add-more prompt followed by the option
                    // name taken from the intent.
                    mTvOK.setText("继续添加" + optionTitle);
                    dismiss();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                dismiss();
                UIHelper.showError(strMsg, "查询个人资料失败");
            }
        });
    }


    /**
     * Converts one saved-group map into a PerfectInfoResp. group_id becomes the group id, and each
     * entry of "rows" becomes a PerfectInfo with its code, value and comment note, kept in server
     * order.
     */
    private PerfectInfoResp parsePerfectInfo(Map data) {
        PerfectInfoResp resp = new PerfectInfoResp();
        resp.setGroupId(StringTools.asString(data.get("group_id")));
        List<PerfectInfo> pfis = new ArrayList<>();
        resp.setRows(pfis);
        List<Map> rows = (List) data.get("rows");
        for (Map row : rows) {
            PerfectInfo pfi = new PerfectInfo();
            pfi.setOptionInfoCode(StringTools.asString(row.get("option_info_code")));
            pfi.setValue(StringTools.asString(row.get("value")));
            pfi.setCommentNote(StringTools.asString(row.get("comment_note")));
            pfis.add(pfi);
        }
        return resp;
    }

    /**
     * Inflates one group card. With saved data it shows and keeps the server group id and prefills
     * the fields; with null it takes the next id by incrementing nextGroupId. One row is added per
     * configured field in optionList order, and the group's PerfectView is appended to
     * perfectViews, which saveOptionInfo later walks.
     */
    private LinearLayout newOptions(PerfectInfoResp perfectInfoResp) {
        LinearLayout groupItem = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.item_option_config_model, null);
        TextView tvGroupId = groupItem.findViewById(R.id.item_group_id);

        List<PerfectInfo> perfectInfos = null;
        PerfectView pv = new PerfectView();
        if (perfectInfoResp != null) {
            tvGroupId.setText(perfectInfoResp.getGroupId());
            perfectInfos = perfectInfoResp.getRows();
            pv.setGroupId(perfectInfoResp.getGroupId());
        } else {
            nextGroupId++;
            tvGroupId.setText("" + nextGroupId);
            pv.setGroupId("" + nextGroupId);
        }
        for (Map optionItem : optionList) {
            groupItem.addView(generateViewFromConfig(getActivity(), optionItem, perfectInfos, pv));
        }
        perfectViews.add(pv);
        return groupItem;
    }

    //根据配置来生成选项项，根据数据来填充选项值
    public View generateViewFromConfig(Context context, Map config, List<PerfectInfo> data, PerfectView pv) {
        String optionInfoCode = StringTools.asString(config.get("option_info_code"));
        String inputTypeCode = StringTools.asString(config.get("input_type_code"));
        String optionInfoName = StringTools.asString(config.get("option_info_name"));
        String optionInfoHint = StringTools.asString(config.get("option_info_hint"));
        StringTools.asString(config.get("is_mandatory"));
        StringTools.asString(config.get("is_newline"));
        StringTools.asString(config.get("newline_title"));

        LayoutInflater mInflater = LayoutInflater.from(context);
        View optionConfigView = mInflater.inflate(R.layout.item_option_config_line_model, null);
        // 添加标题

        TextView label = optionConfigView.findViewById(R.id.item_title);
        label.setText(optionInfoName);
        // 添加输入框
        EditText textContent = optionConfigView.findViewById(R.id.item_name);
        textContent.setHint(optionInfoHint);
        ImageView iconRight = optionConfigView.findViewById(R.id.item_icon_right);

        //匹配value，如果有
        if (pv.getItemList() == null) {
            pv.setItemList(new ArrayList<PerfectViewItem>());
        }
        final PerfectViewItem pvItem = new PerfectViewItem();
        pvItem.setTvContent(textContent);
        pvItem.setOptionInfoCode(optionInfoCode);
        pvItem.setType(inputTypeCode);
        pv.getItemList().add(pvItem);


        // Prefills from the saved row whose code matches this field. A non-empty comment note is
        // what gets displayed, while the raw value is kept on pvItem for submission; if several
        // rows share the code, the last one wins.
        if (data != null && data.size() > 0) {
            for (PerfectInfo perfectInfo : data) {
                if (perfectInfo.getOptionInfoCode().equals(optionInfoCode)) {
                    if (!TextUtils.isEmpty(perfectInfo.getCommentNote())) {
                        textContent.setText(perfectInfo.getCommentNote());
                    } else {
                        textContent.setText(perfectInfo.getValue());
                    }
                    pvItem.setValue(perfectInfo.getValue());
                }
            }
        }
        // Type codes not listed below need no change here, so such a row behaves as a plain
        // editable text field.
        switch (inputTypeCode) {
            //下拉选择框
            case "SEL_CROPS_CLASS":

                // Selector rows are made non-focusable so that taps reach the row's click listener
                // instead of opening the keyboard.
                textContent.setFocusable(false);

                //下拉选择框显示下拉按钮
                iconRight.setVisibility(View.VISIBLE);
                optionConfigView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        //点击跳转到下拉选项区域，并赋值
                        selectParamFragment = SelectParamFragment.newInstance("VERIETY");
                        // Picking an item shows its text and stores its code separately, so that
                        // saveOptionInfo can send the code as the value and the text as the
                        // comment note.
                        selectParamFragment.setOnItemCheckedListener(new SelectParamFragment.OnItemCheckedListener() {
                            @Override
                            public void onChecked(ConfigResp.CodeItem config) {
                                textContent.setText(config.getItem_texts());
                                pvItem.setValue(config.getItem_code());
                            }
                        });
                        selectParamFragment.show(((FragmentActivity) getActivity()).getSupportFragmentManager(), "品类");
                    }
                });

                break;
            // 数字
            case "NUMBER":
                // Restricts the keyboard and input to digits.
                textContent.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            // 多行文本
            case "TEXTAREA":
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) textContent.getLayoutParams();
                // Layout heights are in pixels, so multi-line rows get a fixed 300-pixel tall
                // input box.
                params.height = 300;
                textContent.setLayoutParams(params);
                break;
            //地址
            case "SEL_ADDRESS":
                //下拉选择框显示下拉按钮
                iconRight.setVisibility(View.VISIBLE);
                textContent.setFocusable(false);
                optionConfigView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Records this row as the target for an address selection; the row's own
                        // text and value are not changed here.
                        currEditText = textContent;
                        currPvItem = pvItem;
                        ToastUtil.showToast("跳转到地理位置信息完善界面,建设中");
                    }
                });
                break;
            //拓展项
            case "SEL_EXPAND":
                //下拉选择框显示下拉按钮
                iconRight.setVisibility(View.VISIBLE);

                textContent.setFocusable(false);
                optionConfigView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //点击跳转到下拉选项区域，并赋值
                        selectExpandParamFragment = SelectExpandParamFragment.newInstance(optionInfoCode, ticket);
                        selectExpandParamFragment.setOnItemCheckedListener(new SelectExpandParamFragment.OnItemCheckedListener() {
                            @Override
                            public void onChecked(Map config) {
                                textContent.setText(config.get("expand_name").toString());
                                pvItem.setValue(config.get("expand_option_code").toString());
                            }
                        });
                        selectExpandParamFragment.show(((FragmentActivity) getActivity()).getSupportFragmentManager(), "扩展项选择");
                    }
                });

                break;
            //纯文本
            case "TEXT":
                break;
            //不显示
            case "TEXTGONE":
                // Hidden rows are still registered in pv, but saveOptionInfo drops them.
                optionConfigView.setVisibility(View.GONE);
                break;
            //只读文本
            case "TEXTREAD":
                // Read-only rows can show saved text but are never submitted.
                textContent.setFocusable(false);
                break;
            case "SEL_CULTURE":
                // SEL_CULTURE rows are not editable and have no click handler, so only a prefilled
                // value can be submitted for them.
                textContent.setFocusable(false);
                break;
        }

        return optionConfigView;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_ok:
                //新增组
                LinearLayout groupItem = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.item_option_config_model, null);
                TextView tvBlankLine = groupItem.findViewById(R.id.tv_blank_line);
                tvBlankLine.setVisibility(View.VISIBLE);
                groupItem.removeView(tvBlankLine);
                content.addView(tvBlankLine);
                LinearLayout optionsLLayout = newOptions(null);
                content.addView(optionsLLayout);
                break;
            case R.id.tv_right:
                //提交编辑内容
                saveOptionInfo();
                break;
        }
    }

    //保存各组配置信息
    private void saveOptionInfo() {
        // With no groups nothing is sent. Each group becomes a PerfectInfoResp whose rows follow
        // field order.
        if (perfectViews.size() > 0) {
            List<PerfectInfoResp> perfectInfoResps = new ArrayList<>();
            for (PerfectView pv : perfectViews) {
                List<PerfectInfo> pfinfos = new ArrayList<>();
                PerfectInfoResp perfectInfoResp = new PerfectInfoResp();
                perfectInfoResp.setGroupId(pv.getGroupId());
                perfectInfoResp.setRows(pfinfos);
                for (PerfectViewItem item : pv.getItemList()) {
                    PerfectInfo pfInfo = new PerfectInfo();
                    pfInfo.setOptionInfoCode(item.getOptionInfoCode());
                    String tvValue = item.getTvContent().getText().toString();
                    // Selector types send the stored code as the value and the visible text as the
                    // comment note. Read-only and hidden rows are dropped, and all other types
                    // send the typed text as the value.
                    switch (item.getType()) {
                        case "SEL_ADDRESS":
                            pfInfo.setValue(item.getValue());
                            pfInfo.setCommentNote(tvValue);
                            break;
                        case "SEL_EXPAND":
                            pfInfo.setValue(item.getValue());
                            pfInfo.setCommentNote(tvValue);
                            break;
                        case "SEL_CROPS_CLASS":
                            pfInfo.setValue(item.getValue());
                            pfInfo.setCommentNote(tvValue);
                            break;
                        case "SEL_CULTURE":
                            pfInfo.setValue(item.getValue());
                            pfInfo.setCommentNote(tvValue);
                            break;
                        case "TEXTREAD":
                            pfInfo = null;
                            break;
                        case "TEXTGONE":
                            pfInfo = null;
                            break;
                        default:
                            pfInfo.setValue(tvValue);
                            break;
                    }
                    // A row is kept only if its visible text is non-empty, so a cleared field is
                    // omitted rather than sent blank. A group whose fields are all empty is still
                    // sent, with an empty rows list.
                    if (pfInfo != null && !TextUtils.isEmpty(tvValue)) {
                        pfinfos.add(pfInfo);
                    }
                }
                perfectInfoResps.add(perfectInfoResp);
            }
            Gson gson = new Gson();
            // The whole group list is serialized with Gson and posted together with the ticket and
            // optionId.
            String perfectInfoJsonString = gson.toJson(perfectInfoResps);


            HttpApi.commitPerfectInfo(getActivity(), ticket,optionId, perfectInfoJsonString,
                    new CallBack(getActivity(), false, mProgressDialog) {
                        @Override
                        public void onSuccess(String t) {
                            super.onSuccess(t);
                            BaseResp resp = BaseResp.analyzeResp(t, "提交个人完善资料信息");
                            // On a "0000" response the screen shows a success toast and closes.
                            if (resp != null && "0000".equals(resp.getCode())) {
                                ToastUtil.showToast("提交个人完善资料成功");
                                MyDevicesConfigDelegrate.this.getActivity().finish();
                            }
                        }

                        @Override
                        public void onFailure(int errorNo, String strMsg) {
                            super.onFailure(errorNo, strMsg);
                            dismiss();
                            UIHelper.showError(strMsg, "提交个人完善资料信息失败");
                        }
                    });
        }
    }
}
