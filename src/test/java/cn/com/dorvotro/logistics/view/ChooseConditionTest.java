/*
 * Robolectric tests of ChooseConditionActivity, which is opened with a chooseType extra and
 * answers through its result intent. Lists read from resources are counted straight after launch,
 * while lists that come from the backend are awaited with awaitItems, because their adapter is
 * filled later. Each pick goes through pick, which checks the whole result: the RESULT_OK code,
 * the chosenItem and itemIndex extras, isChosen set to true, and the screen finishing. Tests then
 * read the entity that each server list adds as a serializable extra.
 */
package cn.com.dorvotro.logistics.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import cn.com.dorvotro.logistics.AppTestBase;
import cn.com.dorvotro.logistics.driver.R;
import cn.com.dorvotro.logistics.entity.CdsCarTypeInfo;
import cn.com.dorvotro.logistics.entity.CompanyInfo;
import cn.com.dorvotro.logistics.entity.ParkInfo;

import org.junit.Test;

/** the condition picker: local lists from the resources, server lists from the backend */
public class ChooseConditionTest extends AppTestBase {

    private ChooseConditionActivity open(Intent intent) {
        return launch(ChooseConditionActivity.class, intent);
    }

    private static GridView grid(Activity picker) {
        return picker.findViewById(R.id.gvCondition);
    }

    /** the grid's items once it has the given number */
    private GridView awaitItems(Activity picker, int count) {
        // Polls until the adapter exists and holds exactly count items; reading the count straight
        // after launch could meet a null adapter for server lists.
        await(() -> grid(picker).getAdapter() != null && grid(picker).getAdapter().getCount() == count);
        return grid(picker);
    }

    /** taps the item, then returns the answer */
    private static Intent pick(Activity picker, int position, String expected) {
        GridView grid = grid(picker);
        // Checking the label before the tap makes a wrong position fail on the item itself rather
        // than later on the result.
        assertEquals(expected, grid.getAdapter().getItem(position));
        // A null view is passed, with the position used as both position and id, so the activity's
        // click handler must work from the position alone.
        grid.performItemClick(null, position, position);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(expected, result.getStringExtra("chosenItem"));
        // The default of -1 keeps a missing extra from passing: serverCompanies picks position 0,
        // which a default of 0 would match.
        assertEquals(position, result.getIntExtra("itemIndex", -1));
        // The default of false makes a missing isChosen flag fail the check.
        assertTrue(result.getBooleanExtra("isChosen", false));
        assertTrue(picker.isFinishing());
        return result;
    }

    @Test
    public void localCarLength() {
        ChooseConditionActivity picker = open(new Intent().putExtra("chooseType", 1002));
        assertEquals("车长", ((TextView) picker.findViewById(R.id.tvTitle)).getText().toString());
        // No await here: the count is read at once, so this list must be in the adapter by the
        // time launch returns.
        assertEquals(9, grid(picker).getAdapter().getCount());
        pick(picker, 5, "9.6米");
    }

    @Test
    public void serverCarTypesWithTheDefaultPreselected() {
        ChooseConditionActivity picker = open(new Intent().putExtra("chooseType", 1001)
                .putExtra(ChooseConditionActivity.EXTRA_DEFAULT_CAR_TYPE, "高栏车"));
        GridView grid = awaitItems(picker, 4);
        int orange = picker.getResources().getColor(R.color.text_color_deep_orange);
        // getView builds a fresh row for position 2, the item matching the default "高栏车". That row
        // must be drawn in deep orange and row 0 must not.
        TextView preselected = (TextView) grid.getAdapter().getView(2, null, grid);
        assertEquals(orange, preselected.getCurrentTextColor());
        assertFalse(orange == ((TextView) grid.getAdapter().getView(0, null, grid)).getCurrentTextColor());
        CdsCarTypeInfo carType = (CdsCarTypeInfo) pick(picker, 3, "冷藏车").getSerializableExtra("carTypeInfo");
        assertEquals("t04", carType.CAR_TYPE_ID);
        assertEquals("7.6", carType.LENGTH);
    }

    @Test
    public void serverParks() {
        ChooseConditionActivity picker = open(new Intent().putExtra("chooseType", 10019));
        awaitItems(picker, 2);
        ParkInfo park = (ParkInfo) pick(picker, 1, "西区物流园").getSerializableExtra("parkInfo");
        assertEquals("p02", park.PARK_NO);
    }

    @Test
    public void serverCompanies() {
        ChooseConditionActivity picker = open(new Intent().putExtra("chooseType", 10020));
        awaitItems(picker, 2);
        CompanyInfo company = (CompanyInfo) pick(picker, 0, "示例物流有限公司").getSerializableExtra("companyInfo");
        assertEquals("c01", company.COMPANY_ID);
    }

    @Test
    public void leavingAnswersUnchosen() {
        ChooseConditionActivity picker = open(new Intent().putExtra("chooseType", 1009));
        // Leaving without a choice still gives RESULT_OK, not RESULT_CANCELED, so callers must
        // read isChosen; the default of true makes a missing flag fail.
        click(picker.findViewById(R.id.btnLeft));
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertFalse(shadowOf(picker).getResultIntent().getBooleanExtra("isChosen", true));
    }
}
