/*
 * Runs the farm-machinery device screen: the user picks a type from a grid of tiles, enters a
 * model and a count, then adds or edits an entry on the server, or deletes an entry from the list.
 * initWidget looks up the views, builds the type grid from MyDevicesDelegrate.framCodes and starts
 * a first query whose result replaces mData and the list adapter. device_info_id is the shared
 * mode flag: null makes the commit button add, and a value makes it edit that id. deletePosition
 * carries the tapped row index from the row pop-up to the delete callback.
 */
package com.brimefen.portal.lty.delegate;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brimefen.portal.lty.AppContext;
import com.brimefen.portal.lty.AppManager;
import com.brimefen.portal.lty.R;
import com.brimefen.portal.lty.adapter.MyDeviceAdapter;
import com.brimefen.portal.lty.api.HttpApi;
import com.brimefen.portal.lty.base.BaseDelegate;
import com.brimefen.portal.lty.resp.ConfigResp;
import com.brimefen.portal.lty.resp.MyDeviceResp;
import com.brimefen.portal.lty.ui.activity.MyDevicesActivity;
import com.brimefen.portal.lty.util.DialogUtil;
import com.brimefen.portal.lty.util.ToastUtil;
import com.brimefen.portal.lty.util.UserInfoUtil;
import com.brimefen.portal.lty.view.CustomPopWindow;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.ui.ViewInject;

/**
 * 农机设备管理界面
 */

public class NJDeviceDelegate extends BaseDelegate implements View.OnClickListener {

    private RelativeLayout mNjd_type_rl;

    private TextView mNjd_type;

    private EditText mNjd_model;

    private EditText mNjd_nums;

    private ListView mNjd_lv;

    private Button mNjd_commit;

    private GridLayout mNjd_gl;

    /**
     * Category passed to every query, delete and adapter update on this screen.
     */
    public static final String MY_DEVICE_TYPE = "FARM";

    /**
     * Id of the device loaded into the form for editing; null means the form is in add mode.
     */
    private String device_info_id = null;

    private ProgressDialog progressDialog;

    private LinearLayout njd_region_ll;

    /**
     * Pixel width of each type tile, set to a quarter of the screen width in initNJType before any
     * tile is built.
     */
    private int mTypeWidth;

    private CustomPopWindow customPopWindow;

    /**
     * Index in mData of the row whose deletion is pending; -1 means none.
     */
    private int deletePosition =-1;

    private MyDeviceAdapter myDeviceAdapter;

    /**
     * Rows shown in the list, cast to MyDeviceResp.NJDevice on click; each query replaces this
     * list outright, and a new adapter is created for it.
     */
    private List<Object> mData = new ArrayList<>();

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_nj_device;
    }

    @Override
    public void initWidget() {
        super.initWidget();
        //初始化：标题
        mTvLeft.setText("返回");
        mTvTitle.setText("农机设备");
        mIvTitle.setVisibility(View.GONE);
        mTvRight.setVisibility(View.GONE);

        //初始化：布局控件
        mNjd_type_rl = get(R.id.njd_type_rl);
        mNjd_type = get(R.id.njd_type);
        mNjd_model = get(R.id.njd_model);
        mNjd_nums = get(R.id.njd_nums);
        mNjd_lv = get(R.id.njd_lv);
        mNjd_commit = get(R.id.njd_commit);

        mNjd_gl = get(R.id.njd_gl);
        njd_region_ll = get(R.id.njd_region_ll);

        // Created once and reused by every submit, which shows it on start and dismisses it on
        // finish.
        progressDialog = DialogUtil.newProgressDialog(getActivity(), "正在加载中...", true);
        initPop();
        // Runs after mNjd_gl is looked up, because it adds the type tiles into that grid.
        initNJType();
        //初始化：点击
        setOnClickListener(this, R.id.tv_left, R.id.njd_commit, R.id.njd_type_rl);
        //初始化：ListView
        mNjd_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position indexes mData directly, so the adapter must show rows in the
                // same order as mData.
                final MyDeviceResp.NJDevice njDevice = (MyDeviceResp.NJDevice) mData.get(position);
                // Copied into a final local so the pop-up listener can use it; that listener's own
                // parameter is also called position.
                final int itemPosition = position;
                //点击条目弹出popWindow选择操作
                customPopWindow.showPop(new CustomPopWindow.PopItemListener() {
                    @Override
                    public void getItemPoition(int position) {
                        // The index follows the label order built in initPop: 0 is edit, 1 is
                        // delete, and 2 (cancel) matches no case, so it does nothing here.
                        switch (position) {
                            case 0://编辑
                                mNjd_type.setText(njDevice.getEquipe_kind_name());
                                mNjd_model.setText(njDevice.getEquipe_model());
                                mNjd_nums.setText(njDevice.getEquipe_num());
                                // Setting the id switches the commit button into edit mode for
                                // this device.
                                device_info_id =  njDevice.getEquipe_id();
                                break;
                            case 1://删除
                                // Stored before the request so the delete callback knows which row
                                // to remove.
                                deletePosition = itemPosition;
                                deleteDevice(MY_DEVICE_TYPE, njDevice.getEquipe_id());
                                break;
                        }
                    }
                });
            }
        });
        //初始化：设备数据
        queryDevice(MY_DEVICE_TYPE);
    }

    private void initPop() {
        // The order of these labels matters, because the item listener switches on their index.
        List<String> popLists = new ArrayList<>();
        popLists.add("编辑");
        popLists.add("删除");
        popLists.add("取消");
        customPopWindow = new CustomPopWindow(getActivity(), popLists);
    }


    /**
     * 初始化设备类型
     */
    private void initNJType() {
        // For example, a 1080 px wide screen gives 270 px tiles, so four tiles fill one screen
        // width.
        mTypeWidth = getScreenWidth() / 4;
        // One tile per code item; if the list is empty, the grid stays empty.
        for (ConfigResp.CodeItem codeItem : MyDevicesDelegrate.framCodes) {
            mNjd_gl.addView(njItemType(codeItem));
        }
    }

    /**
     * 构造设备类型的每个条目
     */
    private View njItemType(final ConfigResp.CodeItem codeItem) {
        View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.item_nj_device_type, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mTypeWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        itemView.setLayoutParams(lp);
        TextView item_nj_type = (TextView) itemView.findViewById(R.id.item_nj_type);
        item_nj_type.setText(codeItem.getItem_texts());
        // The tag holds the display text, not the code; the text goes into mNjd_type, and
        // typeToKey maps it back to a code when saving.
        itemView.setTag(codeItem.getItem_texts());
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String type = v.getTag().toString();
                mNjd_type.setText(type);
                // The exit animation's listener hides the region when it ends.
                njd_region_ll.startAnimation(exitAnimation());
            }
        });
        return itemView;
    }

    /**
     * 新增或编辑（operateType为0新增，否则编辑equip_id对应的设备）
     */
    private void submit(final int operateType, String equip_id) {
        // The limit applies only to adding; editing still works with five rows. Example: with 5
        // rows in mData, an add shows the toast, clears the form and sends no request.
        if (operateType == 0 && mData.size() >= 5) {
            ToastUtil.showToast("最多创建5条设备信息");
            clearEdit();
        } else {
            String njd_type = mNjd_type.getText().toString();
            String njd_model = mNjd_model.getText().toString();
            String njd_nums = mNjd_nums.getText().toString();
            String ticket = UserInfoUtil.getInstance().getTicket();
            // A missing ticket is checked before any field and offers an exit dialog instead of a
            // toast.
            if (TextUtils.isEmpty(ticket)) {
                exit("票据为空，点击确定退出应用");
            } else if (TextUtils.isEmpty(njd_type)) {
                ToastUtil.showToast("请选择设备");
            } else if (TextUtils.isEmpty(njd_model)) {
                ToastUtil.showToast("请输入型号");
            } else if (TextUtils.isEmpty(njd_nums)) {
                ToastUtil.showToast("请输入台数");
            } else {
                // typeToKey turns the chosen label into its code, or into an empty string if the
                // label is not in framCodes.
                HttpApi.operateFarmDevice(getActivity(), ticket, operateType, equip_id, typeToKey(njd_type), njd_model, njd_nums, new HttpCallBack() {
                    @Override
                    public void onPreStart() {
                        super.onPreStart();
                        progressDialog.show();
                    }

                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        // The reply must hold "code" and "msg"; a missing key throws, is only
                        // printed below, and onFinish still dismisses the dialog.
                        if (t != null) {
                            try {
                                JSONObject obj = new JSONObject(t);
                                String code = obj.getString("code");
                                String msg = obj.getString("msg");
                                if (code.equals("0000")) {
                                    ToastUtil.showToast(msg);
                                    // After an add, the list is fetched again; after an edit, the
                                    // matching local row is patched from the form, which is still
                                    // filled because clearEdit runs afterwards.
                                    if (operateType == 0){
                                        queryDevice(MY_DEVICE_TYPE);
                                    }else{
                                        updateEdit(device_info_id);
                                    }
                                    clearEdit();
                                    // Returns the form to add mode once the save succeeds.
                                    device_info_id = null;
                                } else {
                                    ToastUtil.showToast(msg);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        super.onFailure(errorNo, strMsg);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // onFinish closes the dialog after both success and failure.
                        progressDialog.dismiss();
                    }
                });
            }
        }
    }

    /**
     * 删除设备
     */
    private void deleteDevice(String equipe_type, String equipe_id) {
        // The request and its reply handling are delegated to MyDevicesActivity.deleteDevice,
        // which reports back through this callback.
        MyDevicesActivity.deleteDevice(getActivity(), equipe_type, equipe_id, new MyDevicesActivity.DeviceDeleteCallBack() {
            @Override
            public void deleteSuccess() {
                // Removes the row by the index saved from the pop-up and refreshes the adapter
                // with the same list.
                if(deletePosition != -1){
                    mData.remove(deletePosition);
                    myDeviceAdapter.update(mData,MY_DEVICE_TYPE);
                    // An edit in progress is dropped after any successful delete, whether or not
                    // the deleted row was the one being edited.
                    if (device_info_id != null){
                        clearEdit();
                        device_info_id = null;
                    }
                }
            }

            @Override
            public void deleteFaliure() {
                // On failure the pending index is reset, so the row stays in the list.
                deletePosition = -1;
            }
        });
    }

    /**
     * 查询设备
     */
    private void queryDevice(String equipe_type) {
        MyDevicesActivity.queryDevice(getActivity(), equipe_type, new MyDevicesActivity.DeviceQueryCallBack() {
            @Override
            public void deviceObj(Object obj) {
                // The reply replaces the list and the adapter is rebuilt; until the first reply,
                // myDeviceAdapter is null, and both deleteSuccess and updateEdit use it.
                mData = (List<Object>) obj;
                myDeviceAdapter = new MyDeviceAdapter(getActivity(), mData, MY_DEVICE_TYPE);
                mNjd_lv.setAdapter(myDeviceAdapter);
            }
        });
    }

    /**
     * 编辑修改数据源
     */
    private void updateEdit(String device_id){
        // Linear search by id that stops at the first match; if no row matches, the data and the
        // list stay unchanged.
        int size = mData.size();
        for (int i =0; i< size; i++){
            MyDeviceResp.NJDevice device = (MyDeviceResp.NJDevice) mData.get(i);
            if(device.getEquipe_id().equals(device_id)){
                device.setEquipe_kind_name(mNjd_type.getText().toString());
                // The kind is stored both as its label and as its code, so the row shows the new
                // name and keeps the key that the server uses.
                device.setEquipe_kind(typeToKey(mNjd_type.getText().toString()));
                device.setEquipe_model(mNjd_model.getText().toString());
                device.setEquipe_num(mNjd_nums.getText().toString());
                mData.set(i,device);
                myDeviceAdapter.update(mData,MY_DEVICE_TYPE);
                break;
            }
        }
    }

    /**
     * 清空编辑框
     */
    private void clearEdit() {
        // Clears only the inputs; callers reset device_info_id themselves where needed.
        mNjd_type.setText("");
        mNjd_model.setText("");
        mNjd_nums.setText("");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.njd_commit:
                // In add mode operateType is 0 and the id is an empty string; otherwise
                // operateType is 1 with the stored id.
                if (device_info_id == null) {//新增
                    submit(0, "");
                } else {//编辑
                    submit(1, device_info_id);
                }
                break;
            case R.id.njd_type_rl:
                // The region is made visible first so that the enter animation can be seen.
                njd_region_ll.setVisibility(View.VISIBLE);
                njd_region_ll.startAnimation(enterAnimation());
                break;
            case R.id.tv_left:
                getActivity().finish();
                break;
        }
    }

    /**
     * 类型转成key
     */
    private String typeToKey(String type) {
        // Example: a label equal to some item's item_texts returns that item's item_code; an
        // unmatched or empty label returns an empty string.
        String key = "";
        for (ConfigResp.CodeItem codeItem : MyDevicesDelegrate.framCodes) {
            if (codeItem.getItem_texts().equals(type)) {
                key = codeItem.getItem_code();
                break;
            }
        }
        return key;
    }

    /**
     * 类型选择区域进入动画
     */
    private Animation enterAnimation() {
        return AnimationUtils.loadAnimation(getActivity(), R.anim.popup_enter);
    }

    /**
     * 类型选择区域退出动画，结束后隐藏该区域
     */
    private Animation exitAnimation() {
        // The listener sets the region to GONE when the animation ends, so it takes no layout
        // space afterwards.
        Animation exit = AnimationUtils.loadAnimation(getActivity(), R.anim.popup_exit);
        exit.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                njd_region_ll.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        return exit;
    }

    /**
     * 获取当前分辨率下的屏幕宽度
     */
    private int getScreenWidth() {
        // Reads the full display width in pixels, not the width of this screen's views.
        WindowManager wManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wManager.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    private void exit(String title) {
        // Confirming the dialog exits the whole application through AppManager.
        ViewInject.create().getExitDialog(getActivity(), title, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                AppManager.appExit(AppContext.getAppContext());
            }
        });
    }
}
