/*
 * Bottom-anchored dialog for picking a category and then a spec under it from a ConfigResp, or for
 * typing a custom spec instead. The category grid drives the rest: choosing a category reloads
 * mSpecItems through ConfigHelper, refreshes the spec grid and its hint, and fills or clears and
 * enables the custom text field. Tapping a new spec, or confirming valid custom text, reports the
 * category and spec pair to OnSelectSpecListener and closes the dialog. All inputs arrive through
 * the arguments, written either by newInstance or by Builder.create.
 */
package com.brimefen.portal.lty.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Selection;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.brimefen.portal.lty.R;
import com.brimefen.portal.lty.config.ConfigHelper;
import com.brimefen.portal.lty.resp.ConfigResp;
import com.brimefen.portal.lty.resp.ConfigResp.CodeItem;
import com.brimefen.portal.lty.util.KeyBoardUtil;
import com.brimefen.portal.lty.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

/**
 * 选择规格对话框
 */
public class SelectSpecFragment extends DialogFragment {
  /**
   * Read from the arguments in onCreateView; ConfigHelper derives both the category list and the
   * per-category specs from it.
   */
  private ConfigResp mConfigResp;
  /**
   * 产品品类
   */
  private CodeItem mCategoryItem;
  /**
   * 产品品种
   */
  private CodeItem mSpecItem;
  /**
   * Starts empty so the spec adapter has a list to wrap when no category is preset. After that it
   * is only ever replaced wholesale by ConfigHelper results.
   */
  private List<CodeItem> mSpecItems = new ArrayList<>();
  private KJAdapter<CodeItem> mSpecAdapter;
  private OnSelectSpecListener mOnSelectSpecListener;
  private TextView mTvPzHint;
  private EditText mEtUserDefined;
  public static final int MAX_USER_DEFINED_LENGTH = 5;
  /**
   * Picks getSpecByCategoryObtainNoLimit when true and getSpecByCategory when false, each time
   * specs are loaded. It defaults to true.
   */
  private boolean containNoLimit = true;

  public void setOnSelectSpecListener(OnSelectSpecListener onSelectSpecListener) {
    mOnSelectSpecListener = onSelectSpecListener;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setStyle(DialogFragment.STYLE_NO_TITLE, R.style.animation_dialog);
  }


  /**
   * Drops the references to the config, the specs, the adapter and the listener. mCategoryItem and
   * the views are left as they are.
   */
  @Override
  public void onDestroy() {
    mConfigResp = null;
    mSpecItems = null;
    mSpecItem = null;
    mSpecAdapter = null;
    mOnSelectSpecListener = null;
    super.onDestroy();
  }

  /**
   * Unlike Builder, sets no listener and no containNoLimit argument. The dialog therefore falls
   * back to containNoLimit = true, and it reports selections only if setOnSelectSpecListener is
   * called separately.
   */
  public static SelectSpecFragment newInstance(ConfigResp configResp, CodeItem categoryItem, CodeItem specItem) {
    SelectSpecFragment dialog = new SelectSpecFragment();
    Bundle args = new Bundle();
    args.putSerializable("configResp", configResp);
    args.putSerializable("categoryItem", categoryItem);
    args.putSerializable("specItem", specItem);
    dialog.setArguments(args);

    return dialog;
  }

  /**
   * Stretches the dialog window to the full screen width, keeps its current height and pins it to
   * the bottom. getDialog() must already return the created dialog here, which holds by onStart.
   */
  @Override
  public void onStart() {
    super.onStart();
    //获取屏幕的宽和高
    DisplayMetrics dm = new DisplayMetrics();
    getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

    getDialog().getWindow().setLayout(dm.widthPixels, getDialog().getWindow().getAttributes().height);
    getDialog().getWindow().setGravity(Gravity.BOTTOM);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    mConfigResp = (ConfigResp) getArguments().getSerializable("configResp");
    mCategoryItem = (CodeItem) getArguments().getSerializable("categoryItem");
    mSpecItem = (CodeItem) getArguments().getSerializable("specItem");
    // Builder stores this flag with putSerializable, and the boxed Boolean is still read back by
    // getBoolean. newInstance leaves it absent, so the default true applies.
    containNoLimit = getArguments().getBoolean("containNoLimit", true);
    View v = getActivity().getLayoutInflater().inflate(R.layout.fragment_select_spec, null);
    GridView gvCategory = (GridView) v.findViewById(R.id.gv_category);
    final GridView gvSpec = (GridView) v.findViewById(R.id.gv_spec);
    mTvPzHint = (TextView) v.findViewById(R.id.tv_pz_hint);
    mEtUserDefined = (EditText) v.findViewById(R.id.et_user_defined);
    Button btnOk = (Button) v.findViewById(R.id.btn_ok);

    List<CodeItem> categoryItems = ConfigHelper.getCategory(mConfigResp);
    // With a preset category, the spec list and the custom text are loaded up front. Without one,
    // the custom field stays disabled until a category is tapped.
    if (mCategoryItem != null) {
      if (containNoLimit) {
        mSpecItems = ConfigHelper.getSpecByCategoryObtainNoLimit(mConfigResp, mCategoryItem);
      } else {
        mSpecItems = ConfigHelper.getSpecByCategory(mConfigResp, mCategoryItem);
      }
      setUserDefinedVal();
    } else {
      mEtUserDefined.setFocusable(false);
      mEtUserDefined.setFocusableInTouchMode(false);
      mEtUserDefined.setEnabled(false);
    }

    KJAdapter<CodeItem> categoryAdapter = new KJAdapter<CodeItem>(gvCategory, categoryItems, R.layout.item_spec_select_child) {
      @Override
      public void convert(AdapterHolder helper, final CodeItem item, boolean isScrolling) {
        TextView tv = (TextView) helper.getView(R.id.tv);
        tv.setText(item.getItem_texts());
        // Selection compares item_code, so a different object with the same code still shows as
        // selected.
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
            // selected is captured when the cell is bound, so tapping the highlighted category
            // does nothing. Any other tap sets the category and runs the overridden
            // notifyDataSetChanged below before the text field is enabled and focused.
            if (!selected) {
              mCategoryItem = item;
              notifyDataSetChanged();
              mEtUserDefined.setFocusable(true);
              mEtUserDefined.setFocusableInTouchMode(true);
              mEtUserDefined.setEnabled(true);
              // 请求获取焦点;
              mEtUserDefined.requestFocus();
              mEtUserDefined.requestFocusFromTouch();
            }
          }
        });
      }

      // Extends the usual rebind. After a category change it reloads the specs, resets the custom
      // text for the new category, hides the hint and spec grid when there are no specs, pushes
      // the new list into mSpecAdapter and hides the keyboard.
      @Override
      public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // 根据mCategoryItem 获取品种
        if (mCategoryItem != null) {
          if (containNoLimit) {
            mSpecItems = ConfigHelper.getSpecByCategoryObtainNoLimit(mConfigResp, mCategoryItem);
          } else {
            mSpecItems = ConfigHelper.getSpecByCategory(mConfigResp, mCategoryItem);
          }
          setUserDefinedVal();
          if (mSpecItems == null || mSpecItems.isEmpty()) {
            mTvPzHint.setVisibility(View.GONE);
            gvSpec.setVisibility(View.GONE);
          } else {
            mTvPzHint.setVisibility(View.VISIBLE);
            gvSpec.setVisibility(View.VISIBLE);
          }
          // mSpecAdapter is created after this adapter, so this must only run once both are built,
          // which happens after a click.
          mSpecAdapter.refresh(mSpecItems);
          KeyBoardUtil.hideSoftKeyboard(mEtUserDefined);
        }
      }
    };
    // Sets the initial visibility by the same rule as notifyDataSetChanged. With no preset
    // category, mSpecItems is still the empty list, so the grid starts hidden.
    if (mSpecItems == null || mSpecItems.isEmpty()) {
      mTvPzHint.setVisibility(View.GONE);
      gvSpec.setVisibility(View.GONE);
    } else {
      mTvPzHint.setVisibility(View.VISIBLE);
      gvSpec.setVisibility(View.VISIBLE);
    }
    mSpecAdapter = new KJAdapter<CodeItem>(gvSpec, mSpecItems, R.layout.item_spec_select_child) {
      @Override
      public void convert(AdapterHolder helper, final CodeItem item, boolean isScrolling, int position) {
        TextView tv = (TextView) helper.getView(R.id.tv);
        tv.setText(item.getItem_texts());
        // A spec counts as selected only if its code matches and its item_e_code equals the
        // current category's code, so a remembered spec from another category is not highlighted.
        // Specs are only listed once mCategoryItem is set.
        final boolean selected = mSpecItem != null && mSpecItem.getItem_code() != null && mSpecItem.getItem_code().equals(item.getItem_code()) && mSpecItem.getItem_e_code().equals(mCategoryItem.getItem_code());
        // Cells get condition_item_bg unless they sit in the last column or are the last item. For
        // example, with 3 columns and 7 items, positions 2, 5 and 6 are plain white and the rest
        // use the drawable.
        if ((position + 1) % gvSpec.getNumColumns() != 0 && position != mDatas.size() - 1/*最后一个位置*/) {
          tv.setBackgroundResource(R.drawable.condition_item_bg);
        } else {
          tv.setBackgroundColor(getResources().getColor(R.color.white));
        }
        if (selected) {
          tv.setTextColor(getResources().getColor(R.color.text_color_category_blue));
        } else {
          tv.setTextColor(getResources().getColor(R.color.gray));
        }
        tv.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Tapping the already selected spec closes the dialog without calling the listener.
            // Any other spec is stored, highlighted and reported before closing.
            if (!selected) {
              mSpecItem = item;
              notifyDataSetChanged();
              if (mOnSelectSpecListener != null) {
                mOnSelectSpecListener.onSelect(mCategoryItem, mSpecItem);
              }
            }
            dismiss();
          }
        });
      }
    };
    gvCategory.setAdapter(categoryAdapter);
    gvSpec.setAdapter(mSpecAdapter);

    btnOk.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Checks run in order: a category is required, then non-empty trimmed text, then at most
        // MAX_USER_DEFINED_LENGTH characters. For example, "  abcdef " trims to six characters and
        // is rejected.
        if (mCategoryItem == null) {
          ToastUtil.showToast("请选择品类");
          return;
        }
        String itemTexts = mEtUserDefined.getText().toString().trim();
        if (TextUtils.isEmpty(itemTexts)) {
          ToastUtil.showToast("自定义不能为空");
          return;
        }
        if (itemTexts.length() > MAX_USER_DEFINED_LENGTH) {
          ToastUtil.showToast("自定义不能超过" + MAX_USER_DEFINED_LENGTH + "个字符");
          return;
        }
        // The typed text replaces any chosen spec with a user-defined item that ConfigHelper
        // builds for the current category.
        mSpecItem = ConfigHelper.newUserDefined(mCategoryItem, itemTexts);
        if (mOnSelectSpecListener != null) {
          KJLoger.debug(SelectSpecFragment.class.getSimpleName() + "->" + "mCategoryItem:" + mCategoryItem + " mSpecItem:" + mSpecItem);
          mOnSelectSpecListener.onSelect(mCategoryItem, mSpecItem);
        }
        dismiss();
      }
    });
    return v;
  }


  /**
   * Shows the stored spec's text, with the cursor at the end, only when ConfigHelper.isUserDefined
   * accepts it and it belongs to the current category; otherwise clears the field. It is only
   * called once mCategoryItem is set.
   */
  private void setUserDefinedVal() {
    if (ConfigHelper.isUserDefined(mSpecItem) && mCategoryItem.getItem_code().equals(mSpecItem.getItem_e_code())) {
      mEtUserDefined.setText(mSpecItem.getItem_texts());
      Selection.setSelection(mEtUserDefined.getText(), mEtUserDefined.getText().length());
    } else {
      mEtUserDefined.setText(null);
    }
  }


  /**
   * Asks for a window without a title bar, in addition to the STYLE_NO_TITLE set in onCreate.
   */
  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog = super.onCreateDialog(savedInstanceState);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    return dialog;
  }


  /**
   * Unlike newInstance, also carries containNoLimit and the listener. create() writes the data
   * into the arguments and sets the listener directly on the fragment.
   */
  public static class Builder {
    private ConfigResp configResp;
    private CodeItem categoryItem;
    private CodeItem specItem;
    private OnSelectSpecListener mOnSelectSpecListener;
    private boolean containNoLimit = true;


    public Builder setConfigResp(ConfigResp configResp) {
      this.configResp = configResp;
      return this;
    }

    public Builder setCategoryItem(CodeItem categoryItem) {
      this.categoryItem = categoryItem;
      return this;
    }

    public Builder setSpecItem(CodeItem specItem) {
      this.specItem = specItem;
      return this;
    }

    public Builder setContainNoLimit(boolean containNoLimit) {
      this.containNoLimit = containNoLimit;
      return this;
    }

    public Builder setOnSelectSpecListener(OnSelectSpecListener onSelectSpecListener) {
      mOnSelectSpecListener = onSelectSpecListener;
      return this;
    }

    public SelectSpecFragment create() {
      SelectSpecFragment dialog = new SelectSpecFragment();
      Bundle args = new Bundle();
      args.putSerializable("configResp", configResp);
      args.putSerializable("categoryItem", categoryItem);
      args.putSerializable("specItem", specItem);
      args.putSerializable("containNoLimit", containNoLimit);
      dialog.setArguments(args);
      dialog.setOnSelectSpecListener(mOnSelectSpecListener);

      return dialog;
    }
  }


  /**
   * The spec passed here is either an entry from the spec grid or the user-defined item built from
   * the confirm button.
   */
  public interface OnSelectSpecListener {
    void onSelect(CodeItem categoryItem, CodeItem specItem);
  }
}
