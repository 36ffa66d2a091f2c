/*
 * Validates user input. isEditValid checks text while it is typed, per field type, and accepts
 * partial values such as an empty string or a half-typed ID number. isValidIDCard checks a
 * finished ID number by its format, its birth date and, for 18 characters, its check character.
 */
package com.brimefen.portal.lty.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * 输入合法性校验
 */
public class ValidUtil {

    public enum EditType {
        标题, 提问内容, 企业组织名称, 身份证号码, 姓名, 备注, 数量, 价格, 亩数, 亩产量, 验证码, 手机号, 密码, 详细地址, 留言,
        处理能力, 台数, 库容量, 收购量, 总产量, 水分, 出米率
    }

    /**
     * Up to nine digits, so any accepted value fits in an int; the empty string matches too.
     */
    private static final Pattern INT = Pattern.compile("\\d{0,9}");
    /**
     * Up to nine integer digits and any number of decimals; "12." matches, so a half-typed decimal
     * is accepted, and ".5" matches as well.
     */
    private static final Pattern DECIMAL = Pattern.compile("\\d{0,9}(\\.\\d*)?");
    private static final Pattern NAME = Pattern.compile("[\\u4e00-\\u9fa5a-zA-Z·• ]*");
    private static final Pattern ORG_NAME = Pattern.compile("[\\u4e00-\\u9fa5a-zA-Z0-9()（）·&\\- ]*");
    /**
     * Up to 17 digits and then one more digit or X, so X is accepted only as the last character.
     */
    private static final Pattern ID_CARD_INPUT = Pattern.compile("\\d{0,17}[\\dXx]?");
    /**
     * Printable ASCII from '!' to '~', so spaces are rejected.
     */
    private static final Pattern PASSWORD = Pattern.compile("[\\x21-\\x7e]*");

    /**
     * 输入过程中的逐字校验（字符与长度），数字的格式由EditHelper处理
     */
    public static boolean isEditValid(String value, EditType type) {
        // Null counts as valid, like an empty field.
        if (value == null) {
            return true;
        }
        switch (type) {
            case 数量:
            case 处理能力:
            case 台数:
            case 库容量:
            case 收购量:
                return INT.matcher(value).matches();
            case 价格:
            case 亩数:
            case 亩产量:
            case 总产量:
            case 水分:
            case 出米率:
                return DECIMAL.matcher(value).matches();
            case 验证码:
                return value.matches("\\d{0,6}");
            case 手机号:
                return value.matches("\\d{0,11}");
            case 身份证号码:
                return ID_CARD_INPUT.matcher(value).matches();
            case 密码:
                return value.length() <= 20 && PASSWORD.matcher(value).matches();
            case 姓名:
                return value.length() <= 20 && NAME.matcher(value).matches();
            case 企业组织名称:
                return value.length() <= 50 && ORG_NAME.matcher(value).matches();
            case 标题:
                return value.length() <= 30 && isPlainText(value);
            case 详细地址:
                return value.length() <= 100 && isPlainText(value);
            case 备注:
            case 留言:
                return value.length() <= 200 && isPlainText(value);
            case 提问内容:
                return value.length() <= 500 && isPlainText(value);
            default:
                return true;
        }
    }

    /**
     * 不含表情（代理对字符）和控制字符
     */
    private static boolean isPlainText(String value) {
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // Surrogates are checked one char at a time, so any character outside the Basic
            // Multilingual Plane, emoji included, is rejected; control characters other than
            // newline fail, tabs and carriage returns among them.
            if (Character.isSurrogate(c) || (Character.isISOControl(c) && c != '\n')) {
                return false;
            }
        }
        return true;
    }

    /**
     * 15位或18位身份证号码校验（出生日期，18位时校验码）
     */
    public static boolean isValidIDCard(String idCard) {
        if (idCard == null) {
            return false;
        }
        // Upper-casing lets a lower-case x check character pass.
        idCard = idCard.trim().toUpperCase();
        String birth;
        if (idCard.matches("\\d{15}")) {
            // A 15-digit number holds a six-digit yyMMdd birth date at index 6 and gets "19"
            // prefixed; an 18-character number holds yyyyMMdd at indexes 6 to 13.
            birth = "19" + idCard.substring(6, 12);
        } else if (idCard.matches("\\d{17}[\\dX]")) {
            birth = idCard.substring(6, 14);
        } else {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        // Non-lenient parsing rejects a date such as 19990230 instead of rolling it into March.
        format.setLenient(false);
        try {
            Date date = format.parse(birth);
            // Dates after now or earlier than 18991231 fail; with the "19" prefix a 15-digit
            // number can only give 1900 to 1999.
            if (date.after(new Date()) || date.before(format.parse("18991231"))) {
                return false;
            }
        } catch (ParseException e) {
            return false;
        }
        if (idCard.length() == 15) {
            return true;
        }
        // Each of the first 17 digits is multiplied by its weight, and the sum mod 11 indexes the
        // expected check character; a remainder of 2, for example, requires X.
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idCard.charAt(i) - '0') * weights[i];
        }
        return "10X98765432".charAt(sum % 11) == idCard.charAt(17);
    }
}
