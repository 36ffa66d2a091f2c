/*
 * Shows a fixed three-entry device menu and opens a device screen for the tapped entry. initWidget
 * fills modelMap through initUI before attaching MyDviceAdapter, which renders each map's icon and
 * text. The list position alone picks HGDeviceActivity, NJDeviceActivity or CCDeviceActivity. The
 * screen also loads the app configuration through ConfigHelper and publishes the FARM_EQUIPE
 * dictionary items in the static framCodes list, which outlives this instance.
 */
package com.brimefen.portal.lty.delegate;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brimefen.portal.lty.R;
import com.brimefen.portal.lty.base.BaseDelegate;
import com.brimefen.portal.lty.config.ConfigHelper;
import com.brimefen.portal.lty.resp.ConfigResp;
import com.brimefen.portal.lty.ui.activity.CCDeviceActivity;
import com.brimefen.portal.lty.ui.activity.HGDeviceActivity;
import com.brimefen.portal.lty.ui.activity.NJDeviceActivity;
import com.brimefen.portal.lty.util.ToastUtil;
import com.brimefen.portal.lty.widget.EmptyLayout;
import com.brimefen.portal.lty.widget.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的设备
 */

public class MyDevicesDelegrate extends BaseDelegate {

    //配置页面请求参数
    public static List<ConfigResp.CodeItem> framCodes = new ArrayList<>();

    /**
     * Dictionary code whose item list is copied into framCodes.
     */
    private final String DEVICE_FARM_EQUIPE = "FARM_EQUIPE";
    private EmptyLayout mEmptyLayout;
    private PullToRefreshView mPullToRefreshView;
    private ListView listView;

    /**
     * One map per menu entry, with "icon" and "text" keys. Positions match the switch in the click
     * listener.
     */
    private List<Map<String, Object>> modelMap = new ArrayList<>();

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_my_devices;
    }

    @Override
    public void initWidget() {
        super.initWidget();

        mEmptyLayout = get(R.id.empty_layout);
        mPullToRefreshView = get(R.id.pullToRefreshView);
        listView = get(R.id.lv);
        //不显示logo
        mIvTitle.setVisibility(View.INVISIBLE);
        mTvTitle.setText("我的设备");
        mTvRight.setVisibility(View.INVISIBLE);

        // Pull-to-load-more and pull-to-refresh are both turned off because the list content is
        // fixed.
        mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
        mPullToRefreshView.setEnablePullTorefresh(false);
        //初始化界面
        initUI();

        MyDviceAdapter myDviceAdapter = new MyDviceAdapter();
        listView.setAdapter(myDviceAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = null;
                // Positions 0, 1 and 2 follow the entry order that initUI builds: dryer, then the
                // second device screen, then storage.
                switch (position) {
                    case 0:
                        //烘干
                        intent = new Intent(getActivity(), HGDeviceActivity.class);
                        break;
                    case 1:
                        intent = new Intent(getActivity(), NJDeviceActivity.class);
                        break;
                    case 2:
                        //仓储
                        intent = new Intent(getActivity(), CCDeviceActivity.class);
                        break;
                }

                getActivity().startActivity(intent);
            }
        });

        queryFramCondition();
    }


    //初始化UI
    private void initUI() {
        // Entries 0 to 2 of the my_devices string array are paired with the three icons in the
        // same order, so the array order must match the click mapping.
        String[] typeText = getActivity().getResources().getStringArray(R.array.my_devices);
        int[] typeIcon = {R.drawable.honggan, R.drawable.nongye, R.drawable.cangcu};
        //加载3个模块
        for (int i = 0; i < 3; i++) {
            Map<String, Object> map = new HashMap<>();
            map.put("icon", typeIcon[i]);
            map.put("text", typeText[i]);
            modelMap.add(map);
        }
    }

    //查询配置信息
    private void queryFramCondition() {
        ConfigHelper.getInstance().init(getActivity(), new ConfigHelper.OnConfigResultListener() {
            @Override
            public void onSuccess(ConfigResp configResp) {
                List<ConfigResp.ParamData> mDatas = configResp.getParam_data_list();
                for (ConfigResp.ParamData param : mDatas) {
                    // The first parameter whose dictionary code equals FARM_EQUIPE replaces
                    // framCodes. If none matches, framCodes keeps its previous content.
                    if (param.getDic_code().equals(DEVICE_FARM_EQUIPE)) {
                        framCodes = param.getDic_code_item_list();
                        break;
                    }
                }
            }

            @Override
            public void onError(String error) {
                ToastUtil.showToast(error);
            }
        });
    }


    /**
     * Adapter over modelMap. getView reuses recycled rows through the ViewHolder stored in the
     * view tag, so findViewById runs only when a row is first inflated.
     */
    private class MyDviceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return modelMap.size();
        }

        @Override
        public Object getItem(int position) {
            return modelMap.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_option_model, null);
                holder.model_type_icon = convertView.findViewById(R.id.model_type_icon);
                holder.model_type_text = convertView.findViewById(R.id.model_type_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Map<String, Object> map = modelMap.get(position);
            // The stored drawable id is applied as the icon view's background rather than as its
            // image.
            holder.model_type_icon.setBackgroundResource((Integer) map.get("icon"));
            holder.model_type_text.setText(map.get("text").toString());
            return convertView;
        }

        class ViewHolder {
            ImageView model_type_icon;
            TextView model_type_text;
        }
    }
}
