/*
 * Covers the line-hall screens: the origin list, the customers with lines from an origin, one
 * customer's lines, and a line's annex image grid. Lists sit inside PullToRefreshListView, whose
 * inner ListView carries a header, so list() unwraps it, rows() subtracts the header and tap()
 * adds it back to positions. Customer and line screens get CITY and DISTRICT extras, LineActivity
 * also a serialized CUSTOMER map. Picking another origin goes through startActivityForResult, and
 * the tests replay the picker's result into the customer screen themselves; the annex tests run
 * without login.
 */
package cn.com.dorvotro.logistics.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dorvotro.logistics.AppTestBase;
import cn.com.dorvotro.logistics.driver.login.LoginActivity;
import cn.com.dorvotro.logistics.entity.LineCity;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** the line hall: origins, the customers with lines from one, their lines and a line's annex */
public class LineHallTest extends AppTestBase {

    private static ListView list(Activity activity, int id) {
        // The id must name a PullToRefreshListView, or the cast throws.
        return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
    }

    /** rows shown, not counting the pull-to-refresh header */
    private static int rows(ListView list) {
        // No adapter yet counts as 0 rows; an adapter of 3 with one header gives 2.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount();
    }

    /** taps the row as a user does: item positions count the header */
    private static void tap(AdapterView<?> list, int row) {
        // Row 1 under one header clicks position 2; AdapterViews that are not ListViews, such as
        // the annex grid, get no offset.
        int position = row + (list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0);
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
    }

    private Intent customerExtras(String city, String district) {
        return new Intent().putExtra("CITY", city).putExtra("DISTRICT", district);
    }

    @Test
    public void customersFromAnOriginAndAnotherOriginPicked() {
        loginAsDriver();
        LineCustomerActivity customers = launch(LineCustomerActivity.class, customerExtras("深圳市", "南山区"));
        ListView list = list(customers, R.id.ptrListView);
        // The seeded origin has two customers, expected in this order.
        await(() -> rows(list) == 2);
        assertTrue(texts(customers).contains("华南电子科技有限公司\n鹏城食品有限公司"));
        assertEquals("深圳市南山区", ((TextView) customers.findViewById(R.id.tvFromAdd)).getText().toString());

        // Tapping the origin text opens the city picker for result; the test launches it, taps the
        // second city and passes the picker's code and intent back.
        click(customers.findViewById(R.id.tvFromAdd));
        ShadowActivity.IntentForResult pick = shadowOf(customers).getNextStartedActivityForResult();
        assertEquals(LineCityActivity.class.getName(), pick.intent.getComponent().getClassName());
        LineCityActivity cities = launch(LineCityActivity.class, pick.intent);
        ListView cityList = list(cities, R.id.lineListView);
        await(() -> rows(cityList) == 3);
        tap(cityList, 1);
        shadowOf(customers).receiveResult(pick.intent, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
        // The reload for the new origin must show its single customer and the new city and
        // district in the header.
        await(() -> rows(list) == 1 && texts(customers).contains("苏南机械制造有限公司"));
        assertEquals("苏州市吴中区", ((TextView) customers.findViewById(R.id.tvFromAdd)).getText().toString());

        // Tapping that customer starts LineActivity with the customer map and the picked origin
        // split into CITY and DISTRICT.
        tap(list, 0);
        Intent lines = started(customers);
        assertEquals(LineActivity.class.getName(), lines.getComponent().getClassName());
        assertEquals("k03", ((Map<?, ?>) lines.getSerializableExtra("CUSTOMER")).get("CUSTOMER_ID"));
        assertEquals("苏州市", lines.getStringExtra("CITY"));
        assertEquals("吴中区", lines.getStringExtra("DISTRICT"));
    }

    @Test
    public void originsListedAndPickReturned() {
        loginAsDriver();
        LineCityActivity cities = launch(LineCityActivity.class, null);
        ListView list = list(cities, R.id.lineListView);
        await(() -> rows(list) == 3);
        assertTrue(texts(cities).contains("深圳市南山区\n苏州市吴中区\n深圳市宝安区"));
        // Row 2 is the third origin; picking it returns it as a LineCity under line_city with
        // RESULT_OK and finishes the picker.
        tap(list, 2);
        assertEquals(Activity.RESULT_OK, shadowOf(cities).getResultCode());
        LineCity city = (LineCity) shadowOf(cities).getResultIntent().getSerializableExtra("line_city");
        assertEquals("深圳市", city.getCity());
        assertEquals("宝安区", city.getDistrict());
        assertTrue(cities.isFinishing());
    }

    @Test
    public void originsNotRepeatedWhenTheScreenComesBack() {
        loginAsDriver();
        ActivityController<LineCityActivity> controller = Robolectric.buildActivity(LineCityActivity.class).setup();
        ListView list = list(controller.get(), R.id.lineListView);
        await(() -> rows(list) == 3);
        // Resuming leads to a second origin answer; the fixed 1.5 s wait lets it land, and the
        // list must still hold 3 rows, not 6.
        controller.pause().resume();
        long end = System.currentTimeMillis() + 1500; // the second answer comes in meanwhile
        await(() -> System.currentTimeMillis() > end);
        assertEquals(3, rows(list));
    }

    private Intent lineExtras(String customerId, String name) {
        Map<String, String> customer = new HashMap<>();
        customer.put("CUSTOMER_ID", customerId);
        customer.put("CUSTOMER_NAME", name);
        // putExtra needs a Serializable, which HashMap is; the cast picks that overload.
        return new Intent().putExtra("CUSTOMER", (java.io.Serializable) customer)
                .putExtra("CITY", "深圳市").putExtra("DISTRICT", "南山区");
    }

    @Test
    public void linesOfTheCustomerFromTheOrigin() {
        loginAsDriver();
        LineActivity lines = launch(LineActivity.class, lineExtras("k01", "华南电子科技有限公司"));
        ListView list = list(lines, R.id.ptrListView);
        await(() -> rows(list) == 2);
        String shown = texts(lines);
        // Exactly two lines are expected, so the third line name must not appear.
        assertTrue(shown, shown.contains("华南电子科技有限公司\n深圳南山-广州天河\n深圳南山-东莞"));
        assertFalse(shown.contains("深圳南山-广州白云"));
    }

    @Test
    public void customerWithoutLinesFromTheOriginIsTold() {
        loginAsDriver();
        LineActivity lines = launch(LineActivity.class, lineExtras("k03", "苏南机械制造有限公司"));
        // With no lines the screen only shows this toast and leaves the list empty.
        await(() -> "当前始发地暂无线路！".equals(toast()));
        assertEquals(0, rows(list(lines, R.id.ptrListView)));
    }

    @Test
    public void linesNeedTheDriversCredentials() {
        loginAsDriver();
        // A wrong stored password makes the lines request fail; the test expects the saved phone
        // cleared, LoginActivity started and no rows.
        userPrefs().edit().putString("password", "0000").commit();
        LineActivity lines = launch(LineActivity.class, lineExtras("k01", "华南电子科技有限公司"));
        await(() -> userPrefs().getString("phone", null) == null);
        assertEquals(LoginActivity.class.getName(), started(lines).getComponent().getClassName());
        assertEquals(0, rows(list(lines, R.id.ptrListView)));
    }

    @Test
    public void annexImagesShownAndOpened() {
        LineAnnexActivity annex = launch(LineAnnexActivity.class,
                new Intent().putExtra("IMG_ANNEX", ",annex_l001_1.png,annex_l001_2.png"));
        AdapterView<?> grid = annex.findViewById(R.id.gvAnnex);
        assertEquals(2, grid.getAdapter().getCount());
        // Tapping the second image opens the image detail screen with that file name.
        tap(grid, 1);
        Intent detail = started(annex);
        assertEquals("cn.com.dorvotro.logistics.view.ImageDetailActivity", detail.getComponent().getClassName());
        assertEquals("annex_l001_2.png", detail.getStringExtra("imagename"));
    }

    @Test
    public void lineWithoutAnnexShowsTheEmptyView() {
        LineAnnexActivity annex = launch(LineAnnexActivity.class, new Intent().putExtra("IMG_ANNEX", ""));
        // An empty annex string shows the empty view and hides the grid.
        assertEquals(View.VISIBLE, annex.findViewById(R.id.empty).getVisibility());
        assertEquals(View.GONE, annex.findViewById(R.id.gvAnnex).getVisibility());
    }
}
