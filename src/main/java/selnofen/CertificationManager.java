/*
 * Keeps a game's anti-addiction state: a one-time guest trial with a time limit, a daily play cap
 * and play window for minors, and the stored real-name verification result. registerContext must
 * run first, because it loads two JSON configs from assets into ChinaHolidaysUtils and
 * TimeLimitUtils and opens the "SelnoFen" SharedPreferences. Every other method reads or writes
 * that store through putValues and the typed getters. checkPlayState takes a check type and the
 * current time in seconds and applies the trial rules or the minor rules. setCertification links
 * verification to the trial by resetting the trial state when verification succeeds.
 */
package selnofen;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 负责未成年人防沉迷状态的保存，防沉迷验证，
 * 限时器，实名认证状态
 * 的存储,普通游客试玩模式，未成年人防沉迷模式
 * 模式在线时长限制
 * 防沉迷模式控制，与实名认证状态联动，避免逻辑混乱
 *
 */

public class CertificationManager {

    public static final String TAG = "DBT-CertificationManager";
    //缓存数据Key
    static final String CERTIFICATION_CACHE_KEY = "CERTIFICATION_CACHE_KEY";
    static final String SHIWAN_STARTTIME_CACHE_KEY = "SHIWAN_STARTTIME_CACHE_KEY";
    /**
     * Trial state is stored as an int: 0 means not started and is also the default when absent, 1
     * means running and -1 means used up. startShiWanTime moves 0 to 1, invalidShiwan sets -1 and
     * deActiveShiWan sets 0 again.
     */
    static final String SHIWAN_CACHE_KEY = "SHIWAN_CACHE_KEY";

    //试玩状态
    public static final int CERTIFICATION_CHECK_TYPE_SHIWAN = -2;
    //未成年防沉迷状态
    public static final int CERTIFICATION_CHECK_TYPE_UNDERAGE = -1;

    //用户实名认证信息状态，结果
    /**
     * @CERTIFICATIONSATTE_SUCCESS 	实名认证成功
     * @CERTIFICATIONSTATE_FAIL 		实名认证失败（认证失败，无年龄信息）
     * @CERTIFICATIONSTATE_SUCCESS_UNDERAGE 	实名认证成功未成年
     * */
    public static final int CERTIFICATIONSTATE_SUCCESS = 0;
    public static final int CERTIFICATIONSTATE_FAIL = 1;
    public static final int CERTIFICATIONSTATE_SUCCESS_UNDERAGE = 2;
    public static final int CERTIFICATIONSTATE_UNKNOW = -1;

    /**
     * 实名认证的检查状态
     */
    public static int CERTIFICATION_CHECK_TYPE = 0;

    /**
     * 当前实名认证状态
     * */
    public static int CERTIFICATIONSATTE;

    /**
     * Both helpers stay null until registerContext runs, so that call is a precondition for every
     * play-time check.
     */
    ChinaHolidaysUtils holidaysUtils;
    TimeLimitUtils timeLimitUtils;

    private Context mContext;
    SharedPreferences sharedPreferences;

    //单例模式
    static CertificationManager instance;
    /**
     * Creates the shared instance on the first call; registerContext must still be called on it
     * before any check.
     */
    public static CertificationManager getInstance() {
        if (instance == null) {
            synchronized (CertificationManager.class) {
                if (instance == null) {
                    instance = new CertificationManager();
                }
            }
        }
        return instance;
    }

    /**
     * 注册上下文
     * 从assets目录下读取配置文件
     * @param context
     *
     * */
    public CertificationManager registerContext(Context context){
        // Only the first registration takes effect; later calls keep the original context and
        // configs and just return this.
        if (mContext == null) {
            mContext = context;

            //节假日配置文件
            String hoildaysJson = getJson("selnoFenLunarDays.json", mContext);

            //根据模式，选择不同的配置文件
            String timeLimitJson = "";
            // isDebugMode is read only here, so setDebug must be called before registerContext for
            // the debug config to be used.
            if(isDebugMode){
                //测试模式读取测试配置文件
                timeLimitJson = getJson("selnoFenTimeLimit_debug.json", mContext);
            }else{
                timeLimitJson = getJson("selnoFenTimeLimit.json", mContext);
            }

            //限时模块
            holidaysUtils = new ChinaHolidaysUtils(hoildaysJson);
            timeLimitUtils = new TimeLimitUtils(timeLimitJson);

            //SP工具
            sharedPreferences = context.getSharedPreferences("SelnoFen", Context.MODE_PRIVATE);


            DBTLogControl.i(TAG, hoildaysJson);
            DBTLogControl.i(TAG, timeLimitJson);
        }
        return this;
    }

    /**
     * Chooses which time-limit asset registerContext loads.
     */
    private boolean isDebugMode = false;

    /**
     * @param isDebug
     * debug模式读取测试配置文件,方便调试
     * */
    public CertificationManager setDebug(boolean isDebug){
        // Has no effect on an instance that is already registered, since configs load only once.
        isDebugMode = isDebug;
        return instance;
    }

    /**
     * @param isShow
     * 显示调试日志
     * */
    public CertificationManager showLogConsole(boolean isShow){
        DBTLogControl.isShowLog = isShow;
        return instance;
    }

    /**
     * 小游戏开始运行时，须检查防沉迷状态
     * @param time 当前时间(秒)
     * @param isFourHourBreak 是否检查限制区(凌晨晚上不可游戏)
     *
     * @return boolean 可以游戏 true  不可游戏 false
     * */
    public boolean  checkPlayState(int CERTIFICATION_TYPE, Long time, boolean isFourHourBreak){

        //试玩模式
        if(CERTIFICATION_TYPE == CERTIFICATION_CHECK_TYPE_SHIWAN){

            //检验试玩状态
            int state = getShiWan();

            // -1 means the trial is used up, either earlier or through invalidShiwan below, and
            // the state persists across restarts.
            if((int)state == -1){
                DBTLogControl.i(TAG, "已经试玩过了，不能再试玩。");
                return false;
            }

            if((int)state == 1){
                //游戏开始运行时间
                Long startTimeInSeconds = getShiWanTime();
                //当前游戏运行时间
                Long nowTimeInSeconds = time;
                //当前游戏时间 = 当前时间(s) - 开始时间(s)
                Long currentTime = (nowTimeInSeconds - startTimeInSeconds);

                // A running trial compares seconds elapsed since the stored start with the
                // configured trial minutes times 60. For example, a limit of 30 gives 1800 s, and
                // a start of 1000 with time 2900 gives 1900 s, so the trial expires.
                if(currentTime >= timeLimitUtils.getShiWanLimit()*60){
                    DBTLogControl.i(TAG, "试玩结束 已经过期 当前时间="+currentTime+"s"
                            +"   限制时间="+timeLimitUtils.getShiWanLimit()*60+"s");
                    // Storing -1 makes every later trial check stop at the first branch.
                    invalidShiwan();
                    return false;
                }
                DBTLogControl.i(TAG, "试玩中 未过期 当前时间="+currentTime+"s"
                        +"   限制时间="+timeLimitUtils.getShiWanLimit()*60+"s");
                return true;
            }

            // On the first trial check startShiWanTime re-reads state 0, stores time as the start
            // and moves the state to 1.
            if((int)state == 0){
                startShiWanTime(time);
                return true;
            }
            // Any other stored value is let through.
            return true;

        }

        /* 未成年防沉迷模式 */

        if(CERTIFICATION_TYPE == CERTIFICATION_CHECK_TYPE_UNDERAGE){
            //是否在限制时间内
            if(!timeLimitUtils.isInTimeArea()){
                //检验，如果false 未成年 禁止游戏
                if(isFourHourBreak)
                    return false;
            }

            /* -------------时间检测------------ */

            /* 当前已出游戏时间 秒*/
            int todayPlayedTime = (int)(time - getTodayStartTime(time));
            /* 是否是宽松时间 */
            boolean isWork = holidaysUtils.getHolidaysType() == ChinaHolidaysUtils.CHINA_WEEKDAY_EXCEPT_HOLIDAY ? true : false;
            // For minors, a check outside the play window fails earlier when isFourHourBreak is
            // set. Elapsed play is measured from the first start recorded for today's date, not
            // summed over sessions. Only a plain weekday uses the weekday limit; weekends and
            // configured holidays use the other limit.
            DBTLogControl.i(TAG, "今天是"+(isWork?"工作日":"节假日")+"可玩时间"+timeLimitUtils.getCurrentLimitTime(isWork)+"s");
            DBTLogControl.i(TAG, "今天累计已经玩时间"+todayPlayedTime+"s");
            // Example: a weekday limit of 90 minutes is 5400 s. A first check at 36000 and a
            // current time of 41500 give 5500 s, which is not below 5400, so play is refused.
            if(!timeLimitUtils.checkTotalTimeLimit(todayPlayedTime,isWork)){
                DBTLogControl.i(TAG, "今天累计已经达到上限");
                return false;
            }else
                return true;
        }

        // Any other check type passes without checks.
        return true;
    }

    /**
     *
     * @param time
     * 当前时间(秒)
     * @return boolean
     * 今日累计游戏时间未达到上限返回 true，否则 false
     * */
    public boolean startUnderAgeTime(Long time) {

        // Runs the same daily-cap check as the minor branch of checkPlayState, without the
        // play-window test; the day's first call also records today's start.
        int todayPlayedTime = (int)(time - getTodayStartTime(time));
        /* 是否是宽松时间 */
        boolean isWork = holidaysUtils.getHolidaysType() == ChinaHolidaysUtils.CHINA_WEEKDAY_EXCEPT_HOLIDAY ? true : false;

        DBTLogControl.i(TAG, "今天是"+(isWork?"工作日":"节假日")+"可玩时间"+timeLimitUtils.getCurrentLimitTime(isWork)+"s");
        DBTLogControl.i(TAG, "今天累计已经玩时间"+todayPlayedTime+"s");
        if(!timeLimitUtils.checkTotalTimeLimit(todayPlayedTime,isWork)){
            DBTLogControl.i(TAG, "今天累计已经达到上限");
            return false;
        }else
            return true;
    }

    /**
     *
     * @return int 今天的游戏时间限制（分钟）
     */
    public int getCurrentLimitMinutes(){
        boolean isWork = holidaysUtils.getHolidaysType() == ChinaHolidaysUtils.CHINA_WEEKDAY_EXCEPT_HOLIDAY ? true : false;
        // TimeLimitUtils returns seconds, so dividing by 60 gives back the configured minutes,
        // truncated.
        return timeLimitUtils.getCurrentLimitTime(isWork)/60;
    }

    /**
     * 获取今天记录的游戏开始时间，今天尚未记录时以 time 记录并返回
     * @param time
     * */
    private Long getTodayStartTime(Long time){
        // The key is today's unpadded year-month-day string, so each calendar day gets its own
        // stored start time, and keys from earlier days remain stored.
        String yearMothDayString = ChinaHolidaysUtils.getYearMonthDayString();
        Long todayStartTime = getLong(yearMothDayString);

        // -1 is what getLong returns for a missing key, so the first call of a day stores the
        // given time, and later calls that day return that stored value.
        if(todayStartTime == -1){
            putValues(new ContentValue(yearMothDayString, time));
            return time;
        }
        return todayStartTime;
    }

    /* --------------------游客试玩模式-------------*/

    /**
     * 获取游客状态, 如果是首次启用，如果试玩过了，试玩结束
     * @return int 0 试玩未开始，1 试玩中,-1 试玩结束
     * @see #startShiWanTime(Long)
     */
    private int getShiWan(){
        // Defaults to 0, so a fresh install starts in the not-started trial state.
        int result = getInt(SHIWAN_CACHE_KEY, 0);
        return result;
    }


    private void invalidShiwan(){
        putValues(new ContentValue(SHIWAN_CACHE_KEY, -1));
    }



    public boolean isInPlayTimeArea() {
        return timeLimitUtils.isInTimeArea();
    }

    /**
     * 开始游客试玩-开启试玩时间，如果游客状态不是 "试玩之前"，不能开启
     *@param time
     *
     */
    public void startShiWanTime(Long time){
        // Only a trial that has not started can start; a running or expired trial keeps its
        // original start time.
        int shiwanState = getShiWan();
        //检验试玩状态
        if(shiwanState ==0){
            DBTLogControl.i(TAG, "开启试玩，进入试玩中状态");
            //保存游戏开始时间
            putValues(new ContentValue(SHIWAN_STARTTIME_CACHE_KEY, time));
            putValues(new ContentValue(SHIWAN_CACHE_KEY, 1));
        }else{
            return;
        }
    }

    /**
     * Returns true for both running (1) and expired (-1) trials; only the not-started state counts
     * as inactive.
     */
    public boolean isShiWanActive(){
        return getShiWan() != 0;
    }

    /**
     *@return
     * 试玩已过期返回 true，否则 false
     * */
    public boolean isShiWanOutdated(){
        int shiwanState = getShiWan();
        if(shiwanState == -1){
            return true;
        }else
            return false;
    }

    private void deActiveShiWan() {
        putValues(new ContentValue(SHIWAN_CACHE_KEY, 0));
    }

    /* ----------------- 游戏时间设置 -------------- */

    private Long getShiWanTime(){
        // Returns 0 if no start was stored; checkPlayState reads it only in state 1, which
        // startShiWanTime writes together with the start time.
        return getLong(SHIWAN_STARTTIME_CACHE_KEY,Long.valueOf(0));
    }





    /* -----------------实名认证模式------------- */


    /**
     * @param certificationStatus 实名认证状态刷新
     * */
    public void setCertification(int certificationStatus){
        // Caches the status in memory and persists it; a successful verification, adult or minor,
        // resets the trial to not started.
        this.certtificationState = certificationStatus;
        if(certificationStatus == CERTIFICATIONSTATE_SUCCESS || certificationStatus == CERTIFICATIONSTATE_SUCCESS_UNDERAGE){
            deActiveShiWan();
        }
        putValues(new ContentValue(CERTIFICATION_CACHE_KEY, certificationStatus));
    }

    /**
     * 当前实名认证状态检查
     * */
    public int getCerttificationState(){

        // The cached value starts as UNKNOW, so the first call loads the persisted status. If
        // nothing is stored it stays UNKNOW, and the load repeats on the next call.
        if(certtificationState == CERTIFICATIONSTATE_UNKNOW){
            certtificationState = getInt(CERTIFICATION_CACHE_KEY, CERTIFICATIONSTATE_UNKNOW);
        }
        return certtificationState;
    }

    private int certtificationState = CERTIFICATIONSTATE_UNKNOW;

    private boolean isUnderAgeState = false;

    /**
     * Reads an asset into one string. Line breaks are dropped, which JSON parsing does not need,
     * and on an IOException the text read so far is returned.
     */
    private static String getJson(String fileName, Context context) {
        //将json数据变成字符串
        StringBuilder stringBuilder = new StringBuilder();
        try {
            //获取assets资源管理器
            AssetManager assetManager = context.getAssets();
            //通过管理器打开文件并读取
            try (BufferedReader bf = new BufferedReader(new InputStreamReader(
                    assetManager.open(fileName)))) {
                String line;
                while ((line = bf.readLine()) != null) {
                    stringBuilder.append(line);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }



    /**
     * Key and value pair for putValues; the value's runtime type selects the SharedPreferences put
     * method.
     */
    static class ContentValue{
        String key;
        Object value;

        ContentValue(String key, Object value){
            this.key = key;
            this.value = value;
        }
    }

    /**
     * Writes each pair with the put method that matches its type: String, Integer, Long or
     * Boolean. Values of any other type, including null, are skipped. The result is the outcome of
     * the final commit.
     */
    public boolean putValues(ContentValue... contentValues) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        for (ContentValue Value : contentValues) {
            if (Value.value instanceof String) {
                editor.putString(Value.key, Value.value.toString()).commit();
            }
            if (Value.value instanceof Integer) {
                editor.putInt(Value.key, Integer.parseInt(Value.value.toString())).commit();
            }
            if (Value.value instanceof Long) {
                editor.putLong(Value.key, Long.parseLong(Value.value.toString())).commit();
            }
            if (Value.value instanceof Boolean) {
                editor.putBoolean(Value.key, Boolean.parseBoolean(Value.value.toString())).commit();
            }
        }
        return editor.commit();
    }

    public String getString(String key) {
        String result = sharedPreferences.getString(key, null);
        return result;
    }

    public boolean getBoolean(String key) {;
        boolean result = sharedPreferences.getBoolean(key, false);
        return result;
    }


    public int getInt(String key) {
        // A missing key reads as -1; the overload below lets the caller choose the default.
        int result = sharedPreferences.getInt(key, -1);
        return result;
    }

    public int getInt(String key, int defaultValue) {
        int result = sharedPreferences.getInt(key, defaultValue);
        return result;
    }

    public long getLong(String key) {
        // A missing key reads as -1, which getTodayStartTime uses to detect a day with no stored
        // start.
        long result = sharedPreferences.getLong(key, -1);
        return result;
    }

    public long getLong(String key, Long defaultValue) {
        long result = sharedPreferences.getLong(key, defaultValue);
        return result;
    }


    private void clear() {
        // Removes every stored value, including trial state, verification status and the per-day
        // start times.
        sharedPreferences.edit().clear().commit();
    }
}
