/*
 * Runs the whole game screen: a main menu for picking a difficulty, a one-time tutorial, the board
 * with a row of color buttons, and the end dialog. A mode button sets board size and color count,
 * slides the menu away and starts a Game, which FloodView draws; each color button calls flood
 * until the game is won or the move limit is reached, then EndDialogFragment calls back into
 * onReplayClick or onNewGameClick. A play counter and a music flag kept in SharedPreferences
 * decide whether the tutorial runs, whether sounds play and when an interstitial ad is requested
 * or shown.
 */
package com.brasavo.colorunity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseActivity implements View.OnClickListener,
        EndDialogFragment.EndDialogFragmentListener {
    /**
     * These defaults are replaced by every mode button in onClick before start is called.
     */
    private int boardSize = 8;
    private int colorNum = 4;
    private RelativeLayout mainScene;
    private RelativeLayout gameScene;
    private RelativeLayout techScene;
    private TextView txtSimple;
    private TextView txtMedium;
    private TextView txtHard;
    private ImageView btnRate;
    private ImageView btnShare;
    private ImageView btnMusic;
    private TextView txtNote1;
    private TextView txtNote2;
    private ImageView imgReturn;
    private ImageView imgRefresh;
    private TextView txtSteps;
    private FloodView floodView;
    private SoundPool floodSp;
    private SoundPool sp;
    /**
     * Position in the ten-sound flood cycle; gameStart and gameReStart reset it so each game
     * begins with the first sound.
     */
    private int fldEfIndex;
    private int[] fldEfIds;
    private int buttonEf;
    private int failEf;
    private int winEf;
    private Game game;
    private Paint[] paints;
    /**
     * Color index of the last flood, seeded from the color at (0,0); pressing that same color
     * again does nothing.
     */
    private int lastColor;
    private SharedPreferences sharedPreferences;
    private String gameMode;
    /**
     * Seed of the board made by gameStart, reused by gameReStart to rebuild the same board for a
     * replay.
     */
    private String seed;
    private InterstitialAd mInterstitialAd;
    /**
     * Set once the game is won or out of moves, so further color presses are ignored until the
     * next start.
     */
    private boolean gameFinished;
    /**
     * Static, so the two-press exit window is shared by all instances; a timer clears it two
     * seconds after the first press.
     */
    private static Boolean isReadyToExit = false;
    // show an interstitial ad every 3 plays
    private static int ALERT_INTERSTITIAL_AD_RATE = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initAd();
        // initView opens the preferences that getMusicState, getPlayTimes and playEffect read, so
        // it must run before any click can arrive.
        initView();
        initMusic();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both sound pools are released here; no effect may be played after this point.
        floodSp.release();
        sp.release();
    }

    private void initView() {
        sharedPreferences = getSharedPreferences("game_data",
                MODE_PRIVATE);
        gameMode = Constant.EVENT_CATEGORY_MODE_SIMPLE;

        mainScene = findViewById(R.id.mainScene);
        gameScene = findViewById(R.id.gameScene);
        techScene = findViewById(R.id.techScene);
        txtSimple = findViewById(R.id.txtSimple);
        txtMedium = findViewById(R.id.txtMedium);
        txtHard = findViewById(R.id.txtHard);
        btnRate = findViewById(R.id.btnRate);
        btnShare = findViewById(R.id.btnShare);
        btnMusic = findViewById(R.id.btnMusic);
        txtNote1 = findViewById(R.id.txtNote1);
        txtNote2 = findViewById(R.id.txtNote2);
        txtSteps = findViewById(R.id.txtSteps);
        imgReturn = findViewById(R.id.imgReturn);
        imgRefresh = findViewById(R.id.imgRefresh);

        BoldFont.setTypeface(this, new TextView[]{txtSimple, txtMedium, txtHard}, BoldFont.Font.FONT);
        LightFont.setTypeface(this, new TextView[]{txtNote1, txtNote2, txtSteps}, LightFont.Font.FONT);

        txtSimple.setOnClickListener(this);
        txtMedium.setOnClickListener(this);
        txtHard.setOnClickListener(this);
        btnRate.setOnClickListener(this);
        btnShare.setOnClickListener(this);
        btnMusic.setOnClickListener(this);

        // set music button
        if (getMusicState()) {
            btnMusic.setImageResource(R.drawable.music_on);
        } else {
            btnMusic.setImageResource(R.drawable.music_off);
        }

        imgReturn.setOnClickListener(this);
        imgRefresh.setOnClickListener(this);

        floodView = findViewById(R.id.floodView);

        // One Paint per color in the scheme; layoutColorButtons indexes this array by color
        // number, so the scheme needs at least as many entries as the largest colorNum (8 in hard
        // mode).
        int[] colors = getResources().getIntArray(R.array.boardColorScheme);
        paints = new Paint[colors.length];
        for (int i = 0; i < colors.length; i++) {
            paints[i] = new Paint();
            paints[i].setColor(colors[i]);
        }
        floodView.setPaints(paints);
    }

    @Override
    public void onClick(View view) {
        // Each mode case fixes the game: simple is board size 12 with 4 colors, medium 18 with 6,
        // hard 24 with 8; gameMode is kept as the category for the result event.
        switch (view.getId()) {
            case R.id.txtSimple:
                sendEvent(Constant.EVENT_CATEGORY_CLICK, Constant.EVENT_TYPE_CLICK_START_SIMPLE);
                boardSize = 12;
                colorNum = 4;
                gameMode = Constant.EVENT_CATEGORY_MODE_SIMPLE;
                start(view);
                break;
            case R.id.txtMedium:
                sendEvent(Constant.EVENT_CATEGORY_CLICK, Constant.EVENT_TYPE_CLICK_START_MEDIUM);
                boardSize = 18;
                colorNum = 6;
                gameMode = Constant.EVENT_CATEGORY_MODE_MEDIUM;
                start(view);
                break;
            case R.id.txtHard:
                sendEvent(Constant.EVENT_CATEGORY_CLICK, Constant.EVENT_TYPE_CLICK_START_HARD);
                boardSize = 24;
                colorNum = 8;
                gameMode = Constant.EVENT_CATEGORY_MODE_HARD;
                start(view);
                break;
            case R.id.btnRate:
                sendEvent(Constant.EVENT_CATEGORY_CLICK, Constant.EVENT_TYPE_CLICK_RATE);
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("market://details?id=%s", getPackageName()))));
                break;
            case R.id.btnShare:
                sendEvent(Constant.EVENT_CATEGORY_CLICK, Constant.EVENT_TYPE_CLICK_SHARE);
                shareText();
                break;
            case R.id.btnMusic:
                sendEvent(Constant.EVENT_CATEGORY_CLICK, Constant.EVENT_TYPE_CLICK_MUSIC);
                updateMusicState();
                break;
            case R.id.imgReturn:
                sendEvent(Constant.EVENT_CATEGORY_CLICK, Constant.EVENT_TYPE_CLICK_TOP_BACK);
                back();
                break;
            case R.id.imgRefresh:
                sendEvent(Constant.EVENT_CATEGORY_CLICK, Constant.EVENT_TYPE_CLICK_TOP_REFRESH);
                // Refresh starts a new random board, not a replay of the current one, and counts
                // as another play.
                gameStart();
                break;
        }
        // Runs after every case, so each handled button gets the click sound (if music is on) and
        // the press animation.
        playEffect(Constant.EFFECT_MENU);
        view.startAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.button_anim));
    }

    public void start(final View view) {
        // The pressed button stays disabled during the 300 ms slide, so a second tap cannot start
        // another transition.
        view.setEnabled(false);

        TranslateAnimation translateAnimation = new TranslateAnimation(0, -1000, 0, 0);
        translateAnimation.setDuration(300);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setEnabled(true);
                // The counter is read before gameStart increments it, so 0 means no game has begun
                // yet and the tutorial runs first.
                if (getPlayTimes() > 0) { // tutorial only before the first play
                    mainScene.setVisibility(View.GONE);
                    gameScene.setVisibility(View.VISIBLE);
                    gameStart();
                } else {
                    showTechs();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mainScene.startAnimation(translateAnimation);
    }

    private void showTechs() {
        mainScene.setVisibility(View.GONE);
        techScene.setVisibility(View.VISIBLE);
        showNote1();
    }

    private void showNote1() {
        txtNote1.setVisibility(View.VISIBLE);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(1000);
        // One reverse repeat makes the note fade in then out, 1000 ms each way, 2000 ms in total
        // before the second note.
        alphaAnimation.setRepeatCount(1);
        alphaAnimation.setRepeatMode(Animation.REVERSE);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                txtNote1.setVisibility(View.GONE);
                showNote2();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        txtNote1.startAnimation(alphaAnimation);
    }

    private void showNote2() {
        txtNote2.setVisibility(View.VISIBLE);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        // Same fade pattern at 5000 ms each way, so the second note stays about 10 seconds before
        // the game opens.
        alphaAnimation.setDuration(5000);
        alphaAnimation.setRepeatCount(1);
        alphaAnimation.setRepeatMode(Animation.REVERSE);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                txtNote2.setVisibility(View.GONE);
                techScene.setVisibility(View.GONE);
                gameScene.setVisibility(View.VISIBLE);
                gameStart();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        txtNote2.startAnimation(alphaAnimation);
    }

    private void gameStart() {
        // The play count is bumped first so checkShowAd sees the number of this play; for example,
        // the first game counts as 1.
        updatePlayTimes();
        checkShowAd();

        // New Game without a seed; its seed is saved below so Replay can rebuild this exact board.
        game = new Game(boardSize, colorNum);
        gameFinished = false;
        lastColor = game.getColor(0, 0);

        seed = game.getSeed();
        layoutColorButtons(colorNum);
        txtSteps.setText(String.format("Move %d of %d", game.getSteps(),
                game.getMaxSteps()));
        floodView.setBoardSize(boardSize);
        floodView.drawGame(game);
        fldEfIndex = 0;
    }

    private void gameReStart() {
        updatePlayTimes();
        checkShowAd();

        // Same size, colors and saved seed as the last gameStart, so the player retries the same
        // board; seed itself is left unchanged.
        game = new Game(boardSize, colorNum, seed);
        gameFinished = false;
        lastColor = game.getColor(0, 0);

        layoutColorButtons(colorNum);
        txtSteps.setText(String.format("Move %d of %d", game.getSteps(),
                game.getMaxSteps()));
        floodView.setBoardSize(boardSize);
        floodView.drawGame(game);
        fldEfIndex = 0;
    }

    private void layoutColorButtons(final int colorNum) {
        LinearLayout buttonLayout = findViewById(R.id.buttonLayout);
        // Buttons are rebuilt on every start because colorNum differs between modes.
        buttonLayout.removeAllViews();

        final int buttonPadding = (int) getResources().getDimension(
                R.dimen.color_button_padding);

        for (int i = 0; i < colorNum; i++) {
            // A captured copy of i, so each listener floods with its own color index.
            final int localI = i;
            ColorButton newButton = new ColorButton(this);
            newButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    view.startAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.button_anim));
                    if (localI != lastColor) {
                        flood(localI);
                    }
                }
            });
            newButton
                    .setLayoutParams(new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.MATCH_PARENT, 1));
            newButton.setPadding(buttonPadding, buttonPadding, buttonPadding,
                    buttonPadding);
            newButton.setColor(paints[i].getColor());

            buttonLayout.addView(newButton);
        }
    }

    private void flood(int color) {
        // Guards both ends: nothing happens after the game has ended or once the move limit is
        // reached.
        if (!gameFinished && game.getSteps() < game.getMaxSteps()) {
            game.flood(color);
            playEffect(Constant.EFFECT_FLOOD);

            floodView.drawGame(game);
            lastColor = color;

            txtSteps.setText(String.format("Move %d of %d", game.getSteps(),
                    game.getMaxSteps()));

            // A win ends the game, and so does reaching the last move; showEndGameDialog asks
            // checkWin again to pick the outcome.
            if (game.checkWin() || game.getSteps() == game.getMaxSteps()) {
                gameFinished = true;
                showEndGameDialog();
            }
        }
    }

    private void back() {
        // All three mode buttons are disabled while the menu slides back in from -1000 px, so none
        // can start a game mid-animation; the game scene is hidden only when the slide ends.
        txtSimple.setEnabled(false);
        txtMedium.setEnabled(false);
        txtHard.setEnabled(false);

        TranslateAnimation translateAnimation = new TranslateAnimation(-1000,
                0, 0, 0);
        translateAnimation.setDuration(300);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                txtSimple.setEnabled(true);
                txtMedium.setEnabled(true);
                txtHard.setEnabled(true);
                mainScene.setVisibility(View.VISIBLE);
                gameScene.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mainScene.startAnimation(translateAnimation);
    }

    @Override
    public void onBackPressed() {
        // The first press arms a two-second window and shows a hint; a second press inside it
        // finishes the activity and ends the process.
        if (!isReadyToExit) {
            isReadyToExit = true;
            Toast.makeText(this, getText(R.string.press_2_exit), Toast.LENGTH_SHORT).show();
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    isReadyToExit = false;
                }
            }, 2000);
        } else {
            finish();
            System.exit(0);
        }
    }

    private void shareText() {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        // The text carries a store link built from this app's package name; the chooser lets the
        // user pick the target app.
        String text = String.format("I have won in Color Block and proved my strength! Come and challenge it with me!" +
                " " +
                " " + "https://play.google.com/store/apps/details?id=%s", getPackageName());
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        shareIntent.setType("text/plain");
        startActivity(Intent.createChooser(shareIntent, "Share To："));
    }

    private boolean getMusicState() {
        // Sound is on by default when the key has never been written.
        return sharedPreferences.getBoolean("music_state", true);
    }

    private void updateMusicState() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Flips the stored flag and swaps the icon; commit writes the change before returning, so
        // the next playEffect reads the new value.
        if (getMusicState()) {
            editor.putBoolean("music_state", false);
            editor.commit();
            btnMusic.setImageResource(R.drawable.music_off);
        } else {
            editor.putBoolean("music_state", true);
            editor.commit();
            btnMusic.setImageResource(R.drawable.music_on);
        }
    }

    /**
     * Number of games started so far; 0 until the first gameStart or gameReStart.
     */
    private int getPlayTimes() {
        return sharedPreferences.getInt("play_times", 0);
    }

    private void updatePlayTimes() {
        int times = getPlayTimes();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The pre-increment stores the new count, for example 2 becomes 3.
        editor.putInt("play_times", ++times);
        editor.commit();
    }

    private void initMusic() {
        // Up to 10 streams at once with one load per flood sound, so quick presses can overlap.
        floodSp = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        fldEfIds = new int[10];
        fldEfIds[0] = floodSp.load(this, R.raw.score1, 1);
        fldEfIds[1] = floodSp.load(this, R.raw.score2, 1);
        fldEfIds[2] = floodSp.load(this, R.raw.score3, 1);
        fldEfIds[3] = floodSp.load(this, R.raw.score4, 1);
        fldEfIds[4] = floodSp.load(this, R.raw.score5, 1);
        fldEfIds[5] = floodSp.load(this, R.raw.score6, 1);
        fldEfIds[6] = floodSp.load(this, R.raw.score7, 1);
        fldEfIds[7] = floodSp.load(this, R.raw.score8, 1);
        fldEfIds[8] = floodSp.load(this, R.raw.score9, 1);
        fldEfIds[9] = floodSp.load(this, R.raw.score10, 1);

        // A separate pool of 3 streams for the button, win and fail sounds.
        sp = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
        buttonEf = sp.load(this, R.raw.button, 1);
        winEf = sp.load(this, R.raw.win, 1);
        failEf = sp.load(this, R.raw.fail, 1);
    }

    private void playEffect(int id) {
        if (getMusicState()) {
            switch (id) {
                case Constant.EFFECT_MENU:
                    sp.play(buttonEf, 1, 1, 0, 0, 1);
                    break;
                case Constant.EFFECT_FLOOD:
                    // Post-increment then modulo cycles through the ten flood sounds: moves 1 to
                    // 10 play score1 to score10, and move 11 plays score1 again; the index only
                    // advances while sound is on.
                    floodSp.play(fldEfIds[fldEfIndex++ % 10], 1, 1, 0, 0, 1);
                    break;
                case Constant.EFFECT_LOSE:
                    sp.play(failEf, 1, 1, 0, 0, 1);
                    break;
                case Constant.EFFECT_WIN:
                    sp.play(winEf, 1, 1, 0, 0, 1);
                    break;
            }
        }
    }

    // replay
    @Override
    public void onReplayClick() {
        // Replay rebuilds the last board from the saved seed; onNewGameClick below draws a fresh
        // one.
        sendEvent(Constant.EVENT_CATEGORY_CLICK, Constant.EVENT_TYPE_CLICK_OVER_REPLAY);
        playEffect(Constant.EFFECT_MENU);
        gameReStart();
    }

    // new Game
    @Override
    public void onNewGameClick() {
        sendEvent(Constant.EVENT_CATEGORY_CLICK, Constant.EVENT_TYPE_CLICK_OVER_NEW);
        playEffect(Constant.EFFECT_MENU);
        gameStart();
    }

    private void showEndGameDialog() {
        DialogFragment endDialog = new EndDialogFragment();
        boolean isWin = game.checkWin();

        Bundle bundle = new Bundle();
        // These keys must match the ones EndDialogFragment reads in onCreateDialog.
        bundle.putInt("steps", game.getSteps());
        bundle.putBoolean("isWin", isWin);
        endDialog.setArguments(bundle);

        endDialog.show(getSupportFragmentManager(), "EndDialog");

        // The result event uses the mode category with pass or fail, and the matching sound plays
        // while the dialog is up.
        if (isWin) {
            sendEvent(gameMode, Constant.EVENT_TYPE_PASSED);
            playEffect(Constant.EFFECT_WIN);
        } else {
            sendEvent(gameMode, Constant.EVENT_TYPE_FAILED);
            playEffect(Constant.EFFECT_LOSE);
        }
    }

    private void initAd() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.main_interstitial));
        // Each ad callback is reported as an event under the interstitial category; a load failure
        // sends the error code as the action, in the form errorCode:3.
        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                sendEvent(Constant.EVENT_CATEGORY_AD_INTERSTITIAL, Constant.EVENT_ACTION_ADCLOSED);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.e(Constant.EVENT_CATEGORY_AD_INTERSTITIAL, Constant.EVENT_ACTION_ADLOADED);
                sendEvent(Constant.EVENT_CATEGORY_AD_INTERSTITIAL, Constant.EVENT_ACTION_ADLOADED);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                sendEvent(Constant.EVENT_CATEGORY_AD_INTERSTITIAL, Constant.EVENT_ACTION_ADOPENED);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                Log.e(Constant.EVENT_CATEGORY_AD_INTERSTITIAL, String.format("errorCode:%d", errorCode));
                sendEvent(Constant.EVENT_CATEGORY_AD_INTERSTITIAL, String.format("errorCode:%d", errorCode));
            }
        });

        // A first ad is requested as soon as the activity is created.
        requestNewInterstitial();
    }

    private void requestNewInterstitial() {
        Log.e(Constant.EVENT_CATEGORY_AD_INTERSTITIAL, "request");
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    private void checkShowAd() {
        int times = getPlayTimes();
        Log.e("---", times + "");
        // With rate 3 and the count already bumped by gameStart, plays 1, 4 and 7 request an ad if
        // none is loaded, plays 3, 6 and 9 show it if one has loaded, and plays 2, 5 and 8 do
        // neither.
        if ((times + 2) % ALERT_INTERSTITIAL_AD_RATE == 0) {
            // request
            if (!mInterstitialAd.isLoaded()) {
                requestNewInterstitial();
            }
        } else if (times % ALERT_INTERSTITIAL_AD_RATE == 0) {
            // show
            if (mInterstitialAd.isLoaded()) {
                // If no ad has loaded by now, the show is skipped for this play, and the next
                // request comes at the next play count that passes the first test.
                mInterstitialAd.show();
            }
        }
    }
}
