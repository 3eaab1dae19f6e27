/*
 * Tests purchases made through MainActivity's static entry points, with IabHelper's test hooks
 * holding the store's products and owned purchases. Each purchase starts the store's screen for a
 * result. The test reads the request code and payload that screen was started with, then answers
 * through onActivityResult. Checks use the ordered native calls from engineCalls and, for some
 * items, the Adjust event logged in the background.
 */
package jp.co.welrovan.game;

import static jp.co.welrovan.game.GameTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;

import jp.co.moregames.InAppBilling.utils.IabHelper;

/** Purchases: the game buys through MainActivity; the test answers as the store. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    private static final String ITEM = "jp.co.welrovan.otome.games.samuraibladeforeign_001";
    private static final String BONUS = "jp.co.welrovan.otome.games.samuraibladeforeign_bonusstory_main_1_13_6";
    private MainActivity activity;

    @Before
    public void setUp() {
        // The game is marked started before each test, and the log is then cleared so only the
        // test's own calls are counted.
        activity = GameTestSupport.startActivity().get();
        MainActivity.onStartedGame();
        ShadowLog.clear();
    }

    /** The payload that the app sent to the store's purchase screen under this request code. */
    private String requestedPayload(int requestCode) {
        // Takes the next activity started for a result; a different request code fails here.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, request.requestCode);
        return request.intent.getStringExtra(IabHelper.EXTRA_DEVELOPER_PAYLOAD);
    }

    /** The store's answer to the purchase screen: cancelled, then paid with the given payload. */
    private void cancelThenPay(int requestCode, String sku, Runnable purchase, String payload) throws Exception {
        // Runs the purchase twice, answering cancelled and then paid. With a null payload the paid
        // answer echoes the payload the app sent, so it matches; any other value tests a mismatch.
        purchase.run();
        idle();
        requestedPayload(requestCode);
        activity.onActivityResult(requestCode, Activity.RESULT_CANCELED, null);
        idle();
        purchase.run();
        idle();
        String sent = requestedPayload(requestCode);
        activity.onActivityResult(requestCode, Activity.RESULT_OK,
                IabHelper.purchaseData(sku, payload == null ? sent : payload, "GPA.0001"));
        idle();
    }

    private static void assertAdjustEvent(String event) throws InterruptedException {
        // Adjust sends in the background, so the log is polled up to 100 times, 100 ms apart
        // (about 10 s), for an "Added package" line that contains the event.
        for (int i = 0; i < 100; i++) {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Adjust")) {
                if (item.msg.contains("Added package") && item.msg.contains(event)) {
                    return;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no Adjust event " + event);
    }

    @Test
    public void itemsListThenUnpaidGivesNothingAndPaidReachesTheGameAndAdjust() throws Exception {
        IabHelper.putProduct(ITEM, "Coins", "100 coins", "120 JPY");
        MainActivity.getSkuDetailsList(new String[] {ITEM});
        idle();
        // The product list reaches the game as four parallel lists: ids, titles, descriptions and
        // prices.
        assertEquals(Arrays.asList("onSuccessGetProductId([" + ITEM + "], [Coins], [100 coins], [120 JPY])"),
                GameTestSupport.engineCalls());

        ShadowLog.clear();
        cancelThenPay(1001, ITEM, () -> MainActivity.purchaseProductId(ITEM), null);
        // Each attempt reports onPurchase, and only the paid one ends with finished true.
        assertEquals(Arrays.asList("onPurchase(" + ITEM + ")", "onPurchase(" + ITEM + ")",
                "onFinishedPurchase(true, " + ITEM + ")"), GameTestSupport.engineCalls());
        assertAdjustEvent("event(120.00000 JPY, '7lc6vh')");
    }

    @Test
    public void sideStoriesListThenUnpaidGivesNothingAndPaidReachesTheGame() throws Exception {
        String sku = "jp.co.welrovan.otome.games.samuraibladeforeign_sidestory_1";
        IabHelper.putProduct(sku, "Side story", "A side story", "240 JPY");
        MainActivity.getSideStorySkuDetailsList(new String[] {sku});
        idle();
        assertEquals(Arrays.asList("onSuccessGetSideStoryProductId([" + sku + "], [Side story], [A side story], [240 JPY])"),
                GameTestSupport.engineCalls());

        ShadowLog.clear();
        // Side stories use request code 1002, items 1001 and bonus stories 1003.
        cancelThenPay(1002, sku, () -> MainActivity.purchaseSideStoryProductId(sku), null);
        assertEquals(Arrays.asList("onSideStoryPurchase(" + sku + ")", "onSideStoryPurchase(" + sku + ")",
                "onFinishedSideStoryPurchase(true, " + sku + ")"), GameTestSupport.engineCalls());
    }

    @Test
    public void bonusStoriesListThenUnpaidGivesNothingAndPaidReachesTheGameAndAdjust() throws Exception {
        IabHelper.putProduct(BONUS, "Bonus story", "A bonus story", "360 JPY");
        MainActivity.getBonusStorySkuDetailsList(new String[] {BONUS});
        idle();
        assertEquals(Arrays.asList("onSuccessGetBonusStoryProductId([" + BONUS + "], [Bonus story], [A bonus story], [360 JPY])"),
                GameTestSupport.engineCalls());

        ShadowLog.clear();
        cancelThenPay(1003, BONUS, () -> MainActivity.purchaseBonusStoryProductId(BONUS), null);
        assertEquals(Arrays.asList("onBonusStoryPurchase(" + BONUS + ")", "onBonusStoryPurchase(" + BONUS + ")",
                "onFinishedBonusStoryPurchase(true, " + BONUS + ")"), GameTestSupport.engineCalls());
        assertAdjustEvent("event(360.00000 JPY, 'p69lu8')");
    }

    @Test
    public void aPayloadThatDoesNotMatchIsRefused() throws Exception {
        String sku = "jp.co.welrovan.otome.games.samuraibladeforeign_002";
        IabHelper.putProduct(sku, "Coins", "500 coins", "600 JPY");
        MainActivity.getSkuDetailsList(new String[] {sku});
        idle();
        ShadowLog.clear();
        cancelThenPay(1001, sku, () -> MainActivity.purchaseProductId(sku), "not-the-payload");
        // contains is used because only the refusal matters here: a payload that does not match
        // reports finished false.
        assertTrue(GameTestSupport.engineCalls().contains("onFinishedPurchase(false, " + sku + ")"));
    }

    @Test
    public void anUnconsumedSideStoryPurchaseIsRestoredAtTheNextQueryOnce() throws Exception {
        String sku = "jp.co.welrovan.otome.games.samuraibladeforeign_sidestory_2";
        IabHelper.putProduct(sku, "Side story", "Another side story", "240 JPY");
        MainActivity.getSideStorySkuDetailsList(new String[] {sku});
        idle();
        MainActivity.purchaseSideStoryProductId(sku);
        idle();
        // The store charged, but its result never reached the app.
        IabHelper.putPurchase(sku, requestedPayload(1002), "GPA.0002");

        ShadowLog.clear();
        MainActivity.getSideStorySkuDetailsList(new String[] {sku});
        idle();
        // The next query first reports the owned purchase as finished true.
        assertEquals("onFinishedSideStoryPurchase(true, " + sku + ")", GameTestSupport.engineCalls().get(0));

        ShadowLog.clear();
        MainActivity.getSideStorySkuDetailsList(new String[] {sku});
        idle();
        // A third query reports only the product list, so the restored purchase is not reported
        // twice.
        assertEquals(Collections.singletonList("onSuccessGetSideStoryProductId([" + sku + "], [Side story], [Another side story], [240 JPY])"),
                GameTestSupport.engineCalls());
    }

    @Test
    public void aSkuThatTheStoreDoesNotListGivesNoItemListAndNullSideStories() {
        // An unlisted item id produces no call at all, while an unlisted side story reports four
        // nulls.
        MainActivity.getSkuDetailsList(new String[] {"unlisted_item"});
        MainActivity.getSideStorySkuDetailsList(new String[] {"unlisted_side_story"});
        idle();
        assertEquals(Collections.singletonList("onSuccessGetSideStoryProductId(null, null, null, null)"),
                GameTestSupport.engineCalls());
    }
}
