package gr.zaltelin.di.madgik.gcubesearch.android;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
    public final static boolean DEBUG = true;
}
