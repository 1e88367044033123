package cn.com.dorvotro.logistics.driver.login;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs on the Timer's own thread, so each tick is posted to the UI thread: FindPwdActivity's to
 * CountdownTick, RegisterActivity's to CountdownTickRunnable. remainingSeconds starts at 60.
 */
class CountdownTask extends TimerTask {
    int remainingSeconds = 60;
    final Timer timer;
    final FindPwdActivity activity;
    final RegisterActivity registerActivity;

    CountdownTask(FindPwdActivity activity, Timer timer) {
        this.activity = activity;
        this.registerActivity = null;
        this.timer = timer;
    }

    CountdownTask(RegisterActivity registerActivity, Timer timer) {
        this.activity = null;
        this.registerActivity = registerActivity;
        this.timer = timer;
    }

    @Override
    public void run() {
        if (registerActivity != null) {
            registerActivity.runOnUiThread(new CountdownTickRunnable(this));
        } else {
            activity.runOnUiThread(new CountdownTick(this));
        }
    }

}
