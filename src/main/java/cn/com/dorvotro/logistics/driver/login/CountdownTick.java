/*
 * Counts the shared countdown down by one on each tick and shows it on the find-password SMS
 * button; at zero it cancels the timer, shows the resend label and makes the button clickable
 * again.
 */
package cn.com.dorvotro.logistics.driver.login;

class CountdownTick implements Runnable {

    final CountdownTask countdownTask;

    CountdownTick(CountdownTask countdownTask) {
        this.countdownTask = countdownTask;
    }
    @Override
    public void run() {
        countdownTask.remainingSeconds --;
        countdownTask.activity.smsCodeButton.setText(countdownTask.remainingSeconds +"秒");
        if(countdownTask.remainingSeconds == 0){
            countdownTask.timer.cancel();
            countdownTask.activity.smsCodeButton.setText("点击重发");
            countdownTask.activity.smsCodeButton.setClickable(true);
        }
    }
}
