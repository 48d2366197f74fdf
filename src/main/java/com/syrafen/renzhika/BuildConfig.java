package com.syrafen.renzhika;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
