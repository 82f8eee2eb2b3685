/*
 * Runs an UpdateTimerTask on a Timer, starting immediately and then every INTERVAL_MS (3 minutes),
 * from onCreate until onDestroy cancels the timer. Binding is refused by returning null.
 */
package com.veldelin.xiaohua;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 定時更新變化的數據
 *
 */
public class UpdateService extends Service {
	
	/** 间隔3分钟执行一次 */
    private static long INTERVAL_MS = 180 * 1000;
    private Timer timer;
    private TimerTask timerTask;
    
    /**
     * The timer must already exist, so onCreate creates it before calling this.
     */
    public void scheduleTask(){
        timerTask = new UpdateTimerTask(this);
        timer.schedule(timerTask, 0, INTERVAL_MS);
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        timer = new Timer();
        scheduleTask();
    }

    @Override
    public void onDestroy() {
    	if(timer != null) {
    		timer.cancel();
    	}
        super.onDestroy();
    }
}
