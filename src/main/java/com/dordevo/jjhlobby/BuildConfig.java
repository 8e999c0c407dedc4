package com.dordevo.jjhlobby;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
