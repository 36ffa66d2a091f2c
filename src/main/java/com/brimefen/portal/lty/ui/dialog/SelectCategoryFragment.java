/*
 * Shows the categories from a config response as a grid in a full-width dialog at the bottom of
 * the screen, and reports the one the user taps. newInstance puts the config and the current
 * category into the arguments. onCreateView reads them back, takes the list from
 * ConfigHelper.getCategory, and highlights the entry whose item code matches the current one.
 * Tapping any other entry stores it, passes it to the listener if one is set, and closes the
 * dialog.
 */
package com.brimefen.portal.lty.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.GridView;
import android.widget.TextView;

import com.brimefen.portal.lty.R;
import com.brimefen.portal.lty.config.ConfigHelper;
import com.brimefen.portal.lty.resp.ConfigResp;

import java.util.List;

import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

public class SelectCategoryFragment extends DialogFragment {
    /**
     * Both are read from the arguments in onCreateView. mCategoryItem may be null, and then
     * nothing is highlighted.
     */
    private ConfigResp mConfigResp;
    private ConfigResp.CodeItem mCategoryItem;

    private OnSelectCategoryListener mOnSelectCategoryListener;

    public void setOnSelectCategoryListener(OnSelectCategoryListener onSelectCategoryListener) {
        mOnSelectCategoryListener = onSelectCategoryListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes the title area and applies the dialog style resource.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.animation_dialog);
    }

    @Override
    public void onDestroy() {
        // Drops references so the destroyed fragment holds none of them.
        mConfigResp = null;
        mCategoryItem = null;
        mOnSelectCategoryListener = null;

        super.onDestroy();
    }

    /**
     * Both objects go into the arguments as Serializable values. The listener is not part of the
     * arguments and must be set separately with setOnSelectCategoryListener.
     */
    public static SelectCategoryFragment newInstance(ConfigResp configResp, ConfigResp.CodeItem categoryItem) {
        SelectCategoryFragment dialog = new SelectCategoryFragment();
        Bundle args = new Bundle();
        args.putSerializable("configResp", configResp);
        args.putSerializable("categoryItem", categoryItem);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The window is sized in onStart because the dialog window exists by then. The height
        // stays as the window attributes already have it.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        // 设置宽度为屏宽、靠近屏幕底部。
        getDialog().getWindow().setLayout(dm.widthPixels, getDialog().getWindow().getAttributes().height);
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mConfigResp = (ConfigResp) getArguments().getSerializable("configResp");
        mCategoryItem = (ConfigResp.CodeItem) getArguments().getSerializable("categoryItem");

        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_select_category, null);

        GridView gvCategory = (GridView) view.findViewById(R.id.gv_category);

        List<ConfigResp.CodeItem> categoryItems = ConfigHelper.getCategory(mConfigResp);
        KJAdapter<ConfigResp.CodeItem> adapter = new KJAdapter<ConfigResp.CodeItem>(gvCategory, categoryItems, R.layout.item_spec_select_child) {
            @Override
            public void convert(AdapterHolder helper, final ConfigResp.CodeItem item, boolean isScrolling) {
                TextView tv = (TextView) helper.getView(R.id.tv);
                tv.setText(item.getItem_texts());
                // Matched by item code rather than by reference. When there is no current
                // category, no row is highlighted.
                final boolean selected = mCategoryItem != null && mCategoryItem.getItem_code().equals(item.getItem_code());

                if (selected) {
                    tv.setTextColor(getResources().getColor(R.color.text_color_category_blue));
                    tv.setBackgroundResource(R.drawable.shape_info_corner_blue_bg);
                } else {
                    tv.setTextColor(getResources().getColor(R.color.black));
                    tv.setBackgroundResource(R.drawable.shape_info_corner_bg);
                }

                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the current category does nothing and leaves the dialog open.
                        // Any other choice is stored first, then reported, and then the dialog
                        // closes.
                        if (!selected) {
                            mCategoryItem = item;

                            if (mOnSelectCategoryListener != null) {
                                mOnSelectCategoryListener.onSelect(mCategoryItem);
                            }

                            dismiss();
                        }
                    }
                });
            }
        };
        gvCategory.setAdapter(adapter);

        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Also requests no title on the window itself, matching the STYLE_NO_TITLE set in
        // onCreate.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    public interface OnSelectCategoryListener {
        void onSelect(ConfigResp.CodeItem category);
    }
}
