/*
 * Drives MainActivity's static entry points under Robolectric and checks what each leaves behind:
 * the opening movie's video path, music volume and end report, the exit and language dialogs'
 * results, the intents for mail and links, a written file, and device values. setUp starts a fresh
 * activity and fixes the music volume at 10 before each test, so the movie tests can see it scaled
 * to 5 and then restored. Effects on the game are read from GameTestSupport.engineCalls() and
 * compared against exact lists.
 */
package jp.co.welrovan.game;

import static jp.co.welrovan.game.GameTestSupport.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import jp.co.welrovan.otome.games.samuraibladeforeign.R;

/** The opening movie, the exit and language dialogs, mail, links, the saved still and device info. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private AudioManager audio;

    @Before
    public void setUp() {
        controller = GameTestSupport.startActivity();
        activity = controller.get();
        audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Volume 10 is the baseline: playOpeningMovie's 0.5f factor should give 10 * 0.5 = 5 while
        // the movie plays, and ending the movie should bring it back to 10.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 10, 0);
        ShadowLog.clear();
    }

    /**
     * Starts the opening movie with the given skippable flag (1 skippable, 0 not) and checks what
     * both movie tests need: the VideoView plays the English movie from raw resources and the
     * music volume has been halved to 5.
     */
    private VideoView playMovie(int skippable) {
        MainActivity.playOpeningMovie(skippable, 0.5f, 0);
        idle();
        VideoView video = activity.findViewById(R.id.movie_videoView);
        assertEquals("android.resource://" + activity.getPackageName() + "/" + R.raw.opening_movie_en,
                shadowOf(video).getVideoPath());
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        return video;
    }

    @Test
    public void skippableMovieKeepsItsPlaceAcrossPauseAndEndsOnATap() {
        VideoView video = playMovie(1);
        // Under Robolectric, firing the prepared callback by hand is what starts playback, so the
        // state must then be START.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        video.seekTo(1500);
        // The clip is paused at 1500 ms and then moved to 0 while paused; reading 1500 after
        // resume shows the activity saved the position on pause and sought back to it, rather than
        // keeping whatever the view held.
        controller.pause();
        video.seekTo(0);
        controller.resume();
        idle();
        assertEquals(1500, video.getCurrentPosition());

        // On a skippable movie a tap on the surrounding frame ends it: the volume returns to 10,
        // the VideoView is gone from the hierarchy and the game is told openingMovieEnd().
        activity.findViewById(R.id.movie_frame).performClick();
        idle();
        assertEquals(10, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(null, activity.findViewById(R.id.movie_videoView));
        assertTrue(GameTestSupport.engineCalls().contains("openingMovieEnd()"));
    }

    @Test
    public void unskippableMovieIgnoresATapAndEndsWithTheClip() {
        VideoView video = playMovie(0);
        // performClick returns false when no click listener is set, so an unskippable movie's
        // frame has none and the tap tells the game nothing.
        assertFalse(activity.findViewById(R.id.movie_frame).performClick());
        idle();
        assertEquals(Collections.emptyList(), GameTestSupport.engineCalls());

        // Only the completion callback ends an unskippable movie, with the same end report and
        // volume restore as a tap.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        idle();
        assertEquals(Arrays.asList("openingMovieEnd()"), GameTestSupport.engineCalls());
        assertEquals(10, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void exitDialogEndsTheGameOnYesOnly() {
        // No closes the exit dialog without telling the game anything; the dialog is shown again
        // because the first click dismissed it, and only Yes sends cocosEnd().
        MainActivity.showAidExit();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(Collections.emptyList(), GameTestSupport.engineCalls());

        MainActivity.showAidExit();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList("cocosEnd()"), GameTestSupport.engineCalls());
    }

    @Test
    public void languagePickSendsLanguageZero() {
        // With argument 1 the first item shows lang_select_1, and clicking that first item sends
        // onSelectedLanguage(0).
        MainActivity.showSelectLangListView(1);
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.lang_select_1), shadowOf(dialog).getItems()[0].toString());
        shadowOf(dialog).clickOnItem(0);
        idle();
        assertEquals(Arrays.asList("onSelectedLanguage(0)"), GameTestSupport.engineCalls());
    }

    @Test
    public void mailOpensAMailtoIntentAndTheReviewMailsResultReachesTheGame() {
        // A plain mail is a SENDTO intent whose mailto: URI is built from the address, with the
        // subject and body as extras; it starts without a result and sends nothing to the game.
        MainActivity.sendMail("support@example.com", "Hello", "Body text");
        idle();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@example.com", mail.getDataString());
        assertEquals("Hello", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Body text", mail.getStringExtra(Intent.EXTRA_TEXT));

        // The review mail is started for a result, and feeding back RESULT_CANCELED still yields
        // onSendMailResult(true), so a cancelled result reaches the game as true.
        MainActivity.sendMailForReview("review@example.com", "Review", "Stars");
        idle();
        Intent review = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("mailto:review@example.com", review.getDataString());
        shadowOf(activity).receiveResult(review, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(Arrays.asList("onSendMailResult(true)"), GameTestSupport.engineCalls());
    }

    @Test
    public void linksOpenTheBrowser() {
        // goURL and launchUrl both start an ACTION_VIEW intent carrying the URL unchanged as data;
        // launchUrl's intent is checked without idle(), so it has already started when the call
        // returns.
        MainActivity.goURL("https://example.com/a", 0);
        idle();
        Intent a = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, a.getAction());
        assertEquals("https://example.com/a", a.getDataString());
        MainActivity.launchUrl("https://example.com/b");
        Intent b = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, b.getAction());
        assertEquals("https://example.com/b", b.getDataString());
    }

    @Test
    public void stillIsWrittenToTheGivenFile() throws Exception {
        File file = new File(activity.getFilesDir(), "still.png");
        byte[] data = {1, 2, 3, 4};
        // idle() runs any posted work before the file is read back, and the file must hold exactly
        // the four bytes given.
        MainActivity.saveStill(data, file.getPath());
        idle();
        assertArrayEquals(data, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void deviceInfoComesFromConfigurationManifestAndBuild() {
        // isTablet follows the configuration: it is false on the default qualifiers and true once
        // the smallest width is 600dp. The version code 1 comes from the manifest and the
        // manufacturer from Build.
        assertFalse(MainActivity.isTablet());
        RuntimeEnvironment.setQualifiers("sw600dp");
        assertTrue(MainActivity.isTablet());
        assertEquals(1, MainActivity.getVersionCode());
        ShadowBuild.setManufacturer("Acme");
        assertEquals("Acme", MainActivity.getDeviceManufacturer());
    }
}
