/*
 * Opens NewMessageActivity for a waybill number passed as an extra and checks the details the
 * server returns and the changing seconds field. It also checks that btnKnow marks the waybill
 * read on the server, and that an unknown number shows the server's message. A separate test
 * starts LocationForegroundService and follows its notification's content intent to
 * NotificationActivity.
 */
package cn.com.dorvotro.logistics.driver.HomePage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.widget.TextView;

import cn.com.dorvotro.logistics.AppTestBase;
import cn.com.dorvotro.logistics.driver.R;
import cn.com.dorvotro.logistics.service.LocationForegroundService;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/** the new-waybill message and the notification screen of the location service */
public class MessageTest extends AppTestBase {
    /**
     * A waybill in the test data whose DRIVER_IS_READ must read 0 once its message is
     * acknowledged.
     */
    private static final String UNREAD = "YD20240602001";

    private NewMessageActivity message(String waybill) {
        loginAsDriver();
        // Login comes first so the waybill lookup is made as the driver.
        return launch(NewMessageActivity.class, new Intent().putExtra(NewMessageActivity.EXTRA_WAYBILL_NO, waybill));
    }

    private static String text(NewMessageActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void newWaybillMessageShowsTheWaybillAndMarksItRead() {
        NewMessageActivity message = message(UNREAD);
        await(() -> UNREAD.equals(text(message, R.id.tvWaybillNumber)));
        assertEquals("南山仓", text(message, R.id.tvFrom));
        assertEquals("长安仓", text(message, R.id.tvTo));
        assertEquals("2024-06-02 14:00", text(message, R.id.tvStratCar));
        assertEquals("示例商贸有限公司", text(message, R.id.tvCustomerName));
        // The seconds field changing to 29s shows the timer runs after the details load.
        await(() -> "29s".equals(text(message, R.id.tvSeconds)));

        click(message.findViewById(R.id.btnKnow));
        Map<String, Object> waybill = server.store.find("waybills", "WAYBILL_NUMBER", UNREAD);
        // Waits for the screen to close before the read flag is checked.
        await(message::isFinishing);
        // String.valueOf lets a stored number and a string compare alike.
        assertEquals("0", String.valueOf(waybill.get("DRIVER_IS_READ")));
    }

    @Test
    public void unknownWaybillShowsTheServersMessage() {
        NewMessageActivity message = message("YD0000000");
        await(() -> "运单不存在".equals(toast()));
        // The fields stay empty when the server reports no such waybill.
        assertEquals("", text(message, R.id.tvWaybillNumber));
    }

    @Test
    public void locationServiceNotificationOpensTheNotificationScreen() {
        // create() alone is enough for a foreground notification to be recorded and inspected.
        ServiceController<LocationForegroundService> service = Robolectric.buildService(LocationForegroundService.class).create();
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        // The content PendingIntent's saved intent is the one a tap would send.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(NotificationActivity.class.getName(), opened.getComponent().getClassName());
        NotificationActivity screen = launch(NotificationActivity.class, opened);
        assertTrue(texts(screen).contains("货运助手正在后台运行"));
        // Destroyed so the service does not outlive the test.
        service.destroy();
    }
}
