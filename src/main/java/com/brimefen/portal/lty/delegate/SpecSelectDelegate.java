/*
 * Shows the spec options for one crop and returns the user's choices to the calling activity.
 * initWidget reads the crop id and any earlier picks from the intent, then builds a ListView with
 * one row per spec group, each holding a GridView of spec cells, and then calls init. init loads
 * the cached configuration file and always asks the server for updates through fetchConfig. When
 * the server reply arrives, the crop's groups are looked up with getCropsSpecBySpecId and shown.
 * mSelectSpecListMap holds at most one chosen spec per group name, and the submit button returns
 * it as "extra_spec_map".
 */
package com.brimefen.portal.lty.delegate;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.brimefen.portal.lty.R;
import com.brimefen.portal.lty.api.HttpApi;
import com.brimefen.portal.lty.base.BaseDelegate;
import com.brimefen.portal.lty.resp.BaseResp;
import com.brimefen.portal.lty.resp.ConfigResp;
import com.brimefen.portal.lty.util.FileUtil;
import com.brimefen.portal.lty.widget.EmptyLayout;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.utils.FileUtils;
import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

/**
 * 选择货品规格
 */
public class SpecSelectDelegate extends BaseDelegate implements View.OnClickListener {

    /**
     * Group name to chosen spec; one entry per group, so a new pick in a group replaces the old
     * one.
     */
    private HashMap<String, ConfigResp.SpecList> mSelectSpecListMap;
    private EmptyLayout mEmptyLayout;
    /**
     * Full path of the cached configuration, set in initWidget before init first runs.
     */
    private String mConfigFullPathName;
    private ListView mLv;
    private ConfigResp mConfigResp;
    private String mSpecId;
    /**
     * Groups for the current crop id; null when the config is missing or has no entry for that id.
     */
    private List<ConfigResp.CropsSpec> mCropsSpecs = new ArrayList<>();
    private KJAdapter<ConfigResp.CropsSpec> mAdapter;
    private TextView tvTip;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_spec_select;
    }

    @Override
    public void initWidget() {
        super.initWidget();
        mTvTitle.setText("货品规格");
        mIvTitle.setVisibility(View.GONE);
        mTvRight.setVisibility(View.INVISIBLE);

        mLv = (ListView) get(R.id.lv);
        mEmptyLayout = (EmptyLayout) get(R.id.empty_layout);
        tvTip= (TextView) get(R.id.tv_tip);
        tvTip.append("请如实填写（带\"");
        tvTip.append(Html.fromHtml("<font color='#FF2C2C'>*</font>"));
        tvTip.append("\"为必填）");

        Intent intent = getActivity().getIntent();
        // The crop id used to pick groups from the config's spec list; this screen cannot work
        // without it.
        mSpecId = intent.getStringExtra("extra_spec_id");
        if(mSpecId==null)
            throw new RuntimeException("your intent must put extra for extra_spec_id");
        // Earlier picks let the grid open with those cells already checked; with no extra, it
        // starts with no picks.
        mSelectSpecListMap = (HashMap<String, ConfigResp.SpecList>) intent.getSerializableExtra("extra_spec_has_select_map");
        if(mSelectSpecListMap==null)
            mSelectSpecListMap = new HashMap<>();

        // The outer adapter starts empty and is filled by mAdapter.refresh once the config
        // arrives.
        mAdapter = new KJAdapter<ConfigResp.CropsSpec>(mLv, new ArrayList<ConfigResp.CropsSpec>(), R.layout.item_spec_select) {
            @Override
            public void convert(AdapterHolder helper, final ConfigResp.CropsSpec item, boolean isScrolling) {
                super.convert(helper, item, isScrolling);
                helper.setText(R.id.tv, item.getCrops_sort_name());
                final GridView gv = (GridView) helper.getView(R.id.gv);
                // Each row gets a new grid adapter over that group's spec list, and the cell
                // callbacks capture that row's item.
                gv.setAdapter(new KJAdapter<ConfigResp.SpecList>(gv, item.getSpec_list(), R.layout.item_spec_select_child) {
                    @Override
                    public void convert(AdapterHolder helper, final ConfigResp.SpecList specItem, boolean isScrolling) {
                        super.convert(helper, specItem, isScrolling);
                        final TextView tv = (TextView) helper.getView(R.id.tv);
                        tv.setText(specItem.getSpec_name());
                        ConfigResp.SpecList specList = mSelectSpecListMap.get(item.getCrops_sort_name());
                        // A cell is checked only if its group's stored spec has the same id. For
                        // example, with {"Size" -> spec id 3}, the cell with id 3 in "Size" is
                        // checked and every other "Size" cell is not.
                        final boolean isSelected = specList != null && specList.getSpec_id().equals(specItem.getSpec_id());
                        if (isSelected) {
                            tv.setTextColor(getActivity().getResources().getColor(R.color.light_blue));
                            tv.setBackgroundResource(R.drawable.icon_bg_checked);
                        } else {
                            tv.setTextColor(getActivity().getResources().getColor(R.color.black));
                            tv.setBackgroundResource(R.drawable.icon_bg_default);
                        }
                        tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Tapping a checked cell clears the group; tapping any other cell
                                // replaces that group's pick.
                                if (isSelected)
                                    mSelectSpecListMap.remove(item.getCrops_sort_name());
                                else
                                    mSelectSpecListMap.put(item.getCrops_sort_name(), specItem);
                                // This resolves to the inner grid adapter, so only this group's
                                // grid is redrawn to show the new state.
                                notifyDataSetChanged();
                            }
                        });
                    }
                });
            }
        };
        mLv.setAdapter(mAdapter);
        // Tapping the empty or error layout reruns the whole load as a retry.
        mEmptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                init();
            }
        });
        setOnClickListener(this, R.id.tv_left, R.id.btn_submit);
        // Must match the directory and name that fetchConfig uses when it saves the cache.
        mConfigFullPathName = getActivity().getFilesDir().getAbsolutePath() + "/config.data";
        init();
    }

    /**
     * Picks the update time sent to the server: the earliest timestamp when there is no usable
     * cache, or the cache file's last-modified time otherwise. Either way a request is made, and
     * the list is filled only in its callback.
     */
    @Override
    public void init() {
        File file = new File(mConfigFullPathName);
        if (!file.exists()) {
            fetchConfig("1970-01-01 00:00:00");
        } else {
            try {
                String data = FileUtils.readFile(mConfigFullPathName);
                mConfigResp = BaseResp.analyzeData(data, ConfigResp.class);
            } catch (Exception e) {
                e.printStackTrace();
                mConfigResp = null;
                // An unreadable cache is deleted so that later loads do not try to parse it again;
                // the null result then leads to a fetch from the earliest time.
                FileUtil.deleteFile(file);
            }
            String updateTime;
            // A cache that parses but has no param list counts as unusable and triggers a fetch
            // from the earliest time.
            if (mConfigResp == null || mConfigResp.getParam_data_list() == null || mConfigResp.getParam_data_list().isEmpty()) {
                updateTime = "1970-01-01 00:00:00";
                fetchConfig(updateTime);
            } else {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // The cache file is rewritten on each update, so its modification time serves as
                // the last sync time. For example, a file saved at 09:30:00 on some day sends that
                // day plus " 09:30:00".
                updateTime = sdf.format(new Date(file.lastModified()));
                fetchConfig(updateTime);
            }
        }

    }

    private void fetchConfig(String updateTime) {

        HttpApi.config(getActivity(), updateTime, new HttpCallBack() {
            @Override
            public void onSuccess(String response) {
                // Once the activity is finishing, the response is ignored so that views being torn
                // down are not touched.
                if (!getActivity().isFinishing()) {
                    super.onSuccess(response);
                    BaseResp baseResp = BaseResp.analyzeResp(response, "业务参数更新获取");
                    if (baseResp != null) {
                        String data = baseResp.getData();
                        if (!TextUtils.isEmpty(data)) {
                            ConfigResp configResp = BaseResp.analyzeData(data, ConfigResp.class);
                            // The config and cache are replaced only when the server flags new
                            // data with "Y"; otherwise the config already loaded from the cache
                            // stays in use.
                            if (configResp != null && "Y".equals(configResp.getHas_new())) {
                                mConfigResp = configResp;
                                File file = new File(mConfigFullPathName);
                                if (file.exists())
                                    FileUtil.deleteFile(file);
                                // Saves the inner data string, which is the same form init passes
                                // to analyzeData when it reads the cache back.
                                FileUtils.saveFileCache(data.getBytes(), getActivity().getFilesDir().getAbsolutePath(), "config.data");
                            }
                        }
                    }
                    // Runs whether or not new data came, so a valid cache still fills the list. A
                    // null config or a missing crop id gives null here and shows the network error
                    // state.
                    mCropsSpecs = getCropsSpecBySpecId(mConfigResp, mSpecId);
                    if (mCropsSpecs == null)
                        mEmptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
                    else {
                        mEmptyLayout.dismiss();
                        mAdapter.refresh(mCropsSpecs);
                    }
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                if (!getActivity().isFinishing()) {
                    super.onFailure(errorNo, strMsg);
                    // A failed request shows the error state even when a usable cache was loaded,
                    // because the list is only filled on success.
                    mEmptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
                }
            }
        });
    }

    /**
     * Returns the crop_spec list of the first entry whose crops_id equals specId, or null if none
     * match. Any exception, such as a null config or list, is caught and also gives null.
     */
    private List<ConfigResp.CropsSpec> getCropsSpecBySpecId(ConfigResp configResp, String specId) {
        List<ConfigResp.CropsSpec> cropsSpecs = null;
        try {
            for (int i = 0; i < configResp.getSpec_data_list().size(); i++) {
                if (configResp.getSpec_data_list().get(i).getCrops_id().equals(specId)) {
                    cropsSpecs = configResp.getSpec_data_list().get(i).getCrops_spec();
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            cropsSpecs = null;
        }
        return cropsSpecs;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left:
                getActivity().finish();
                break;
            case R.id.btn_submit:
                Intent data = new Intent();
                // The map is returned as-is, including groups the user never touched that came in
                // through the intent.
                data.putExtra("extra_spec_map", mSelectSpecListMap);
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
                break;
        }
    }
}
