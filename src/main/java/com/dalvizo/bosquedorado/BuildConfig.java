package com.dalvizo.bosquedorado;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
