/*
 * Supplies the native class name and APK package name that AppJNIActivity.onCreate passes to
 * native allocation, so both fields must be set before calling super.
 */
package com.dalvizo.bosquedorado;

import android.os.Bundle;

import com.mellevia.appJNI.AppJNIActivity;

public class bosquedoradoActivity extends AppJNIActivity {
	static private String TAG = "bosquedoradoActivity";

    @Override
    protected void onCreate(Bundle icicle) {
    	
    	//Class name handed to the native app
    	_className = "com/dalvizo/bosquedorado.bosquedoradoActivity";
    	
    	//Package name used in AppJNIRenderer to locate the APK holding the assets
    	_packName = "com.dalvizo.bosquedorado";
    	
        super.onCreate(icicle);
    }
}
