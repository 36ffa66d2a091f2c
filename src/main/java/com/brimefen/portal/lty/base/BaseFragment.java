package com.brimefen.portal.lty.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.kymjs.frame.view.IDelegate;

import java.util.List;

/**
 * Fragment counterpart of BaseActivity: builds the view delegate from getDelegateClass() and
 * reports lazy visibility (first show, every show, hide) from the pager's user-visible hint, from
 * show/hide, and from the parent fragment's visibility.
 */
public abstract class BaseFragment<T extends IDelegate> extends Fragment {

    /**
     * Public because hosts reach a child's delegate from another package (MainActivity).
     */
    public T viewDelegate;

    private boolean mViewReady;
    private boolean mVisible;
    private boolean mFirst = true;

    protected abstract Class<T> getDelegateClass();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The delegate class needs an accessible no-arg constructor; otherwise onCreate throws
            // a RuntimeException.
            viewDelegate = getDelegateClass().newInstance();
        } catch (java.lang.InstantiationException | IllegalAccessException e) {
            throw new RuntimeException("create IDelegate error", e);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = viewDelegate.getRootView();
        if (root == null) {
            // create() inflates the root and runs initWidget once.
            viewDelegate.create(inflater, container, savedInstanceState);
            root = viewDelegate.getRootView();
            // Listeners are bound only together with the first inflation, not on re-attach.
            bindEvenListener();
        } else if (root.getParent() instanceof ViewGroup) {
            // A pager detached and re-attached this page: the delegate keeps its views and state.
            ((ViewGroup) root.getParent()).removeView(root);
        }
        return root;
    }

    protected void bindEvenListener() {
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Visibility is reported only once the view and the activity exist; earlier calls leave
        // mVisible false.
        mViewReady = true;
        dispatchVisibility();
    }

    @Override
    public void onDestroyView() {
        mViewReady = false;
        // Reports onInVisible before the view is torn down.
        dispatchVisibility();
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint may arrive before the view exists; mViewReady then keeps this from reporting.
        dispatchVisibility();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        dispatchVisibility();
    }

    private boolean isShownToUser() {
        if (!mViewReady || !isAdded() || isHidden() || !getUserVisibleHint()) {
            return false;
        }
        Fragment parent = getParentFragment();
        // A nested page counts as visible only while its BaseFragment parent does; any other kind
        // of parent doesn't gate it.
        return !(parent instanceof BaseFragment) || ((BaseFragment) parent).mVisible;
    }

    private void dispatchVisibility() {
        boolean visible = isShownToUser();
        // Only changes are reported, so repeated calls give no duplicate callbacks.
        if (visible == mVisible) {
            return;
        }
        mVisible = visible;
        if (visible) {
            if (mFirst) {
                mFirst = false;
                onFirst();
            }
            onVisible();
        } else {
            onInVisible();
        }
        // Nested pages follow their parent.
        if (isAdded()) {
            List<Fragment> children = getChildFragmentManager().getFragments();
            if (children != null) {
                for (Fragment child : children) {
                    if (child instanceof BaseFragment) {
                        ((BaseFragment) child).dispatchVisibility();
                    }
                }
            }
        }
    }

    /**
     * First time the page is shown; the delegate's views and getActivity() are available.
     */
    protected void onFirst() {
    }

    /**
     * Every time the page becomes visible (after onFirst on the first time).
     */
    protected void onVisible() {
    }

    protected void onInVisible() {
    }
}
