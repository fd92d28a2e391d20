/*
 * Classifies a date as a plain weekday, a weekend or a holiday, which decides which daily play
 * limit applies. The constructor parses a JSON object keyed by year, plus a "template" fallback,
 * each mapping to a list of unpadded "month-day" strings. getHolidaysType checks today against
 * that list first and otherwise uses the day of week from dayForWeek.
 */
package selnofen;

import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

/**
 * 节假日设置,获取节假日信息的返回值，定制中国节假日配置
 */

public class ChinaHolidaysUtils {

    public  static int HOLIDAYSTYPE;

    //中国非节假日，周六周天除外
    public static final int CHINA_WEEKDAY_EXCEPT_HOLIDAY = 0;
    //中国周末
    public static final int CHINA_WEEKEND_EXCEPT_HOLIDAY = 1;
    //中国节假日
    public static final int CHINA_HOLIDAY = -1;

    private Map holidaysDates;

    /**解析节假日配置
     */
    public ChinaHolidaysUtils(String json){
        Gson gson = new Gson();
        // Gson turns JSON arrays into ArrayList values, which the casts in getHolidaysType rely
        // on.
        holidaysDates = gson.fromJson(json,Map.class);
    }

    /**
     *
     * @return 根据json配置，返回今天的节假日类型
     *
     */

    public int getHolidaysType(){
        Calendar locCal = Calendar.getInstance();
        String thisYear = ""+locCal.get(Calendar.YEAR);
        if(holidaysDates==null){
            // With no parsed config, every day counts as a plain weekday (0).
            return 0;
        }
        // Calendar months start at 0, hence the +1; month and day are not zero padded, so config
        // entries must use the same unpadded form.
        return getHolidaysType(thisYear, (locCal.get(Calendar.MONTH)+1)+"-"+locCal.get(Calendar.DAY_OF_MONTH));
    }

    public int getHolidaysType(String year,String date){
        String total = year+"-"+date;
        if(holidaysDates.containsKey(year)){
            if(((ArrayList)holidaysDates.get(year)).contains(date)){
                return CHINA_HOLIDAY;
            }else{


                return isWeekDay(total)?CHINA_WEEKDAY_EXCEPT_HOLIDAY:CHINA_WEEKEND_EXCEPT_HOLIDAY;
            }

        }else{

            // A year without its own entry falls back to the "template" list.
            if(((ArrayList)holidaysDates.get("template")).contains(date)){
                return CHINA_HOLIDAY;
            }else{
                return isWeekDay(total)?CHINA_WEEKDAY_EXCEPT_HOLIDAY:CHINA_WEEKEND_EXCEPT_HOLIDAY;
            }

        }
    }

    public static String dayForWeek(String pTime) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date date;
        try {
            date = format.parse(pTime);
        } catch (ParseException e1) {
            e1.printStackTrace();
            return null;
        }
        Calendar c = Calendar.getInstance();
        // DAY_OF_WEEK runs from Sunday as 1 to Saturday as 7. Subtracting 1 indexes this table, so
        // Sunday maps to "7", Monday to "1" and Saturday to "6".
        String[] weekDays = {"7", "1", "2", "3", "4", "5", "6"};
        int w = 0;
        try {
            c.setTime(date);

        } catch (Exception e) {
            e.printStackTrace();
        }
        w = c.get(Calendar.DAY_OF_WEEK) - 1;
        if (w < 0)
            w = 0;
        return weekDays[w];
    }

    private boolean isWeekDay(String date){
        String week = dayForWeek(date);
        if(week == null) {
            // A date that fails to parse counts as a weekday.
            return true;
        }
        // Saturday ("6") and Sunday ("7") are the only non-weekdays.
        return week != "7" && week != "6";
    }

    static String getYearMonthDayString(){
        Calendar locCal = Calendar.getInstance();
        // Uses the same unpadded year-month-day format that CertificationManager uses as its
        // per-day key.
        return locCal.get(Calendar.YEAR)+"-"+(locCal.get(Calendar.MONTH)+1)+"-"+locCal.get(Calendar.DAY_OF_MONTH);
    }
}
