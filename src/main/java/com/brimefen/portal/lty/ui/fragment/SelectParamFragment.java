/*
 * Shows a dialog list of the options for one configuration code and passes the tapped option to a
 * listener. onCreate loads the configuration saved in the app's files directory and starts a
 * request for newer data. That request sends the file's modification time, or the epoch start when
 * no usable copy exists. onCreateDialog then picks the entry whose code matches the argument given
 * to newInstance and fills the list from it. When the response reports new data, the callback
 * swaps in the new configuration, refreshes the list and overwrites the saved file. A failed
 * request shows an error and closes the dialog.
 */
package com.brimefen.portal.lty.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brimefen.portal.lty.R;
import com.brimefen.portal.lty.api.HttpApi;
import com.brimefen.portal.lty.resp.BaseResp;
import com.brimefen.portal.lty.resp.ConfigResp;
import com.brimefen.portal.lty.ui.UIHelper;
import com.brimefen.portal.lty.util.DialogUtil;
import com.brimefen.portal.lty.util.FileUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.utils.FileUtils;
import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

/**
 * 选择动态配置项的弹框
 */
public class SelectParamFragment extends DialogFragment {
    private Activity activity;

    private SelectParamAdapter adapter;
    /**
     * Starts empty so the adapter has a list even when no cached entry matches. getListData
     * replaces this reference rather than its contents.
     */
    private List<ConfigResp.CodeItem> items = new ArrayList<>();
    private ConfigResp configResp;
    private String dic_code;
    /**
     * Absolute path of config.data in the files directory. It is read in onCreate and rewritten
     * after a successful update.
     */
    private String configFullPathName;
    private OnItemCheckedListener onItemCheckedListener;

    private ProgressDialog mLoadingDialog;
    /**
     * Set by fetchConfig. The cached-data branch of onCreate skips its incremental request when
     * this is already true.
     */
    private boolean hasRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        mLoadingDialog = DialogUtil.newProgressDialog(activity, true);
        configFullPathName = activity.getFilesDir().getAbsolutePath()+"/config.data";

        // With no saved file a full download is requested, using the epoch start as the last
        // update time.
        File file = new File(configFullPathName);
        if(!file.exists()) {
            fetchConfig("1970-01-01 00:00:00");
        }else {
            // A file that cannot be read or parsed is deleted so the next start does not hit it
            // again, and a full download follows.
            try {
                String data = FileUtils.readFile(configFullPathName);
                configResp = BaseResp.analyzeData(data, ConfigResp.class);
            } catch (Exception e) {
                e.printStackTrace();
                configResp = null;
                FileUtil.deleteFile(file);
            }
            // A missing or empty parameter list counts as no cache. Otherwise only changes since
            // the file was last written are requested: a file written at 09:30:00 sends that time
            // formatted as yyyy-MM-dd HH:mm:ss.
            if (configResp == null || configResp.getParam_data_list() == null || configResp.getParam_data_list().isEmpty()) {
                fetchConfig("1970-01-01 00:00:00");
            } else if(!hasRequest) {
                SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String date = f.format(new Date(file.lastModified()));
                fetchConfig(date);
            }
        }

    }

    /**
     * Stores the code in the arguments bundle so it survives re-creation of the fragment. The
     * assert is checked only when assertions are enabled.
     */
    public static SelectParamFragment newInstance(String dic_code){
        assert dic_code != null;
        SelectParamFragment fragment = new SelectParamFragment();
        Bundle bundle = new Bundle();
        bundle.putString("dic_code", dic_code);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Runs after onCreate, so configResp already holds any cached data when the list is built.
        dic_code = getArguments().getString("dic_code");

        getListData();

        View v = getActivity().getLayoutInflater()
                .inflate(R.layout.fragment_choice_list, null);
        ListView listView = ((ListView) v.findViewById(R.id.lv));
        // The adapter starts with the current items list; later updates hand it the new list
        // through refresh.
        adapter = new SelectParamAdapter(listView, items, android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(onItemCheckedListener != null) {
                    // Reads the items field at click time, so a list swapped in by a later
                    // response is used.
                    onItemCheckedListener.onChecked(items.get(position));
                }
                dismiss();
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(v);
        return builder.create();
    }

    @Override
    public void onDestroy() {
        // Closes the loading dialog in case a request is still pending when the fragment goes
        // away.
        mLoadingDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Linear search for the first entry whose code equals dic_code. With no cache or no match,
     * items keeps its previous list.
     */
    private void getListData(){
        if(configResp != null){
            List<ConfigResp.ParamData> param_data_list = configResp.getParam_data_list();
            for (ConfigResp.ParamData paramData : param_data_list) {
                if(paramData.getDic_code().equals(dic_code)){
                    items = paramData.getDic_code_item_list();
                    break;
                }
            }
        }
    }

    private void fetchConfig(String last_update_time) {
        hasRequest = true;
        mLoadingDialog.show();
        HttpApi.config(activity, last_update_time, new HttpCallBack() {
            // Set when the loading dialog is cancelled. Both result handlers then drop the
            // response.
            private boolean httpCancel;

            @Override
            public void onPreStart() {
                super.onPreStart();
                httpCancel = false;
                mLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        httpCancel = true;
                    }
                });
            }

            @Override
            public void onSuccess(String t) {
                // Drops late responses after a cancel or while the activity is closing, before any
                // dialog or view is touched.
                if (httpCancel || activity.isFinishing()) {
                    return;
                }
                super.onSuccess(t);
                mLoadingDialog.dismiss();
                BaseResp baseResp = BaseResp.analyzeResp(t, "业务参数更新获取");
                if (baseResp != null) {
                    String data = baseResp.getData();
                    if (!TextUtils.isEmpty(data)) {
                        ConfigResp cResp = BaseResp.analyzeData(data, ConfigResp.class);
                        // Only a has_new value of Y replaces the data; any other answer keeps the
                        // cached list on screen.
                        if (cResp != null && "Y".equals(cResp.getHas_new())) {
                            configResp = cResp;
                            getListData();
                            adapter.refresh(items);

                            // The inner data string is saved in the same form onCreate parses with
                            // analyzeData, so the next start can reuse it.
                            File file = new File(configFullPathName);
                            if (file.exists()) {
                                FileUtil.deleteFile(file);
                            }
                            FileUtils.saveFileCache(data.getBytes(), activity.getFilesDir().getAbsolutePath(), "config.data");
                        }
                    }
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                if (httpCancel || activity.isFinishing()) {
                    return;
                }
                super.onFailure(errorNo, strMsg);
                UIHelper.showError(strMsg, "业务参数更新获取失败");
                // Closes the whole dialog after the error is shown, even when a cached list is on
                // screen.
                SelectParamFragment.this.dismiss();
            }
        });
    }

    public void setOnItemCheckedListener(OnItemCheckedListener onItemCheckedListener){
        this.onItemCheckedListener = onItemCheckedListener;
    }

    public interface  OnItemCheckedListener{
        void onChecked(ConfigResp.CodeItem item);
    }

    /**
     * Binds each option's item text into the text1 view of the standard one-line list row.
     */
    class SelectParamAdapter extends KJAdapter<ConfigResp.CodeItem>{

        public SelectParamAdapter(AbsListView view, Collection<ConfigResp.CodeItem> mDatas, int itemLayoutId) {
            super(view, mDatas, itemLayoutId);
        }

        @Override
        public void convert(AdapterHolder helper, ConfigResp.CodeItem item, boolean isScrolling) {
            helper.setText(android.R.id.text1, item.getItem_texts());
        }
    }
}
