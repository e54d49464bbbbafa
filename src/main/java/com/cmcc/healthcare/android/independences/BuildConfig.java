package com.cmcc.healthcare.android.independences;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
