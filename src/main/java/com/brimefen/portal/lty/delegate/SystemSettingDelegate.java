/*
 * Settings screen that links to customer service, feedback, password change and about, keeps a
 * notification switch, and shows and clears the cache size. Feedback and password change need a
 * logged-in user; otherwise the login screen opens with a flag saying it was launched from here.
 * onResume shows the logout button only while logged in. Logout asks for confirmation, sends a
 * ticket request, closes every activity, clears the stored user and opens login.
 */
package com.brimefen.portal.lty.delegate;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brimefen.portal.lty.AppContext;
import com.brimefen.portal.lty.AppManager;
import com.brimefen.portal.lty.Constants;
import com.brimefen.portal.lty.R;
import com.brimefen.portal.lty.api.HttpApi;
import com.brimefen.portal.lty.base.BaseDelegate;
import com.brimefen.portal.lty.ui.UIHelper;
import com.brimefen.portal.lty.ui.activity.AboutActivity;
import com.brimefen.portal.lty.ui.activity.CustomServiceActivity;
import com.brimefen.portal.lty.ui.activity.FeedBackActivity;
import com.brimefen.portal.lty.ui.activity.LoginActivity;
import com.brimefen.portal.lty.ui.activity.ModifyPwdActivity;
import com.brimefen.portal.lty.util.DialogUtil;
import com.brimefen.portal.lty.util.FileUtil;
import com.brimefen.portal.lty.util.HandlerUtil;
import com.brimefen.portal.lty.util.ToastUtil;
import com.brimefen.portal.lty.util.UserInfoUtil;

import java.io.File;

import org.kymjs.kjframe.http.HttpCallBack;

/**
 * 系统设置
 */
public class SystemSettingDelegate extends BaseDelegate implements View.OnClickListener {


    /**
     * Bundle key set to true when this screen opens LoginActivity.
     */
    public static final String KEY_IS_FROM_SYSTEM_SETTING = "key_is_from_system_setting";

    private TextView mSs_cservice;
    private TextView mSs_feedback;
    private TextView mSs_modifypwd;
    private RelativeLayout mSs_newmsg;
    private CheckBox ss_newmsg_cb;
    private TextView mSs_about;
    private RelativeLayout mSs_clearcache_rl;
    private TextView mSs_clearcache_text;
    private Button mSs_exit;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_system_setting;
    }

    @Override
    public void initWidget() {
        super.initWidget();
        mTvLeft.setText("返回");
        mTvTitle.setText("系统设置");
        mIvTitle.setVisibility(View.GONE);
        mTvRight.setVisibility(View.GONE);

        mSs_cservice = (TextView) get(R.id.ss_cservice);
        mSs_feedback = (TextView) get(R.id.ss_feedback);
        mSs_modifypwd = (TextView) get(R.id.ss_modifypwd);
        mSs_newmsg = (RelativeLayout) get(R.id.ss_newmsg);
        ss_newmsg_cb = (CheckBox) get(R.id.ss_newmsg_cb);
        mSs_about = (TextView) get(R.id.ss_about);
        mSs_clearcache_rl = (RelativeLayout) get(R.id.ss_clearcache);
        mSs_clearcache_text = (TextView) get(R.id.ss_clearcache_text);
        mSs_exit = (Button) get(R.id.ss_exit);

        setNewMsg();

        setOnClickListener(this, R.id.tv_left, R.id.ss_exit, R.id.ss_cservice, R.id.ss_feedback, R.id.ss_modifypwd,
                R.id.ss_newmsg, R.id.ss_about, R.id.ss_clearcache);
        caculateCacheSize();
    }

    // 消息提醒
    private void setNewMsg() {
        // The box is set from the stored preference before the listener is attached, so this first
        // setChecked does not write the value back.
        ss_newmsg_cb.setChecked(UIHelper.isNotificationAccept(getActivity()));

        ss_newmsg_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Each toggle is saved right away, so no separate save step is needed.
                    UIHelper.setNotificationAccept(getActivity(), isChecked);
            }
        });
    }

    /**
     * Checked on each resume because the user may have logged in from a login screen opened by
     * this one.
     */
    public void onResume() {
        if (UserInfoUtil.getInstance().getLoginState()) {
            get(R.id.line).setVisibility(View.VISIBLE);
            mSs_exit.setVisibility(View.VISIBLE);
        } else {
            get(R.id.line).setVisibility(View.GONE);
            mSs_exit.setVisibility(View.GONE);
        }
    }

    /**
     * 计算缓存的大小
     */
    private void caculateCacheSize() {
        String fileSize = "0KB";
        // Adds up the sizes of app storage, cache, WebView databases and the app's own data and
        // cache folders into one byte count.
        long dataSize = FileUtil.getDirsSize(getActivity().getFilesDir(), getActivity().getCacheDir(),
                new File("/data/data/" + getActivity().getPackageName() + "/databases"),// webview
                // 缓存的数据库文件
                new File(Constants.AREA_FILE_PATH), // 城市列表
                new File(Constants.DOWN_FILE_PATH), // 下载信息的文件
                new File(Environment.getExternalStorageDirectory()
                        .getAbsolutePath()
                        + "/"
                        + Constants.HTTP_CATCHE_PATH),// 图片的缓存
                // 开屏广告缓存文件
                new File(Constants.AD_QRY_FILE_PATH),
                new File(Constants.HOME_CONFIG_FILE_PATH),
                new File(Constants.MSG_LIST_FILE_PATH),
                new File(Constants.IFLYTEK_CACHE_PATH)
        );
        // A zero (or negative) total keeps the fixed "0KB" label rather than formatting it.
        if (dataSize > 0) {
            fileSize = FileUtil.formatFileSize(dataSize);
        }

        mSs_clearcache_text.setText(fileSize);
    }

    // 清理缓存
    private void onClickCleanCache() {
        DialogUtil.getConfirmDialog(getActivity(), "是否清空缓存?", "立即清理", "暂不清理", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                clearAppCache();
                // The label is reset as soon as the user confirms, while the real clearing runs on
                // a background thread and reports its result in a toast.
                mSs_clearcache_text.setText("0KB");
                dialog.dismiss();
            }
        }).create().show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left:
                getActivity().finish();
                break;
            case R.id.ss_cservice:
                UIHelper.showActivity(getActivity(), CustomServiceActivity.class);
                break;
            case R.id.ss_feedback:
                // A user who is not logged in is sent to login instead of the feedback screen.
                if(UserInfoUtil.getInstance().getLoginState())
                    UIHelper.showActivity(getActivity(), FeedBackActivity.class);
                else{
                    Bundle bundle = new Bundle();
                    bundle.putBoolean(KEY_IS_FROM_SYSTEM_SETTING,true);
                    UIHelper.showActivity(getActivity(), LoginActivity.class,bundle);
                }
                break;
            case R.id.ss_modifypwd:
                if(UserInfoUtil.getInstance().getLoginState())
                    UIHelper.showActivity(getActivity(), ModifyPwdActivity.class);
                else{
                    Bundle bundle = new Bundle();
                    bundle.putBoolean(KEY_IS_FROM_SYSTEM_SETTING,true);
                    UIHelper.showActivity(getActivity(), LoginActivity.class,bundle);
                }
                break;

            case R.id.ss_about:
                UIHelper.showActivity(getActivity(), AboutActivity.class);
                break;
            case R.id.ss_clearcache:
                onClickCleanCache();
                break;
            case R.id.ss_exit:
                exitApp();
                break;
        }
    }


    // 清除app缓存
    public static void clearAppCache() {
        // The work runs off the main thread; the result is passed back to the UI thread for the
        // toast, since toasts must be shown there.
        new Thread() {
            public void run() {
                boolean flag = false;
                try {
                    AppContext.getAppContext().clearAppCache();
                    // Reached only if clearAppCache returned without throwing, so any exception
                    // gives the failure toast.
                    flag = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final boolean success = flag;
                HandlerUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    ToastUtil.showToastShort(success ?"缓存清除成功":"缓存清除失败");
                    }
                });
            }
        }.start();
    }
    // 退出
    private void exitApp(){
        final Activity activity = getActivity();
        DialogUtil.getConfirmDialog(activity, "确认退出登录吗？", "确认退出", "稍后再说", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The ticket request is only started, and its callbacks just call the base class,
                // so logout continues without waiting for the reply.
                HttpApi.ticketValid(activity, UserInfoUtil.getInstance().getTicket(),new HttpCallBack(){
                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        super.onFailure(errorNo, strMsg);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                });
                // All open activities are closed before the session data is cleared, and the login
                // screen is then started from the captured activity reference.
                AppManager.finishAllActivity();
                UserInfoUtil.getInstance().release();
                UserInfoUtil.getInstance().delLoginResp();
                activity.startActivity(new Intent(activity,LoginActivity.class));
            }
        }).create().show();
    }

}
