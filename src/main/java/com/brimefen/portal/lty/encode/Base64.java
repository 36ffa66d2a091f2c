/*
 * Converts bytes to padded Base64 text and back, three bytes to four characters.
 */
package com.brimefen.portal.lty.encode;

/**
 * 标准Base64编解码（RFC 4648，解码时忽略空白）
 */
public class Base64 {

    private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    public static String encode(byte[] data) {
        // The capacity is the exact output length, e.g. 4 bytes give 8 characters.
        StringBuilder sb = new StringBuilder((data.length + 2) / 3 * 4);
        for (int i = 0; i < data.length; i += 3) {
            int b = (data[i] & 0xff) << 16;
            if (i + 1 < data.length) b |= (data[i + 1] & 0xff) << 8;
            if (i + 2 < data.length) b |= data[i + 2] & 0xff;
            sb.append(ALPHABET[(b >> 18) & 0x3f]).append(ALPHABET[(b >> 12) & 0x3f]);
            // A missing second or third byte becomes '=': two trailing bytes give three characters
            // and one '=', and one byte gives two characters and '=='.
            sb.append(i + 1 < data.length ? ALPHABET[(b >> 6) & 0x3f] : '=');
            sb.append(i + 2 < data.length ? ALPHABET[b & 0x3f] : '=');
        }
        return sb.toString();
    }

    public static byte[] decode(String s) {
        // An upper bound on the decoded size; the result is trimmed to len at the end.
        byte[] out = new byte[s.length() * 3 / 4];
        int len = 0, bits = 0, count = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            int v;
            // Also accepts '-' and '_' for 62 and 63, skips whitespace and stops at the first '='.
            if (c >= 'A' && c <= 'Z') v = c - 'A';
            else if (c >= 'a' && c <= 'z') v = c - 'a' + 26;
            else if (c >= '0' && c <= '9') v = c - '0' + 52;
            else if (c == '+' || c == '-') v = 62;
            else if (c == '/' || c == '_') v = 63;
            else if (c == '=') break;
            else if (Character.isWhitespace(c)) continue;
            else throw new IllegalArgumentException("illegal base64 character: " + c);
            bits = (bits << 6) | v;
            // Every four characters complete 24 bits, which are written as three bytes.
            if (++count == 4) {
                out[len++] = (byte) (bits >> 16);
                out[len++] = (byte) (bits >> 8);
                out[len++] = (byte) bits;
                bits = 0;
                count = 0;
            }
        }
        // Two leftover characters give one byte (12 bits, 4 dropped) and three give two bytes (18
        // bits, 2 dropped); e.g. "TWE=" ends with count 3 and yields 2 bytes. A single leftover
        // character is ignored.
        if (count == 2) {
            out[len++] = (byte) (bits >> 4);
        } else if (count == 3) {
            out[len++] = (byte) (bits >> 10);
            out[len++] = (byte) (bits >> 2);
        }
        byte[] result = new byte[len];
        System.arraycopy(out, 0, result, 0, len);
        return result;
    }
}
