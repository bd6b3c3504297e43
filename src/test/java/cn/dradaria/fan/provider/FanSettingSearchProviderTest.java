/*
 * Queries the fan settings search provider through the application's ContentResolver, in the way
 * the system's settings search would, and checks the rows it returns. setUp registers the provider
 * with Robolectric. Each test reads the raw-indexable table into string arrays through rawRows,
 * which also checks the column layout. The tests then compare titles, screen titles, summaries and
 * intent actions at fixed row positions. assertOpensActivity resolves each row's action inside its
 * target package, so a row whose action has no matching activity fails. Feature flags set through
 * FeatureStore change which rows appear, and tearDown clears them.
 */
package cn.dradaria.fan.provider;

import static android.provider.SearchIndexablesContract.COLUMN_INDEX_RAW_INTENT_ACTION;
import static android.provider.SearchIndexablesContract.COLUMN_INDEX_RAW_INTENT_TARGET_PACKAGE;
import static android.provider.SearchIndexablesContract.COLUMN_INDEX_RAW_SCREEN_TITLE;
import static android.provider.SearchIndexablesContract.COLUMN_INDEX_RAW_SUMMARY_ON;
import static android.provider.SearchIndexablesContract.COLUMN_INDEX_RAW_TITLE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.provider.SearchIndexablesContract;

import com.talletia.feature.FeatureStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FanSettingSearchProviderTest {
    /**
     * query builds every content URI from this, so it has to match the authority the provider is
     * registered under.
     */
    private static final String AUTHORITY = "cn.dradaria.fan.search";

    private ContentResolver mResolver;

    @Before
    public void setUp() {
        // attached with the manifest's declaration, which the framework class checks
        Robolectric.setupContentProvider(FanSettingSearchProvider.class);
        mResolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    @After
    public void tearDown() {
        // FeatureStore is static and outlives a test; without clearing it, the flags set by
        // lightAndTabletRowsFollowFeatures would change the row count that
        // rawRowsOpenTheFanScreens expects.
        FeatureStore.clear();
    }

    @Test
    public void rawRowsOpenTheFanScreens() {
        List<String[]> rows = rawRows();
        assertEquals(8, rows.size());
        String[] mode = rows.get(3);
        assertEquals("Fan mode", mode[COLUMN_INDEX_RAW_TITLE]);
        assertEquals("Cooling fan > Fan mode", mode[COLUMN_INDEX_RAW_SCREEN_TITLE]);
        assertEquals("cn.dradaria.fan.action.FAN_MODE_CHOOSE_ACTIVITY", mode[COLUMN_INDEX_RAW_INTENT_ACTION]);
        assertEquals("Turns the fan on by itself while the phone charges quickly",
                rows.get(1)[COLUMN_INDEX_RAW_SUMMARY_ON]);
        assertEquals("Cooling fan > Startup sound > Pick a song", rows.get(7)[COLUMN_INDEX_RAW_SCREEN_TITLE]);
        // Every row, not only the ones checked by position, must resolve to an activity in its own
        // target package.
        for (String[] row : rows) {
            assertOpensActivity(row);
        }

        // The XML-resource and non-indexable-key tables must come back empty but still carry the
        // contract's columns; try-with-resources closes both cursors.
        try (Cursor xml = query(SearchIndexablesContract.INDEXABLES_XML_RES_PATH);
             Cursor keys = query(SearchIndexablesContract.NON_INDEXABLES_KEYS_PATH)) {
            assertEquals(0, xml.getCount());
            assertArrayEquals(SearchIndexablesContract.INDEXABLES_XML_RES_COLUMNS, xml.getColumnNames());
            assertEquals(0, keys.getCount());
            assertArrayEquals(SearchIndexablesContract.NON_INDEXABLES_KEYS_COLUMNS, keys.getColumnNames());
        }
    }

    @Test
    public void lightAndTabletRowsFollowFeatures() {
        FeatureStore.set("ZTE_FEATURE_FAN_COLORFUL_LIGHT", true);
        FeatureStore.set("ZTE_TABLET_ENABLE", true);
        List<String[]> rows = rawRows();
        assertEquals(9, rows.size());
        assertEquals("Fan off during voice and video calls", rows.get(2)[COLUMN_INDEX_RAW_TITLE]);
        assertEquals("Fan light", rows.get(3)[COLUMN_INDEX_RAW_TITLE]);
        assertEquals("Cooling fan > Fan light", rows.get(3)[COLUMN_INDEX_RAW_SCREEN_TITLE]);
        assertEquals("cn.dradaria.fan.action.FAN_COLORFUL_LIGHT_ACTIVITY", rows.get(3)[COLUMN_INDEX_RAW_INTENT_ACTION]);
        assertOpensActivity(rows.get(3));

        // the dazzling light has no screen of its own here; an RGB light sits on the main screen
        FeatureStore.set("COLORFULLIGHT_SUPPORT_DAZZLING", true);
        // This property value together with the dazzling flag keeps the light row and the count of
        // 9, but the row's screen title and action now point at the main fan screen instead of a
        // separate one.
        ShadowSystemProperties.override("ro.vendor.product.zte_pcb", "5");
        rows = rawRows();
        assertEquals(9, rows.size());
        assertEquals("Fan light", rows.get(3)[COLUMN_INDEX_RAW_TITLE]);
        assertEquals("Cooling fan", rows.get(3)[COLUMN_INDEX_RAW_SCREEN_TITLE]);
        assertEquals("cn.dradaria.fan.action.FAN_SETTINGS", rows.get(3)[COLUMN_INDEX_RAW_INTENT_ACTION]);
    }

    /**
     * Builds an intent from the row's action, limited by setPackage to the row's target package,
     * and asks the PackageManager to resolve it; a null ResolveInfo means no declared activity
     * there handles that action.
     */
    private static void assertOpensActivity(String[] row) {
        Intent intent = new Intent(row[COLUMN_INDEX_RAW_INTENT_ACTION])
                .setPackage(row[COLUMN_INDEX_RAW_INTENT_TARGET_PACKAGE]);
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0);
        assertNotNull("no activity for " + intent, info);
    }

    private Cursor query(String path) {
        return mResolver.query(Uri.parse("content://" + AUTHORITY + "/" + path), null, null, null, null);
    }

    /**
     * Checks the column names before reading, so the COLUMN_INDEX_RAW_* constants index the right
     * cells, then copies each row cell by cell as strings.
     */
    private List<String[]> rawRows() {
        List<String[]> rows = new ArrayList<>();
        try (Cursor cursor = query(SearchIndexablesContract.INDEXABLES_RAW_PATH)) {
            assertArrayEquals(SearchIndexablesContract.INDEXABLES_RAW_COLUMNS, cursor.getColumnNames());
            while (cursor.moveToNext()) {
                String[] row = new String[cursor.getColumnCount()];
                for (int i = 0; i < row.length; i++) {
                    row[i] = cursor.getString(i);
                }
                rows.add(row);
            }
        }
        return rows;
    }
}
