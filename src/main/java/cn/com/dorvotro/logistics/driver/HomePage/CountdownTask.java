/*
 * Each run posts to the UI thread, decrements the counter, writes it into the activity's seconds
 * label, and at zero cancels the shared timer and finishes the activity.
 */
package cn.com.dorvotro.logistics.driver.HomePage;

import java.util.Timer;
import java.util.TimerTask;

class CountdownTask extends TimerTask {

        /**
         * Starting at 31 means the first tick, which runs with no delay, shows 30s, and the 31st
         * tick, about 30 seconds later, reaches 0.
         */
        int secondsLeft = 31;
        final Timer timer;

        final NewMessageActivity activity;

        CountdownTask(NewMessageActivity activity, Timer timer) {
            super();
            this.activity = activity;
            this.timer = timer;
        }

        public void run() {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    secondsLeft --;
                    activity.secondsText.setText(secondsLeft + "s");

                    if (secondsLeft == 0) {
                        timer.cancel();
                        activity.finish();
                    }
                }
            });
        }
    }
