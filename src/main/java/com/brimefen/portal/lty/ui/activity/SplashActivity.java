package com.brimefen.portal.lty.ui.activity;

import android.os.Bundle;
import android.os.Handler;

import com.brimefen.portal.lty.base.BaseActivity;
import com.brimefen.portal.lty.delegate.SplashDelegate;
import com.brimefen.portal.lty.ui.UIHelper;

import org.kymjs.kjframe.utils.PreferenceHelper;

/**
 * 描述：闪屏Activity（启动入口）：首次运行进入引导页，之后进入主页
 **/
public class SplashActivity extends BaseActivity<SplashDelegate> {

    /**
     * Delay in milliseconds before leaving the splash: 1500 is 1.5 seconds.
     */
    private static final long SPLASH_TIME = 1500;

    /**
     * Created with the activity on the main thread, so mNext runs on the main thread.
     */
    private final Handler mHandler = new Handler();

    private final Runnable mNext = new Runnable() {
        @Override
        public void run() {
            // The guide is shown once; the flag is set as it opens.
            if (PreferenceHelper.readBoolean(SplashActivity.this, "lty.pref", "key_guided", false)) {
                UIHelper.skipActivity(SplashActivity.this, MainActivity.class);
            } else {
                // Written before the guide opens, so leaving the guide early still marks it as
                // seen.
                PreferenceHelper.write(SplashActivity.this, "lty.pref", "key_guided", true);
                UIHelper.skipActivity(SplashActivity.this, GuideActivity.class);
            }
        }
    };

    @Override
    protected Class<SplashDelegate> getDelegateClass() {
        return SplashDelegate.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores a session of the last three days, so the user stays logged in.
        UIHelper.initUserState();
        // The next screen opens only after SPLASH_TIME, unless onDestroy removes the callback
        // first.
        mHandler.postDelayed(mNext, SPLASH_TIME);
    }

    @Override
    protected void onDestroy() {
        // Leaving during the splash must not open the next screen.
        mHandler.removeCallbacks(mNext);
        super.onDestroy();
    }

    /**
     * The splash closes at once, so the update check is left to the next screen.
     */
    @Override
    protected boolean ifNeedCheckAppUpdate() {
        return false;
    }
}
