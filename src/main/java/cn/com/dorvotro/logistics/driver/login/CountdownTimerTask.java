/*
 * Timer-thread task that posts a new CountdownTickTask to the activity's UI thread on each run,
 * because the button may only be touched there; it holds the countdown state that the tick reads
 * and changes.
 */
package cn.com.dorvotro.logistics.driver.login;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 倒计时定时器任务
 */
class CountdownTimerTask extends TimerTask {
    final FillverificationCodeActivity activity;
    final Timer timer;
    /**
     * Starts at 60 and is changed only by CountdownTickTask on the UI thread.
     */
    int secondsLeft = 60;

    CountdownTimerTask(FillverificationCodeActivity activity, Timer timer) {
        this.activity = activity;
        this.timer = timer;
    }

    @Override
    public void run() {
        CountdownTickTask tickTask = new CountdownTickTask(this);
        activity.runOnUiThread(tickTask);
    }
}
