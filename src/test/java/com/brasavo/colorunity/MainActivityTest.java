/*
 * Drives the main activity end to end under Robolectric. The helpers click views and advance the
 * paused main looper frame by frame, read the Game from FloodView's package-level field, and open
 * MainActivity's private sound pools and exit flag by reflection. Each test starts from the menu
 * built in setUp. Clicks, outcomes and ad events are checked through log lines tagged event, which
 * use the same category: action form that BaseActivity.sendEvent writes.
 */
package com.brasavo.colorunity;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * setUp builds this anew before every test.
     */
    private MainActivity activity;

    @Before
    public void setUp() {
        // Frames, and so the animations, follow the clock as idle advances it.
        ShadowChoreographer.setPaused(true);
        // Each frame is 16 ms, the same step that idle takes, so every idle step runs exactly one
        // frame.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        // setup takes the activity through create and resume, so its views exist and are visible
        // before any test touches them.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    /** Advances the clock a frame at a time, so that the animations keep their timing. */
    private static void idle(long millis) {
        // The loop rounds up to whole frames: idle(500) runs 32 steps, or 512 ms.
        for (long time = 0; time < millis; time += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /** Clicks a view and lets the slides, and the tutorial before the first play, run out. */
    private void click(int id) {
        view(id).performClick();
        idle(13000);
    }

    private Game game() {
        // This reads FloodView's package-private field, which holds the last game passed to
        // drawGame.
        return ((FloodView) view(R.id.floodView)).game;
    }

    private String steps() {
        return ((TextView) view(R.id.txtSteps)).getText().toString();
    }

    private void tap(int color) {
        ((LinearLayout) view(R.id.buttonLayout)).getChildAt(color).performClick();
        idle(500);
    }

    private Dialog dialog() {
        DialogFragment end = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("EndDialog");
        // The end dialog is found by its fragment tag; this returns null before any game ends and
        // after the dialog is dismissed.
        return end == null ? null : end.getDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static int visibility(Dialog dialog, int id) {
        return dialog.findViewById(id).getVisibility();
    }

    private void lose() {
        while (dialog() == null) {
            // The tap always picks a colour other than the region's (1 when it is 0, otherwise 0),
            // so every tap spends a move. The loop stops at any end dialog, whether a win or a
            // loss.
            tap(game().getColor(0, 0) == 0 ? 1 : 0);
        }
    }

    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg)
                .collect(Collectors.toList());
    }

    private ShadowSoundPool sounds(String field) throws Exception {
        Field pool = MainActivity.class.getDeclaredField(field);
        pool.setAccessible(true);
        // The Robolectric shadow records which sound resources the pool has played.
        return shadowOf((SoundPool) pool.get(activity));
    }

    private static int icon(MainActivity activity) {
        ImageView music = activity.findViewById(R.id.btnMusic);
        // The resource id that the music button's image was created from shows whether the icon is
        // on or off.
        return shadowOf(music.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void launchShowsTheMenu() {
        assertEquals(View.VISIBLE, view(R.id.mainScene).getVisibility());
        assertEquals(View.GONE, view(R.id.gameScene).getVisibility());
        assertEquals(View.GONE, view(R.id.techScene).getVisibility());
        assertEquals(R.drawable.music_on, icon(activity));
        TextView simple = view(R.id.txtSimple);
        TextView steps = view(R.id.txtSteps);
        // This checks only that the mode labels and the move counter use different typefaces, not
        // which font each one has.
        assertNotEquals(simple.getTypeface(), steps.getTypeface());
    }

    @Test
    public void eachModeStartsItsBoard() {
        int[][] modes = {{R.id.txtSimple, 12, 4}, {R.id.txtMedium, 18, 6}, {R.id.txtHard, 24, 8}};
        for (int[] mode : modes) {
            click(mode[0]);
            assertEquals(View.GONE, view(R.id.mainScene).getVisibility());
            assertEquals(View.VISIBLE, view(R.id.gameScene).getVisibility());
            // A game rebuilt from the shown game's seed must match it cell for cell, which ties
            // the board to the mode's size and number of colours.
            assertEquals(GameTest.board(new Game(mode[1], mode[2], game().getSeed()), mode[1]),
                    GameTest.board(game(), mode[1]));
            LinearLayout buttons = view(R.id.buttonLayout);
            assertEquals(mode[2], buttons.getChildCount());
            assertTrue(buttons.getChildAt(mode[2] - 1) instanceof ColorButton);
            // For hard, maxSteps is 24 * 10 / 3 = 80.
            assertEquals("Move 0 of " + game().getMaxSteps(), steps());
            // Returning to the menu lets the next mode start from there.
            click(R.id.imgReturn);
        }
    }

    @Test
    public void tutorialShowsItsNotesBeforeTheFirstPlayOnly() {
        // A bare performClick with short idles, unlike click, lets the tutorial be watched part
        // way through. The three waits add up to 12600 ms, within the 13000 ms that click allows.
        view(R.id.txtSimple).performClick();
        idle(400);
        assertEquals(View.VISIBLE, view(R.id.techScene).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.txtNote1).getVisibility());
        idle(2100);
        assertEquals(View.GONE, view(R.id.txtNote1).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.txtNote2).getVisibility());
        idle(10100);
        assertEquals(View.GONE, view(R.id.techScene).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.gameScene).getVisibility());

        click(R.id.imgReturn);
        // On the second start the tutorial is skipped, so the game scene is already showing after
        // 400 ms.
        view(R.id.txtSimple).performClick();
        idle(400);
        assertEquals(View.GONE, view(R.id.techScene).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.gameScene).getVisibility());
    }

    @Test
    public void colourButtonFloodsTheRegionAndItsOwnColourCostsNoMove() throws Exception {
        click(R.id.txtSimple);
        int own = game().getColor(0, 0);
        tap(own);
        // Game.flood counts every call, so a count of 0 shows that a tap on the region's own
        // colour does not reach flood on this game.
        assertEquals(0, game().getSteps());
        tap((own + 1) % 4);
        assertEquals((own + 1) % 4, game().getColor(0, 0));
        assertEquals("Move 1 of 24", steps());
        // The flood sound comes from the separate floodSp pool, not from sp.
        assertTrue(sounds("floodSp").wasResourcePlayed(R.raw.score1));
    }

    @Test
    public void winShowsExcellentWithTheMedal() throws Exception {
        click(R.id.txtSimple);
        while (!game().checkWin()) {
            // Greedy play runs until the board is one colour; GameTest expects this to take no
            // more than 24 moves on random 12 × 4 boards.
            tap(GameTest.bestColor(game(), 12, 4));
        }
        Dialog dialog = dialog();
        assertEquals("Excellent", text(dialog, R.id.txtTitle));
        assertEquals("You filled the board in " + game().getSteps() + " moves!",
                text(dialog, R.id.txtNote));
        assertEquals(View.VISIBLE, visibility(dialog, R.id.imgMedal));
        // After a win only a new game is offered; the replay button is hidden.
        assertEquals(View.GONE, visibility(dialog, R.id.btnRelay));
        assertEquals(View.VISIBLE, visibility(dialog, R.id.btnNew));
        assertTrue(sounds("sp").wasResourcePlayed(R.raw.win));
        assertTrue(logs("event").contains("mode_simple: pass"));
    }

    @Test
    public void lastMoveWithoutWinShowsGameOverAndStopsMoves() throws Exception {
        click(R.id.txtSimple);
        lose();
        Dialog dialog = dialog();
        assertEquals("Game Over", text(dialog, R.id.txtTitle));
        assertEquals("No moves left. Try again!", text(dialog, R.id.txtNote));
        assertEquals(View.GONE, visibility(dialog, R.id.imgMedal));
        assertEquals(View.VISIBLE, visibility(dialog, R.id.btnRelay));
        assertEquals(View.VISIBLE, visibility(dialog, R.id.btnNew));
        assertTrue(sounds("sp").wasResourcePlayed(R.raw.fail));
        assertTrue(logs("event").contains("mode_simple: fail"));

        // The loss comes on the 24th move, the last of 12 * 6 / 3, and a further tap leaves the
        // count at 24, so moves are refused once they run out.
        assertEquals(24, game().getSteps());
        tap((game().getColor(0, 0) + 1) % 4);
        assertEquals(24, game().getSteps());
    }

    @Test
    public void replayRebuildsTheSameBoard() {
        click(R.id.txtSimple);
        String board = GameTest.board(game(), 12);
        lose();
        dialog().findViewById(R.id.btnRelay).performClick();
        idle(500);
        assertNull(dialog());
        // Replay rebuilds the board from the same seed and sets the counter back to 0.
        assertEquals(board, GameTest.board(game(), 12));
        assertEquals("Move 0 of 24", steps());
    }

    @Test
    public void newGameAndRefreshDealAFreshBoard() {
        click(R.id.txtSimple);
        String first = GameTest.board(game(), 12);
        lose();
        dialog().findViewById(R.id.btnNew).performClick();
        idle(500);
        assertNull(dialog());
        String second = GameTest.board(game(), 12);
        // A new game draws a new random seed, so the boards differ unless the seed repeats.
        assertNotEquals(first, second);
        assertEquals("Move 0 of 24", steps());

        // Making one move first shows that refresh resets the counter as well as dealing a new
        // board.
        tap((game().getColor(0, 0) + 1) % 4);
        click(R.id.imgRefresh);
        assertNotEquals(second, GameTest.board(game(), 12));
        assertEquals("Move 0 of 24", steps());
    }

    @Test
    public void backSlidesTheMenuBack() {
        click(R.id.txtSimple);
        click(R.id.imgReturn);
        assertEquals(View.VISIBLE, view(R.id.mainScene).getVisibility());
        assertEquals(View.GONE, view(R.id.gameScene).getVisibility());
        // After the return the mode label is enabled again, so it can start another game.
        assertTrue(view(R.id.txtSimple).isEnabled());
    }

    @Test
    public void musicButtonFlipsTheKeptSettingAndSilencesEffects() throws Exception {
        click(R.id.btnMusic);
        assertEquals(R.drawable.music_off, icon(activity));
        click(R.id.txtSimple);
        tap((game().getColor(0, 0) + 1) % 4);
        // With music off, neither pool plays its effects.
        assertFalse(sounds("floodSp").wasResourcePlayed(R.raw.score1));
        assertFalse(sounds("sp").wasResourcePlayed(R.raw.button));

        // A second, separate activity also starts with music off, so the setting outlives the
        // activity instance.
        assertEquals(R.drawable.music_off,
                icon(Robolectric.buildActivity(MainActivity.class).setup().get()));
        click(R.id.btnMusic);
        assertEquals(R.drawable.music_on, icon(activity));
    }

    @Test
    public void rateOpensTheStorePage() {
        click(R.id.btnRate);
        // Robolectric records the started intent instead of launching it, so the test can read the
        // store page it would open.
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.brasavo.colorunity", rate.getDataString());
    }

    @Test
    public void shareOffersTheTextWithTheStoreLink() {
        click(R.id.btnShare);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The SEND intent sits inside the chooser as its EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("https://play.google.com/store/apps/details?id=com.brasavo.colorunity"));
    }

    @Test
    public void backKeyArmsTheExitForTwoSeconds() throws Exception {
        Field armed = MainActivity.class.getDeclaredField("isReadyToExit");
        armed.setAccessible(true);
        activity.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        // get(null) works only on a static field, so the flag belongs to the class rather than
        // this activity.
        assertTrue((Boolean) armed.get(null));
        // A real sleep, with no looper idling, is enough for the flag to clear.
        Thread.sleep(2500);
        assertFalse((Boolean) armed.get(null));
    }

    @Test
    public void interstitialIsRequestedAheadAndShownEveryThirdPlay() {
        // Exactly one request is logged under the interstitial category before any play, so an ad
        // is asked for at launch.
        assertEquals(asList("request"), logs(Constant.EVENT_CATEGORY_AD_INTERSTITIAL)
                .stream().filter("request"::equals).collect(Collectors.toList()));
        click(R.id.txtSimple);
        click(R.id.imgRefresh);
        click(R.id.imgRefresh);
        click(R.id.imgRefresh);
        // Of the four plays (the start and three refreshes), only one shows the ad. InterstitialAd
        // here calls onAdLoaded from loadAd, then onAdOpened and onAdClosed from show. The events
        // are therefore the launch load, one open and close, and a load that follows the close.
        assertEquals(asList("ad_interstitial: loaded", "ad_interstitial: opened",
                        "ad_interstitial: closed", "ad_interstitial: loaded"),
                logs("event").stream().filter(event -> event.startsWith("ad_"))
                        .collect(Collectors.toList()));
    }

    @Test
    public void clicksAndOutcomesAreLogged() {
        click(R.id.txtMedium);
        lose();
        dialog().findViewById(R.id.btnNew).performClick();
        idle(500);
        click(R.id.imgReturn);
        // Only these four non-ad events appear in this order, so the colour taps in lose log
        // nothing.
        assertEquals(asList("click: click_start_medium", "mode_medium: fail",
                        "click: click_over_new", "click: click_top_back"),
                logs("event").stream().filter(event -> !event.startsWith("ad_"))
                        .collect(Collectors.toList()));
    }
}
