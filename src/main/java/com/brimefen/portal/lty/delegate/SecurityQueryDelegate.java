/*
 * Drives an anti-counterfeit barcode lookup screen. The user either launches the scanner activity
 * or types a code, and a search click sends the code with the device's first routable IP address
 * through HttpApi.securityQuery. The HTTP callback shows the shared progress dialog when the
 * request starts. It then writes the response text, or a no-result message, into the result view,
 * or reports the failure through UIHelper, and dismisses the dialog. Each callback that touches
 * views first checks that the hosting activity is not finishing. initWidget must run before any
 * click, because it binds the views and creates the dialog.
 */
package com.brimefen.portal.lty.delegate;

import android.app.ProgressDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brimefen.portal.lty.R;
import com.brimefen.portal.lty.api.HttpApi;
import com.brimefen.portal.lty.base.BaseActivity;
import com.brimefen.portal.lty.base.BaseDelegate;
import com.brimefen.portal.lty.ui.UIHelper;
import com.brimefen.portal.lty.ui.activity.BarcodeActivity;
import com.brimefen.portal.lty.util.DialogUtil;
import com.brimefen.portal.lty.util.ToastUtil;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.Charset;
import java.util.Enumeration;

import org.kymjs.kjframe.http.HttpCallBack;

public class SecurityQueryDelegate extends BaseDelegate implements View.OnClickListener {
    private ImageView mIvBarcode;
    private EditText mEtKeyword;
    private ImageView mIvSearch;
    private TextView mTvResult;
    /**
     * Created in initWidget and shared by all callbacks of a query. Each dismissal checks
     * isShowing first, so onSuccess or onFailure and the later onFinish can all try to close it
     * without conflict.
     */
    public ProgressDialog dialog;
    public boolean isDialogCanceled = true;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_security_query;
    }

    @Override
    public void initWidget() {
        super.initWidget();
        mIvBarcode = get(R.id.iv_securityQuery_barcode);
        mEtKeyword = get(R.id.et_securityQuery_keyword);
        mIvSearch = get(R.id.iv_securityQuery_search);
        mTvResult = get(R.id.tv_securityQuery_result);

        mIvTitle.setVisibility(View.INVISIBLE);
        mTvTitle.setText("防伪查询");
        mTvRight.setVisibility(View.INVISIBLE);

        dialog = DialogUtil.newProgressDialog(getActivity(), "查询中...", isDialogCanceled);

        setOnClickListener(this, R.id.iv_securityQuery_barcode, R.id.iv_securityQuery_search);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_securityQuery_barcode:
                // 扫码
                Intent intent = new Intent(getActivity(), BarcodeActivity.class);
                // The request is started from the activity, so the scan result goes to the hosting
                // activity's onActivityResult with request code 100, not to this delegate.
                getActivity().startActivityForResult(intent, 100);
                break;
            case R.id.iv_securityQuery_search:
                // 搜索
                String code = mEtKeyword.getText().toString();
                // Empty input only shows a toast and sends nothing. Text made only of spaces is
                // not empty, so it is sent as it is.
                if (TextUtils.isEmpty(code)) {
                    ToastUtil.showToast("请输入种子条形码");
                } else {
                    securityQuery(code);
                }
                break;
        }
    }

    /**
     * 防伪查询
     *
     * @param code 种子条形码
     */
    public void securityQuery(String code) {
        // This is null when no address qualifies or the interfaces cannot be read, and it is
        // passed to the request unchanged.
        String ip = getLocalIpAddress();

        HttpApi.securityQuery(getActivity(), code, ip, new HttpCallBack() {

            @Override
            public void onPreStart() {
                super.onPreStart();
                dialog.show();
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                // The cast assumes the delegate is hosted by a BaseActivity. The finishing check
                // skips all view updates once the screen is closing.
                BaseActivity activity = (BaseActivity) getActivity();
                if (!activity.isFinishing()) {
                    if (isDialogCanceled && activity.isFinishing()) {
                        return;
                    }

                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }

                    // An empty body is shown as a fixed no-result message rather than as a blank
                    // result view.
                    if (TextUtils.isEmpty(t)) {
                        mTvResult.setText("无查询结果");
                    } else {
                        mTvResult.setText(t);
                    }
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                BaseActivity activity = (BaseActivity) getActivity();
                if (!activity.isFinishing()) {
                    super.onFailure(errorNo, strMsg);
                    if (isDialogCanceled && getActivity().isFinishing()) {
                        return;
                    }

                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    UIHelper.showError(strMsg, "防伪查询失败");
                }
            }

            @Override
            public void onFinish() {
                BaseActivity activity = (BaseActivity) getActivity();
                if (!activity.isFinishing()) {
                    super.onFinish();
                    if (isDialogCanceled && getActivity().isFinishing()) {
                        return;
                    }
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }

            // Byte responses are decoded as GBK and handed to onSuccess(String), so both paths
            // update the view the same way. Null bytes are ignored, and onFinish is left to close
            // the dialog.
            @Override
            public void onSuccess(byte[] t) {
                if (t != null) {
                    onSuccess(new String(t, Charset.forName("gbk")));
                }
            }

        });
    }

    public static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }
        return null;
    }
}
