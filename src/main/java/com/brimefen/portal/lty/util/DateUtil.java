/*
 * Turns a timestamp string into a short relative label, such as minutes or hours ago, or into a
 * formatted date once the time is more than a day old.
 */
package com.brimefen.portal.lty.util;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期类
 */
@SuppressLint("SimpleDateFormat")
public class DateUtil {

    /**
     * 将diliver_time返回成5分钟等字样
     * @param msgTime 原始时间yyyy-MM-dd HH:mm:ss
     */
    public static String countTime(String msgTime){
      // Uses the yyyy-MM-dd HH:mm:ss input form and shows older times as month-day.
      return countTime(msgTime, "yyyy-MM-dd HH:mm:ss", "MM-dd");
    }

    /**
     * 将diliver_time返回成5分钟等字样
     * @param msgTime 原始时间 pattern
     * @param returnPattern 返回的日期格式
     */
    public static String countTime(String msgTime, String pattern, String returnPattern){
        // Empty input returns an empty string here, and unparseable input ends the same way
        // because msgDate stays null.
        if(TextUtils.isEmpty(msgTime)){
            return "";
        }
        // Thresholds in milliseconds, e.g. 5 * 60 * 1000 = 300000. Each product fits in int before
        // widening to long; the largest is 86400000.
        long FIVE_MINUTE = 5 * 60 * 1000;
        long TEN_MINUTES = 10 * 60 * 1000;
        long ONE_HALF_HOUR = 30 * 60 * 1000;
        long ONE_HOUR = 60 * 60 * 1000;
        long THREE_HOUR = 3 * 60 * 60 * 1000;
        long SIX_HOUR = 6 * 60 * 60 * 1000;
        long TWELVE_HOUR = 12 * 60 * 60 * 1000;
        long ONE_DAY = 24 * 60 * 60 * 1000;
        //原始时间
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        long _msgTime = 0;
        Date msgDate = null;
        try {
            msgDate = format.parse(msgTime);
            _msgTime = msgDate.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        //当前机器时间
        long curTime = System.currentTimeMillis();

        //时间差
        long diffTime = curTime - _msgTime;

        String show_txt = "";
        if(msgDate == null){
            show_txt = "";
        }
        else if(diffTime <= FIVE_MINUTE){
            show_txt = "1分前";
        }
        else if(diffTime <= TEN_MINUTES){
            show_txt = "5分前";
        }
        else if(diffTime <= ONE_HALF_HOUR){
            show_txt = "10分前";
        }
        else if(diffTime <= ONE_HOUR){
            show_txt = "30分前";
        }
        else if(diffTime <= THREE_HOUR){
            show_txt = "1小时前";
        }
        else if(diffTime <= SIX_HOUR){
            show_txt = "3小时前";
        }
        else if(diffTime <= TWELVE_HOUR){
            show_txt = "6小时前";
        }
        else if(diffTime <= ONE_DAY){
            show_txt = "12小时前";
        }
        else if(diffTime <= 2 * ONE_DAY){
            show_txt = new SimpleDateFormat(returnPattern).format(msgDate);
        }
        else if(diffTime > 2 * ONE_DAY){
            show_txt = new SimpleDateFormat(returnPattern).format(msgDate);
        }
        return show_txt;
    }

}
