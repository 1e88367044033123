package cn.com.dorvotro.logistics;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.room.RoomDatabase;

import cn.com.dorvotro.logistics.application.AppDatabaseHolder;
import cn.com.dorvotro.logistics.driver.HomePage.HomePageActivity;
import cn.com.dorvotro.logistics.driver.R;
import cn.com.dorvotro.logistics.driver.login.LoginActivity;
import cn.com.dorvotro.logistics.entity.SharedPrefNames;
import cn.com.dorvotro.logistics.utils.DictCache;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Starts the backend stand-in for each test and drives the app as a user would: the requests run
 * on xUtils' threads and answer on the main looper, which await() turns until the answer is in.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestBase {
    public static final String DRIVER_PHONE = "13800000001";
    public static final String DRIVER_PASSWORD = "123456";
    protected StubServer server;
    private final List<ActivityController<?>> launched = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
    }

    /**
     * closes the screens the test opened (as leaving them does), then stops the server; no request
     * of the test carried a password in its address, where access logs and proxies keep it
     */
    @After
    public void stopServer() {
        for (ActivityController<?> controller : launched) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already finished and destroyed by the app
            }
        }
        server.stop();
        forgetSingletons();
        for (String address : new ArrayList<>(server.accessLog)) {
            assertFalse(address, address.matches(".*[?&][A-Z]*PASSWORD=.*"));
        }
    }

    /**
     * Each test is a fresh install on a fresh device, but Robolectric keeps the app's classes
     * loaded from one test to the next: the singletons built on the last test's application go.
     */
    private static void forgetSingletons() {
        try {
            for (Class<?> type : new Class<?>[] {AppDatabaseHolder.class, DictCache.class}) {
                for (Field field : type.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) && !field.getType().isPrimitive()) {
                        field.setAccessible(true);
                        Object value = field.get(null);
                        if (value instanceof RoomDatabase) {
                            ((RoomDatabase) value).close();
                        }
                        field.set(null, null);
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    protected Context context() {
        return RuntimeEnvironment.getApplication();
    }

    protected SharedPreferences userPrefs() {
        return context().getSharedPreferences(SharedPrefNames.userInfoPrefsName, Context.MODE_PRIVATE);
    }

    /** turns the main looper until the condition holds, at most ten seconds */
    protected void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent == null ? new Intent(context(), type) : intent.setClass(context(), type));
        launched.add(controller);
        return controller.setup().get();
    }

    /** the first RecyclerView under the view (the list inside an UltimateRecyclerView), or null */
    protected static RecyclerView recycler(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = recycler(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** taps the view of the given id in the row of the activity's list */
    protected static void tapInRow(Activity activity, int row, int id) {
        recycler(activity.getWindow().getDecorView()).getChildAt(row).findViewById(id).performClick();
        shadowOf(activity.getMainLooper()).idle();
    }

    /** the next screen the activity started, consumed */
    protected static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** the activity that the given one started last, or null */
    protected Intent started(Activity activity) {
        return shadowOf(activity).peekNextStartedActivity();
    }

    /**
     * clicks the view, 350 ms after the last click at the earliest: xUtils' @Event handlers drop a
     * click that follows another within 300 ms of the system clock
     */
    protected static void click(View view) {
        try {
            Thread.sleep(350);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
        view.performClick();
    }

    /** logs in as the seeded driver through LoginActivity, as a user does */
    protected void loginAsDriver() {
        LoginActivity login = launch(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.etUserName)).setText(DRIVER_PHONE);
        ((EditText) login.findViewById(R.id.etPassword)).setText(DRIVER_PASSWORD);
        click(login.findViewById(R.id.btnLogin));
        await(() -> userPrefs().getString("token", null) != null);
    }

    /**
     * logs in as the driver and opens the home page, as the login does; waits for what the home
     * page keeps for the other screens (the fss roles, the truck team, the statement status names)
     * and forgets the screens and services it started
     */
    protected void loginToHome() {
        loginAsDriver();
        launch(HomePageActivity.class, null);
        await(() -> userPrefs().contains("fss_role") && userPrefs().contains("fss_truck_team_id")
                && DictCache.getInstance(RuntimeEnvironment.getApplication()).getDictArray().length() > 0);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
    }

    /** the text of the activity's TextView (or button, or input) */
    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** types the text into the activity's input */
    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** the texts of the visible TextViews (buttons and inputs too) under the view, joined by newlines */
    protected static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    protected static String texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() > 0) {
                sb.append(text).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), sb);
            }
        }
    }

    /** the texts of the dialog shown last, or "" */
    protected static String dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? "" : texts(dialog.getWindow().getDecorView());
    }

    /** the text of the toast shown last, or "null" */
    protected static String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }
}
