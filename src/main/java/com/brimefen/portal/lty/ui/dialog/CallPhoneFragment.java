/*
 * Shows a centered dialog with a phone number formatted with dashes, a cancel action that
 * dismisses it, and a call action that opens the dialer with that number and then dismisses.
 * newInstance stores the number in the arguments, onCreateView reads it back before init builds
 * the view, and onStart styles the dialog window once that window exists.
 */
package com.brimefen.portal.lty.ui.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.brimefen.portal.lty.R;

/**
 * 拨打电话的DialogFragment
 */
@Deprecated
public class CallPhoneFragment extends DialogFragment {

    private TextView mCp_number;
    private TextView mCp_cancel;
    private TextView mCp_call;
    private String phone;
    public static final String CALLPHONE_TAG = "call_phone";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Title-less style plus the animation_dialog theme; onCreateDialog also requests no title
        // on the dialog it creates.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.animation_dialog);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public static CallPhoneFragment newInstance(String phone) {
        CallPhoneFragment dialog = new CallPhoneFragment();
        Bundle bundle = new Bundle();
        bundle.putString("phone_number", phone);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Window settings are applied in onStart, after the dialog and its window have been
        // created.
        getDialog().getWindow().setGravity(Gravity.CENTER);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dialog_phone_bg);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        phone = getArguments().getString("phone_number");
        View v = getActivity().getLayoutInflater().inflate(R.layout.fragment_call_phone, null);
        init(v);
        return v;
    }

    private void init(View v) {
        mCp_number = (TextView) v.findViewById(R.id.cp_number);
        mCp_cancel = (TextView) v.findViewById(R.id.cp_cancel);
        mCp_call = (TextView) v.findViewById(R.id.cp_call);

        mCp_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Inserts dashes after the third and seventh digits: "12345678901" becomes "123-45678901"
        // and then "123-4567-8901". The number must have at least 7 characters, or the second
        // insert throws StringIndexOutOfBoundsException.
        StringBuffer sb = new StringBuffer(phone);
        sb.insert(3, "-");
        sb.insert(8, "-");
        mCp_number.setText(sb.toString());

        mCp_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("tel:" + phone);
                // ACTION_DIAL only opens the dialer with the number filled in; the user still has
                // to start the call there.
                Intent it = new Intent(Intent.ACTION_DIAL, uri);
                getActivity().startActivity(it);
                dismiss();
            }
        });
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }
}
