/*
 * Manages a form and a list of drying devices: it loads the list from the server into mData and a
 * new adapter, lets the user add or edit a device through three text fields, and deletes a device
 * chosen from a popup menu. The commit button sends operate type 0 (add) when device_info_id is
 * null and 1 (edit) otherwise. An add reloads the whole list, while an edit patches the matching
 * entry in place. device_info_id and deletePosition carry the popup choice over to the later
 * submit or delete callback, so the form's mode depends on the last popup action.
 */
package com.brimefen.portal.lty.delegate;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.brimefen.portal.lty.AppContext;
import com.brimefen.portal.lty.AppManager;
import com.brimefen.portal.lty.R;
import com.brimefen.portal.lty.adapter.MyDeviceAdapter;
import com.brimefen.portal.lty.api.HttpApi;
import com.brimefen.portal.lty.base.BaseDelegate;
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
 * 添加我的设备（烘干设备）
 */
public class HGDeviceDelegate extends BaseDelegate implements View.OnClickListener {

    /**
     * Device type string passed to every query, delete and adapter call in this class.
     */
    public static final String MY_DEVICE_TYPE = "DRYING";   //烘干设备类型

    private EditText mHgd_name;     //设备名称
    private EditText mHgd_model;    //型号
    private EditText mHgd_nums;     //处理能力
    private ListView mHgd_lv;       //设备列表
    private Button mHgd_commit;     //提交
    /**
     * Id of the device currently being edited; null means the form is in add mode. onClick picks
     * operate type 0 or 1 from this. It is reset to null only after a successful submit, or when
     * a delete ends an edit.
     */
    private String device_info_id = null;
    /**
     * Row index picked for deletion, with -1 meaning none; it is set before the delete request and
     * read in its success callback to remove that row from mData.
     */
    private int deletePosition = -1;
    /**
     * Each entry is cast to MyDeviceResp.HGDevice on click and in updateEdit; queryDevice replaces
     * this list with the one it receives, and the adapter is built on that same list.
     */
    private List<Object> mData = new ArrayList<>();
    /**
     * Created anew on every query; the delete and edit paths call update on it, so they depend on
     * a query having returned first.
     */
    private MyDeviceAdapter myDeviceAdapter;      //设备适配器
    private ProgressDialog progressDialog;          //进度条
    private CustomPopWindow customPopWindow;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_hg_device;
    }

    @Override
    public void initWidget() {
        super.initWidget();

        mTvLeft.setText("返回");
        mTvTitle.setText("烘干设备");
        mIvTitle.setVisibility(View.GONE);
        mTvRight.setVisibility(View.GONE);

        mHgd_name = (EditText) get(R.id.hgd_name);
        mHgd_model = (EditText) get(R.id.hgd_model);
        mHgd_nums = (EditText) get(R.id.hgd_nums);
        mHgd_lv = (ListView) get(R.id.hgd_lv);
        mHgd_commit = (Button) get(R.id.hgd_commit);

        // Shown only while a submit request runs and dismissed in that request's onFinish.
        progressDialog = DialogUtil.newProgressDialog(getActivity(), "正在加载中...", true);

        // The popup must exist before any row can be clicked, because the item click handler shows
        // it.
        initPop();

        setOnClickListener(this, R.id.tv_left, R.id.hgd_commit);

        // Item 0 of the popup loads the row into the form, item 1 deletes it, and item 2 (cancel)
        // falls to default and does nothing.
        mHgd_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                final MyDeviceResp.HGDevice hgInfo = (MyDeviceResp.HGDevice) mData.get(position);

                customPopWindow.showPop(new CustomPopWindow.PopItemListener() {
                    @Override
                    public void getItemPoition(int itemPosition) {
                        switch (itemPosition) {
                            case 0:
                                mHgd_name.setText(hgInfo.getEquipe_name());
                                mHgd_model.setText(hgInfo.getEquipe_model());
                                mHgd_nums.setText(hgInfo.getCapacity());
                                // From here the form stays in edit mode until a submit succeeds or
                                // a deletion ends the edit.
                                device_info_id = hgInfo.getEquipe_id();
                                break;
                            case 1:
                                // Remembered so the delete callback knows which index of mData to
                                // remove.
                                deletePosition = position;
                                deleteDevice(MY_DEVICE_TYPE, hgInfo.getEquipe_id());
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
        });

        // Initial load of the list; the adapter exists only once this query returns.
        queryDevice(MY_DEVICE_TYPE);
    }

    private void initPop(){
        // The order of these labels fixes the indices the popup reports: 0 edit, 1 delete, 2
        // cancel.
        List<String> popLists = new ArrayList<>();
        popLists.add("编辑");
        popLists.add("删除");
        popLists.add("取消");

        customPopWindow = new CustomPopWindow(getActivity(), popLists);
    }

    /**
     * 提交添加或编辑设置信息
     * @param operateType
     * @param equip_id
     */
    private void submit(final int operateType, String equip_id) {

        // The limit applies only to adds: with 5 rows already loaded, an add is refused and the
        // form cleared, while edits still go through.
        if (operateType == 0 && mData.size() >= 5) {
            ToastUtil.showToast("最多创建5条设备信息");
            clearEdit();
        } else {

            String hgd_name = mHgd_name.getText().toString();
            String hgd_model = mHgd_model.getText().toString();
            String hgd_nums = mHgd_nums.getText().toString();

            // The ticket is checked before the fields, so an empty ticket brings up the exit
            // dialog even when the form is incomplete.
            String ticket = UserInfoUtil.getInstance().getTicket();
            if (TextUtils.isEmpty(ticket)) {
                exit("票据为空，点击确定退出应用");
            } else if (TextUtils.isEmpty(hgd_name)) {
                ToastUtil.showToast("请输入设备名称");
            } else if (TextUtils.isEmpty(hgd_model)) {
                ToastUtil.showToast("请输入型号");
            } else if (TextUtils.isEmpty(hgd_nums)) {
                ToastUtil.showToast("请输入处理能力");
            } else {

                // For an add, equip_id is the empty string passed by onClick; field values are
                // sent as typed, without trimming.
                HttpApi.operateDryingDevice(getActivity(), ticket, operateType, equip_id, hgd_name, hgd_model, hgd_nums, new HttpCallBack() {
                    @Override
                    public void onPreStart() {
                        super.onPreStart();
                        progressDialog.show();
                    }

                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        if (t != null) {
                            try {
                                JSONObject obj = new JSONObject(t);
                                String code = obj.getString("code");
                                String msg = obj.getString("msg");
                                // Any code other than "0000" only shows the server message and
                                // leaves the form and edit mode unchanged.
                                if (code.equals("0000")) {
                                    ToastUtil.showToast(msg);
                                    // An add reloads the list from the server; an edit copies the
                                    // form values into the matching local row instead of querying
                                    // again.
                                    if(operateType == 0){
                                        queryDevice(MY_DEVICE_TYPE);
                                    }else{
                                        updateEdit(device_info_id);
                                    }
                                    // Clearing must come after updateEdit, which reads the form
                                    // fields.
                                    clearEdit();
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
                        progressDialog.dismiss();
                    }
                });
            }
        }
    }

    /**
     * 公共删除设备方法
     */
    private void deleteDevice(String equipe_type, String equipe_id) {
        // The request goes through MyDevicesActivity.deleteDevice, and on success only the local
        // list changes, without a new query.
        MyDevicesActivity.deleteDevice(getActivity(), equipe_type, equipe_id, new MyDevicesActivity.DeviceDeleteCallBack() {
            @Override
            public void deleteSuccess() {
                // With deletePosition at -1 nothing is removed from the list.
                if (deletePosition != -1) {
                    mData.remove(deletePosition);
                    myDeviceAdapter.update(mData, MY_DEVICE_TYPE);

                    // If an edit was in progress when a row was deleted, the form is emptied
                    // and the next commit adds a new device.
                    if(device_info_id != null){
                        clearEdit();
                        device_info_id = null;
                    }
                }
            }

            @Override
            public void deleteFaliure() {
                // On failure the list stays as it is and the remembered row is forgotten.
                deletePosition = -1;
            }
        });
    }

    /**
     * 查询设备信息
     * @param equipe_type
     */
    private void queryDevice(String equipe_type) {
        MyDevicesActivity.queryDevice(getActivity(), equipe_type, new MyDevicesActivity.DeviceQueryCallBack() {
            @Override
            public void deviceObj(Object obj) {
                // The callback's object is cast unchecked to a list, and a fresh adapter replaces
                // the previous one on every call.
                mData = (List<Object>) obj;
                myDeviceAdapter = new MyDeviceAdapter(getActivity(), mData, MY_DEVICE_TYPE);
                mHgd_lv.setAdapter(myDeviceAdapter);
            }
        });
    }

    /**
     * 更新设备信息
     * @param device_id
     */
    private void updateEdit(String device_id){
        // Linear search by id that stops at the first match; if no row matches, the list and
        // adapter are left untouched.
        for(int i = 0, len = mData.size(); i < len; i ++){
            MyDeviceResp.HGDevice device = (MyDeviceResp.HGDevice)mData.get(i);

            if(device.getEquipe_id().equals(device_id)){
                device.setEquipe_name(mHgd_name.getText().toString());
                device.setEquipe_model(mHgd_model.getText().toString());
                device.setCapacity(mHgd_nums.getText().toString());

                // The device object was already changed in place, so set stores the same
                // reference; the adapter update is what refreshes the list view.
                mData.set(i, device);
                myDeviceAdapter.update(mData, MY_DEVICE_TYPE);
                break;
            }
        }
    }

    /**
     * 编辑完毕后清空编辑框
     */
    private void clearEdit(){
        mHgd_name.setText("");
        mHgd_model.setText("");
        mHgd_nums.setText("");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hgd_commit:
                if (device_info_id == null) {
                    submit(0, "");
                } else {
                    submit(1, device_info_id);
                }
                break;
            case R.id.tv_left:
                getActivity().finish();
                break;

            default:
                break;
        }
    }

    /**
     * Confirming the dialog closes the whole application through AppManager, not just this screen.
     */
    private void exit(String title) {
        ViewInject.create().getExitDialog(getActivity(), title, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                AppManager.appExit(AppContext.getAppContext());
            }
        });
    }
}
