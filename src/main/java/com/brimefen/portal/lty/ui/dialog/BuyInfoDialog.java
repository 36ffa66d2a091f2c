/*
 * Builds a bottom dialog, from a single layout inflated in the constructor, for entering a price,
 * an amount and a remark. The minus and plus buttons step the price text by 0.01, and the remark
 * field updates a remaining-characters hint. The ensure button checks that price and amount are
 * filled, passes all three trimmed strings to the listener and dismisses. Builder gathers the
 * initial price, amount and listener and sets the listener right after construction; the listener
 * is read only at click time, so setting it later also works.
 */
package com.brimefen.portal.lty.ui.dialog;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brimefen.portal.lty.R;
import com.brimefen.portal.lty.edit.EditHelper;
import com.brimefen.portal.lty.util.ToastUtil;
import com.brimefen.portal.lty.util.ValidUtil;

import java.math.BigDecimal;

/**
 * 多信息输入的Dialog
 */
@Deprecated
public class BuyInfoDialog extends BaseBottomDialog {

    /**
     * Price step for the minus and plus buttons; minus only subtracts when the current price is at
     * least this value, so stepping never takes the price below zero.
     */
    public static final float STEP = 0.01f;

    private OnBuyClickListener mOnBuyClickListener;
    private String mPrice;
    private String mNum;
    private EditText mEtPrice;
    private final String hint = "还能输入%d字";

    public BuyInfoDialog(Context context, String price, String num) {
        super(context);
        mPrice = price;
        mNum = num;

        View view = getLayoutInflater().inflate(R.layout.layout_dialog_buy, null);
        mEtPrice = (EditText) view.findViewById(R.id.et_price);
        TextView tvMinus = (TextView) view.findViewById(R.id.tv_minus);
        TextView tvAdd = (TextView) view.findViewById(R.id.tv_add);
        final EditText etAmount = (EditText) view.findViewById(R.id.et_amount);
        final EditText etRemark = (EditText) view.findViewById(R.id.et_remark);
        final TextView tvHint = (TextView) view.findViewById(R.id.tv_hint);
        Button btnEnsure = (Button) view.findViewById(R.id.btn_ensure_show);

        mEtPrice.setText(mPrice);
        etAmount.setText(mNum);
        // Puts the cursor after the prefilled price so typing continues at its end.
        Selection.setSelection(mEtPrice.getText(), mEtPrice.getText().length());

        tvMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String t = mEtPrice.getText().toString().trim();
                float f = 0.00f;
                if (!TextUtils.isEmpty(t)) {
                    f = Float.parseFloat(t);
                }
                // Example: "0.01" becomes 0.0 and is shown as "0.0", while "0.005" is below STEP
                // and is left unchanged.
                if (f >= STEP) {
                    f = format(f - STEP, 2);
                    mEtPrice.setText(String.valueOf(f));
                }
            }
        });

        tvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String t = mEtPrice.getText().toString().trim();
                float f = 0.00f;
                if (!TextUtils.isEmpty(t)) {
                    f = Float.parseFloat(t);
                }
                // An empty field counts as 0, so the first press shows "0.01"; the result is shown
                // with String.valueOf, so 1.5 appears as "1.5", not "1.50".
                f = format(f + STEP, 2);
                mEtPrice.setText(String.valueOf(f));
            }
        });

        etRemark.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str = s.toString().trim();
                int num = str.length();
                // Counts the trimmed remark against 200, so 5 typed characters give 195 and
                // surrounding spaces are not counted.
                tvHint.setText(String.format(hint, 200 - num));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        btnEnsure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strPrice = mEtPrice.getText().toString().trim();
                String strNum = etAmount.getText().toString().trim();
                // Only emptiness is checked here; the dialog stays open while either field is
                // empty, and otherwise the trimmed strings reach the listener as typed.
                if (TextUtils.isEmpty(strPrice)) {
                    ToastUtil.showToast("请输入价格");
                } else if (TextUtils.isEmpty(strNum)) {
                    ToastUtil.showToast("请输入数量");
                } else {
                    if (mOnBuyClickListener != null) {
                        mOnBuyClickListener.onBuyClick(strPrice, strNum, etRemark.getText().toString().trim());
                    }
                    dismiss();
                }
            }
        });

        EditHelper.handleEditText(mEtPrice, ValidUtil.EditType.价格);
        EditHelper.handleEditText(etAmount, ValidUtil.EditType.数量);
        EditHelper.handleEditText(etRemark, ValidUtil.EditType.备注);

        setContentView(view);

    }

    public void setOnBuyClickListener(OnBuyClickListener listener) {
        mOnBuyClickListener = listener;
    }

    public interface OnBuyClickListener {
        void onBuyClick(String price, String num, String remark);
    }

    /**
     * Rounds half up to scale places through BigDecimal to drop float noise from the stepping
     * sums, e.g. a sum just below 1.21 comes back as 1.21.
     */
    private float format(float value, int scale) {
        return new BigDecimal(value).setScale(scale, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    public static class Builder {

        private String price;
        private String num;
        private OnBuyClickListener mOnBuyClickListener;

        public Builder() {
        }

        public Builder setPrice(String price) {
            this.price = price;
            return this;
        }

        public Builder setNum(String num) {
            this.num = num;
            return this;
        }

        public Builder setOnBuyClickListener(OnBuyClickListener listener) {
            this.mOnBuyClickListener = listener;
            return this;
        }

        /**
         * Passes the collected price and amount to the constructor, which fills the fields, then
         * attaches the listener; values never set on the builder stay null.
         */
        public BuyInfoDialog create(Context context) {
            BuyInfoDialog dialog = new BuyInfoDialog(context, price, num);
            dialog.setOnBuyClickListener(mOnBuyClickListener);
            return dialog;
        }
    }

}
