/*
 * Lets the user pick a province, then a city, then a district, and hands the three names to a
 * listener when OK is pressed. Builder puts the starting names into the arguments, and
 * onCreateView resolves them through AreaHelper into the Area objects held in mProvince, mCity and
 * mArea. Tapping one of the three rows opens a list of the entries for that level, which getAreas
 * loads from the parent picked so far. Choosing an entry updates the fields and clears every lower
 * level. The static init method checks that area data exists locally, and fetches it from the
 * server and saves it when the province list is empty.
 */
package com.brimefen.portal.lty.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brimefen.portal.lty.R;
import com.brimefen.portal.lty.api.HttpApi;
import com.brimefen.portal.lty.area.AreaHelper;
import com.brimefen.portal.lty.modle.Area;
import com.brimefen.portal.lty.resp.BaseResp;
import com.brimefen.portal.lty.thread.MultiThreadHelper;
import com.brimefen.portal.lty.ui.UIHelper;
import com.brimefen.portal.lty.util.ToastUtil;

import java.util.List;

import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

/**
 * 省/市/区县选择对话框
 */
public class SelectAreaDialogFragment extends DialogFragment implements View.OnClickListener {

    private LinearLayout ll;
    /**
     * The tappable rows for province, city and district. Which row was tapped is found by
     * comparing these references with ==, and that decides the level that getAreas and the list
     * adapters work on.
     */
    private LinearLayout ll1, ll2, ll3;
    /**
     * Show the current name for each level. A label is emptied whenever a higher level changes.
     */
    private TextView tv1, tv2, tv3;

    /**
     * Current selection per level. A non-null mCity implies a non-null mProvince, and a non-null
     * mArea implies a non-null mCity. This holds because initArea stops at the first missing level
     * and every new choice nulls all levels below it.
     */
    private Area mProvince;
    private Area mCity;
    private Area mArea;

    /**
     * Receives the three names on OK. It is kept only in this field and is not stored in the
     * arguments Bundle.
     */
    private OnAreaSelectListener mOnAreaSelectListener;

    public void setOnAreaSelectListener(OnAreaSelectListener onAreaSelectListener) {
        mOnAreaSelectListener = onAreaSelectListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes the title area and applies the dialog style resource.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_Transparent);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog window exists by onStart, so it is sized here. On a display 1080 px wide the
        // width becomes (int)(1080 * 0.8f) = 864 px, and the height keeps what the window
        // attributes already hold.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        // 宽度为屏宽的80%，居中显示
        getDialog().getWindow().setLayout((int) (dm.widthPixels * 0.8f), getDialog().getWindow().getAttributes().height);
        getDialog().getWindow().setGravity(Gravity.CENTER);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Also requests no title on the window itself, alongside the STYLE_NO_TITLE set in
        // onCreate.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onDestroy() {
        // Drops the selections and the listener so the destroyed fragment holds no references to
        // them.
        mProvince = null;
        mCity = null;
        mArea = null;
        mOnAreaSelectListener = null;
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // These names come from the arguments written by Builder.create. Any of them may be null,
        // and initArea then stops at that level.
        String province = getArguments().getString("province");
        String city = getArguments().getString("city");
        String area = getArguments().getString("area");
        // Names are resolved before inflating so that the labels below can be filled from the
        // resulting Area objects.
        initArea(province, city, area);

        View view = getActivity().getLayoutInflater().inflate(R.layout.layout_dialog_area, null);

        ll = (LinearLayout) view.findViewById(R.id.ll);

        ll1 = (LinearLayout) view.findViewById(R.id.ll1);
        ll2 = (LinearLayout) view.findViewById(R.id.ll2);
        ll3 = (LinearLayout) view.findViewById(R.id.ll3);

        tv1 = (TextView) view.findViewById(R.id.tv1);
        tv2 = (TextView) view.findViewById(R.id.tv2);
        tv3 = (TextView) view.findViewById(R.id.tv3);

        Button btnOk = (Button) view.findViewById(R.id.btn_ok);

        // Only the levels that initArea resolved get a label. The other labels keep the layout's
        // own text.
        if (mProvince != null) {
            tv1.setText(mProvince.getName());
        }

        if (mCity != null) {
            tv2.setText(mCity.getName());
        }

        if (mArea != null) {
            tv3.setText(mArea.getName());
        }

        // All four views share this fragment's onClick, which tells them apart by view id.
        ll1.setOnClickListener(this);
        ll2.setOnClickListener(this);
        ll3.setOnClickListener(this);
        btnOk.setOnClickListener(this);

        return view;
    }

    /**
     * Turns the starting names into Area objects one level at a time. Each lookup searches the
     * children of the level above by exact name, and the first empty name or failed match ends the
     * chain, leaving that level and all below it null. For example, if the province is found but
     * the city name is not among that province's cities, only mProvince is set, even when a
     * district name was given.
     */
    private void initArea(String province, String city, String area) {
        if (TextUtils.isEmpty(province)) {
            return;
        }

        mProvince = getItemByName(province, AreaHelper.getInstance().getProvinceFromFile());
        if (mProvince == null) {
            return;
        }

        if (TextUtils.isEmpty(city)) {
            return;
        }

        mCity = getItemByName(city, AreaHelper.getInstance().getCityFromFile(mProvince.getCode()));
        if (mCity == null) {
            return;
        }

        if (TextUtils.isEmpty(area)) {
            return;
        }

        mArea = getItemByName(area, AreaHelper.getInstance().getDistrictFromFile(mCity.getCode()));
    }

    /**
     * Returns the first entry whose name equals the given text exactly, or null if none does.
     */
    private Area getItemByName(String name, List<Area> list) {
        for (int i = 0; i < list.size(); i++) {
            Area data = list.get(i);
            if (name.equals(data.getName())) {
                return data;
            }
        }

        return null;
    }

    /**
     * The lower rows are gated: the city list needs a province, and the district list needs both a
     * province and a city. This also keeps getAreas from reading a parent code from a null field.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll1:
                showItemList(ll1);
                break;
            case R.id.ll2:
                if (mProvince == null) {
                    ToastUtil.showToast("请选择省");
                    return;
                }
                showItemList(ll2);
                break;
            case R.id.ll3:
                if (mProvince == null) {
                    ToastUtil.showToast("请选择省");
                    return;
                }
                if (mCity == null) {
                    ToastUtil.showToast("请选择市");
                    return;
                }

                showItemList(ll3);
                break;
            case R.id.btn_ok:
                // The levels are checked only when a listener is set; without one, the button just
                // closes the dialog. With a listener, the first missing level shows a toast and
                // the dialog stays open.
                if (mOnAreaSelectListener != null) {
                    if (mProvince == null) {
                        ToastUtil.showToast("请选择省");
                        return;
                    }
                    if (mCity == null) {
                        ToastUtil.showToast("请选择市");
                        return;
                    }
                    if (mArea == null) {
                        ToastUtil.showToast("请选择区/县");
                        return;
                    }

                    mOnAreaSelectListener.onAreaSelect(mProvince.getName(), mCity.getName(), mArea.getName());
                }
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * A popup form of the same list that showItemList builds. It is as wide as the tapped row and
     * half of (screen height minus 120dp) tall, and it closes itself after a new entry is chosen.
     * It reads and writes the enclosing fragment's selection fields and labels directly.
     */
    class AreaListPopupWindow extends PopupWindow {

        public AreaListPopupWindow(final Context context, final View lView) {
            super(context);

            ColorDrawable dw = new ColorDrawable(0x00000000);
            //设置弹出窗体的背景
            this.setBackgroundDrawable(dw);

            //设置弹出窗体可获取焦点
            this.setFocusable(true);

            // Together with the background set above, this lets a touch outside the popup close
            // it.
            this.setOutsideTouchable(true);

            View view = View.inflate(context, R.layout.layout_dialog_area_item_list, null);
            ListView lv = (ListView) view.findViewById(R.id.lv);

            // The width follows the tapped row, so lView must already be laid out, or getWidth
            // returns 0.
            this.setWidth(lView.getWidth());
            // On a 1920 px screen where 120dp is 360 px, the height is (1920 - 360) / 2 = 780 px.
            int height = (DensityUtils.getScreenH(context) - DensityUtils.dip2px(context, 120)) / 2;
            this.setHeight(height);

            lv.setAdapter(new KJAdapter<Area>(lv, getAreas(lView), R.layout.choose_item) {
                @Override
                public void convert(AdapterHolder helper, Area item, boolean isScrolling) {
                    super.convert(helper, item, isScrolling);

                    final Area item1 = item;

                    final TextView tv = (TextView) helper.getView(R.id.tv);
                    tv.setText(item1.getName());

                    final boolean selected;
                    if (lView == ll1) {
                        if (mProvince != null && item1.getCode().equals(mProvince.getCode())) {
                            tv.setTextColor(context.getResources().getColor(R.color.text_color_category_blue));
                            selected = true;
                        } else {
                            tv.setTextColor(Color.BLACK);
                            selected = false;
                        }
                    } else if (lView == ll2) {
                        // A city is highlighted only when it is the current city and that city's
                        // parent code matches the current province's code.
                        if (mProvince != null && mCity != null && mProvince.getCode().equals(mCity.getPcode()) && item1.getCode().equals(mCity.getCode())) {
                            tv.setTextColor(context.getResources().getColor(R.color.text_color_category_blue));
                            selected = true;
                        } else {
                            tv.setTextColor(Color.BLACK);
                            selected = false;
                        }
                    } else if (lView == ll3) {
                        if (mProvince != null && mCity != null && mArea != null && mProvince.getCode().equals(mCity.getPcode()) && mCity.getCode().equals(mArea.getPcode()) && item1.getCode().equals(mArea.getCode())) {
                            tv.setTextColor(context.getResources().getColor(R.color.text_color_category_blue));
                            selected = true;
                        } else {
                            tv.setTextColor(Color.BLACK);
                            selected = false;
                        }
                    } else {
                        selected = false;
                    }

                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // An already highlighted row ignores taps, so choosing the current
                            // entry again neither clears the lower levels nor closes the popup.
                            if (!selected) {
                                if (lView == ll1) {
                                    // A new province makes the city and district stale, so both
                                    // fields are nulled and their labels emptied.
                                    mProvince = item1;
                                    mCity = null;
                                    mArea = null;
                                    tv1.setText(mProvince.getName());
                                    tv2.setText(null);
                                    tv3.setText(null);
                                } else if (lView == ll2) {
                                    mCity = item1;
                                    mArea = null;
                                    tv2.setText(mCity.getName());
                                    tv3.setText(null);
                                } else if (lView == ll3) {
                                    mArea = item1;
                                    tv3.setText(mArea.getName());
                                }

                                dismiss();
                            }
                        }
                    });
                }
            });

            this.setContentView(view);
        }

        /**
         * Same choice of list as the fragment's getAreas, keyed on the row that opened the popup.
         */
        private List<Area> getAreas(View v) {
            if (v == ll1) {
                return AreaHelper.getInstance().getProvinceFromFile();
            } else if (v == ll2) {
                return AreaHelper.getInstance().getCityFromFile(mProvince.getCode());
            } else if (v == ll3) {
                return AreaHelper.getInstance().getDistrictFromFile(mCity.getCode());
            } else {
                throw new RuntimeException("error click");
            }
        }
    }

    /**
     * The list dialog most recently opened by showItemList. Each call replaces it, and the row
     * click handler closes it through this field.
     */
    private AlertDialog mAlertDialog;

    /**
     * Builds a list of the entries for the tapped level and shows it in a new AlertDialog. Each
     * row is blue when it matches the current selection at that level and black otherwise. Tapping
     * a row that is not highlighted stores that entry, clears the levels below it, updates the
     * labels and closes the list.
     */
    private void showItemList(final LinearLayout view) {
        final FragmentActivity activity = getActivity();

        int height = (DensityUtils.getScreenH(activity) - DensityUtils.dip2px(activity, 120)) / 2;
        View contentView = View.inflate(activity, R.layout.layout_dialog_area_item_list, null);
        ListView lv = (ListView) contentView.findViewById(R.id.lv);

        // getAreas runs once here, so the list reflects the parent selection at the moment the row
        // was tapped.
        lv.setAdapter(new KJAdapter<Area>(lv, getAreas(view), R.layout.choose_item) {
            @Override
            public void convert(AdapterHolder helper, Area item, boolean isScrolling) {
                super.convert(helper, item, isScrolling);

                final Area item1 = item;

                final TextView tv = (TextView) helper.getView(R.id.tv);
                tv.setText(item1.getName());

                final boolean selected;
                // The colour and the selected flag are worked out each time a row is bound. The
                // click listener below captures them, so they reflect the selection at bind time.
                if (view == ll1) {
                    if (mProvince != null && item1.getCode().equals(mProvince.getCode())) {
                        tv.setTextColor(activity.getResources().getColor(R.color.text_color_category_blue));
                        selected = true;
                    } else {
                        tv.setTextColor(Color.BLACK);
                        selected = false;
                    }
                } else if (view == ll2) {
                    // The parent-code check stops a city from being highlighted unless it belongs
                    // to the current province.
                    if (mProvince != null && mCity != null && mProvince.getCode().equals(mCity.getPcode()) && item1.getCode().equals(mCity.getCode())) {
                        tv.setTextColor(activity.getResources().getColor(R.color.text_color_category_blue));
                        selected = true;
                    } else {
                        tv.setTextColor(Color.BLACK);
                        selected = false;
                    }
                } else if (view == ll3) {
                    // A district is highlighted only when the whole province, city and district
                    // chain agrees by parent codes and its code equals the current district's
                    // code.
                    if (mProvince != null && mCity != null && mArea != null && mProvince.getCode().equals(mCity.getPcode()) && mCity.getCode().equals(mArea.getPcode()) && item1.getCode().equals(mArea.getCode())) {
                        tv.setTextColor(activity.getResources().getColor(R.color.text_color_category_blue));
                        selected = true;
                    } else {
                        tv.setTextColor(Color.BLACK);
                        selected = false;
                    }
                } else {
                    selected = false;
                }

                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps on the highlighted row are ignored and the list stays open. Any
                        // other choice is applied, and then the list closes.
                        if (!selected) {
                            // A choice at one level clears every level below it, both the field
                            // and its label, so a lower selection never points at a different
                            // parent.
                            if (view == ll1) {
                                mProvince = item1;
                                mCity = null;
                                mArea = null;
                                tv1.setText(mProvince.getName());
                                tv2.setText(null);
                                tv3.setText(null);
                            } else if (view == ll2) {
                                mCity = item1;
                                mArea = null;
                                tv2.setText(mCity.getName());
                                tv3.setText(null);
                            } else if (view == ll3) {
                                mArea = item1;
                                tv3.setText(mArea.getName());
                            }

                            mAlertDialog.dismiss();
                        }
                    }
                });
            }
        });

        // Built from the activity, so it opens as its own window above this dialog.
        mAlertDialog = new AlertDialog.Builder(getActivity())
                .setView(contentView)
                .create();
        mAlertDialog.show();
    }

    /**
     * Makes sure area data is available before the dialog is used. The local province list is read
     * in onRunInThread, and if it has entries the listener gets true at once. If the list is
     * empty, the area data is requested from the server: a failure shows an error and reports
     * false, and a success is passed to areaQuerySuccess.
     */
    public static void init(final Context context, final OnGetAreaListener onGetAreaListener) {
        MultiThreadHelper.execute(new MultiThreadHelper.RunOrUpdateListener<List<Area>>() {
            @Override
            public List<Area> onRunInThread() {
                return AreaHelper.getInstance().getProvinceFromFile();
            }

            @Override
            public void onRunUiThread(List<Area> provinceList) {
                if (!provinceList.isEmpty()) {
                    onGetAreaListener.onGetArea(true);
                } else {
                    HttpApi.areaQuery(context, new HttpCallBack() {
                        @Override
                        public void onSuccess(String t) {
                            super.onSuccess(t);
                            KJLoger.debug("areaQuery onSuccess:" + t);
                            areaQuerySuccess(t, onGetAreaListener);
                        }

                        @Override
                        public void onFailure(int errorNo, String strMsg) {
                            super.onFailure(errorNo, strMsg);
                            UIHelper.showError(strMsg, "区域数据获取失败");
                            KJLoger.debug("areaQuery onFailure:" + strMsg);
                            onGetAreaListener.onGetArea(false);
                        }
                    });
                }
            }
        });
    }

    /**
     * Parses the response, and a null result reports false. Otherwise the data string is saved
     * through AreaHelper.saveAllToFile and the province list is read again in onRunInThread. Empty
     * data or an exception during saving gives null. The listener gets true only when the new list
     * has at least one province, and false for null or empty.
     */
    private static void areaQuerySuccess(String t, final OnGetAreaListener onGetAreaListener) {
        final BaseResp resp = BaseResp.analyzeResp(t, "区域查询");
        if (resp == null) {
            onGetAreaListener.onGetArea(false);
        } else {
            MultiThreadHelper.execute(new MultiThreadHelper.RunOrUpdateListener<List<Area>>() {
                @Override
                public List<Area> onRunInThread() {
                    if (resp.getData() != null && !TextUtils.isEmpty(resp.getData())) {
                        try {
                            AreaHelper.getInstance().saveAllToFile(resp.getData());

                            return AreaHelper.getInstance().getProvinceFromFile();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    return null;
                }

                @Override
                public void onRunUiThread(List<Area> provinceList) {
                    if (provinceList == null) {
                        onGetAreaListener.onGetArea(false);
                    } else if (provinceList.isEmpty()) {
                        onGetAreaListener.onGetArea(false);
                    } else {
                        onGetAreaListener.onGetArea(true);
                    }
                }
            });
        }
    }

    /**
     * Picks the list source from the tapped row: all provinces, the cities under mProvince's code,
     * or the districts under mCity's code. The caller must make sure the parent for that level is
     * set, which onClick does. Any other view throws.
     */
    private List<Area> getAreas(View v) {
        if (v == ll1) {
            return AreaHelper.getInstance().getProvinceFromFile();
        } else if (v == ll2) {
            return AreaHelper.getInstance().getCityFromFile(mProvince.getCode());
        } else if (v == ll3) {
            return AreaHelper.getInstance().getDistrictFromFile(mCity.getCode());
        } else {
            throw new RuntimeException("error click");
        }
    }

    /**
     * Tells the caller of init whether area data could be made available.
     */
    public interface OnGetAreaListener {
        void onGetArea(boolean success);
    }

    /**
     * Receives the names of the three chosen levels, not their Area objects.
     */
    public interface OnAreaSelectListener {
        void onAreaSelect(String province, String city, String area);
    }

    /**
     * Collects the starting names and the listener. A name left unset stays null. create puts the
     * names into the arguments Bundle, which onCreateView reads with getString, and sets the
     * listener directly on the new fragment.
     */
    public static class Builder {
        private String province;
        private String city;
        private String area;
        private OnAreaSelectListener mOnAreaSelectListener;

        public SelectAreaDialogFragment create() {
            SelectAreaDialogFragment dialog = new SelectAreaDialogFragment();
            Bundle args = new Bundle();
            args.putSerializable("province", province);
            args.putSerializable("city", city);
            args.putSerializable("area", area);
            dialog.setArguments(args);
            dialog.setOnAreaSelectListener(mOnAreaSelectListener);
            return dialog;
        }

        public Builder setProvince(String province) {
            this.province = province;
            return this;
        }

        public Builder setCity(String city) {
            this.city = city;
            return this;
        }

        public Builder setArea(String area) {
            this.area = area;
            return this;
        }

        public Builder setOnAreaSelectListener(OnAreaSelectListener onAreaSelectListener) {
            mOnAreaSelectListener = onAreaSelectListener;
            return this;
        }
    }
}
