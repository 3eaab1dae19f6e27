/*
 * Starts MainActivity with the default zone set to Tokyo and checks the start-up state: every ad
 * container is hidden, both interstitial close buttons have click listeners, the content view
 * holds nine children, and the only call to the game is the zone offset.
 */
package jp.co.welrovan.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.RelativeLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.TimeZone;

import jp.co.welrovan.otome.games.samuraibladeforeign.R;

/** Start and lifecycle. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private TimeZone zone;

    @Before
    public void setUp() {
        // The default zone is saved here and restored in tearDown, because the test changes it for
        // the whole JVM.
        zone = TimeZone.getDefault();
        ShadowLog.clear();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void startBuildsOverlaysAndHandsTheGameTheZoneOffset() {
        // Tokyo is UTC+9 with no daylight saving, so the offset sent is 9 * 60 = 540 minutes.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        MainActivity activity = GameTestSupport.startActivity().get();

        for (int id : new int[] {R.id.adg_rect, R.id.adg_inter_one, R.id.adg_inter_two, R.id.adg_header, R.id.adg_footer}) {
            RelativeLayout container = activity.findViewById(id);
            assertEquals(View.GONE, container.getVisibility());
        }
        assertTrue(activity.findViewById(R.id.adg_inter_one_close).hasOnClickListeners());
        assertTrue(activity.findViewById(R.id.adg_inter_two_close).hasOnClickListeners());
        // The engine's view, then the web-view root, the movie root and the AdMob roots.
        assertEquals(9, ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
        assertEquals(Arrays.asList("setTimezoneOffset(540)"), GameTestSupport.engineCalls());
    }
}
