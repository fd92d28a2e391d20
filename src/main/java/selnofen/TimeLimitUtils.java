/*
 * Holds the play limits parsed from the time-limit JSON: daily caps for weekdays and for weekends
 * or holidays, a trial length, and a daily window in which minors may play. The config gives
 * limits in minutes. getCurrentLimitTime converts them to seconds for comparison with elapsed
 * play, while isInTimeArea compares minutes since midnight.
 */
package selnofen;

import com.google.gson.Gson;

import java.util.Calendar;

public class TimeLimitUtils {
    public static final String TAG = "TimeLimitUtils";
    /**
     * Gson fills this model by matching JSON names to the private field names, so renaming a field
     * stops it from loading.
     */
    private LimitModel timeLimit;
    //未设置时间
    public static final int TIMELIMITTYPE_NOTIME = -2;

    public static final int TIMELIMITTYPE_OUT_AREA = -3;
    //正确
    public static final int TIMELIMITTYPE_OK = 0;

    /* 游戏游玩模式限时时间 */
    public static int TIMELIMITTYPE;


    /**
     * GSON投射模型
     */
    static class LimitModel{
        //周一到周五，工作日，游玩限制
        private int weekdayTotalTimeLimit;
        //周末，休假日，游玩限制
        private int weekEndTotalTimeLimit;
        //休整时间标记
        private AreaObject playTimeAreaLimit;
        //试玩游戏时间
        private int shiWanTotalTime;

        /**
         * Trial length in minutes; CertificationManager multiplies it by 60.
         */
        public int getShiWanTotalTime() {
            return shiWanTotalTime;
        }

        public void setShiWanTotalTime(int shiWanTotalTime) {
            this.shiWanTotalTime = shiWanTotalTime;
        }

        //休整时间标记
        static class AreaObject{
            private AreaLimit morning;
            private AreaLimit night;

            public AreaLimit getMorning() {
                return morning;
            }

            public void setMorning(AreaLimit morning) {
                this.morning = morning;
            }

            public AreaLimit getNight() {
                return night;
            }

            public void setNight(AreaLimit night) {
                this.night = night;
            }

            /**
             * One clock time, as an hour of day and a minute, used as a bound of the play window.
             */
            static class AreaLimit{

                private int hour;
                private int minute;

                public int getHour() {
                    return hour;
                }

                public void setHour(int hour) {
                    this.hour = hour;
                }

                public int getMinute() {
                    return minute;
                }

                public void setMinute(int minute) {
                    this.minute = minute;
                }
            }
        }
    }

    public TimeLimitUtils(String json){
        Gson gson = new Gson();
        timeLimit = gson.fromJson(json,LimitModel.class);

    }


    public int getShiWanLimit(){
        return timeLimit.getShiWanTotalTime();
    }

    boolean checkTotalTimeLimit(int currentTimeInSecond, boolean isWork){

        // The comparison is strictly below, so reaching exactly the limit already refuses play.
        if(currentTimeInSecond< getCurrentLimitTime(isWork)){
            return true;
        }else return false;
    }

    public int getCurrentLimitTime(boolean isWork) {
        if(isWork){
            // Config minutes times 60; for example, 90 gives 5400 s.
            return timeLimit.weekdayTotalTimeLimit*60;
        }else{
            return timeLimit.weekEndTotalTimeLimit*60;
        }
    }

    /**
     * 检测是否在限时范围内
     * */
    public boolean isInTimeArea(){
        Calendar locCal = Calendar.getInstance();

        // Uses the device's local clock and time zone.
        return isInTimeArea(locCal.get(Calendar.HOUR_OF_DAY),
                locCal.get(Calendar.MINUTE));
    }

    /**
     * 检测是否在限时范围内
     * */
    public boolean isInTimeArea(int hour, int miniutes){
        int morning = timeLimit.playTimeAreaLimit.morning.hour*60+timeLimit.playTimeAreaLimit.morning.minute;
        int night = timeLimit.playTimeAreaLimit.night.hour*60+timeLimit.playTimeAreaLimit.night.minute;
        int current = hour*60+miniutes;
        // The window includes the morning bound and excludes the night bound. For example, morning
        // 8:00 is 480 and night 22:00 is 1320, so 21:59 (1319) is inside and 22:00 is not. A night
        // bound earlier than the morning bound leaves no time inside.
        return (current>=morning && current<night);
    }

}
