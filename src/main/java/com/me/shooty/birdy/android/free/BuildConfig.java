package com.me.shooty.birdy.android.free;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
