package com.cyberia.guard;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
