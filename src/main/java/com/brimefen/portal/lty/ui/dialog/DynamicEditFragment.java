/*
 * Shows a full-width dialog anchored to the bottom of the screen where the user edits a text and
 * submits it to the server. The EditText is prefilled from the KEY_CONTENT argument and its input
 * rules come from EditHelper. On commit the text is trimmed, and empty input is rejected with a
 * toast. Otherwise the text is posted through HttpApi.userProperty with the logged-in user's
 * ticket while a progress dialog is shown. A "0000" response code hands the text to
 * OnDynamicContentListener and closes the dialog; "AT01" opens LoginActivity.
 */
package com.brimefen.portal.lty.ui.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Selection;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brimefen.portal.lty.R;
import com.brimefen.portal.lty.api.HttpApi;
import com.brimefen.portal.lty.edit.EditHelper;
import com.brimefen.portal.lty.resp.LoginResp;
import com.brimefen.portal.lty.ui.UIHelper;
import com.brimefen.portal.lty.ui.activity.LoginActivity;
import com.brimefen.portal.lty.util.DialogUtil;
import com.brimefen.portal.lty.util.KeyBoardUtil;
import com.brimefen.portal.lty.util.ToastUtil;
import com.brimefen.portal.lty.util.UserInfoUtil;
import com.brimefen.portal.lty.util.ValidUtil;

import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpCallBack;

public class DynamicEditFragment extends DialogFragment {
    public static final String DYNAMIC_TAG = "dynamic_edit";
    /**
     * Argument key read in init for the prefilled text; a missing entry falls back to an empty
     * string.
     */
    public static final String KEY_CONTENT = "key_content";

    private RelativeLayout mDynamic_edit_rl1;
    private RelativeLayout mDynamic_edit_rl2;
    private EditText mDynamic_edit;
    private TextView mDynamic_cancel;
    private TextView mDynamic_commit;
    /**
     * Read once in onCreateView; dynmicEdit takes the ticket from it on each submit.
     */
    private LoginResp loginResp;
    /**
     * Created in onCreateView, shown just before the request and dismissed in the callback's
     * onFinish.
     */
    private ProgressDialog progressDialog;
    private OnDynamicContentListener onDynamicContentListener;


    public void setOnDynamicContentListener(OnDynamicContentListener onDynamicContentListener) {
        this.onDynamicContentListener = onDynamicContentListener;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.common_dialog);
    }


    @Override
    public void onDestroy() {
        // Dropping the listener lets a response that arrives late skip the callback through its
        // null check.
        onDynamicContentListener = null;
        super.onDestroy();
    }


    public static DynamicEditFragment newInstance() {
        return new DynamicEditFragment();
    }


    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        // Sized in onStart because the dialog window exists only after onCreateDialog; the height
        // keeps the window's current attribute value.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        //设置宽度为屏宽、靠近屏幕底部。
        getDialog().getWindow().setLayout(dm.widthPixels, getDialog().getWindow().getAttributes().height);
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = getActivity().getLayoutInflater().inflate(R.layout.fragment_dynamic_deit, null);
        progressDialog = DialogUtil.newProgressDialog(getActivity(), "提交中...", false);
        loginResp = UserInfoUtil.getInstance().getLoginResp();
        init(v);
        return v;
    }

    private void init(View v) {
        mDynamic_edit_rl1 = (RelativeLayout) v.findViewById(R.id.dynamic_edit_rl1);
        mDynamic_edit_rl2 = (RelativeLayout) v.findViewById(R.id.dynamic_edit_rl2);
        mDynamic_edit = (EditText) v.findViewById(R.id.dynamic_edit);
        mDynamic_cancel = (TextView) v.findViewById(R.id.dynamic_cancel);
        mDynamic_commit = (TextView) v.findViewById(R.id.dynamic_commit);

        // Input rules for the 标题 edit type are attached before the prefilled text is set.
        EditHelper.handleEditText(mDynamic_edit, ValidUtil.EditType.标题);
        String content = getArguments().getString(KEY_CONTENT, "");
        // An exception while setting the text or cursor is printed instead of aborting view
        // creation.
        try {
            mDynamic_edit.setText(content);
            Selection.setSelection(mDynamic_edit.getText(), mDynamic_edit.getText().length());
        } catch (Exception e) {
            e.printStackTrace();
        }

        mDynamic_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DynamicEditFragment.this.dismiss();
            }
        });
        mDynamic_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming here means whitespace-only input counts as empty and is rejected in
                // dynmicEdit.
                dynmicEdit(mDynamic_edit.getText().toString().trim());
            }
        });
    }

    @Override
    public void dismiss() {
        // The keyboard is hidden before closing; both the cancel button and a successful submit go
        // through this override.
        KeyBoardUtil.hideSoftKeyboard(mDynamic_edit);
        super.dismiss();
    }

    /**
     * 动态修改
     */
    private void dynmicEdit(final String editStr) {
        String ticket = loginResp.getTicket();
        // Empty input only shows a toast: no request is sent and no progress dialog appears.
        if (TextUtils.isEmpty(editStr)) {
            ToastUtil.showToast("动态不能为空!");
        } else {
            progressDialog.show();
            HttpApi.userProperty(getActivity(), ticket, editStr, new HttpCallBack() {
                @Override
                public void onFinish() {
                    super.onFinish();
                    // The progress dialog is closed here, so neither the success branch nor the
                    // failure branch needs to close it.
                    progressDialog.dismiss();
                }

                @Override
                public void onFailure(int errorNo, String strMsg) {
                    // A failed request only calls the superclass: no toast is shown and the dialog
                    // stays open for another try.
                    super.onFailure(errorNo, strMsg);
                }

                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    try {
                        // Expects JSON with string "msg" and "code" fields; a parse error or a
                        // missing field is caught and printed, and the dialog stays open.
                        JSONObject obj = new JSONObject(t);
                        String msg = obj.getString("msg");
                        String code = obj.getString("code");
                        // For "0000" the listener gets the submitted text, the dialog closes and
                        // msg is toasted. "AT01" opens LoginActivity and leaves the dialog open.
                        // Any other code only toasts msg.
                        if (code.equals("0000")) {
                            if (onDynamicContentListener != null) {
                                onDynamicContentListener.onContent(editStr);
                            }
                            DynamicEditFragment.this.dismiss();
                            ToastUtil.showToast(msg);
                        } else if (code.equals("AT01")) {
                            UIHelper.showActivity(getActivity(), LoginActivity.class);
                        } else {
                            ToastUtil.showToast(msg);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The keyboard is shown only once the window is up, and the cursor moves to the
                // end of the prefilled text.
                KeyBoardUtil.showSoftkeyboard(mDynamic_edit);
                Selection.setSelection(mDynamic_edit.getText(), mDynamic_edit.getText().length());
            }
        });
        return dialog;
    }


    /**
     * Receives the trimmed text after the server answered with code "0000".
     */
    public interface OnDynamicContentListener {

        void onContent(String content);
    }

}
