/*
 * Runs one tick of the SMS-code countdown: decrements the counter on the shared CountdownTask,
 * shows it on the activity's resend button, and at zero cancels that task's timer and re-enables
 * the button.
 */
package cn.com.dorvotro.logistics.driver.login;

class CountdownTickRunnable implements Runnable {

    final CountdownTask task;

    CountdownTickRunnable(CountdownTask countdownTask) {
        task = countdownTask;
    }

    @Override
    public void run() {
        task.remainingSeconds--;
        task.registerActivity.getSmsCodeButton.setText(task.remainingSeconds + "秒");
        // The text is set before this check, so the last tick shows "0秒" and is then replaced by
        // "点击重发".
        if (task.remainingSeconds == 0) {
            //关闭定时器
            task.timer.cancel();
            task.registerActivity.getSmsCodeButton.setText("点击重发");
            task.registerActivity.getSmsCodeButton.setClickable(true);
        }
    }
}
