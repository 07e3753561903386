/*
 * Static helpers used across the app: a process-wide holder for a list of music models, a footer
 * spacer for list views, null-and-empty checks, click throttling, "m:ss" duration text, semicolon
 * and comma codecs for string lists and boolean arrays, date-string conversions done in UTC, and
 * an age calculation. Most methods stand alone. The exception is onlyClickOnceInXms, which calls
 * isFastClick, and both depend on the static lastClickTime. The music list is the other shared
 * state, and it is held by reference.
 */
package com.talsaro.android.KidApp.utils;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.talsaro.android.KidApp.R;
import com.talsaro.android.KidApp.SugrKidApp_;
import com.talsaro.android.KidApp.models.MusicModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class Utils {
    public final static int time = 1000;
    /**
     * Time of the last click that isFastClick accepted. Every caller shares it, so a click on one
     * view can make a click on another view count as too fast.
     */
    private static long lastClickTime;
    private static List<MusicModel> massEditMusicModels;

    public static List<MusicModel> getMassEditMusicModels(){
        return massEditMusicModels;
    }
    /**
     * Stores the caller's list itself, so later changes to that list are seen through
     * getMassEditMusicModels.
     */
    public static void setMassEditMusicModels(List<MusicModel> musicModels){
        massEditMusicModels = musicModels;
    }

    /**
     * Appends a footer inflated from empty_view_bottom_play_bar and scaled like the other content.
     * It gives the list blank space after its last row that cannot be selected. Footer dividers
     * are turned off so no line is drawn above it.
     */
    public static void addFootPlayBarEmptyView(Activity activity, ListView listView){
        LinearLayout footer = (LinearLayout)activity.getLayoutInflater().inflate(R.layout.empty_view_bottom_play_bar, listView, false);
        footer.setFocusable(false);
        footer.setOnClickListener(null);
        ViewUtil.scaleContentView(footer);
        listView.addFooterView(footer, null, false);
        listView.setFooterDividersEnabled(false);
    }

    /**
     * 判断list中是否有值
     */
    public static boolean judgeList(List<?> list){
        if(list != null && list.size() > 0){
            return true;
        }
        return false;
    }

    public static boolean judgeString(String s){
        if(s != null && !s.equals("")){
            return true;
        }
        return false;
    }

    /**
     * day is 1-based: 1 returns the first entry of the week_day_string array. Zero, a negative
     * value or a value past the array length throws ArrayIndexOutOfBoundsException.
     */
    public static String getWeekString(int day){
        android.content.Context app = SugrKidApp_.getInstance();
        String[] list = app.getResources().getStringArray(R.array.week_day_string);
        return list[day - 1 ];
    }

    /**
     * Returns true when fewer than limit ms have passed since the last accepted click. Rejected
     * clicks do not move lastClickTime, so with limit 1000, clicks at 0, 500 and 1200 ms return
     * false, true, false.
     */
    public synchronized static boolean isFastClick(long limit) {
        long time = System.currentTimeMillis();
        if ( time - lastClickTime < limit) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * v is disabled only when the click counts as fast, but the timer re-enables it after time ms
     * in every case. Each call starts a new Timer whose task runs on that Timer's background
     * thread.
     */
    public static void onlyClickOnceInXms(final View v, long time) {
        if (isFastClick(time)) {
            v.setClickable(false);
        }
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                v.setClickable(true);
            }
        }, time);
    }

    /**
     * Integer division drops leftover milliseconds, and seconds under 10 get a leading zero.
     * Example: 125000 ms gives s=125, m=2, ws=5, so "2:05". Minutes are never folded into hours,
     * so 3725000 ms gives "62:05".
     */
    public static String fromMsToMinute(int ms) {

        int s = ms / 1000;
        int m = s / 60;
        int ws = s % 60;
        StringBuilder sb = new StringBuilder();
        sb.append(m).append(":");
        if (ws <= 9) {
            sb.append("0").append(ws);
        } else {
            sb.append(ws);
        }
        return sb.toString();
    }

    /**
     * Same layout as fromMsToMinute but takes seconds: 600 gives "10:00" and 59 gives "0:59".
     */
    public static String fromSecondToMinute(int s) {
        int m = s / 60;
        int ws = s % 60;
        StringBuilder sb = new StringBuilder();
        sb.append(m).append(":");
        if (ws <= 9) {
            sb.append("0").append(ws);
        } else {
            sb.append(ws);
        }
        return sb.toString();
    }

    /**
     * Every element is followed by ";", so ["a","b"] gives "a;b;" and an empty list gives "". The
     * string built so far is logged after each element.
     */
    public static String StringListToString(List<String> list){
        String string = "";
        for(int i = 0; i < list.size(); i++){
            string += list.get(i) + ";";
            LogUtil.d("alien-string:" + string);
        }
        return string;
    }

    /**
     * Reverses StringListToString. String.split drops trailing empty parts, so "a;b;" gives
     * ["a","b"], but "" gives a list holding one empty string. A null str throws
     * NullPointerException.
     */
    public static List<String> StringToStringList(String str){
        List<String> strList = new ArrayList<>();
        String[] temp;
        temp = str.split(";");
        for(int i = 0; i < temp.length; i++){
            strList.add(temp[i]);
        }
        return strList;
    }

    /**
     * Writes "1," or "0," for each element, so {true,false} becomes "1,0,". A null array gives "".
     */
    public static String BooleansToString(boolean[] booleans){
        String string = "";
        if(booleans != null) {
            for (boolean b : booleans) {
                if (b) {
                    string += "1,";
                } else {
                    string += "0,";
                }
            }
        }
        return string;
    }

    /**
     * split drops the trailing empty part, so "1,0," yields {true,false}. Any part other than "1"
     * or "0" stays false, and "" yields the one-element array {false}.
     */
    public static boolean[] StringToBooleans(String string){

        String[] temp;
        temp = string.split(",");
        boolean[] booleanTemp = new boolean[temp.length];
        for(int i = 0; i < temp.length; i++){
            if(temp[i].equals("1")){
                booleanTemp[i] = true;
            }else if(temp[i].equals("0")){
                booleanTemp[i] = false;
            }
        }
        return booleanTemp;
    }

    /**
     * 日期转时间戳
     */
    public static String date2TimeStamp(String date_str, String format){
        // Parses date_str with the given pattern in UTC and returns epoch milliseconds as a
        // decimal string. Any exception, including one from a null argument or a bad pattern, is
        // printed and gives "".
        try{
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            return String.valueOf(sdf.parse(date_str).getTime());
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Both formats use UTC, so the instant is unchanged and only the text layout changes to
     * yyyy-MM-dd'T'HH:mm:ss.SSS'Z'. Input that cannot be parsed returns "".
     */
    public static String localtimeToUTCtime(String localTime, String format){
        LogUtil.d("alien-localtimeToUTCtime:" + localTime);
        SimpleDateFormat localFormat = new SimpleDateFormat(format);
        localFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        SimpleDateFormat UTCFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        UTCFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String UTCTimeString = "";
        try {
            UTCTimeString = UTCFormat.format(localFormat.parse(localTime));
            LogUtil.d("alien-localtimeToUTCtime: UTCTimeString " + UTCTimeString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return UTCTimeString;
    }

    /**
     * Reverses localtimeToUTCtime: it parses the fixed ...'Z' layout and writes it with format,
     * with UTC on both sides. Input that cannot be parsed returns "".
     */
    public static String utctimeTolocaltime(String UTCTime, String format){
        LogUtil.d("alien-utctime:" + UTCTime);
        SimpleDateFormat UTCFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        UTCFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        SimpleDateFormat localFormat = new SimpleDateFormat(format);
        localFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        String localTimeString = "";
        try {
            localTimeString = localFormat.format(UTCFormat.parse(UTCTime));
            LogUtil.d("alien-utctime:local" +  localTimeString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return localTimeString;
    }

    /**
     * 根据日期计算年龄
     */
    public static int getAge(Date birthDay) throws Exception {
        // Counts whole years from calendar fields. The year difference is reduced by one when the
        // current month is earlier than the birth month, or when the month is the same and the
        // current day is earlier. Example: birthday on the 20th and today the 10th of that month
        // gives one year less.
        Calendar cal = Calendar.getInstance();

        if (cal.before(birthDay)) {
            throw new IllegalArgumentException(
                    "The birthDay is before Now.It's unbelievable!");
        }

        int yearNow = cal.get(Calendar.YEAR);
        int monthNow = cal.get(Calendar.MONTH);
        int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH);

        // The same Calendar is reused for the birth fields, so the current year, month and day
        // must be read before setTime.
        cal.setTime(birthDay);
        int yearBirth = cal.get(Calendar.YEAR);
        int monthBirth = cal.get(Calendar.MONTH);
        int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH);

        int age = yearNow - yearBirth;

        if (monthNow <= monthBirth) {
            if (monthNow == monthBirth) {
                if (dayOfMonthNow < dayOfMonthBirth) {
                    age--;
                }
            } else {
                age--;
            }
        }

        return age;
    }
}
