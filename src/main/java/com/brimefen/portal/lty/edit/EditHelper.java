/*
 * Enforces numeric input rules on an EditText while the user types. handleEditText builds a
 * watcher that registers itself on the field, and init maps the EditType to integer or decimal
 * mode and a decimal-place limit. onTextChanged then either restores the previous text or rewrites
 * the current text and repositions the cursor. For 价格 fields, losing focus also reformats the
 * value to two decimals.
 */
package com.brimefen.portal.lty.edit;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.brimefen.portal.lty.util.ValidUtil;

import java.text.DecimalFormat;

public class EditHelper implements TextWatcher {

    /**
     * Mode codes held in inputType; NORMAL_TYPE covers types init does not list, which only get
     * the ValidUtil check.
     */
    private static int NORMAL_TYPE = 1;
    private static int INT_TYPE = 2;
    private static int FLOAT_TYPE = 3;

    private EditText mEditText;
    private ValidUtil.EditType mEditType;
    private int inputType = NORMAL_TYPE;
    /**
     * Trimmed text captured before each edit, written back when an edit is rejected.
     */
    private String beforeVal;
    /**
     * Stays 0 for integer and normal fields, where it is never read.
     */
    private int mMaxDecLength;

    private EditHelper(EditText editText, ValidUtil.EditType editType) {
        mEditText = editText;
        mEditType = editType;
        mEditText.addTextChangedListener(this);
        init();
        mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On blur a 价格 value such as "3.5" becomes "3.50"; unparsable text parses as 0,
                // and a zero value leaves the text untouched.
                if (!hasFocus && mEditType == ValidUtil.EditType.价格) {
                    String s = mEditText.getText().toString().trim();
                    double d = 0;
                    try {
                        d = Double.parseDouble(s);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    if (d != 0) {
                        mEditText.setText(formatTo2Decimal(d));
                    }
                }
            }
        });
    }

    public static void handleEditText(EditText editText, ValidUtil.EditType editType) {
        // The instance stays reachable through the listeners it registers, so nothing needs to
        // hold it.
        new EditHelper(editText, editType);
    }

    private void init() {
        if (mEditType == ValidUtil.EditType.处理能力
                || mEditType == ValidUtil.EditType.台数
                || mEditType == ValidUtil.EditType.库容量
                || mEditType == ValidUtil.EditType.收购量
                || mEditType == ValidUtil.EditType.数量) {
            inputType = INT_TYPE;
        } else if (mEditType == ValidUtil.EditType.总产量
                || mEditType == ValidUtil.EditType.亩数
                || mEditType == ValidUtil.EditType.价格) {
            inputType = FLOAT_TYPE;
            mMaxDecLength = 2;
        } else if (mEditType == ValidUtil.EditType.水分
                || mEditType == ValidUtil.EditType.出米率) {
            inputType = FLOAT_TYPE;
            mMaxDecLength = 1;
        }
    }

    /**
     * "#.00" drops the integer zero, so 0.5 gives ".50" and the prefix check turns it into "0.50";
     * 3.456 gives "3.46".
     */
    public static String formatTo2Decimal(double d) {
        DecimalFormat df = new DecimalFormat("#.00");
        String format = df.format(d);

        if (format.startsWith(".")) {
            format = "0" + format;
        }

        return format;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        beforeVal = s.toString().trim();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        String sVal = s.toString().trim();
        // Returning on empty text lets the user clear the field.
        if ("".equals(sVal)) {
            return;
        }
        if ((inputType == INT_TYPE || inputType == FLOAT_TYPE) && sVal.startsWith("-")) {
            //不能以"-"开头
            mEditText.setText(beforeVal);
            setBeforeIndex(sVal.substring(1), start);
        } else if (inputType == INT_TYPE && sVal.startsWith("0")) {
            //不能以"0"开头的数字
            mEditText.setText(beforeVal);
            setBeforeIndex(sVal.substring(1), start);
        } else if (inputType == FLOAT_TYPE && sVal.equals(".")) {
            //输入"."自动变成"0."的形式
            sVal = "0" + sVal;
            mEditText.setText(sVal);
            // "." becomes "0." with the cursor at 2, just after the dot.
            setBeforeIndex(sVal, 2);
        } else if (!ValidUtil.isEditValid(sVal, mEditType)) {
            //输入字符不合法
            mEditText.setText(beforeVal);
            setBeforeIndex(sVal.substring(1), start);
        } else {
            //小数位数超限
            if (inputType == FLOAT_TYPE && sVal.contains(".")
                    && sVal.length() - 1 - sVal.indexOf(".") > mMaxDecLength) {
                sVal = sVal.substring(0, sVal.indexOf(".") + mMaxDecLength + 1);
                mEditText.setText(sVal);
                setBeforeIndex(sVal, sVal.length());
            }
            //去掉小数前多余的"0"，如"01"变成"1"
            if (inputType == FLOAT_TYPE && sVal.startsWith("0")
                    && sVal.length() > 1 && !sVal.substring(1, 2).equals(".")) {
                mEditText.setText(sVal.substring(1));
                setBeforeIndex(sVal.substring(1), start);
            }
        }
    }

    /**
     * The parameter shadows the field; the cursor goes to min(length, start), and each
     * IndexOutOfBoundsException retries with start - 1 until start is negative, which puts the
     * cursor at 0.
     */
    private void setBeforeIndex(String beforeVal, int start) {
        if (beforeVal == null || start < 0) {
            mEditText.setSelection(0);
            return;
        }
        try {
            mEditText.setSelection(Math.min(beforeVal.length(), start));
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            setBeforeIndex(beforeVal, start - 1);
        }

    }

    /**
     * All validation happens in onTextChanged; nothing is left to do here.
     */
    @Override
    public void afterTextChanged(Editable s) {

    }

}
