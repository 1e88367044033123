/*
 * Checks how the two location services turn simulated GPS fixes into rows in the server's
 * "locations" table. Each test logs in and opens the home page so the driver's car is loaded, runs
 * one service, feeds fixes through the shadow location manager and reads the table. The Before
 * method grants the permission and enables GPS before any service starts, and the After method
 * destroys the service the test ran. assertReported also waits for the app's late callback to
 * finish, so its second write of the report time cannot overlap the next steps.
 */
package cn.com.dorvotro.logistics.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import cn.com.dorvotro.logistics.AppTestBase;
import cn.com.dorvotro.logistics.driver.HomePage.HomePageActivity;
import cn.com.dorvotro.logistics.utils.ServiceUtil;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

/** the driver's position, as the location services report it to the server */
public class LocationUploadTest extends AppTestBase {
    /**
     * The waybill whose rows each report must produce.
     */
    private static final String UNDER_WAY = "YD20240603001";
    private ServiceController<?> running;

    @Before
    public void locationOn() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        manager().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void stopService() {
        if (running != null) {
            running.destroy();
        }
    }

    private static org.robolectric.shadows.ShadowLocationManager manager() {
        return shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
    }

    private static Location at(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    /** logs in and opens the home, which loads the driver's car */
    private void loggedIn() {
        loginAsDriver();
        launch(HomePageActivity.class, null);
        // car_number in preferences shows the home page finished loading the car, which reports
        // need.
        await(() -> userPrefs().contains("car_number"));
        // Drains the services the home page started, so foregroundService sees only the start
        // ensureRunning makes.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
        }
    }

    /** the foreground service as ServiceUtil starts it (HomeActivity on resume, on location changes) */
    private LocationForegroundService foregroundService() {
        loggedIn();
        ServiceUtil.getInstance().ensureRunning(RuntimeEnvironment.getApplication());
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(LocationForegroundService.class.getName(), intent.getComponent().getClassName());
        // Builds the service from the captured intent and runs create and onStartCommand with
        // start id 1, as the system would for that start.
        running = Robolectric.buildService(LocationForegroundService.class, intent).create().startCommand(0, 1);
        ServiceUtil.getInstance().ensureRunning(RuntimeEnvironment.getApplication());
        // While the service runs, a second ensureRunning must start nothing.
        assertEquals("no second start while it runs", null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        return (LocationForegroundService) running.get();
    }

    private List<Map<String, Object>> locations() {
        return server.store.table("locations");
    }

    private void assertReported(double latitude, double longitude) {
        manager().simulateLocation(at(latitude, longitude));
        await(() -> !locations().isEmpty());
        // get() fails the test when no row has this waybill; coordinates are stored as
        // String.valueOf gives them, e.g. "22.5431".
        Map<String, Object> row = locations().stream().filter(l -> UNDER_WAY.equals(l.get("WAYBILLNUMBER"))).findFirst().get();
        assertEquals("u1001", row.get("Uid"));
        assertEquals("粤B12345", row.get("CARID"));
        assertEquals(String.valueOf(latitude), row.get("LAT"));
        assertEquals(String.valueOf(longitude), row.get("LNG"));
        // The driver's other waybill must get no row.
        assertTrue(locations().stream().noneMatch(l -> "YD20240612001".equals(l.get("WAYBILLNUMBER"))));
        // the app takes the answer later (xUtils: onSuccess, then onFinished runs its callback, which
        // writes the report time again): wait for it, so that it cannot land in the next steps
        await(() -> {
            List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
            // Scans backwards for an onSuccess entry directly after a saveLocationInfo entry;
            // index 0 is skipped since it has no predecessor. The wait ends only when an
            // onFinished entry follows that onSuccess.
            for (int i = logs.size() - 1; i > 0; i--) {
                if ("onSuccess".equals(logs.get(i).msg) && logs.get(i - 1).msg.contains("saveLocationInfo")) {
                    return logs.subList(i, logs.size()).stream().anyMatch(l -> "onFinished".equals(l.msg));
                }
            }
            return false;
        });
    }

    @Test
    public void foregroundServiceReportsThePositionForTheWaybillUnderWay() {
        foregroundService();
        assertReported(22.5431, 114.0579);
        assertEquals("22.5431", userPrefs().getString("latitude", null));
        assertFirstFixHasNoDistanceNorSpeed();
    }

    @Test
    public void locationServiceReportsThePositionForTheWaybillUnderWay() {
        loggedIn();
        // HomeActivity starts it with startService(new Intent(context, LocationService.class))
        running = Robolectric.buildService(LocationService.class).create().startCommand(0, 1);
        assertReported(23.1291, 113.2644);
        assertFirstFixHasNoDistanceNorSpeed();
    }

    /** a first fix has no earlier position to measure a distance or a speed from */
    private void assertFirstFixHasNoDistanceNorSpeed() {
        // Both are "0.0" in the first row, joined here so one assertion shows both values.
        assertEquals("0.0 0.0", locations().get(0).get("LASTLOCATIONDISTANCE") + " " + locations().get(0).get("SPEED"));
    }

    @Test
    public void positionsWithinTheReportIntervalAreNotSentAndStandingStillIsAStop() {
        foregroundService();
        assertReported(22.5431, 114.0579);
        // One report may add more than one row, so the count is taken here and doubled below.
        int sent = locations().size();
        assertEquals("no earlier position, so no distance: a stop", "1", locations().get(0).get("ISSTOP"));
        // the next fix comes a minute later (the scan span), inside the five minutes between reports
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        manager().simulateLocation(at(22.6, 114.1));
        shadowOf(Looper.getMainLooper()).idle();
        // The fix one minute later updates the stored latitude but is not reported.
        assertEquals("22.6", userPrefs().getString("latitude", null));

        // five minutes after the last report (the app reads the wall clock), at the same place
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        // Idling moves only the looper's clock, so the last report time is set 5 × 60 × 1000 =
        // 300000 ms back to make the next fix due.
        userPrefs().edit().putLong("last_report_location_time", System.currentTimeMillis() - 5 * 60 * 1000).commit();
        manager().simulateLocation(at(22.6, 114.1));
        await(() -> locations().size() >= 2 * sent);
        // Exactly twice the first count shows the fix inside the interval added nothing.
        assertEquals("the fix inside the interval is not sent", 2 * sent, locations().size());
        Map<String, Object> last = locations().get(locations().size() - 1);
        assertEquals("22.6", last.get("LAT"));
        // This fix repeats the previous position, so it is reported as a stop.
        assertEquals("standing still", "1", last.get("ISSTOP"));
    }

    @Test
    public void noPositionIsSentWithoutACar() {
        // With no car row the service still stores the position locally but sends nothing and
        // writes no report time.
        server.store.table("cars").clear();
        foregroundService();
        manager().simulateLocation(at(22.5431, 114.0579));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("22.5431", userPrefs().getString("latitude", null));
        assertFalse(userPrefs().contains("last_report_location_time"));
        assertTrue(locations().isEmpty());
    }
}
