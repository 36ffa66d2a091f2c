/*
 * A drop-down condition picker made of two grids: an upper grid of categories or filter parameters
 * and a lower grid of their child items. A caller first configures it with initPZ (pick a
 * category, then a spec, reported through OnSelectSpecListener) or initSX (one chosen item per
 * filter parameter, collected in mSelectParamDatas and reported through
 * OnSelectConditionListener). Each time the view is made visible, setVisibility checks that
 * configuration, loads the shared ConfigHelper response once and rebuilds both adapters for the
 * active mode. Clicking an upper cell retargets the lower grid, and clicking a lower cell records
 * the choice, notifies the listener and hides the view.
 */
package com.brimefen.portal.lty.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brimefen.portal.lty.R;
import com.brimefen.portal.lty.config.ConfigHelper;
import com.brimefen.portal.lty.resp.ConfigResp;
import com.brimefen.portal.lty.ui.UIHelper;
import com.brimefen.portal.lty.util.AnimUtil;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

/**
 * Must be created with an Activity as its context; the mode fields below are filled by initPZ or
 * initSX and read when the view is shown.
 */
public class ConditionSelectView2 extends LinearLayout {
    private final Activity mActivity;
    private GridView mGvCategory;
    private TextView mTvCategoryName;
    private GridView mGvSpec;
    /**
     * Adapter of the lower grid; both upper adapters' notifyDataSetChanged overrides refresh it,
     * so it is assigned in the same setPZData or setSXData pass that installs them.
     */
    private KJAdapter<ConfigResp.CodeItem> mSpecAdapter;

    /**
     * Current category and spec in the 品种 mode; a null mCategoryItem hides the category label and
     * leaves the lower grid empty.
     */
    private ConfigResp.CodeItem mCategoryItem;
    private ConfigResp.CodeItem mSpecItem;
    private ConfigHelper.ConditionType mConditionType;

    /**
     * Upper-grid items for the 品种 mode, derived from mConfigResp on the first visible show.
     */
    private List<ConfigResp.CodeItem> mCategoryItems = new ArrayList<>();
    /**
     * Filter parameters for the current business type, reloaded by setSXData on each show.
     */
    private List<ConfigResp.ParamData> mParamDatas = new ArrayList<>();
    /**
     * Chosen filters, one ParamData per dic_code; entries created or updated here hold a single
     * CodeItem, and this list is what OnSelectConditionListener receives.
     */
    private List<ConfigResp.ParamData> mSelectParamDatas = new ArrayList<>();
    /**
     * Parameter highlighted in the upper grid in the 筛选 mode; its dic_code decides where
     * setToSelectParamDatas stores a choice.
     */
    private ConfigResp.ParamData mSelectParamData;
    private OnSelectSpecListener mOnSelectSpecListener;
    /**
     * Package-private so SpecClickListener can check it.
     */
    OnSelectConditionListener mOnSelectConditionListener;
    private ConfigHelper.BusinessType mBusinessType;

    private ConditionViewVisibilityListener mConditionViewVisibilityListener;

    private LinearLayout mLlUserDefined;
    private EditText mEtUserDefined;
    private Button mBtnOk;

    /**
     * Cached on the first visible show and reused afterwards; mCategoryItems is derived from it at
     * the same time.
     */
    private ConfigResp mConfigResp;

    public ConditionSelectView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A non-Activity context makes the cast throw ClassCastException, which is caught and
        // rethrown with a clearer message.
        try {
            mActivity = (Activity) context;
        } catch (Exception e) {
            throw new RuntimeException("this view must be Activity'instance...");
        }

        // Inflated without a parent and then added at MATCH_PARENT size, so the layout root's own
        // layout params are not applied.
        View view = inflate(mActivity, R.layout.layout_condition_select, null);
        mGvCategory = (GridView) view.findViewById(R.id.gv_category);
        mTvCategoryName = (TextView) view.findViewById(R.id.tv_category_name);
        mGvSpec = (GridView) view.findViewById(R.id.gv_spec);

        mLlUserDefined = (LinearLayout) view.findViewById(R.id.ll_user_defined);
        mEtUserDefined = (EditText) view.findViewById(R.id.et_user_defined);
        mBtnOk = (Button) view.findViewById(R.id.btn_ok);

        mEtUserDefined.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        mBtnOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.isBuilding();
            }
        });

        addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Configures the 筛选 mode; a null selection list means no earlier choices.
     */
    public void initSX(List<ConfigResp.ParamData> selectParamDatas, ConfigHelper.BusinessType businessType
            , OnSelectConditionListener onSelectConditionListener, ConditionViewVisibilityListener conditionViewVisibilityListener) {
        mConditionType = ConfigHelper.ConditionType.筛选;
        this.mBusinessType = businessType;

        // Clearing first keeps choices from an earlier initSX call out of this session, and
        // copying the entries means later adds go to this view's list rather than the caller's.
        this.mSelectParamDatas.clear();
        if (selectParamDatas != null) {
            this.mSelectParamDatas.addAll(selectParamDatas);
        }
        this.mOnSelectConditionListener = onSelectConditionListener;
        this.mConditionViewVisibilityListener = conditionViewVisibilityListener;
    }

    /**
     * Configures the 品种 mode with the starting category and spec, storing what
     * ConfigHelper.copyItem returns for each; either may be null.
     */
    public void initPZ(ConfigResp.CodeItem categoryItem, ConfigResp.CodeItem specItem,
                       OnSelectSpecListener onSelectSpecListener, ConditionViewVisibilityListener conditionViewVisibilityListener) {
        mConditionType = ConfigHelper.ConditionType.品种;
        this.mCategoryItem = ConfigHelper.copyItem(categoryItem);
        this.mSpecItem = ConfigHelper.copyItem(specItem);
        this.mOnSelectSpecListener = onSelectSpecListener;
        this.mConditionViewVisibilityListener = conditionViewVisibilityListener;
    }

    public boolean isPZType() {
        return this.mConditionType == ConfigHelper.ConditionType.品种;
    }

    public ConditionSelectView2(Context context) {
        this(context, null);
    }

    /**
     * Showing validates the configuration and rebuilds the grids on every show, while hiding skips
     * that. Either way the visibility listener is told before the base class applies the change,
     * even when the visibility does not actually change.
     */
    @Override
    public void setVisibility(int visibility) {
        if (visibility == VISIBLE) {
            requestFocus();//获取焦点，使自己可点击的界面失去焦点
            // Showing before initPZ or initSX fails here; the 筛选 mode also needs a business type.
            if (mConditionType == null) {
                throw new RuntimeException("条件类型为空...");
            }
            if (mConditionType == ConfigHelper.ConditionType.筛选 && mBusinessType == null) {
                throw new RuntimeException("交易类型为空...");
            }

            // The shared response must already be loaded; only the first successful show stores it
            // and derives mCategoryItems.
            if (!ConfigHelper.getInstance().isRecentConfigResp()) {
                throw new RuntimeException("the instance of " + ConfigHelper.class.getName()
                        + "'s" + ConfigResp.class + " is null or is not right...");
            } else {
                if (this.mConfigResp == null) {
                    this.mConfigResp = ConfigHelper.getInstance().getConfigResp();
                    this.mCategoryItems = ConfigHelper.getCategory(this.mConfigResp);
                }
            }
            // Default width; setSXData may narrow it to 4 columns.
            mGvSpec.setNumColumns(5);
            if (mConditionType == ConfigHelper.ConditionType.品种) {
                setPZData();
            } else if (mConditionType == ConfigHelper.ConditionType.筛选) {
                setSXData();
            }
        }

        if (mConditionViewVisibilityListener != null) {
            mConditionViewVisibilityListener.onViewVisibility(mConditionType, visibility);
        }
        super.setVisibility(visibility);
    }

    /**
     * Builds both grids for the 品种 mode: the upper adapter lists mCategoryItems and the lower one
     * lists the chosen category's specs headed by a 全部 entry.
     */
    private void setPZData() {
        mTvCategoryName.setText("品种");
        mLlUserDefined.setVisibility(GONE);
        if (this.mCategoryItem != null) {
            mTvCategoryName.setVisibility(VISIBLE);
            getSpecByCategory();
        } else {
            mTvCategoryName.setVisibility(GONE);
        }
        mGvCategory.setAdapter(new KJAdapter<ConfigResp.CodeItem>(mGvCategory,
                this.mCategoryItems, R.layout.item_spec_select_child) {
            @Override
            public void convert(AdapterHolder helper, final ConfigResp.CodeItem item, boolean isScrolling, int position) {
                TextView tv = helper.getView(R.id.tv);
                tv.setText(item.getItem_texts());

                // Captured at bind time, and the click handler acts on this value, so a cell
                // counts as selected only after the grid has been rebound.
                final boolean selected = mCategoryItem != null && mCategoryItem.getItem_code().equals(item.getItem_code());
                if (selected) {
                    tv.setTextColor(getResources().getColor(R.color.text_color_category_blue));
                    tv.setBackgroundResource(R.drawable.shape_info_corner_blue_bg);
                } else {
                    tv.setTextColor(getResources().getColor(R.color.gray));
                    tv.setBackgroundResource(R.drawable.shape_info_corner_bg);
                }

                tv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicking another category selects it and, through the override below,
                        // reloads the lower grid. Clicking the highlighted one again reports
                        // (null, null) and hides the view, but only when a spec listener is set.
                        if (!selected) {
                            mCategoryItem = item;
                            notifyDataSetChanged();
                        } else {
                            if (mOnSelectSpecListener != null) {
                                mOnSelectSpecListener.onSelect(null, null);
                                setVisibility(GONE);
                            }
                        }
                    }
                });
            }

            @Override
            public void notifyDataSetChanged() {
                super.notifyDataSetChanged();
                // This runs before mSpecAdapter is assigned, but a click can only happen after
                // setPZData has finished, so mSpecAdapter is already set.
                if (mCategoryItem != null) {
                    mTvCategoryName.setVisibility(VISIBLE);
                    mSpecAdapter.refresh(getSpecByCategory());
                }
            }
        });
        // With no category chosen, the lower grid starts empty.
        mSpecAdapter = new KJAdapter<ConfigResp.CodeItem>(mGvSpec,
                this.mCategoryItem == null ? new ArrayList<ConfigResp.CodeItem>() : getSpecByCategory(),
                R.layout.item_spec_select_child) {
            @Override
            public void convert(AdapterHolder helper, final ConfigResp.CodeItem item, boolean isScrolling, int position) {
                TextView tv = helper.getView(R.id.tv);
                tv.setText(item.getItem_texts());

                boolean selected = isSelectChild(item);

                // Cells that are neither last in their row nor the last item get the divider
                // background, and the rest are plain white. With 5 columns and 12 items, positions
                // 4 and 9 end a row and 11 is last, so those three are white.
                if ((position + 1) % mGvSpec.getNumColumns() != 0 && position != mDatas.size() - 1) {
                    tv.setBackgroundResource(R.drawable.condition_item_bg);
                } else {
                    tv.setBackgroundColor(getResources().getColor(R.color.white));
                }
                if (selected) {
                    tv.setTextColor(getResources().getColor(R.color.text_color_category_blue));
                } else {
                    tv.setTextColor(getResources().getColor(R.color.gray));
                }

                tv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Records the spec, redraws its highlight, reports category and spec
                        // together, then hides.
                        mSpecItem = item;
                        notifyDataSetChanged();

                        if (mOnSelectSpecListener != null) {
                            mOnSelectSpecListener.onSelect(mCategoryItem, mSpecItem);
                        }
                        setVisibility(GONE);
                    }
                });
            }

            @Override
            public void notifyDataSetChanged() {
                super.notifyDataSetChanged();
                KJLoger.debug("notifyDataSetChanged->categoryItem:" + mCategoryItem + " specItem:" + mSpecItem);
            }

            // A spec is highlighted only when the stored spec belongs to the current category (its
            // item_e_code equals the category's item_code) and the item codes match, so a reused
            // code in another category is not marked. The 全部 entry qualifies because
            // getSpecByCategory gives it the category code as item_e_code.
            private boolean isSelectChild(ConfigResp.CodeItem item) {
                boolean selected = false;
                if (mSpecItem != null && mSpecItem.getItem_code() != null && mSpecItem.getItem_e_code().equals(mCategoryItem.getItem_code())) {
                    selected = mSpecItem.getItem_code().equals(item.getItem_code());
                }
                return selected;
            }
        };
        mGvSpec.setAdapter(mSpecAdapter);
    }

    /**
     * Builds both grids for the 筛选 mode: the upper grid lists the business type's filter
     * parameters and the lower grid lists mSelectParamData's child items.
     */
    private void setSXData() {
        // Any other business type leaves mParamDatas as it was, which is the empty initial list on
        // a first show.
        if (this.mBusinessType == ConfigHelper.BusinessType.买) {
            this.mParamDatas = ConfigHelper.getSX4Buy(mConfigResp);
        } else if (this.mBusinessType == ConfigHelper.BusinessType.卖) {
            this.mParamDatas = ConfigHelper.getSX4Sale(mConfigResp);
        }

        KJLoger.debug("mParamDatas:" + mParamDatas);

        // ConfigHelper picks the parameter to highlight first, from the available parameters and
        // the earlier selections.
        this.mSelectParamData = ConfigHelper.getFirstSelectParamData(mParamDatas, mSelectParamDatas);
        KJLoger.debug("mSelectParamDatas:" + mSelectParamDatas);
        KJLoger.debug("mSelectParamData:" + mSelectParamData);

        // Set before the lower adapter is built, so the first background pass uses the right
        // column count.
        setChildGvNumColumns();

        mGvCategory.setAdapter(new KJAdapter<ConfigResp.ParamData>(mGvCategory,
                this.mParamDatas, R.layout.item_spec_select_child) {
            @Override
            public void convert(AdapterHolder helper, final ConfigResp.ParamData item, boolean isScrolling, int position) {
                TextView tv = helper.getView(R.id.tv);
                tv.setText(item.getDic_name());

                final boolean selected = mSelectParamData != null && mSelectParamData.getDic_code().equals(item.getDic_code());

                // Same divider rule as the lower grids, using the upper grid's column count.
                if ((position + 1) % mGvCategory.getNumColumns() != 0 && position != mDatas.size() - 1) {
                    tv.setBackgroundResource(R.drawable.condition_item_bg);
                } else {
                    tv.setBackgroundColor(getResources().getColor(R.color.white));
                }

                if (selected) {
                    tv.setTextColor(getResources().getColor(R.color.text_color_category_blue));
                } else {
                    tv.setTextColor(getResources().getColor(R.color.gray));
                }

                tv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only switching to another parameter does anything; clicking the
                        // highlighted one is ignored, unlike in the 品种 mode.
                        if (!selected) {
                            mSelectParamData = item;
                            notifyDataSetChanged();
                        }
                    }
                });
            }

            @Override
            public void notifyDataSetChanged() {
                super.notifyDataSetChanged();
                // Resizes the lower grid, updates the label and swaps in the newly chosen
                // parameter's items; 价格 and 成熟期 get 4 columns and every other name gets 5, as in
                // setChildGvNumColumns.
                if (mSelectParamData != null) {
                    if (mSelectParamData.getDic_name().equals("价格")
                            || mSelectParamData.getDic_name().equals("成熟期")) {
                        mGvSpec.setNumColumns(4);
                    } else {
                        mGvSpec.setNumColumns(5);
                    }
                    setCategoryNameAndIfShowUserDefined();
                    mSpecAdapter.refresh(mSelectParamData.getDic_code_item_list());
                }
            }
        });

        // Needed here because the adapter's override runs only on later clicks.
        setCategoryNameAndIfShowUserDefined();

        mSpecAdapter = new KJAdapter<ConfigResp.CodeItem>(mGvSpec, this.mSelectParamData != null
                ? mSelectParamData.getDic_code_item_list() : new ArrayList<ConfigResp.CodeItem>(), R.layout.item_spec_select_child) {
            @Override
            public void convert(AdapterHolder helper, final ConfigResp.CodeItem item, boolean isScrolling, int position) {
                TextView tv = helper.getView(R.id.tv);
                tv.setText(item.getItem_texts());

                boolean selected = isSelectedChild(item);

                if ((position + 1) % mGvSpec.getNumColumns() != 0 && position != mDatas.size() - 1) {
                    tv.setBackgroundResource(R.drawable.condition_item_bg);
                } else {
                    tv.setBackgroundColor(getResources().getColor(R.color.white));
                }
                if (selected) {
                    tv.setTextColor(getResources().getColor(R.color.text_color_category_blue));
                } else {
                    tv.setTextColor(getResources().getColor(R.color.gray));
                }

                tv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stores the choice under the highlighted parameter, then hands the whole
                        // selection list, covering all parameters, to the listener and hides.
                        setToSelectParamDatas(item);

                        if (mOnSelectConditionListener != null) {
                            mOnSelectConditionListener.onSelect(mSelectParamDatas);
                        }
                        setVisibility(GONE);
                    }
                });
            }

            // A child is highlighted when some stored selection has the highlighted parameter's
            // dic_code and its first item shares this item's item_code. With [A:{x}, B:{z}] and A
            // highlighted, only x is marked.
            private boolean isSelectedChild(ConfigResp.CodeItem item) {
                if (mSelectParamData == null) {
                    return false;
                }
                if (!mSelectParamDatas.isEmpty()) {
                    for (int i = 0; i < mSelectParamDatas.size(); i++) {
                        ConfigResp.ParamData storedParamData = mSelectParamDatas.get(i);
                        List<ConfigResp.CodeItem> codeItems = storedParamData.getDic_code_item_list();
                        // Entries with no items are skipped.
                        if (codeItems != null && !codeItems.isEmpty()) {
                            boolean selected = codeItems.get(0)
                                    .getItem_code().equals(item.getItem_code())
                                    && mSelectParamData.getDic_code()
                                    .equals(storedParamData.getDic_code()) ? true : false;
                            if (selected) {
                                return true;
                            }
                        }
                    }
                }
                return false;
            }
        };
        mGvSpec.setAdapter(mSpecAdapter);
    }

    /**
     * Package-private and final because SpecClickListener also calls it; mSelectParamData must be
     * set, since entries are matched on its dic_code. A matching entry's items are replaced by the
     * chosen one; otherwise a ConfigHelper.copyParamData result holding only that item is
     * appended. With [A:{x}] and A highlighted, choosing y gives [A:{y}]; with B highlighted,
     * choosing z then gives [A:{y}, B:{z}].
     */
    final void setToSelectParamDatas(ConfigResp.CodeItem item) {
        boolean found = false;
        for (int i = 0; i < mSelectParamDatas.size(); i++) {
            ConfigResp.ParamData paramData = mSelectParamDatas.get(i);

            ConfigResp.ParamData mParamData = paramData;
            boolean paramDataRight = mParamData.getDic_code().equals(mSelectParamData.getDic_code());
            if (paramDataRight) {
                addChildItem(paramData, item);
                found = true;
                // The first entry with the matching dic_code ends the search.
                break;
            }
        }
        if (!found) {
            ConfigResp.ParamData newParamData = ConfigHelper.copyParamData(mSelectParamData);
            addChildItem(newParamData, item);
            mSelectParamDatas.add(newParamData);
        }
    }

    /**
     * Labels the lower grid with the highlighted parameter's name, or clears and hides the label
     * when none is highlighted.
     */
    private void setCategoryNameAndIfShowUserDefined() {
        if (mSelectParamData != null) {
            mTvCategoryName.setText(mSelectParamData.getDic_name());
            mTvCategoryName.setVisibility(VISIBLE);
        } else {
            mTvCategoryName.setText(null);
            mTvCategoryName.setVisibility(GONE);
        }

        boolean showUserdefined = showUserDefined();
        if (showUserdefined) {
            mLlUserDefined.setVisibility(VISIBLE);
        } else {
            mLlUserDefined.setVisibility(GONE);
        }
    }

    private boolean showUserDefined() {
        return false;
    }

    /**
     * Leaves the parameter holding exactly the given item: a missing list is created and attached,
     * and an existing one is emptied first, so one choice per parameter is kept.
     */
    private void addChildItem(ConfigResp.ParamData newParamData, ConfigResp.CodeItem item) {
        List<ConfigResp.CodeItem> codeItems = newParamData.getDic_code_item_list();
        if (codeItems == null) {
            codeItems = new ArrayList<>();
            newParamData.setDic_code_item_list(codeItems);

            codeItems.add(item);
        } else {
            codeItems.clear();
            codeItems.add(item);
        }
    }

    /**
     * Parameters named 价格 or 成熟期 lay out their items in 4 columns; other names, and no parameter,
     * use 5.
     */
    private void setChildGvNumColumns() {
        if (this.mSelectParamData != null
                && (this.mSelectParamData.getDic_name().equals("价格")
                || this.mSelectParamData.getDic_name().equals("成熟期"))) {
            mGvSpec.setNumColumns(4);
        } else {
            mGvSpec.setNumColumns(5);
        }
    }

    /**
     * Prepends a 全部 entry with item_code -100000 and the current category's code as item_e_code to
     * the list ConfigHelper returns for mCategoryItem, adding to that list itself. Callers call it
     * only with mCategoryItem set.
     */
    private List<ConfigResp.CodeItem> getSpecByCategory() {
        List<ConfigResp.CodeItem> specItems = ConfigHelper.getSpecByCategory(this.mConfigResp, this.mCategoryItem);

        ConfigResp.CodeItem allItem = new ConfigResp.CodeItem();
        allItem.setItem_e_code(this.mCategoryItem.getItem_code());
        allItem.setItem_texts("全部");
        allItem.setItem_code("-100000");

        specItems.add(0, allItem);
        return specItems;
    }

    /**
     * Toggles by current visibility: a GONE view animates in, and a VISIBLE or INVISIBLE one
     * animates out.
     */
    public void showOrHideSelectView() {
        if (getVisibility() == GONE) {
            showFromTopIn();
        } else {
            hideFromTopOut();
        }
    }

    /**
     * Visibility becomes VISIBLE only in the end callback, so the grids are rebuilt and the
     * visibility listener fires after the animation rather than at its start.
     */
    public void showFromTopIn() {
        AnimUtil.animTopIn(this, new AnimUtil.SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(VISIBLE);
            }
        });
    }

    /**
     * Likewise calls setVisibility(GONE) from the end callback, which is when the visibility
     * listener hears of the hide.
     */
    public void hideFromTopOut() {
        AnimUtil.animTopOut(this, new AnimUtil.SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(GONE);
            }
        });
    }

    /**
     * Gets the chosen category and spec, or null for both when the already selected category is
     * clicked again.
     */
    public interface OnSelectSpecListener {
        public void onSelect(ConfigResp.CodeItem categoryItem, ConfigResp.CodeItem specItem);
    }

    /**
     * Gets the view's whole selection list after each child click in the 筛选 mode.
     */
    public interface OnSelectConditionListener {
        public void onSelect(List<ConfigResp.ParamData> selectParamDatas);
    }

    /**
     * Called from every setVisibility call with the current mode and the requested visibility,
     * before the base class applies it; the mode is null if the view is hidden before being
     * configured.
     */
    public interface ConditionViewVisibilityListener {
        public void onViewVisibility(ConfigHelper.ConditionType conditionType, int viewVisibility);
    }

}
