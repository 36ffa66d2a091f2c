/*
 * Presenter activity that logs each lifecycle callback through KJLoger and keeps AppManager's
 * activity list in step with the lifecycle. The activity is added after super.onCreate and handed
 * to AppManager.finishActivity only after super.onDestroy. BaseActivity builds on it.
 */
package com.brimefen.portal.lty.base;

import android.os.Bundle;

import com.kymjs.frame.presenter.ActivityPresenter;
import com.kymjs.frame.view.IDelegate;
import com.brimefen.portal.lty.AppManager;

import org.kymjs.kjframe.utils.KJLoger;

public abstract class BaseFrameActivity<T extends IDelegate> extends ActivityPresenter<T> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppManager.getAppManager().addActivity(this);

        KJLoger.state(getClass().getName(), "---------onCreate ");
    }

    @Override
    protected void onStart() {
        super.onStart();
        KJLoger.state(getClass().getName(), "---------onStart ");
    }

    @Override
    protected void onResume() {
        super.onResume();
        KJLoger.state(getClass().getName(), "---------onResume ");
    }

    @Override
    protected void onPause() {
        super.onPause();
        KJLoger.state(getClass().getName(), "---------onPause ");
    }

    @Override
    protected void onStop() {
        super.onStop();
        KJLoger.state(getClass().getName(), "---------onStop ");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        KJLoger.state(getClass().getName(), "---------onRestart ");
    }

    @Override
    protected void onDestroy() {
        // Logs before the framework teardown and calls AppManager last, so the activity stays
        // known to AppManager while super.onDestroy runs.
        KJLoger.state(getClass().getName(), "---------onDestroy ");

        super.onDestroy();

        AppManager.getAppManager().finishActivity(this);
    }
}
