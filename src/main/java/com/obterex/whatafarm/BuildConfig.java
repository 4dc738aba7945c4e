package com.obterex.whatafarm;

public final class BuildConfig {
	public static final boolean DEBUG = false;
}
