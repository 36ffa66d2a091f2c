/*
 * Turns a speech dictation result into plain text by appending, for each entry of the ws array,
 * the w text of its first cw candidate.
 */
package com.brimefen.portal.lty.iflytek;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析讯飞听写结果 {"ws":[{"cw":[{"w":"..."}]}]}
 */
public class JsonParser {

    /**
     * 取每个词的首选结果拼成文本，无法解析时返回""
     */
    public static String parseIatResult(String json) {
        StringBuilder text = new StringBuilder();
        try {
            JSONArray words = new JSONObject(json).getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                JSONArray items = words.getJSONObject(i).getJSONArray("cw");
                // An entry with an empty cw array adds nothing, so its word is skipped.
                if (items.length() > 0) {
                    text.append(items.getJSONObject(0).getString("w"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return text.toString();
    }
}
