/* Stand-in for KJFrame's org.kymjs.kjframe.widget.AdapterHolder: one row's view, with its child views cached by id. */
package org.kymjs.kjframe.widget;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

/**
 * Tags a row view with itself and caches each child view found by id.
 */
public class AdapterHolder {
    private final SparseArray<View> views = new SparseArray<>();
    private final View convertView;

    AdapterHolder(View convertView) {
        this.convertView = convertView;
        convertView.setTag(this);
    }

    public View getConvertView() { return convertView; }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View v = views.get(viewId);
        if (v == null) {
            v = convertView.findViewById(viewId);
            views.put(viewId, v);
        }
        return (T) v;
    }

    public AdapterHolder setText(int viewId, String text) {
        TextView tv = getView(viewId);
        tv.setText(text);
        return this;
    }
}
