/*
 * Calls Settings.Construct(0) once when the app process starts, before any activity is created.
 */
package dotSlash.application;

import android.app.Application;

import dotSlash.components.Settings;

public class DealerApplication extends Application
{
	@Override
	public void onCreate()
	{
		super.onCreate();
		Settings.Construct(0);
	}
}
