/* Stand-in for TheMVP's com.kymjs.frame.view.IDelegate: the view side a presenter drives. */
package com.kymjs.frame.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public interface IDelegate {
    /** Inflates the root view and runs initWidget once. */
    void create(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    View getRootView();

    void initWidget();
}
