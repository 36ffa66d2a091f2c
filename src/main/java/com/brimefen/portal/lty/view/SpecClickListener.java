package com.brimefen.portal.lty.view;

import android.view.View;
import android.widget.TextView;

import com.brimefen.portal.lty.resp.ConfigResp;

/**
 * Click handler that turns a label view into a selection for the parent's current parameter. The
 * view must be a TextView whose tag is a String item code.
 */
class SpecClickListener implements View.OnClickListener {

    final ConditionSelectView2 parent;

    SpecClickListener(ConditionSelectView2 parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(View v) {
        // Nothing is recorded when no condition listener is set. Even when one is set, the
        // listener is not notified here.
        if (parent.mOnSelectConditionListener != null) {
            // the clicked view carries the item code as its tag and the item text as its label
            ConfigResp.CodeItem tmpItem = new ConfigResp.CodeItem();
            tmpItem.setItem_code((String) v.getTag());
            tmpItem.setItem_texts(((TextView) v).getText().toString());
            // The parent code is left empty because filter selections are matched by item_code and
            // the parameter's dic_code alone.
            tmpItem.setItem_e_code("");

            parent.setToSelectParamDatas(tmpItem);
        }
    }
}
