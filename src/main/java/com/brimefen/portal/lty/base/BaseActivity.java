/*
 * Base for the app's activities. On creation it caches the pixel size of 1dp and the screen size
 * in static fields that every activity shares, makes the status and navigation bars translucent on
 * KitKat and later, and registers a receiver for connectivity changes, which it unregisters in
 * onDestroy. Each connectivity broadcast goes through onNetworkChanged, which may trigger an
 * update check, warns when offline, and records the state that isConnected returns. onResume also
 * runs the update check, and subclasses turn both checks off by overriding ifNeedCheckAppUpdate.
 */
package com.brimefen.portal.lty.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

import com.kymjs.frame.view.IDelegate;
import com.brimefen.portal.lty.AppManager;
import com.brimefen.portal.lty.ui.activity.LoginActivity;
import com.brimefen.portal.lty.ui.activity.PerfectActivity;
import com.brimefen.portal.lty.util.ToastUtil;
import com.brimefen.portal.lty.util.UpdateUtil;

import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.KJLoger;

public abstract class BaseActivity<T extends IDelegate> extends BaseFrameActivity<T> {

    /**
     * Extra key that startActivityForLoginResult puts with the value true on the intent it sends
     * to LoginActivity.
     */
    public static final String KEY_REQUEST_CODE_LOGIN_SUCCESS = "key_request_code_login_success";

    /**
     * Pixels per dp, computed once by the first activity created, with 0 meaning not yet set; on a
     * display with density 2.0, applyDimension gives 2.0.
     */
    public static float _1dp;

    /**
     * Screen size in pixels, filled by the first onCreate in the process and then shared by every
     * subclass; zero means unset.
     */
    public static int screenWidth;
    public static int screenHeight;

    /**
     * Last state passed to onNetworkChanged; it stays false until the receiver first reports.
     */
    private boolean connected;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it only runs while the activity
     * exists.
     */
    private BroadcastReceiver netWorkReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            KJLoger.debug(BaseActivity.class.getSimpleName() + " onReceive:" + action);

            // The network counts as up only when an active network exists and reports itself
            // available; a null active network is treated as disconnected.
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                NetworkInfo netInfo = mConnectivityManager.getActiveNetworkInfo();
                if (netInfo != null && netInfo.isAvailable()) {
                    onNetworkChanged(true);
                } else {
                    onNetworkChanged(false);
                }
            }
        }
    };

    public boolean isConnected() {
        return connected;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The zero checks make only the first activity compute these static values; later
        // activities reuse them.
        if (_1dp == 0) {
            DisplayMetrics dm = getResources().getDisplayMetrics();//TypedValue表示泛型数值，TypedValue指定dm屏幕分辨率，TypedValue指定dm屏幕分辨率强制转换成1dp的实际像素
            _1dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm);
        }

        if (screenWidth == 0) {
            screenWidth = DensityUtils.getScreenW(this);
        }

        if (screenHeight == 0) {
            screenHeight = DensityUtils.getScreenH(this);
        }

        // Translucent bars need API 19 (KitKat); older versions keep opaque bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        registerBroadcast();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checks for an app update each time this activity comes to the front, unless a subclass
        // returns false from ifNeedCheckAppUpdate.
        if (ifNeedCheckAppUpdate()) {
            UpdateUtil.getInstance().checkAppUpdate(this);
        }
    }

    /**
     * Hook for subclasses; it also gates the check in onNetworkChanged.
     */
    protected boolean ifNeedCheckAppUpdate() {
        return true;
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerBroadcast in onCreate; a receiver left registered would leak this
        // activity.
        unRegisterBroadcast();
        super.onDestroy();
    }

    private void registerBroadcast() {
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(netWorkReceiver, mFilter);
    }

    private void unRegisterBroadcast() {
        unregisterReceiver(netWorkReceiver);
    }

    /**
     * Receives the receiver's result; overrides should call super so that isConnected stays
     * current.
     */
    protected void onNetworkChanged(boolean connected) {
        KJLoger.debug(BaseActivity.class.getSimpleName() + " onNetworkChanged:" + connected);

        // Only the activity that AppManager reports as current runs the check, so one reconnect
        // with several activities alive triggers one check and not one per receiver.
        if (connected && ifNeedCheckAppUpdate() && equals(AppManager.getAppManager().currentActivity())) {
            UpdateUtil.getInstance().checkAppUpdate(this);
        }

        if (!connected) {
            ToastUtil.showToast("网络连接失败，请连接网络");
        }

        // Stored last, so while the checks above run, isConnected still returns the previous
        // state.
        this.connected = connected;
    }

    public void startActivityForLoginResult(int requestCode) {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra(KEY_REQUEST_CODE_LOGIN_SUCCESS, true);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Launches PerfectActivity with KEY_FROM set to FROM_OTHER and KEY_NEED_RESULT set to true;
     * the reply comes back to onActivityResult with requestCode.
     */
    public void startActivityForPerfectResult(int requestCode) {
        Intent intent = new Intent(this, PerfectActivity.class);
        intent.putExtra(PerfectActivity.KEY_FROM, PerfectActivity.FROM_OTHER);
        intent.putExtra(PerfectActivity.KEY_NEED_RESULT, true);
        startActivityForResult(intent, requestCode);
    }
}
