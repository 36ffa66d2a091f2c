/*
 * A panel built entirely in code. On each opening it shows the area now stored in UserInfoUtil and
 * buttons for recent picks read from a JSON file, then loads area data and lists the provinces. A
 * tap on a row drills down one level, the path line steps back up, and a tap on a final row or a
 * recent button records the pick. mProvince and mCity hold the levels entered so far, and mAreas
 * mirrors the adapter's rows by position.
 */
package com.brimefen.portal.lty.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brimefen.portal.lty.Constants;
import com.brimefen.portal.lty.area.AreaHelper;
import com.brimefen.portal.lty.modle.Area;
import com.brimefen.portal.lty.ui.dialog.SelectAreaDialogFragment;
import com.brimefen.portal.lty.util.AnimUtil;
import com.brimefen.portal.lty.util.UserInfoUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.utils.FileUtils;
import org.simple.eventbus.EventBus;

/**
 * 从顶部滑下的区域选择面板：显示当前区域和最近选择，按省→市→区县逐级选择。
 * 选中后存入UserInfoUtil并发送"tag_area_changed"，订阅者再调用addRecentAreasToFileIfNeed()记入最近选择。
 */
public class AreaSelectView extends LinearLayout implements AdapterView.OnItemClickListener {

    /**
     * At most six recent picks are kept in the file; the oldest falls off when a new one is added.
     */
    private static final int MAX_RECENT = 6;
    /**
     * Stored under Constants.AREA_FILE_PATH as a Gson JSON array of RecentArea.
     */
    private static final String RECENT_FILE = "recent_area.json";

    private final TextView mTvCurrent;
    private final LinearLayout mLlRecent;
    private final TextView mTvPath;
    private final ListView mListView;
    private final ArrayAdapter<String> mAdapter;
    /**
     * Same order as the adapter's names, so a clicked position indexes both.
     */
    private final List<Area> mAreas = new ArrayList<>();
    /**
     * Province and city the user has entered, null above that level; mCity is set only for a city
     * that has districts.
     */
    private Area mProvince;
    private Area mCity;
    /**
     * Set while area data is loading so that a second load is not started.
     */
    private boolean mLoading;

    public AreaSelectView(Context context) {
        this(context, null);
    }

    public AreaSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        // Touches on the panel must not reach the page under it.
        setClickable(true);
        int pad = dp(12);

        mTvCurrent = makeText(15, 0xFF191616);
        mTvCurrent.setPadding(pad, pad, pad, pad / 2);
        addView(mTvCurrent);

        TextView tvRecentHint = makeText(13, Color.GRAY);
        tvRecentHint.setText("最近选择");
        tvRecentHint.setPadding(pad, pad / 2, pad, 0);
        addView(tvRecentHint);
        HorizontalScrollView hsv = new HorizontalScrollView(context);
        hsv.setHorizontalScrollBarEnabled(false);
        mLlRecent = new LinearLayout(context);
        mLlRecent.setPadding(pad, pad / 2, pad, pad / 2);
        hsv.addView(mLlRecent);
        addView(hsv);

        mTvPath = makeText(14, 0xFF568AF0);
        mTvPath.setPadding(pad, pad / 2, pad, pad / 2);
        mTvPath.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goUp();
            }
        });
        addView(mTvPath);

        mListView = new ListView(context);
        // The adapter holds only names; the Area objects stay in mAreas.
        mAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        // Height 0 with weight 1 gives the list the space left below the header rows.
        addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    /**
     * Converts dp to whole pixels for this display, truncating: 12dp is 18px at density 1.5.
     */
    private int dp(int v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    private TextView makeText(int sp, int color) {
        TextView tv = new TextView(getContext());
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        tv.setTextColor(color);
        return tv;
    }

    /**
     * Toggles on visibility, and a panel hidden with GONE reloads its data when it opens again.
     */
    public void showOrHideAreaSelectView() {
        if (getVisibility() == VISIBLE) {
            hideFromTopOut();
        } else {
            showFromTopIn();
        }
    }

    private void showFromTopIn() {
        String current = UserInfoUtil.getInstance().getAreaName();
        mTvCurrent.setText("当前区域：" + (TextUtils.isEmpty(current) ? "未选择" : current));
        fillRecentAreas();
        // Each opening starts again at the province level, dropping the previous drill-down.
        mProvince = null;
        mCity = null;
        loadProvinces();
        setVisibility(VISIBLE);
        // Made visible before the slide-in, because a GONE view draws nothing to animate.
        AnimUtil.animTopIn(this, null);
    }

    /**
     * Hidden at once; the slide-out still plays because a parent draws an animating child.
     */
    public void hideFromTopOut() {
        AnimUtil.animTopOut(this, null);
        setVisibility(GONE);
    }

    /**
     * Area data comes from the saved area file, downloaded first when there is none.
     */
    private void loadProvinces() {
        // While a load is running, further calls return at once; the running load still fills the
        // list when it ends.
        if (mLoading) {
            return;
        }
        mLoading = true;
        // The list empties and the path line shows the loading text until the callback arrives.
        showList(new ArrayList<Area>(), "正在加载区域数据...");
        SelectAreaDialogFragment.init(getContext(), new SelectAreaDialogFragment.OnGetAreaListener() {
            @Override
            public void onGetArea(boolean success) {
                mLoading = false;
                // A result that arrives after the user has entered a province is dropped, so it
                // cannot replace the city list.
                if (mProvince != null) {
                    return;
                }
                if (success) {
                    showList(AreaHelper.getInstance().getProvinceFromFile(), "全国");
                } else {
                    // An empty list here lets a tap on the path line reach goUp's retry branch.
                    showList(new ArrayList<Area>(), "区域数据获取失败，点击重试");
                }
            }
        });
    }

    private void showList(List<Area> areas, String path) {
        // mAreas and the adapter are refilled together so that their positions stay aligned.
        mAreas.clear();
        mAreas.addAll(areas);
        mAdapter.clear();
        for (Area area : areas) {
            mAdapter.add(area.getName());
        }
        mAdapter.notifyDataSetChanged();
        // Scrolls back to the first row for each new level.
        mListView.setSelection(0);
        mTvPath.setText(path);
    }

    /**
     * The path line steps back one level; at the top with no data it retries the download.
     */
    private void goUp() {
        // Goes up exactly one level: from districts to the province's cities, or from cities to
        // the provinces.
        if (mCity != null) {
            mCity = null;
            showList(AreaHelper.getInstance().getCityFromFile(mProvince.getCode()), "全国 > " + mProvince.getName());
        } else if (mProvince != null) {
            mProvince = null;
            showList(AreaHelper.getInstance().getProvinceFromFile(), "全国");
        } else if (mAreas.isEmpty()) {
            loadProvinces();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row's level decides the action: a province opens its cities, a city opens its
        // districts or is picked, and any other level is picked as a district.
        Area area = mAreas.get(position);
        if (AreaHelper.LEVEL_PROVINCE.equals(area.getLevel())) {
            List<Area> cities = AreaHelper.getInstance().getCityFromFile(area.getCode());
            mProvince = area;
            showList(cities, "全国 > " + area.getName());
        } else if (AreaHelper.LEVEL_CITY.equals(area.getLevel())) {
            List<Area> districts = AreaHelper.getInstance().getDistrictFromFile(area.getCode());
            if (districts.isEmpty()) {
                // A city without districts is picked itself.
                selectArea(mProvince.getName(), area.getName(), area.getName(), area.getCode());
            } else {
                mCity = area;
                showList(districts, "全国 > " + mProvince.getName() + " > " + area.getName());
            }
        } else {
            // Reached only from a district list, where both mProvince and mCity are set.
            selectArea(mProvince.getName(), mCity.getName(), area.getName(), area.getCode());
        }
    }

    /**
     * Used by list rows and recent buttons alike; the recent file is not written here but only in
     * addRecentAreasToFileIfNeed.
     */
    private void selectArea(String province, String city, String areaName, String areaCode) {
        UserInfoUtil userInfoUtil = UserInfoUtil.getInstance();
        userInfoUtil.setProvince(province);
        userInfoUtil.setCity(city);
        userInfoUtil.setAreaName(areaName);
        userInfoUtil.setAreaCode(areaCode);
        hideFromTopOut();
        // Stored before posting, so the subscribers read the new area.
        EventBus.getDefault().post(true, "tag_area_changed");
    }

    private void fillRecentAreas() {
        // Rebuilt on every opening so that the buttons match the file.
        mLlRecent.removeAllViews();
        List<RecentArea> recents = readRecentAreas();
        // An empty or unreadable file shows a single placeholder label instead of buttons.
        if (recents.isEmpty()) {
            TextView tv = makeText(13, Color.GRAY);
            tv.setText("暂无");
            mLlRecent.addView(tv);
        }
        for (final RecentArea recent : recents) {
            TextView tv = makeText(14, 0xFF191616);
            tv.setText(recent.area_name);
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(dp(12), dp(6), dp(12), dp(6));
            tv.setBackgroundColor(0xFFF2F2F2);
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.rightMargin = dp(8);
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A recent button applies its stored values directly, without checking them
                    // against the current area data.
                    selectArea(recent.province, recent.city, recent.area_name, recent.area_code);
                }
            });
            mLlRecent.addView(tv, lp);
        }
    }

    /**
     * Puts the area now held by UserInfoUtil first in the recent list file, unless it is empty or
     * already first.
     */
    public void addRecentAreasToFileIfNeed() {
        UserInfoUtil userInfoUtil = UserInfoUtil.getInstance();
        RecentArea current = new RecentArea();
        current.province = userInfoUtil.getProvince();
        current.city = userInfoUtil.getCity();
        current.area_name = userInfoUtil.getAreaName();
        current.area_code = userInfoUtil.getAreaCode();
        // Nothing is recorded while no area has been picked.
        if (TextUtils.isEmpty(current.area_name)) {
            return;
        }
        List<RecentArea> recents = readRecentAreas();
        // Picking the first entry again leaves the file unwritten.
        if (!recents.isEmpty() && current.sameAs(recents.get(0))) {
            return;
        }
        // Removes every older entry equal to the current one, walking backwards so that removals
        // don't shift indexes still to be visited.
        for (int i = recents.size() - 1; i >= 0; i--) {
            if (current.sameAs(recents.get(i))) {
                recents.remove(i);
            }
        }
        recents.add(0, current);
        // Trimmed from the end: with six entries and a new one, the oldest is dropped.
        while (recents.size() > MAX_RECENT) {
            recents.remove(recents.size() - 1);
        }
        // The whole list is rewritten as JSON on each change.
        FileUtils.saveFileCache(new Gson().toJson(recents).getBytes(), Constants.AREA_FILE_PATH, RECENT_FILE);
    }

    private List<RecentArea> readRecentAreas() {
        File file = new File(Constants.AREA_FILE_PATH, RECENT_FILE);
        if (file.exists()) {
            try {
                // A parse exception or a null result falls back to an empty list, so a damaged
                // file behaves like no history.
                List<RecentArea> list = new Gson().fromJson(FileUtils.readFile(file.getAbsolutePath()),
                        new TypeToken<List<RecentArea>>() {
                        }.getType());
                if (list != null) {
                    return list;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new ArrayList<>();
    }

    /**
     * Called from the host's onDestroy: stops the animation and drops the loaded lists.
     */
    public void release() {
        // Stops any running slide so the view no longer draws it.
        clearAnimation();
        mAreas.clear();
        mAdapter.clear();
        mProvince = null;
        mCity = null;
    }

    /**
     * Gson uses these field names as JSON keys in the recent file, so renaming them stops saved
     * entries from loading their values.
     */
    private static class RecentArea {
        String province;
        String city;
        String area_name;
        String area_code;

        /**
         * Compares names only and ignores area_code, so two areas with the same district, city and
         * province names count as one.
         */
        boolean sameAs(RecentArea other) {
            return TextUtils.equals(area_name, other.area_name) && TextUtils.equals(city, other.city)
                    && TextUtils.equals(province, other.province);
        }
    }
}
