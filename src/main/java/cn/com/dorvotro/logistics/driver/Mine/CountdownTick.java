/*
 * Runs on the UI thread each second: lowers the shared counter, shows it on the code button, and
 * at zero cancels the timer and re-enables the button.
 */
package cn.com.dorvotro.logistics.driver.Mine;

class CountdownTick implements Runnable {
    final SmsCountdownTask task;

    CountdownTick(SmsCountdownTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.secondsLeft--;
        task.activity.tvGetSmsCode.setText(task.secondsLeft + "秒");
        if (task.secondsLeft == 0) {
            task.timer.cancel();
            task.activity.tvGetSmsCode.setText("点击重发");
            task.activity.tvGetSmsCode.setClickable(true);
        }
    }
}
