package com.evromex.mydiosingapp;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.evromex.mydiosingapp";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "sample";
  public static final int VERSION_CODE = 172;
  public static final String VERSION_NAME = "2.6.0-sample";
  public static final Boolean BUILD_DEBUG_APERON = false;
  public static final Integer CODA_SANDBOX = 0;
  public static final String SERVER_URL = "https://api.example:8843/api";
  public static final String APP_RECEIVER_ID = "YOUR_APP_RECEIVER_ID";

  public static final String INTER_SPLASH_ID = "YOUR_INTER_SPLASH_AD_UNIT_ID";
  public static final String RESUME_ID = "YOUR_RESUME_AD_UNIT_ID";
  public static final String BANNER_RECORDING_ID = "YOUR_BANNER_RECORDING_AD_UNIT_ID";
  public static final String REWARD_RECORDING_ID = "YOUR_REWARD_RECORDING_AD_UNIT_ID";
  public static final String NATIVE_LANGUAGE = "YOUR_NATIVE_LANGUAGE_AD_UNIT_ID";
  public static final String NATIVE_HOME_ID = "YOUR_NATIVE_HOME_AD_UNIT_ID";
  public static final String NATIVE_ONBOARDING_ID = "YOUR_NATIVE_ONBOARDING_AD_UNIT_ID";
  public static final String NATIVE_HOME_TOP_FEED_ID = "YOUR_NATIVE_HOME_TOP_FEED_AD_UNIT_ID";
  public static final String INTER_CHOOSE_SONG_ID = "YOUR_INTER_CHOOSE_SONG_AD_UNIT_ID";
  public static final String BANNER_PUBLISH_SONG_ID = "YOUR_BANNER_PUBLISH_SONG_AD_UNIT_ID";
  public static final String INTER_FINISH_RECORDING = "YOUR_INTER_FINISH_RECORDING_AD_UNIT_ID";
}
