/*
 * Loads the native library megjb once, when the application process starts.
 */
package com.peldeto.ccmx;

import android.app.Application;

public class CmgameApplication extends Application {
	@Override
	public void onCreate() {
		System.loadLibrary( "megjb" );
	}

}
