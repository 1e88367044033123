/*
 * Checks the two prompts that 运单统计 opens on resume when location is missing.
 * HandleLocServiceActivity appears when both GPS and network providers are off, and
 * HandlePermissonActivity when the service is on but fine location is not granted. promptOnResume
 * opens the screen after login and picks the first prompt from the started-activity queue. The
 * tests then launch it, check that back does not close it, and answer it; answer plays the reply
 * to the permission request.
 */
package cn.com.dorvotro.logistics.driver.HomePage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;

import cn.com.dorvotro.logistics.AppTestBase;
import cn.com.dorvotro.logistics.driver.HomePage.WaybillRecords.WaybillStatActivity;
import cn.com.dorvotro.logistics.driver.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** the screens that ask for the location service and the location permission when a screen finds them missing */
public class LocationPermissionTest extends AppTestBase {

    private static void locationService(boolean on) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Both providers are set together, so off means no provider at all and on means both.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
    }

    /** opens 运单统计 (which checks the location on resume) and returns the prompt that the check opened, or null */
    private Intent promptOnResume() {
        loginAsDriver();
        launch(WaybillStatActivity.class, null);
        Intent next;
        // Scans every queued intent, including those from login. An intent without a component
        // gets an empty name and is passed over, and the first prompt of either kind is returned.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            String name = next.getComponent() == null ? "" : next.getComponent().getClassName();
            if (name.equals(HandleLocServiceActivity.class.getName()) || name.equals(HandlePermissonActivity.class.getName())) {
                return next;
            }
        }
        return null;
    }

    private static void answer(Activity activity, int result) {
        shadowOf(Looper.getMainLooper()).idle();
        // The permission request is the next activity started for a result; its own intent is
        // echoed back with RESULT_OK.
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        // The reply carries the platform's permission name and result extras, one entry each, for
        // fine location.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[] {Manifest.permission.ACCESS_FINE_LOCATION})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {result}));
        // Idling again lets the activity act on the reply before the test checks isFinishing.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean backIgnored(Activity activity) {
        // Both down and up are sent, as a real back press does.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // True when back left the activity running.
        return !activity.isFinishing();
    }

    @Test
    public void locationServiceOffAsksToTurnItOn() {
        locationService(false);
        Intent prompt = promptOnResume();
        assertEquals(HandleLocServiceActivity.class.getName(), prompt.getComponent().getClassName());
        HandleLocServiceActivity ask = launch(HandleLocServiceActivity.class, prompt);
        assertTrue(texts(ask).contains("定位服务未开启"));
        assertTrue("back does not leave the prompt", backIgnored(ask));
        ask.findViewById(R.id.btnKnow).performClick();
        // The button opens the system location settings and closes the prompt.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started(ask).getAction());
        assertTrue(ask.isFinishing());
    }

    @Test
    public void permissionRefusedKeepsAskingUntilGranted() {
        locationService(true);
        Intent prompt = promptOnResume();
        assertEquals(HandlePermissonActivity.class.getName(), prompt.getComponent().getClassName());
        HandlePermissonActivity ask = launch(HandlePermissonActivity.class, prompt);
        assertTrue("back does not leave the prompt", backIgnored(ask));

        ask.findViewById(R.id.btnKnow).performClick();
        // A refusal keeps the prompt open, so the driver is asked again.
        answer(ask, PackageManager.PERMISSION_DENIED);
        assertFalse("refused: the prompt stays", ask.isFinishing());

        ask.findViewById(R.id.btnKnow).performClick();
        // The grant is also made in the shadow, so a recheck of the permission agrees with the
        // reply.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        answer(ask, PackageManager.PERMISSION_GRANTED);
        assertTrue("granted: the prompt closes", ask.isFinishing());
    }

    @Test
    public void nothingIsAskedWhenServiceAndPermissionAreThere() {
        locationService(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // With the service on and the permission granted, no prompt is queued at all.
        assertNull(promptOnResume());
    }
}
