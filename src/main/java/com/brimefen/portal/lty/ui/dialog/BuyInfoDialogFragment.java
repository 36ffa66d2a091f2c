/*
 * Builds the same price, amount and remark bottom dialog as a fragment, reading the initial price
 * and amount from arguments that Builder.create puts in a Bundle under "price" and "num".
 * onCreateView inflates the layout, attaches EditHelper to each field, pre-fills the fields and
 * wires the minus, plus, remark and ensure handlers, which all share mEtPrice. Prices are shown
 * through EditHelper.formatTo2Decimal. Before calling the listener and dismissing, the ensure
 * button also rejects an amount larger than the initial one.
 */
package com.brimefen.portal.lty.ui.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brimefen.portal.lty.R;
import com.brimefen.portal.lty.edit.EditHelper;
import com.brimefen.portal.lty.util.ToastUtil;
import com.brimefen.portal.lty.util.ValidUtil;

import java.math.BigDecimal;

public class BuyInfoDialogFragment extends BaseBottomDialogFragment {

    /**
     * Price step in double precision; minus only applies when the current price is at least this
     * value.
     */
    public static final double STEP = 0.01;

    private OnBuyClickListener mOnBuyClickListener;
    private EditText mEtPrice;
    private final String hint = "还能输入%d字";

    public void setOnBuyClickListener(OnBuyClickListener listener) {
        mOnBuyClickListener = listener;
    }

    @Override
    public void onDestroy() {
        // Clears the listener on destruction so the fragment no longer references it.
        mOnBuyClickListener = null;
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        String mPrice = getArguments().getString("price");
        final String mNum = getArguments().getString("num");
        View view = getActivity().getLayoutInflater().inflate(R.layout.layout_dialog_buy, null);
        mEtPrice = (EditText) view.findViewById(R.id.et_price);
        TextView tvMinus = (TextView) view.findViewById(R.id.tv_minus);
        TextView tvAdd = (TextView) view.findViewById(R.id.tv_add);
        final EditText etAmount = (EditText) view.findViewById(R.id.et_amount);
        final EditText etRemark = (EditText) view.findViewById(R.id.et_remark);
        final TextView tvHint = (TextView) view.findViewById(R.id.tv_hint);
        Button btnEnsure = (Button) view.findViewById(R.id.btn_ensure_show);

        EditHelper.handleEditText(mEtPrice, ValidUtil.EditType.价格);
        EditHelper.handleEditText(etAmount, ValidUtil.EditType.数量);
        EditHelper.handleEditText(etRemark, ValidUtil.EditType.备注);

        // A price that is missing, not a number or zero leaves the field empty instead of showing
        // 0; the parse failure is only logged.
        double decimal = 0.00;
        try {
            decimal = Double.parseDouble(mPrice);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (decimal != 0.00) {
            mEtPrice.setText(EditHelper.formatTo2Decimal(decimal));
        }
        etAmount.setText(mNum);
        Selection.setSelection(mEtPrice.getText(), mEtPrice.getText().length());

        tvMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String t = mEtPrice.getText().toString().trim();
                double f = 0.00;
                if (!TextUtils.isEmpty(t)) {
                    f = Float.parseFloat(t);
                }
                // Example: "0.01" becomes 0.0 and is redisplayed through formatTo2Decimal, while a
                // value below 0.01 is left as it is.
                if (f >= STEP) {
                    f = format(f - STEP, 2);
                    mEtPrice.setText(EditHelper.formatTo2Decimal(f));
                    // Each step rewrites the text, so the cursor is moved back to its end.
                    Selection.setSelection(mEtPrice.getText(), mEtPrice.getText().length());
                }
            }
        });

        tvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String t = mEtPrice.getText().toString().trim();
                double f = 0.00;
                if (!TextUtils.isEmpty(t)) {
                    f = Float.parseFloat(t);
                }
                // An empty field counts as 0, so the first press yields 0.01.
                f = format(f + STEP, 2);
                mEtPrice.setText(EditHelper.formatTo2Decimal(f));
                Selection.setSelection(mEtPrice.getText(), mEtPrice.getText().length());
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
                // Shows 200 minus the trimmed remark length, e.g. 195 after 5 characters.
                tvHint.setText(String.format(hint, 200 - num));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        btnEnsure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before validating, a nonzero numeric price is rewritten through formatTo2Decimal
                // so the listener receives the formatted text; unparsable or zero text is left as
                // typed.
                double decimal = 0.00;
                try {
                    decimal = Double.parseDouble(mEtPrice.getText().toString().trim());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (decimal != 0.00) {
                    mEtPrice.setText(EditHelper.formatTo2Decimal(decimal));
                }

                String strPrice = mEtPrice.getText().toString().trim();
                String strNum = etAmount.getText().toString().trim();
                if (TextUtils.isEmpty(strPrice)) {
                    ToastUtil.showToast("请输入价格");
                } else if (TextUtils.isEmpty(strNum)) {
                    ToastUtil.showToast("请输入数量");
                } else if (Integer.valueOf(strNum) > Integer.valueOf(mNum)) {
                    ToastUtil.showToast("数量不能大于发布数量");
                } else {
                    if (mOnBuyClickListener != null) {
                        mOnBuyClickListener.onBuyClick(strPrice, strNum, etRemark.getText().toString().trim());
                    }
                    dismiss();
                }
            }
        });
        return view;
    }

    public interface OnBuyClickListener {
        void onBuyClick(String price, String num, String remark);
    }

    /**
     * Rounds half up through BigDecimal, so a step such as 2.3 + 0.01, which lands just below 2.31
     * in binary, comes back as 2.31.
     */
    private double format(double value, int scale) {
        return new BigDecimal(value).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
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
         * The listener is set directly on the new fragment rather than in the Bundle, so only
         * price and amount travel as arguments.
         */
        public BuyInfoDialogFragment create() {
            BuyInfoDialogFragment dialog = new BuyInfoDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putString("price", price);
            bundle.putString("num", num);
            dialog.setArguments(bundle);
            dialog.setOnBuyClickListener(mOnBuyClickListener);
            return dialog;
        }
    }
}
