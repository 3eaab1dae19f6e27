/*
 * Checks what MainActivity.onStartedGame sets off: the game is told onInitializedSDK(), IGAWorks
 * calls appear as log lines under its tag, and the logged user id stays the same when the activity
 * is destroyed and started again. Analytics calls are checked by reading the hits Google Analytics
 * v4 stores in its SQLite database, which is polled because the hits are written asynchronously.
 */
package jp.co.welrovan.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** SDK start and Google Analytics. */
@RunWith(RobolectricTestRunner.class)
public class SdkTest {

    @Before
    public void setUp() {
        // Each test reads log lines, so no lines from an earlier test may remain.
        ShadowLog.clear();
    }

    /**
     * Messages logged under the IGAWorks tag, in the order they were logged.
     */
    private static List<String> igaworks() {
        List<String> lines = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("IGAWorks")) {
            lines.add(item.msg);
        }
        return lines;
    }

    /**
     * Returns the text after the first 'setUserId ' prefix, or fails with every IGAWorks line in
     * the message when none was logged.
     */
    private static String userId() {
        for (String line : igaworks()) {
            if (line.startsWith("setUserId ")) {
                return line.substring("setUserId ".length());
            }
        }
        throw new AssertionError("no user id in " + igaworks());
    }

    @Test
    public void startedGameStartsTheSdksWithTheSameUserIdOnEveryStart() {
        ActivityController<MainActivity> controller = GameTestSupport.startActivity();
        MainActivity.onStartedGame();
        assertTrue(GameTestSupport.engineCalls().contains("onInitializedSDK()"));
        String first = userId();
        // 36 characters of lower-case hex and hyphens are the length and alphabet of a UUID
        // string.
        assertTrue(first.matches("[0-9a-f-]{36}"));

        ShadowLog.clear();
        // A pause followed by a resume must end the session and start it again.
        controller.pause().resume();
        assertTrue(igaworks().contains("endSession"));
        assertTrue(igaworks().contains("startSession"));

        // A second activity, started after the first is destroyed, must log the same id, so the id
        // is not drawn anew on each start.
        controller.pause().stop().destroy();
        ShadowLog.clear();
        GameTestSupport.startActivity();
        MainActivity.onStartedGame();
        assertEquals(first, userId());
    }

    @Test
    public void analyticsRecordsScreenEventAndSocialHits() throws Exception {
        GameTestSupport.startActivity();
        MainActivity.sendGAScreenTracking("TitleScreen");
        MainActivity.sendGAEventTracking("ShopScreen", "shop", "buy", "coins", 3);
        MainActivity.sendGASocialTracking("Twitter", "share", "story_1");

        List<String> hits = new ArrayList<String>();
        File db = RuntimeEnvironment.getApplication().getDatabasePath("google_analytics_v4.db");
        // Polls up to 100 times at 100 ms, about 10 seconds, rereading all rows each round until
        // three hits exist. A missing file, or a query that fails before the hits2 table exists,
        // just means another round.
        for (int i = 0; i < 100 && hits.size() < 3; i++) {
            Thread.sleep(100);
            hits.clear();
            if (db.exists()) {
                SQLiteDatabase database = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
                Cursor c;
                try {
                    c = database.rawQuery("SELECT hit_string FROM hits2 ORDER BY hit_id", null);
                } catch (android.database.sqlite.SQLiteException e) {
                    database.close();
                    continue;
                }
                while (c.moveToNext()) {
                    // Wrapping each hit string in & lets assertHit match whole fields, so '&ev=3&'
                    // cannot match a longer value such as ev=30.
                    hits.add("&" + c.getString(0) + "&");
                }
                c.close();
                database.close();
            }
        }
        assertEquals(3, hits.size());
        for (String hit : hits) {
            // Every hit must carry the tracking property id.
            assertTrue(hit, hit.contains("&tid=UA-00000000-1&"));
        }
        assertHit(hits.get(0), "t=screenview", "cd=TitleScreen");
        assertHit(hits.get(1), "t=event", "cd=ShopScreen", "ec=shop", "ea=buy", "el=coins", "ev=3");
        assertHit(hits.get(2), "t=social", "sn=Twitter", "sa=share", "st=story_1");
    }

    private static void assertHit(String hit, String... fields) {
        for (String field : fields) {
            assertTrue(hit + " lacks " + field, hit.contains("&" + field + "&"));
        }
    }
}
