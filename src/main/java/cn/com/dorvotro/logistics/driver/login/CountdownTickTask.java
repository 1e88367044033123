/*
 * Runs on the UI thread once per timer tick: it lowers the shared counter, shows it on the
 * send-code button, and at zero cancels the timer and makes the button clickable again.
 */
package cn.com.dorvotro.logistics.driver.login;

/**
 * 倒计时逻辑
 */
class CountdownTickTask implements Runnable {
    final CountdownTimerTask timerTask;

    CountdownTickTask(CountdownTimerTask timerTask) {
        this.timerTask = timerTask;
    }

    public void run() {

        // The counter drops before it is shown, so from 60 the first tick shows "59秒" and the 60th
        // tick reaches 0, which swaps in "重新发送".
        timerTask.secondsLeft--;
        timerTask.activity.sendCodeButton.setText(timerTask.secondsLeft + "秒");

        if (timerTask.secondsLeft == 0) {
            timerTask.timer.cancel();
            timerTask.activity.sendCodeButton.setText("重新发送");
            timerTask.activity.sendCodeButton.setClickable(true);
        }
    }
}
