/*
 * Shows a full-width search dialog pinned to the top of the screen, prefilled from the
 * "searchText" argument, where the user can type or dictate a query. The caller creates it with
 * newInstance and registers an OnCommonSearchListener. onShow(true) fires once the window is
 * visible and onShow(false) fires on dismissal. onSearch receives the trimmed text when the
 * keyboard's search action is pressed. Voice input goes through IFlyTekHelper and writes into the
 * same EditText, whose content also decides whether the clear icon is visible.
 */
package com.brimefen.portal.lty.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.brimefen.portal.lty.R;
import com.brimefen.portal.lty.iflytek.IFlyTekHelper;
import com.brimefen.portal.lty.iflytek.JsonParser;
import com.brimefen.portal.lty.util.KeyBoardUtil;
import com.brimefen.portal.lty.util.ToastUtil;

public class CommonSearchFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Starts as the query from the arguments and is later overwritten with the trimmed query
     * passed to onSearch.
     */
    private String mSearchText;
    private EditText mEtSearch;
    private ImageView mIvDelete;
    /**
     * Optional; every call site checks it for null, and onDestroy clears it so the dialog stops
     * holding the caller.
     */
    private OnCommonSearchListener mOnCommonSearchListener;

    public void setOnCommonSearchListener(OnCommonSearchListener onSearchListener) {
        mOnCommonSearchListener = onSearchListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied in onCreate because the style must be set before the dialog is built in
        // onCreateDialog.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.common_dialog);
    }

    @Override
    public void onDestroy() {
        mOnCommonSearchListener = null;
        super.onDestroy();
    }

    /**
     * The query travels in the arguments Bundle so it survives fragment recreation; a null query
     * becomes an empty string in onCreateView.
     */
    public static CommonSearchFragment newInstance(String searchText) {
        CommonSearchFragment dialog = new CommonSearchFragment();
        Bundle args = new Bundle();
        args.putString("searchText", searchText);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        // Sized in onStart because the dialog window exists only after onCreateDialog; the width
        // becomes the display width while the height keeps the window's current attribute value.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        //设置宽度为屏宽、靠近屏幕顶部。
        getDialog().getWindow().setLayout(dm.widthPixels, getDialog().getWindow().getAttributes().height);
        getDialog().getWindow().setGravity(Gravity.TOP);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mSearchText = getArguments().getString("searchText");
        if (mSearchText == null) {
            mSearchText = "";
        }
        // Inflated without a parent, so the root's size is set by the window layout in onStart
        // rather than by a container.
        View v = getActivity().getLayoutInflater().inflate(R.layout.fragment_common_search, null);

        mEtSearch = (EditText) v.findViewById(R.id.et_search);
        mIvDelete = (ImageView) v.findViewById(R.id.iv_delete);
        ImageView ivVoice = (ImageView) v.findViewById(R.id.iv_voice);
        TextView tvCancel = (TextView) v.findViewById(R.id.tv_cancel);
        mEtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action triggers a search; returning false lets other actions
                // fall through to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch();
                    return true;
                }
                return false;
            }
        });

        mEtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing a first character shows the delete icon and clearing the field hides it
                // again.
                if (TextUtils.isEmpty(s)) {
                    mIvDelete.setVisibility(View.GONE);
                } else {
                    mIvDelete.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mIvDelete.setOnClickListener(this);
        ivVoice.setOnClickListener(this);
        tvCancel.setOnClickListener(this);

        // Setting the text here also runs the TextWatcher, so a non-empty prefilled query starts
        // with the delete icon visible; the cursor is then moved to the end.
        mEtSearch.setText(mSearchText);
        Selection.setSelection(mEtSearch.getText(), mEtSearch.getText().length());

        return v;
    }

    /**
     * Trims before reporting, so "  abc " is sent as "abc". An empty query is still passed to
     * onSearch, and then the keyboard is hidden and the dialog closed.
     */
    private void performSearch() {
        mSearchText = mEtSearch.getText().toString().trim();
        if (mOnCommonSearchListener != null) {
            mOnCommonSearchListener.onSearch(mSearchText);
        }
        KeyBoardUtil.hideSoftKeyboard(mEtSearch);
        this.dismiss();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The keyboard is requested only once the window is shown, and the cursor is put
                // back after any prefilled text.
                KeyBoardUtil.showSoftkeyboard(mEtSearch);
                Selection.setSelection(mEtSearch.getText(), mEtSearch.getText().length());
                if (mOnCommonSearchListener != null) {
                    mOnCommonSearchListener.onShow(true);
                }
            }
        });
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Reports the hidden state before the superclass finishes the dismissal, whether the
        // cancel button or performSearch closed the dialog.
        if (mOnCommonSearchListener != null) {
            mOnCommonSearchListener.onShow(false);
        }
        super.onDismiss(dialog);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_voice:
                // Each tap builds a new helper and a new listener, so dictated text from one voice
                // session does not carry into the next; the first argument is the current time in
                // milliseconds as a string.
                IFlyTekHelper iFlyTekHelper = new IFlyTekHelper(getActivity());
                iFlyTekHelper.speak(System.currentTimeMillis() + "", new RecognizerDialogListener() {
                    // Buffer for one voice session; the whole buffer replaces the field content on
                    // each non-empty result, so text typed before dictation is overwritten.
                    private final StringBuilder mText = new StringBuilder();

                    @Override
                    public void onResult(RecognizerResult results, boolean isLast) {
                        String resultText = JsonParser.parseIatResult(results.getResultString());
                        // Empty recognition results are ignored, so a partial or blank result
                        // never wipes out existing text; the pieces of one phrase are joined.
                        if (!TextUtils.isEmpty(resultText)) {
                            mEtSearch.setText(mText.append(resultText));
                            Selection.setSelection(mEtSearch.getText(), mEtSearch.getText().length());
                        }
                    }

                    @Override
                    public void onError(SpeechError error) {
                        // Recognition errors only produce a toast; the field keeps its current
                        // text.
                        ToastUtil.showToast(error.getPlainDescription(true));
                    }
                });
                break;
            case R.id.tv_cancel:
                KeyBoardUtil.hideSoftKeyboard(mEtSearch);
                CommonSearchFragment.this.dismiss();
                break;
            case R.id.iv_delete:
                // Clearing the text fires the TextWatcher, which hides the delete icon.
                mEtSearch.setText("");
                break;
        }
    }

    /**
     * Host callbacks: visibility changes through onShow and the trimmed query through onSearch.
     */
    public interface OnCommonSearchListener {

        void onShow(boolean show);

        void onSearch(String searchText);
    }

}
