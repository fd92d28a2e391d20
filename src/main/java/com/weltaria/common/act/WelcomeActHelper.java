/*
 * Drives the splash countdown. A Timer fires every 200 ms and posts to a Handler, so progressAnim
 * runs on the thread whose Looper was current when init was called. The first running tick
 * initialises app tasks and prepares the splash image. Each later tick checks the minimum and
 * maximum display times, the task limit and WelcomeAct.bIsInitReady, then calls initSuccess or
 * initFail. Otherwise the tick advances a two-item highlight across imgAniPP. startProgressAnim
 * and stopProgressAnim toggle counting, and destoryProgressAnim cancels the timer and clears
 * queued ticks.
 */
package com.weltaria.common.act;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.widget.ImageView;

import com.weltaria.common.ContantReader;
import com.weltaria.common.R;
import com.weltaria.common.UserApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * 注意:
 *   1. 这里初始了一个简易的进度条动画
 *   2. Helper 会根据 theAct.bIsInitReady 的值来判断是否需要转到主页
 *      0-未初始化完成, 1-成功, 其他-失败
 *   如果初始化失败, 那么Helper 会进行initFail的操作, 如果成功, 则进行initSuccess 操作
 *      
 */
public class WelcomeActHelper
{
	public final static String TAG = "WelcomeActHelper";

	// 以下时长均以定时器回调次数计
	private static final int TASKMAXTIME = 15; // app任务最大等待次数
	private static final int SHOWMINTIME = 6; // 欢迎界面最少显示次数

	/**
	 * Counted in 200 ms ticks, so the default minimum of 6 is 1.2 s. It can be overridden by
	 * WelcomeActHelperMinTime in the constructor. The maximum of 40 is 8 s.
	 */
	private int showMinTime = SHOWMINTIME;
	private int showMaxTime = 40;
	private int showMaxTimeOnPermissions= 80;

	public WelcomeActHelper() {
		showMinTime = ContantReader.getAdsContantValueInt("WelcomeActHelperMinTime", SHOWMINTIME);
	}

	public int getShowMinTime() {
		return showMinTime;
	}

	public void setShowMinTime(int showMinTime) {
		this.showMinTime = showMinTime;
	}

	public int getShowMaxTime() {
		return showMaxTime;
	}

	public void setShowMaxTime(int showMaxTime) {
		this.showMaxTime = showMaxTime;
	}


	// start animation
	private boolean mAniRunning = true;
	
	public ImageView[] imgAniPP = null;
	private int imgAniCounter = 0;
	public WelcomeAct theAct;
	private static int delay = 200; // 定时器延时200ms 
	private static final int UPDATE_TIMER = 0;
	private Handler handler;

	/**
	 * Advances only on running ticks. welcomeActTotalAniCounter advances on every tick, including
	 * paused ones, so it is never smaller.
	 */
	private int totalAniCounter = 0; // 整个流程的计时器
	private int welcomeActTotalAniCounter=0;// welcomeact完整流程计时器，包括需要申请权限后的倒计时


	public void init(WelcomeAct welcomeAct) {

		this.theAct = welcomeAct;
        // 定时器
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case UPDATE_TIMER:
					progressAnim();  
					break;
				default:
					break;
				}
			}
		};

		mTimerTask = new TimerTask() {
			public void run() {
				handler.sendEmptyMessage(UPDATE_TIMER);
			}
		};
		mTimer = new Timer();
		// 立即开始计时， 每隔限定时间进行一次回调处理
		mTimer.schedule(mTimerTask, 0, delay);
		UserApp.LogD(TAG,"开始计时： 最小等待 = "+ showMinTime + ",  最大等待 =" + showMaxTime +", 任务最大等待:"+TASKMAXTIME);
	}


	// 启动定时器
	public void startProgressAnim() {
		// Starting at -1 makes the next running tick highlight views 0 and 1.
		imgAniCounter = -1; //每个阶段重置计数器
		mAniRunning = true;
		UserApp.LogD(TAG,"启动计时器");
	}

	// 暂停定时器
	public void stopProgressAnim() {
		mAniRunning = false;
		UserApp.LogD(TAG,"暂停计时器");
	}

	/**
	 * 定时器回调
	 */
	private void progressAnim() {

		// Counted before the running check, so the minimum display time keeps elapsing while the
		// animation is paused.
		welcomeActTotalAniCounter++;

		if(!mAniRunning)
			return;

		imgAniCounter++; // 整个计时器一直再执行，内部动画停止时，计数器将不在自增


		totalAniCounter++; // 计时器一直在自增直至最后全部停止，用来计算app loading的最长时间
		UserApp.LogD(TAG,"计时：totalAniCounter = " + totalAniCounter +", bIsInitReady = "+ theAct.bIsInitReady + ", welcomeActTotalAniCounter="+welcomeActTotalAniCounter);

		//第一次回调时，初始化任务并准备展示图片
		if( totalAniCounter == 1){
			// 初始化app任务
			theAct.initAppTask();
			// 检测并copy 展示图片
			initFile();
		}

		// With min 6 and bIsInitReady set to 1 on tick 1: if all tasks report complete by tick 3,
		// success waits for the 6th tick, about 1.2 s. If they never complete, success comes at
		// running tick 15 (3 s). If bIsInitReady stays 0, initFail comes at running tick 40 (8 s).
		if (  (welcomeActTotalAniCounter >= showMinTime && theAct.bIsInitReady!=0   //最短显示时长并且初始化成功:  最短时长 - 满足要求并且初始化成功
				&& ( totalAniCounter >= TASKMAXTIME ||  UserApp.curApp().checkAllTaskComplate())  )
				|| totalAniCounter >= showMaxTime )   // 最大显示时长 - 不满足要求
		{
			if (theAct.bIsInitReady == 1)
			{
				// 任务完成 bIsInitReady == 1
				theAct.initSuccess();
			}
			else
			{
				// 任务失败, bIsInitReady != 1
				// 初始化失败
				theAct.initFail();
			}
			return;
		}

		// Wrapping at 7 keeps the pair (counter, counter+1) within indexes 0 to 7.
		if (imgAniCounter == 7)
			imgAniCounter = 0;

		if (imgAniPP != null)
		{

			// Expects imgAniPP to hold at least eight slots. Null slots are skipped.
			for (int i=0; i<8; i++)
			{
				if (imgAniPP[i] != null)
				{
					if ((i == imgAniCounter) || (i == (imgAniCounter + 1)))
					{
						imgAniPP[i].setSelected(true);
					}
					else
					{
						imgAniPP[i].setSelected(false);
					}
				}
			}
		}
	}

	/**
	 * 销毁定时器
	 */
	public void destoryProgressAnim() {

		if(handler!=null)
		{
			// Drops ticks already queued, so none runs after destruction even if the timer fired
			// just before being cancelled.
			handler.removeCallbacksAndMessages(null);
		}

		if (mTimer != null)
		{
			mTimer.cancel();
			mTimer = null;
		}
		if (mTimerTask != null)
		{
			mTimerTask.cancel();
			mTimerTask = null;
		}
		UserApp.LogD(TAG, "销毁计时器");
	}

    // 检测并copy 展示图片
	protected void initFile() {
		try
		{

			// Copies the app_show.png asset into internal storage on the first start of a version
			// or when the copy is missing. If the asset cannot be read, app_icon is written as a
			// PNG instead, and PNG ignores the quality of 100.
			File f = new File(theAct.getFilesDir(), "app_show.png");
			if( UserApp.isFirstStartVer(theAct) || !f.exists())
			{
				try {
					// 载入启动图标
					InputStream is = theAct.getAssets().open("app_show.png");
					FileOutputStream fos = theAct.openFileOutput("app_show.png", Context.MODE_PRIVATE);
					int byteCount = 0;
					byte[] buffer = new byte[1024];
					while ((byteCount = is.read(buffer)) > 0)
					{
						fos.write(buffer, 0, byteCount);
					}

					is.close();
					fos.close();
				}
				catch (Exception e)
				{
					Bitmap appIcon = decodeResource(theAct.getResources(),R.drawable.app_icon);
					FileOutputStream fos = theAct.openFileOutput("app_show.png", Context.MODE_PRIVATE);
					appIcon.compress(Bitmap.CompressFormat.PNG, 100, fos);
					fos.flush();
					fos.close();
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * First decodes at target density 240. If that yields null, it retries at the resource's own
	 * density, read through getValue.
	 */
	private Bitmap decodeResource(Resources resources, int id)
	{
		TypedValue value = new TypedValue();
		resources.getValue(id, value, true);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inTargetDensity = 240;
		Bitmap bmp = BitmapFactory.decodeResource(resources, id, opts);
		if (bmp == null) {
			opts.inTargetDensity = value.density;
			bmp = BitmapFactory.decodeResource(resources, id, opts);
		}
		return bmp;
	}
	private Timer mTimer = null;
	private TimerTask mTimerTask = null;
}
