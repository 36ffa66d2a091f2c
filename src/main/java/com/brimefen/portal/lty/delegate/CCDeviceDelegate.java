/*
 * Runs a screen that edits storage-device records, with a form for name, area, rent choice and
 * address above a list of existing records loaded from the server. Tapping a row opens a popup.
 * Its first entry copies that record into the form and stores its id in device_info_id. Its second
 * entry deletes the record. The commit button sends an add while device_info_id is null and an
 * update otherwise; a successful add reloads the list, and a successful update patches the
 * matching row in place. device_info_id and deletePosition are the state that ties the list
 * actions to the form and the delete callback.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;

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
 * @Description: 仓储设备
 */
public class CCDeviceDelegate extends BaseDelegate implements View.OnClickListener{

    private EditText mCcd_name, mCcd_area, mCcd_addr;
    private RadioGroup mCcd_hire;
    private RadioButton mCcd_hire_yes, mCcd_hire_no;
    private ListView mCcd_lv;
    private Button mCcd_commit;

    private MyDeviceAdapter myDeviceAdapter;
    private ProgressDialog progressDialog;

    /**
     * Null means the form is in add mode; a non-null value is the id of the record being edited,
     * set by the popup's edit entry and cleared after a successful submit or a delete during
     * editing.
     */
    private String device_info_id = null;
    /**
     * Index in mData of the row whose delete request is pending, or -1; it is set before the
     * request so the success callback knows which row to remove.
     */
    private int deletePosition = -1;

    /**
     * Holds the list's records as Object and is cast to MyDeviceResp.CCDevice on each read; every
     * query replaces it with the list the callback returns.
     */
    private List<Object> mData = new ArrayList<>();
    private CustomPopWindow customPopWindow;

    /**
     * Type key passed to the query, the delete and every adapter update.
     */
    public static final String MY_DEVICE_TYPE = "STORAGE";

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_cc_device;
    }

    @Override
    public void initWidget() {
        super.initWidget();

        mTvLeft.setText("返回");
        mTvTitle.setText("仓储设备");
        mIvTitle.setVisibility(View.GONE);
        mTvRight.setVisibility(View.GONE);

        mCcd_name = get(R.id.ccd_name);
        mCcd_area = get(R.id.ccd_area);
        mCcd_hire = get(R.id.ccd_hire);
        mCcd_hire_yes = get(R.id.ccd_hire_yes);
        mCcd_hire_no = get(R.id.ccd_hire_no);
        mCcd_addr = get(R.id.ccd_addr);
        mCcd_lv = get(R.id.ccd_lv);
        mCcd_commit = get(R.id.ccd_commit);

        // Shown and dismissed around submit requests only; query and delete go through
        // MyDevicesActivity.
        progressDialog = DialogUtil.newProgressDialog(getActivity(), "正在加载中...", true);

        initPop();
        setOnClickListener(this, R.id.tv_left, R.id.ccd_commit);

        mCcd_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The record is looked up in mData by the clicked position, so mData must stay in
                // the same order as the adapter's rows.
                final MyDeviceResp.CCDevice ccDevice = (MyDeviceResp.CCDevice) mData.get(position);
                customPopWindow.showPop(new CustomPopWindow.PopItemListener() {
                    @Override
                    public void getItemPoition(int index) {
                        // The index follows the entry order in initPop: 0 is edit and 1 is delete,
                        // while 2 (cancel) matches no case and does nothing.
                        switch (index) {
                            case 0:
                                mCcd_name.setText(ccDevice.getEquipe_name());
                                mCcd_area.setText(ccDevice.getEquipe_area());
                                mCcd_addr.setText(ccDevice.getAddress());
                                // getIs_rent must not be null here; "1" checks the yes button and
                                // any other value checks no.
                                if (ccDevice.getIs_rent().equals("1")){
                                    mCcd_hire_yes.setChecked(true);
                                } else {
                                    mCcd_hire_no.setChecked(true);
                                }
                                // Storing the id puts the commit button into update mode for this
                                // record.
                                device_info_id = ccDevice.getEquipe_id();
                                break;
                            case 1:
                                // The position is recorded before the request so that
                                // deleteSuccess can remove this row from mData.
                                deletePosition = position;
                                deleteDevice(MY_DEVICE_TYPE, ccDevice.getEquipe_id());
                                break;
                        }
                    }
                });
            }
        });

        // Initial load; myDeviceAdapter is created only in the query callback, so it stays null
        // until the first response arrives.
        queryDevice(MY_DEVICE_TYPE);
    }

    private void initPop() {
        List<String> popLists = new ArrayList<>();
        popLists.add("编辑");
        popLists.add("删除");
        popLists.add("取消");
        customPopWindow = new CustomPopWindow(getActivity(), popLists);
    }

    /**
     * 添加和编辑仓储设备信息
     * @param operateType
     */
    private void submit(final int operateType, String equip_id) {
        // Only adds are capped: with five records loaded, an add is refused and the form cleared,
        // while updates still go through.
        if (operateType == 0 && mData.size() >= 5) {
            ToastUtil.showToast("最多创建5条设备信息");
            clearEdit();
            return;
        }

        String ccd_name = mCcd_name.getText().toString();
        String ccd_area = mCcd_area.getText().toString();
        String ccd_addr = mCcd_addr.getText().toString();
        String isHire = mCcd_hire_yes.isChecked() ? "1" : "0" ;
        final String ticket = UserInfoUtil.getInstance().getTicket();
        // The checks run in order and only the first failure is reported; a missing ticket opens
        // an exit dialog instead of a toast.
        if (TextUtils.isEmpty(ticket)) {
            exit("票据为空，点击确定退出应用");
        } else if (TextUtils.isEmpty(ccd_name)) {
            ToastUtil.showToast("请输入仓储名称");
        } else if (!mCcd_hire_yes.isChecked() && !mCcd_hire_no.isChecked()) {
            ToastUtil.showToast("请选择是否出租");
        } else if (TextUtils.isEmpty(ccd_area)) {
            ToastUtil.showToast("请输入面积");
        } else if (TextUtils.isEmpty(ccd_addr)) {
            ToastUtil.showToast("请输入地址");
        } else {
            HttpApi.operateStorageDevice(getActivity(), ticket, operateType, equip_id, ccd_name, ccd_area, isHire, ccd_addr, new HttpCallBack(){
                @Override
                public void onPreStart() {
                    super.onPreStart();
                    progressDialog.show();
                }

                @Override
                public void onSuccess(String response) {
                    super.onSuccess(response);
                    if (response != null){
                        try {
                            JSONObject obj = new JSONObject(response);
                            String code = obj.getString("code");
                            String msg = obj.getString("msg");
                            // Only code "0000" counts as success; any other code shows the server
                            // message and leaves the form and device_info_id as they are.
                            if (code.equals("0000")) {
                                ToastUtil.showToast(msg);
                                if (operateType == 0){
                                    // After an add the list is reloaded from the server, which is
                                    // the only source of the new record's id.
                                    queryDevice(MY_DEVICE_TYPE);
                                } else {
                                    // device_info_id is read here before it is reset to null
                                    // below.
                                    updateEdit(device_info_id);
                                }
                                // Clearing the form and the id returns the screen to add mode.
                                clearEdit();
                                device_info_id = null;
                            } else {
                                ToastUtil.showToast(msg);
                            }
                        } catch (Exception e) {
                            // A response that is not JSON or lacks code or msg is only logged,
                            // leaving the form unchanged.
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
                    // The id is cleared only after a successful request, so a failed update keeps
                    // the form in update mode.
                }
            });
        }
    }

    private void deleteDevice(final String equipe_type, final String equipe_id) {
        MyDevicesActivity.deleteDevice(getActivity(), equipe_type, equipe_id, new MyDevicesActivity.DeviceDeleteCallBack() {
            @Override
            public void deleteSuccess() {
                if (deletePosition != -1){
                    mData.remove(deletePosition);
                    myDeviceAdapter.update(mData, MY_DEVICE_TYPE);
                    // The form is cleared only while an edit is in progress, and device_info_id is
                    // reset so the next submit adds a new record.
                    if (device_info_id != null) {
                        clearEdit();
                        device_info_id = null;
                    }
                }
            }

            @Override
            public void deleteFaliure() {
                // A failed delete leaves mData untouched and drops the pending position.
                deletePosition = -1;
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void queryDevice(String equipe_type) {
        MyDevicesActivity.queryDevice(getActivity(), equipe_type, new MyDevicesActivity.DeviceQueryCallBack() {
            @Override
            public void deviceObj(Object obj) {
                // The callback's object is cast to a list of records; a new adapter is built on
                // every load instead of updating the old one.
                mData = (List<Object>) obj;
                myDeviceAdapter = new MyDeviceAdapter(getActivity(), mData, MY_DEVICE_TYPE);
                mCcd_lv.setAdapter(myDeviceAdapter);
            }
        });
    }

    /**
     * Finds the record whose id equals device_id, copies the current form values into it and
     * refreshes the adapter; it reads the form, so it must run before clearEdit. With no matching
     * id nothing changes; for example, editing the record at index 2 overwrites only that entry's
     * four fields.
     */
    private void updateEdit(String device_id){
        MyDeviceResp.CCDevice ccDevice;
        int len = mData.size();
        for (int i = 0; i < len; i++) {
            ccDevice = (MyDeviceResp.CCDevice) mData.get(i);
            if (ccDevice.getEquipe_id().equals(device_id)){
                ccDevice.setEquipe_name(mCcd_name.getText().toString());
                ccDevice.setEquipe_area(mCcd_area.getText().toString());
                ccDevice.setAddress(mCcd_addr.getText().toString());
                ccDevice.setIs_rent(mCcd_hire_yes.isChecked() ? "1" : "0");
                mData.set(i, ccDevice);
                myDeviceAdapter.update(mData, MY_DEVICE_TYPE);
                break;
            }
        }
    }

    /**
     * Both radio buttons are unchecked, so the next submit again requires an explicit rent choice.
     */
    private void clearEdit(){
        mCcd_name.setText("");
        mCcd_area.setText("");
        mCcd_hire_yes.setChecked(false);
        mCcd_hire_no.setChecked(false);
        mCcd_addr.setText("");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left:
                getActivity().finish();
                break;
            case R.id.ccd_commit:
                // A null id sends an add (type 0) with an empty id; otherwise an update (type 1)
                // for the stored id.
                if (device_info_id == null) {
                    submit(0, "");
                } else {
                    submit(1, device_info_id);
                }
                break;
        }
    }

    /**
     * Opens an exit dialog whose confirm button closes the whole application through AppManager.
     */
    private void exit(String title) {
        ViewInject.create()
                .getExitDialog(getActivity(), title, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppManager.appExit(AppContext.getAppContext());
                    }
                });
    }

}
