package cn.com.dorvotro.logistics.driver.login;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs on the Timer thread and only hands each tick to the UI thread, where the views are updated.
 * secondsLeft starts at 60.
 */
class CountdownTask extends TimerTask {

    int secondsLeft = 60;
    final RegisterActivity activity;
    final Timer timer;

    CountdownTask(RegisterActivity registerActivity, Timer timer) {
        activity = registerActivity;
        this.timer = timer;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new CountdownTickRunnable(this));
    }
}
