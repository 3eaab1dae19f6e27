/*
 * Covers the two kinds of web views MainActivity puts over the game: local HTML panels from
 * assets, placed in a LinearLayout and scaled from a 320-wide layout, and the recommend overlay
 * held in RecmWebView's static root view with its progress dialog. setUp fixes a 640dp-wide screen
 * so the scale is 2, and clears RecmWebView.mRootView so no root survives from an earlier test.
 * Overlay tests go through showOverlay, which also checks the progress dialog around a page load.
 * Closing is checked through the static is_show flag, the emptied root and the BGM calls.
 */
package jp.co.welrovan.game;

import static jp.co.welrovan.game.GameTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.util.Arrays;

import jp.co.welrovan.otome.games.samuraibladeforeign.R;

/** Local HTML panels and the recommend web overlay. */
@RunWith(RobolectricTestRunner.class)
public class WebViewsTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        // w640dp makes the window 640 px wide at Robolectric's default density, the width the
        // scale check relies on.
        RuntimeEnvironment.setQualifiers("w640dp-h960dp");
        RecmWebView.mRootView = null;
        controller = GameTestSupport.startActivity();
        activity = controller.get();
        ShadowLog.clear();
    }

    @Test
    public void localPanelsArePlacedScaledStackedAndRemoved() {
        Point window = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(window);
        // Panels are laid out in a 320-unit width, so every given size is multiplied by window
        // width / 320 = 640 / 320 = 2.
        float scale = window.x / 320f;
        assertEquals(2f, scale, 0f);

        ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
        MainActivity.ServiceRequestLocalLeft("panel_left", 10, 20, 100, 50, 7);
        idle();
        WebView left = find(root, "file:///android_asset/panel_left.html");
        left.setBottom(left.getTop() + 100); // Robolectric's WebView is never sized: size it as a device would
        MainActivity.ServiceRequestLocalCenter("panel_center", 5, 10, 150, 60, 8);
        idle();
        WebView center = find(root, "file:///android_asset/panel_center.html");
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) left.getLayoutParams();
        // Width and height are the given 100 and 50 times 2, and the centre panel's top margin
        // also adds half the window height.
        assertEquals(Arrays.asList(200, 100, 20, 20), Arrays.asList(lp.width, lp.height, lp.leftMargin, lp.topMargin));
        // The bottom margin equals minus the left panel's 100 px height, so the next view in the
        // vertical LinearLayout starts back at its top; this is why that height is set by hand
        // above.
        assertEquals(-100, lp.bottomMargin);
        LinearLayout.LayoutParams cp = (LinearLayout.LayoutParams) center.getLayoutParams();
        assertEquals(Arrays.asList(300, 120, 30, (int) (window.y / 2f + 20)), Arrays.asList(cp.width, cp.height, cp.leftMargin, cp.topMargin));
        // ServiceExist reports 1 while a panel with id 8 is shown and 0 once ServiceRemove has
        // taken it away.
        assertEquals(1, MainActivity.ServiceExist(8));

        MainActivity.ServiceRemove(8);
        idle();
        assertEquals(0, MainActivity.ServiceExist(8));
        // Removing panel 8 puts the left panel's bottom margin back to 0.
        assertEquals(0, lp.bottomMargin);

        WebViewClient client = shadowOf(left).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(left, "native://example.com/news"));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://example.com/news", browser.getDataString());
        assertTrue(client.shouldOverrideUrlLoading(left, "natives://example.com/news"));
        assertEquals("https://example.com/news", shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(client.shouldOverrideUrlLoading(left, "file:///android_asset/other.html"));
    }

    /**
     * Returns the first WebView under root whose last loaded URL equals url, or null if none does.
     */
    private static WebView find(View root, String url) {
        for (WebView web : GameTestSupport.find(root, WebView.class)) {
            if (url.equals(shadowOf(web).getLastLoadedUrl())) {
                return web;
            }
        }
        return null;
    }

    /**
     * Shows the overlay and walks it through one page load: the progress dialog must be showing
     * after onPageStarted and dismissed after onPageFinished.
     */
    private WebView showOverlay(String url) {
        MainActivity.showRecmWebView(url);
        idle();
        WebView web = activity.findViewById(R.id.view_recm_web_view);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, url, null);
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        client.onPageFinished(web, url);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        return web;
    }

    /**
     * Presses and releases the back key, then runs posted work so that any closing has taken
     * effect.
     */
    private void back() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    @Test
    public void recommendOverlayStepsBackThenClosesAndTurnsTheMusicBackOn() {
        WebView web = showOverlay("https://example.com/recommend");
        // The overlay's user agent ends in ';StoryApp', and showing the overlay mutes the music
        // with enableBGMSound(false).
        assertTrue(web.getSettings().getUserAgentString().endsWith(";StoryApp"));
        assertEquals(Arrays.asList("enableBGMSound(false)"), GameTestSupport.engineCalls());

        ShadowWebView shadow = shadowOf(web);
        // With history, the back key steps back once with goBack and leaves the overlay open.
        shadow.setCanGoBack(true);
        back();
        assertEquals(1, shadow.getGoBackInvocations());
        assertTrue(RecmWebView.is_show);
        shadow.getWebViewClient().onPageFinished(web, "https://example.com/recommend");

        // Without history, the back key closes the overlay: is_show drops, the root view is
        // emptied and the music is switched back on.
        shadow.setCanGoBack(false);
        back();
        assertFalse(RecmWebView.is_show);
        assertEquals(0, RecmWebView.mRootView.getChildCount());
        assertEquals(Arrays.asList("enableBGMSound(false)", "enableBGMSound(true)"), GameTestSupport.engineCalls());
    }

    @Test
    public void recommendOverlaysCloseButtonClosesIt() {
        showOverlay("https://example.com/recommend");
        // The close button reaches the same end state as back with no history.
        activity.findViewById(R.id.btn_recm_web_view_close).performClick();
        assertFalse(RecmWebView.is_show);
        assertEquals(0, RecmWebView.mRootView.getChildCount());
        assertEquals(Arrays.asList("enableBGMSound(false)", "enableBGMSound(true)"), GameTestSupport.engineCalls());
    }

    @Test
    public void recommendOverlayAndItsProgressFollowTheRecreatedActivity() {
        showOverlay("https://example.com/recommend");
        activity.findViewById(R.id.btn_recm_web_view_close).performClick();
        // After recreate the overlay is shown again, and its progress dialog must belong to the
        // new activity, not the one recreate destroyed.
        activity = controller.recreate().get();
        idle();
        showOverlay("https://example.com/recommend");
        assertSame(activity, ShadowDialog.getLatestDialog().getOwnerActivity());
    }

    @Test
    public void backBeforeTheFirstPageStartsClosesTheOverlay() throws Exception {
        // Clearing the static _progress by reflection recreates the state before any page has
        // started, and back must still close the overlay.
        Field progress = RecmWebView.class.getDeclaredField("_progress");
        progress.setAccessible(true);
        progress.set(null, null);
        MainActivity.showRecmWebView("https://example.com/recommend");
        idle();
        back();
        assertFalse(RecmWebView.is_show);
        assertEquals(0, RecmWebView.mRootView.getChildCount());
    }
}
