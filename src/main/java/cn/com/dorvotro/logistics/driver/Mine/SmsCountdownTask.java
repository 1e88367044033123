/*
 * Timer task that posts a CountdownTick to the activity's UI thread each period; it owns the
 * 60-second counter and the timer that the tick lowers and cancels.
 */
package cn.com.dorvotro.logistics.driver.Mine;

import java.util.Timer;
import java.util.TimerTask;

class SmsCountdownTask extends TimerTask {
    int secondsLeft = 60;
    final ModifyPasswordActivity activity;
    final Timer timer;

    SmsCountdownTask(ModifyPasswordActivity activity, Timer timer) {
        this.activity = activity;
        this.timer = timer;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new CountdownTick(this));
    }
}
