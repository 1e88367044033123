/*
 * Stand-in for the page statistics (analytics) agent, which exists nowhere but in the app's
 * imports. Nothing is reported: it only logs which page was shown or left.
 */
package base.stats.page;

import android.content.Context;
import android.util.Log;

public class PageStatistics {

    public static void onPageResume(Context context) {
        Log.i("PageStatistics", "resume " + context.getClass().getSimpleName());
    }

    public static void onPagePause(Context context) {
        Log.i("PageStatistics", "pause " + context.getClass().getSimpleName());
    }
}
