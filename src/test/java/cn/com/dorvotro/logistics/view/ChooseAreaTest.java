/*
 * Drives the area picker through its grid: hot cities, then provinces, cities and districts, with
 * a search box filtering the level shown. shown reads the names the grid's adapter holds and tap
 * clicks the cell with a given name, so each step checks the list before the next tap. The
 * isRelease extra decides whether a city ends the pick or districts follow, and assertPicked reads
 * the result the picker sets before it finishes.
 */
package cn.com.dorvotro.logistics.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.AdapterView;
import android.widget.EditText;

import cn.com.dorvotro.logistics.AppTestBase;
import cn.com.dorvotro.logistics.driver.R;
import cn.com.dorvotro.logistics.entity.SharedPrefNames;

import java.io.File;

import org.junit.Test;

/** the area picker over the shipped area data */
public class ChooseAreaTest extends AppTestBase {

    private ChooseAreaActivity open(boolean release) {
        // With isRelease true a chosen city leads on to its districts; with false the city ends
        // the pick.
        return launch(ChooseAreaActivity.class, new Intent().putExtra("isRelease", release));
    }

    private static AdapterView<?> grid(Activity picker) {
        return picker.findViewById(R.id.gvArea);
    }

    /** the names the grid shows, joined by commas */
    private static String shown(Activity picker) {
        AdapterView<?> grid = grid(picker);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each adapter item is a map whose "Name" entry is what this joins.
            names.append(i == 0 ? "" : ",").append(((java.util.Map<?, ?>) grid.getAdapter().getItem(i)).get("Name"));
        }
        return names.toString();
    }

    /** taps the cell that shows the name */
    private static void tap(Activity picker, String name) {
        AdapterView<?> grid = grid(picker);
        // Finds the cell by its index in the shown list; the message lists what was shown when the
        // name is missing, and the click passes only position and id, no view.
        int position = java.util.Arrays.asList(shown(picker).split(",")).indexOf(name);
        assertTrue(name + " not in " + shown(picker), position >= 0);
        grid.performItemClick(null, position, position);
    }

    private static void assertPicked(Activity picker, String province, String city, String district) {
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertTrue(result.getBooleanExtra("isChosen", false));
        // The three names are joined with nothing between, so an empty district still matches, as
        // in "广东省东莞市".
        assertEquals(province + city + district, result.getStringExtra("provinceName")
                + result.getStringExtra("cityName") + result.getStringExtra("districtName"));
        assertTrue(picker.isFinishing());
    }

    @Test
    public void hotCityThenDistrict() {
        ChooseAreaActivity picker = open(true);
        assertEquals("北京市,上海市,南京市,苏州市,杭州市,广州市,深圳市,东莞市", shown(picker));
        // The picker's data lives in a file whose path the settings keep under data_base_url; it
        // must exist once the picker is open.
        String path = context().getSharedPreferences(SharedPrefNames.settingPrefsName, Context.MODE_PRIVATE)
                .getString("data_base_url", "");
        assertTrue(path, new File(path).isFile());
        tap(picker, "深圳市");
        assertEquals("罗湖区,福田区,南山区,宝安区,龙岗区", shown(picker));
        tap(picker, "南山区");
        assertPicked(picker, "广东省", "深圳市", "南山区");
    }

    @Test
    public void hotCityWithoutDistrictsReturnsAtOnce() {
        ChooseAreaActivity picker = open(true);
        tap(picker, "东莞市");
        // A hot city with no districts finishes at once with an empty district.
        assertPicked(picker, "广东省", "东莞市", "");
    }

    @Test
    public void provinceCityDistrict() {
        ChooseAreaActivity picker = open(true);
        click(picker.findViewById(R.id.llProvinces));
        assertEquals("北京市,上海市,江苏省,浙江省,广东省", shown(picker));
        tap(picker, "江苏省");
        assertEquals("南京市,无锡市,苏州市", shown(picker));
        tap(picker, "苏州市");
        tap(picker, "姑苏区");
        assertPicked(picker, "江苏省", "苏州市", "姑苏区");
    }

    @Test
    public void switchingTabsStartsEachTabAtItsTopLevel() {
        ChooseAreaActivity picker = open(true);
        tap(picker, "深圳市");
        click(picker.findViewById(R.id.llProvinces));
        // Switching tabs returns each tab to its top level, so the hot list shows again and 深圳市
        // can be tapped there.
        click(picker.findViewById(R.id.llPopularCity));
        tap(picker, "深圳市");
        assertEquals("罗湖区,福田区,南山区,宝安区,龙岗区", shown(picker));

        click(picker.findViewById(R.id.llProvinces));
        tap(picker, "江苏省");
        // Tapping the provinces tab while inside a province's cities goes back to the province
        // list.
        click(picker.findViewById(R.id.llProvinces));
        tap(picker, "广东省");
        assertEquals("广州市,深圳市,东莞市", shown(picker));
    }

    @Test
    public void withoutReleaseTheCityIsTheLastStep() {
        ChooseAreaActivity picker = open(false);
        click(picker.findViewById(R.id.llProvinces));
        tap(picker, "浙江省");
        tap(picker, "杭州市");
        assertPicked(picker, "浙江省", "杭州市", "");
    }

    @Test
    public void searchFiltersTheCurrentLevel() {
        ChooseAreaActivity picker = open(true);
        click(picker.findViewById(R.id.llProvinces));
        EditText search = picker.findViewById(R.id.actSearch);
        // The filter applies to the level shown: provinces here, then cities, then the districts
        // of 宁波市.
        search.setText("江");
        assertEquals("江苏省,浙江省", shown(picker));
        tap(picker, "浙江省");
        assertEquals("杭州市,宁波市", shown(picker));
        search.setText("宁");
        assertEquals("宁波市", shown(picker));
        tap(picker, "宁波市");
        search.setText("江");
        assertEquals("江北区", shown(picker));
        tap(picker, "江北区");
        assertPicked(picker, "浙江省", "宁波市", "江北区");
    }

    @Test
    public void searchFromTheHotCitiesPicksAProvince() {
        ChooseAreaActivity picker = open(true);
        ((EditText) picker.findViewById(R.id.actSearch)).setText("广");
        // From the hot list a search matches provinces, and tapping one opens its cities rather
        // than ending the pick.
        assertEquals("广东省", shown(picker));
        tap(picker, "广东省");
        assertEquals("广州市,深圳市,东莞市", shown(picker));
        assertFalse(picker.isFinishing());
    }

    @Test
    public void backStepsUpAndLeavesUnchosen() {
        ChooseAreaActivity picker = open(true);
        click(picker.findViewById(R.id.llProvinces));
        tap(picker, "广东省");
        tap(picker, "广州市");
        // Back moves from the districts up to the cities; btnLeft also steps up one level and
        // closes the picker only at the top.
        picker.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("广州市,深圳市,东莞市", shown(picker));
        click(picker.findViewById(R.id.btnLeft));
        assertEquals("北京市,上海市,江苏省,浙江省,广东省", shown(picker));
        assertFalse(picker.isFinishing());
        click(picker.findViewById(R.id.btnLeft));
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The default true makes sure isChosen is set to false rather than left out.
        assertFalse(shadowOf(picker).getResultIntent().getBooleanExtra("isChosen", true));
        assertTrue(picker.isFinishing());
    }
}
