package com.norrador.ggtalk;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.norrador.ggfone";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "ggTalkRelease";
  public static final int VERSION_CODE = 26;
  public static final String VERSION_NAME = "1.3.2";
  public static final String BaseUrl = "http://api.service.example/api/";
  public static final String BaseUrlContact = "http://address.service.example/api/";
  public static final String BaseUrlLottery = "http://lottery.service.example/api/";
  public static final int DBVersion = 5;
  public static final String NOTIFICATION_CHANNEL = "TalkApp";
  public static final String NOTIFICATION_CHANNEL_ID = "com.norrador.ggfone.notification";
}
