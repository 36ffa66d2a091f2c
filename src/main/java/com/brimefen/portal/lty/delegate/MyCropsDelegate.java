/*
 * Runs a screen where the signed-in user lists, adds, edits and deletes crop records. Each record
 * holds a crop category, an optional breed, a planted area and a per-area yield. initWidget wires
 * the views and builds a list adapter over myCropsList, then either loads records from the server
 * or, when opened from registration, hides the list and offers a skip action. The fields
 * mCategoryItem, mSpecItem, myCropsItem and mCropsSign hold the form's current selection and mode,
 * and the done button reads mCropsSign to choose between addUserCrops and editUserCrops. Each
 * server callback first returns early if the activity is finishing, then updates the list or form.
 */
package com.brimefen.portal.lty.delegate;

import android.app.Activity;
import android.app.ProgressDialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brimefen.portal.lty.R;
import com.brimefen.portal.lty.api.HttpApi;
import com.brimefen.portal.lty.base.BaseActivity;
import com.brimefen.portal.lty.base.BaseDelegate;
import com.brimefen.portal.lty.config.ConfigHelper;
import com.brimefen.portal.lty.edit.EditHelper;
import com.brimefen.portal.lty.resp.BaseResp;
import com.brimefen.portal.lty.resp.ConfigResp;
import com.brimefen.portal.lty.resp.MyCropsInfoResp;
import com.brimefen.portal.lty.ui.UIHelper;
import com.brimefen.portal.lty.ui.activity.RegisterSucceedActivity;
import com.brimefen.portal.lty.ui.dialog.SelectListItemDialogFragment;
import com.brimefen.portal.lty.ui.dialog.SelectSpecFragment;
import com.brimefen.portal.lty.util.DialogUtil;
import com.brimefen.portal.lty.util.KeyBoardUtil;
import com.brimefen.portal.lty.util.ToastUtil;
import com.brimefen.portal.lty.util.UserInfoUtil;
import com.brimefen.portal.lty.util.ValidUtil;
import com.brimefen.portal.lty.widget.EmptyLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

/**
 * One form serves both creating and editing. The list's item menu loads a record into the form,
 * and a successful save or a deletion of that record puts the form back into create mode.
 */
public class MyCropsDelegate extends BaseDelegate implements View.OnClickListener {

    /**
     * Checked only by addUserCrops, which refuses once the list holds 5 or more records; edits and
     * deletes ignore it.
     */
    private static final int MAX_CROPS = 5;
    /**
     * Read in initWidget from the intent extra "is_from_register", defaulting to false; it picks
     * the title-bar layout and how backControl behaves.
     */
    public boolean isFromRegister;
    private final UserInfoUtil mUserInfoUtil = UserInfoUtil.getInstance();
    private TextView tvCropType;
    private EditText etCropArea;
    private EditText etAcreYield;
    private Button btnDone;
    /**
     * Together with mSpecItem this is the form's current selection, set by the picker or copied
     * from a record being edited. It is passed back into the picker as the preselection and read
     * by add and edit to build the request.
     */
    private ConfigResp.CodeItem mCategoryItem;
    private ConfigResp.CodeItem mSpecItem;
    /**
     * Starts at 创建 so the done button adds. The list's edit action sets 编辑, and a successful edit
     * or deletion of the edited record sets it back.
     */
    private CropsSign mCropsSign = CropsSign.创建;
    /**
     * The record loaded into the form for editing. A successful edit mutates this object in place
     * rather than replacing it in the list.
     */
    private MyCropsInfoResp myCropsItem;
    private ProgressDialog mProgressDialog;
    private ListView lvCrops;
    private KJAdapter<MyCropsInfoResp> mAdapter;
    /**
     * Replaced wholesale by queryUserCrops on each successful load; deletion removes from it
     * locally.
     */
    private List<MyCropsInfoResp> myCropsList = new ArrayList<>();
    private EmptyLayout mEmptyLayout;
    private View viewLine;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_perfect_datum;
    }

    @Override
    public void initWidget() {
        super.initWidget();
        tvCropType = get(R.id.et_choose_crop);
        etCropArea = get(R.id.et_crop_area);
        etAcreYield = get(R.id.et_acre_yield);
        btnDone = get(R.id.btn_done);
        lvCrops = get(R.id.lv_crops);
        mEmptyLayout = get(R.id.empty_layout);
        viewLine = get(R.id.view_line);

        // The divider stays hidden until the list has rows; the adapter's notifyDataSetChanged
        // override toggles it afterwards.
        viewLine.setVisibility(View.GONE);

        // Not focusable, so a tap reaches the click listener registered below and opens the crop
        // picker instead of the keyboard.
        tvCropType.setFocusable(false);

        isFromRegister = getActivity().getIntent().getBooleanExtra("is_from_register", false);

        // Registration mode shows no list and does not query, so the empty layout is dismissed at
        // once; the right title button leads to RegisterSucceedActivity.
        if (isFromRegister) {
            lvCrops.setVisibility(View.GONE);
            mTvLeft.setVisibility(View.GONE);
            mIvTitle.setVisibility(View.GONE);
            mTvTitle.setText("完善资料");
            mTvRight.setText("跳过");
            mEmptyLayout.dismiss();
        } else {
            mTvTitle.setText("我的作物");
            mIvTitle.setVisibility(View.GONE);
            mTvLeft.setText("返回");
            mTvRight.setVisibility(View.GONE);
            // Only the non-registration branch loads existing records.
            queryUserCrops();
        }

        mAdapter = new KJAdapter<MyCropsInfoResp>(lvCrops, myCropsList, R.layout.item_mycrops) {
            @Override
            public void convert(AdapterHolder helper, final MyCropsInfoResp item, boolean isScrolling, int position) {

                TextView tvCropName = helper.getView(R.id.tv_crop_name);
                TextView tvPlantArea = helper.getView(R.id.tv_plant_area);
                TextView tvAcreYield = helper.getView(R.id.tv_acre_yield);

                String cropsBreedId = item.getCrops_breed_id();
                // A breed id of "-100000" makes the row show the category name instead of the
                // breed name; the edit menu and the picker callback apply the same rule to the
                // form.
                if ("-100000".equals(cropsBreedId)) {
                    tvCropName.setText("作物:" + UIHelper.getResult(item.getCrops_class_name()));
                } else {
                    tvCropName.setText("作物:" + UIHelper.getResult(item.getCrops_breed_name()));
                }
                tvPlantArea.setText("种植面积:" + UIHelper.getResult(item.getPlant_area()) + "亩");
                tvAcreYield.setText("亩产量:" + UIHelper.dealWithNum(item.getMu_yield()));
            }

            // Overridden so that every notify, such as after a delete or an edit, also syncs the
            // divider with whether myCropsList is empty.
            @Override
            public void notifyDataSetChanged() {
                super.notifyDataSetChanged();
                if (myCropsList.isEmpty()) {
                    viewLine.setVisibility(View.GONE);
                } else {
                    viewLine.setVisibility(View.VISIBLE);
                }
            }
        };
        lvCrops.setAdapter(mAdapter);

        lvCrops.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Captured as final so the menu callback below acts on the row that was tapped.
                final MyCropsInfoResp item = (MyCropsInfoResp) mAdapter.getItem(position);

                BaseActivity activity = (BaseActivity) getActivity();
                Fragment listFragment;

                // Any menu still attached under the "list" tag is removed in the same transaction
                // that adds the new one, so at most one menu holds that tag.
                String tagList = "list";
                listFragment = activity.getSupportFragmentManager().findFragmentByTag(tagList);
                FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                if (listFragment != null) {
                    ft.remove(listFragment);
                }
                listFragment = new SelectListItemDialogFragment.Builder()
                        .setItems(new ArrayList<String>() {
                            {
                                add("编辑");
                                add("删除");
                                add("取消");
                            }
                        }).setOnItemClickListener(new SelectListItemDialogFragment.OnItemClickListener() {
                            @Override
                            public void onItemClick(int index) {
                                // Index 0 is the first entry and loads the record into the form, 1
                                // deletes it, and 2 (the last entry) falls through and does
                                // nothing.
                                if (index == 0) {
                                    mCropsSign = CropsSign.编辑;
                                    myCropsItem = item;
                                    // The category and spec items are rebuilt from the record's
                                    // ids and names, so the picker can preselect them and
                                    // editUserCrops can send their codes. The spec's e_code is set
                                    // to the category id.
                                    mCategoryItem = new ConfigResp.CodeItem();
                                    mCategoryItem.setItem_texts(item.getCrops_class_name());
                                    mCategoryItem.setItem_code(item.getCrops_class_id());

                                    mSpecItem = new ConfigResp.CodeItem();
                                    mSpecItem.setItem_code(item.getCrops_breed_id());
                                    mSpecItem.setItem_texts(item.getCrops_breed_name());
                                    mSpecItem.setItem_e_code(item.getCrops_class_id());

                                    if (!TextUtils.isEmpty(mSpecItem.getItem_code()) &&
                                            "-100000".equals(mSpecItem.getItem_code())) {
                                        tvCropType.setText(mCategoryItem.getItem_texts());
                                    } else {
                                        tvCropType.setText(mSpecItem.getItem_texts());
                                    }

                                    etCropArea.setText(item.getPlant_area());
                                    etAcreYield.setText(item.getMu_yield());
                                    // Focuses the yield field and moves the cursor to the end of
                                    // its text, so typing appends to the loaded value.
                                    etAcreYield.requestFocus();
                                    Selection.setSelection(etAcreYield.getText()
                                            , etAcreYield.getText().length());
                                } else if (index == 1) {
                                    delUserCrops(item);
                                }
                            }
                        }).create();
                // commitAllowingStateLoss does not throw if the activity has already saved its
                // state, though the transaction can then be lost.
                ft.add(listFragment, tagList).show(listFragment).commitAllowingStateLoss();
            }
        });

        // Tapping the empty layout, shown in the error state after a failed load, retries the
        // query.
        mEmptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                queryUserCrops();
            }
        });

        // Each field is set up for its own input type, area for the first and yield for the
        // second.
        EditHelper.handleEditText(etCropArea, ValidUtil.EditType.亩数);
        EditHelper.handleEditText(etAcreYield, ValidUtil.EditType.亩产量);

        // This delegate's onClick handles the crop field, the done button and the right title
        // button.
        setOnClickListener(this, R.id.et_choose_crop, R.id.btn_done, R.id.tv_right);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides any keyboard left open by the two number fields when the screen goes away.
        KeyBoardUtil.hideSoftKeyboard(getActivity());
    }

    /**
     * Deletes by user_crops_id and updates the list locally instead of re-querying. If the deleted
     * record is the one loaded in the form, the form is cleared and set back to 创建, so a later
     * done cannot update a record that no longer exists.
     */
    private void delUserCrops(final MyCropsInfoResp item) {

        // The progress dialog is created on first use and shared by delete, add and edit.
        if (mProgressDialog == null) {
            mProgressDialog = DialogUtil.newProgressDialog(getActivity());
        }
        mProgressDialog.show();
        HttpApi.userCropsDel(getActivity(), mUserInfoUtil.getTicket(), item.getUser_crops_id()
                , new HttpCallBack() {
                    @Override
                    public void onSuccess(String t) {
                        if (getActivity().isFinishing()) {
                            return;
                        }
                        // A null result skips the local changes, so only the dialog is dismissed.
                        BaseResp resp = BaseResp.analyzeResp(t, "作物删除");
                        if (resp != null) {
                            ToastUtil.showToast("作物删除成功");
                            if (item.equals(myCropsItem)) {
                                mCategoryItem = null;
                                mSpecItem = null;
                                tvCropType.setText(null);
                                etCropArea.setText(null);
                                etAcreYield.setText(null);
                                mCropsSign = CropsSign.创建;
                            }
                            myCropsList.remove(item);
                            mAdapter.notifyDataSetChanged();
                        }
                        mProgressDialog.dismiss();
                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        if (getActivity().isFinishing()) {
                            return;
                        }
                        super.onFailure(errorNo, strMsg);
                        UIHelper.showError(strMsg, "作物删除失败");
                        mProgressDialog.dismiss();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.et_choose_crop:
                // The picker opens only after ConfigHelper hands back a ConfigResp; on error the
                // message is shown as a toast and nothing opens.
                ConfigHelper.getInstance().init(getActivity(), new ConfigHelper.OnConfigResultListener() {
                    @Override
                    public void onSuccess(ConfigResp configResp) {

                        BaseActivity activity = (BaseActivity) getActivity();
                        FragmentManager fm = activity.getSupportFragmentManager();

                        // The same remove-then-add pattern as the item menu, keyed on this tag,
                        // keeps a single picker attached.
                        String tagCategory = "品类";
                        SelectSpecFragment selectSpecFragment = (SelectSpecFragment) fm.findFragmentByTag(tagCategory);
                        FragmentTransaction ft = fm.beginTransaction();
                        if (selectSpecFragment != null) {
                            ft.remove(selectSpecFragment);
                        }
                        // The current selection is passed in, so reopening the picker starts from
                        // the last choice or from the record being edited.
                        selectSpecFragment = SelectSpecFragment.newInstance(configResp, mCategoryItem, mSpecItem);
                        selectSpecFragment.setOnSelectSpecListener(new SelectSpecFragment.OnSelectSpecListener() {
                            @Override
                            public void onSelect(ConfigResp.CodeItem categoryItem, ConfigResp.CodeItem specItem) {
                                // Logs the incoming category next to the previous spec, before the
                                // fields are overwritten.
                                KJLoger.debug(MyCropsDelegate.class.getSimpleName() + "->categoryItem:" + categoryItem + " mSpecItem:" + mSpecItem);
                                mCategoryItem = categoryItem;
                                mSpecItem = specItem;
                                // The same "-100000" rule as the list rows decides whether the
                                // field shows the category or the breed name.
                                if (!TextUtils.isEmpty(specItem.getItem_code()) &&
                                        "-100000".equals(specItem.getItem_code())) {
                                    tvCropType.setText(categoryItem.getItem_texts());
                                } else {
                                    tvCropType.setText(specItem.getItem_texts());
                                }
                            }
                        });
                        ft.add(selectSpecFragment, tagCategory).show(selectSpecFragment).commitAllowingStateLoss();
                    }

                    @Override
                    public void onError(String error) {
                        ToastUtil.showToast(error);
                    }
                });
                break;
            case R.id.btn_done:
                // The keyboard is hidden before validation, so any toast that follows is not
                // covered.
                KeyBoardUtil.hideSoftKeyboard(getActivity());

                if (mCropsSign == CropsSign.创建) {
                    addUserCrops();
                } else if (mCropsSign == CropsSign.编辑) {
                    editUserCrops();
                }

                break;
            case R.id.tv_left:
                backControl();
                break;
            case R.id.tv_right:
                UIHelper.skipActivity(getActivity(), RegisterSucceedActivity.class);
                break;
        }
    }

    /**
     * From registration it returns true and leaves the activity open; otherwise it finishes the
     * activity and returns false.
     */
    public boolean backControl() {
        if (isFromRegister) {
            return true;
        }
        getActivity().finish();
        return false;
    }

    /**
     * Validation runs in order: record limit, crop chosen, area, yield. Each failure shows the
     * matching field's hint as a toast and stops. For example, an area of "0.0" parses to 0 and is
     * rejected, while "0.5" passes.
     */
    private void addUserCrops() {

        if (myCropsList.size() >= MAX_CROPS) {
            ToastUtil.showToast("不能超过" + MAX_CROPS + "条作物信息");
            return;
        }

        // A crop counts as chosen when the field's text is non-blank; this text is only set from a
        // picker selection or a record being edited.
        if (TextUtils.isEmpty(tvCropType.getText().toString().trim())) {
            ToastUtil.showToast(tvCropType.getHint().toString());
            return;
        }

        String plantArea = etCropArea.getText().toString().trim();
        if (TextUtils.isEmpty(plantArea) || Float.parseFloat(plantArea) == 0) {
            ToastUtil.showToast(etCropArea.getHint().toString());
            return;
        }

        String muYield = etAcreYield.getText().toString().trim();
        if (TextUtils.isEmpty(muYield) || Float.parseFloat(muYield) == 0) {
            ToastUtil.showToast(etAcreYield.getHint().toString());
            return;
        }

        if (mProgressDialog == null) {
            mProgressDialog = DialogUtil.newProgressDialog(getActivity());
        }
        mProgressDialog.show();
        HttpApi.userCropsAdd(getActivity(), mUserInfoUtil.getTicket(), mCategoryItem.getItem_code()
                , mSpecItem.getItem_code()
                , "-100000".equals(mSpecItem.getItem_code()) ? "" : mSpecItem.getItem_texts()
                , plantArea, muYield
                , new HttpCallBack() {
                    @Override
                    public void onSuccess(String t) {
                        if (getActivity().isFinishing()) {
                            return;
                        }
                        BaseResp resp = BaseResp.analyzeResp(t, "作物创建");
                        if (resp != null) {
                            // After a successful add the form is cleared and the whole list is
                            // queried again, so the new record arrives with its server fields such
                            // as user_crops_id.
                            mCategoryItem = null;
                            tvCropType.setText(null);
                            etCropArea.setText(null);
                            etAcreYield.setText(null);
                            ToastUtil.showToast("作物创建成功，重新加载中");
                            queryUserCrops();
                        }
                        mProgressDialog.dismiss();
                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        if (getActivity().isFinishing()) {
                            return;
                        }
                        super.onFailure(errorNo, strMsg);
                        UIHelper.showError(strMsg, "作物创建失败");
                        mProgressDialog.dismiss();
                    }
                });
    }

    /**
     * Has no limit or crop check because the form was filled from an existing record; it sends
     * that record's user_crops_id along with the current selection.
     */
    private void editUserCrops() {

        String plantArea = etCropArea.getText().toString().trim();
        if (TextUtils.isEmpty(plantArea) || Float.parseFloat(plantArea) == 0) {
            ToastUtil.showToast(etCropArea.getHint().toString());
            return;
        }

        String muYield = etAcreYield.getText().toString().trim();
        if (TextUtils.isEmpty(muYield) || Float.parseFloat(muYield) == 0) {
            ToastUtil.showToast(etAcreYield.getHint().toString());
            return;
        }

        if (mProgressDialog == null) {
            mProgressDialog = DialogUtil.newProgressDialog(getActivity());
        }
        mProgressDialog.show();
        HttpApi.userCropsUpdate(getActivity(), mUserInfoUtil.getTicket(), myCropsItem.getUser_crops_id()
                , mCategoryItem.getItem_code(), mSpecItem.getItem_code()
                , "-100000".equals(mSpecItem.getItem_code()) ? "" : mSpecItem.getItem_texts()
                , plantArea, muYield
                , new HttpCallBack() {
                    @Override
                    public void onSuccess(String t) {
                        if (getActivity().isFinishing()) {
                            return;
                        }
                        BaseResp resp = BaseResp.analyzeResp(t, "作物编辑");
                        if (resp != null) {
                            // On success the saved values are copied into the record object
                            // itself, so notifyDataSetChanged below shows them without a new
                            // query.
                            myCropsItem.setCrops_class_id(mCategoryItem.getItem_code());
                            myCropsItem.setCrops_class_name(mCategoryItem.getItem_texts());

                            myCropsItem.setCrops_breed_id(mSpecItem.getItem_code());
                            myCropsItem.setCrops_breed_name(mSpecItem.getItem_texts());

                            myCropsItem.setPlant_area(plantArea);
                            myCropsItem.setMu_yield(muYield);

                            // The form is cleared and set back to 创建, so the next done creates a
                            // record.
                            mCategoryItem = null;
                            tvCropType.setText(null);
                            etCropArea.setText(null);
                            etAcreYield.setText(null);
                            mCropsSign = CropsSign.创建;
                            mAdapter.notifyDataSetChanged();
                            ToastUtil.showToast("作物编辑成功");
                        }
                        mProgressDialog.dismiss();
                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        if (getActivity().isFinishing()) {
                            return;
                        }
                        super.onFailure(errorNo, strMsg);
                        UIHelper.showError(strMsg, "作物编辑失败");
                        mProgressDialog.dismiss();
                    }
                });
    }

    /**
     * Without a ticket no query can be made, so the user sees a toast and the activity is
     * finished.
     */
    private void queryUserCrops() {
        final String ticket = mUserInfoUtil.getTicket();
        if (TextUtils.isEmpty(ticket)) {
            ToastUtil.showToast("用户信息异常，无法查询作物信息");
            getActivity().finish();
            return;
        }
        // The activity is captured once, and the callbacks check isFinishing on this reference.
        final Activity activity = getActivity();
        // The empty layout shows NETWORK_LOADING while loading and is switched to NETWORK_ERROR on
        // any failure. Tapping it then calls this method again.
        mEmptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
        HttpApi.userCropsQuery(activity, ticket, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                if (activity.isFinishing()) {
                    return;
                }
                super.onSuccess(t);
                BaseResp resp = BaseResp.analyzeResp(t, "作物信息查询");
                // Success needs both a parsed response and non-empty data; anything else shows the
                // error state.
                if (resp != null && !TextUtils.isEmpty(resp.getData())) {
                    try {
                        Type listType = new TypeToken<List<MyCropsInfoResp>>() {
                        }.getType();
                        // If parsing throws, the exception is only printed and myCropsList keeps
                        // its previous contents.
                        myCropsList = new Gson().fromJson(resp.getData(), listType);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Gson can return null, for example for a literal "null" body, so the list
                    // falls back to empty to keep later size and isEmpty calls working.
                    if (myCropsList == null) {
                        myCropsList = new ArrayList<>();
                    }
                    // The empty layout is dismissed even when the parsed list is empty; the
                    // adapter is then refreshed with the new list.
                    mEmptyLayout.dismiss();
                    mAdapter.refresh(myCropsList);
                } else {
                    ToastUtil.showToast("作物信息查询失败");
                    mEmptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                if (activity.isFinishing()) {
                    return;
                }
                super.onFailure(errorNo, strMsg);
                UIHelper.showError(strMsg, "作物信息查询失败");
                mEmptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
            }
        });
    }

    /**
     * Form mode read by the done button: 创建 calls addUserCrops and 编辑 calls editUserCrops.
     */
    enum CropsSign {
        创建, 编辑;
    }

}
