/* Stand-in for the ZXing scanner's com.baozi.Zxing.view.ViewfinderView: a plain view (no camera or decoding runs). */
package com.baozi.Zxing.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class ViewfinderView extends View {
    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
