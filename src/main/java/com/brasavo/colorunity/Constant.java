/*
 * Shared constants: the strings are the category and action labels MainActivity passes to
 * sendEvent for mode starts, button clicks, game results and interstitial ad callbacks, and the
 * ints pick a sound in MainActivity.playEffect.
 */
package com.brasavo.colorunity;

public class Constant {
    public static final String EVENT_CATEGORY_MODE_SIMPLE = "mode_simple";
    public static final String EVENT_CATEGORY_MODE_MEDIUM = "mode_medium";
    public static final String EVENT_CATEGORY_MODE_HARD = "mode_hard";
    public static final String EVENT_CATEGORY_CLICK = "click";
    public static final String EVENT_CATEGORY_AD_INTERSTITIAL = "ad_interstitial";

    /**
     * Paired with a mode category when a game ends, so a result is reported as, for example,
     * mode_hard with pass.
     */
    public static final String EVENT_TYPE_FAILED = "fail";
    public static final String EVENT_TYPE_PASSED = "pass";

    public static final String EVENT_ACTION_ADLOADED = "loaded";
    public static final String EVENT_ACTION_ADOPENED = "opened";
    public static final String EVENT_ACTION_ADCLOSED = "closed";

    public static final String EVENT_TYPE_CLICK_START_SIMPLE = "click_start_simple";
    public static final String EVENT_TYPE_CLICK_START_MEDIUM = "click_start_medium";
    public static final String EVENT_TYPE_CLICK_START_HARD = "click_start_hard";
    public static final String EVENT_TYPE_CLICK_TOP_BACK = "click_top_back";
    public static final String EVENT_TYPE_CLICK_TOP_REFRESH = "click_top_refresh";
    public static final String EVENT_TYPE_CLICK_OVER_REPLAY = "click_over_replay";
    public static final String EVENT_TYPE_CLICK_OVER_NEW = "click_over_new";
    public static final String EVENT_TYPE_CLICK_SHARE = "click_share";
    public static final String EVENT_TYPE_CLICK_RATE = "click_rate";
    public static final String EVENT_TYPE_CLICK_MUSIC = "click_music";

    /**
     * Used as switch case labels in playEffect, so each must stay a distinct compile-time
     * constant.
     */
    public static final int EFFECT_MENU = 1;
    public static final int EFFECT_FLOOD = 2;
    public static final int EFFECT_LOSE = 3;
    public static final int EFFECT_WIN = 4;
}
