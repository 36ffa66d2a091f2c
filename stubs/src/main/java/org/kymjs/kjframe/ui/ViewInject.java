/* Stand-in for KJFrame's org.kymjs.kjframe.ui.ViewInject: shows the app's confirm dialogs. */
package org.kymjs.kjframe.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class ViewInject {
    public static ViewInject create() { return new ViewInject(); }

    /** Shows a confirm dialog: OK runs onOk, Cancel just closes it. */
    public void getExitDialog(Context context, String message, DialogInterface.OnClickListener onOk) {
        new AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton("确定", onOk)
                .setNegativeButton("取消", null)
                .show();
    }
}
