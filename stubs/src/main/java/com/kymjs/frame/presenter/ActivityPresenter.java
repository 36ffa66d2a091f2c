/* Stand-in for TheMVP's com.kymjs.frame.presenter.ActivityPresenter: a FragmentActivity that builds its view delegate. */
package com.kymjs.frame.presenter;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.kymjs.frame.view.IDelegate;

public abstract class ActivityPresenter<T extends IDelegate> extends FragmentActivity {
    protected T viewDelegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            viewDelegate = getDelegateClass().newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        // create() runs initWidget once.
        viewDelegate.create(getLayoutInflater(), null, savedInstanceState);
        setContentView(viewDelegate.getRootView());
        bindEvenListener();
    }

    protected void bindEvenListener() {
    }

    protected abstract Class<T> getDelegateClass();
}
