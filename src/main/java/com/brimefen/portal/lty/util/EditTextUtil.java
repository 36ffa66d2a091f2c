/*
 * Inserts text into an EditText at its cursor or selection.
 */
package com.brimefen.portal.lty.util;

import android.widget.EditText;

public class EditTextUtil {

    /**
     * 在光标处插入文字（有选中内容时替换选中内容），光标移到插入文字之后
     */
    public static void insertText(EditText editText, String text) {
        // Negative selection values become 0 and the two ends are ordered, because a selection can
        // run backwards; a selection from 5 to 2 with "ab" replaces 2..5 and puts the cursor at 4.
        int start = Math.max(editText.getSelectionStart(), 0);
        int end = Math.max(editText.getSelectionEnd(), 0);
        editText.getText().replace(Math.min(start, end), Math.max(start, end), text);
        editText.setSelection(Math.min(Math.min(start, end) + text.length(), editText.getText().length()));
    }
}
