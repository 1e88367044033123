package cn.com.dorvotro.logistics.driver.login;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs on the Timer's own thread, so each tick is posted to the UI thread.
 */
class CountdownTask extends TimerTask {
    int remainingSeconds = 60;
    final Timer timer;
    final FindPwdActivity activity;

    CountdownTask(FindPwdActivity activity, Timer timer) {
        this.activity = activity;
        this.timer = timer;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new CountdownTick(this));
    }

}
