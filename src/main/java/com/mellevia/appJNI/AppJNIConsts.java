/*
 * Holds the concrete activity class as a constant, tying this layer to bosquedoradoActivity.
 */
package com.mellevia.appJNI;

import com.dalvizo.bosquedorado.bosquedoradoActivity;

public class AppJNIConsts {
	public static final Class<?> _activityClass = bosquedoradoActivity.class;
}
