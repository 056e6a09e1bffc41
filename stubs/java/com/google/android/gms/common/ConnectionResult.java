// Stand-in for Google Play services' ConnectionResult (a device service that can't be had here):
// only the two codes the app compares against, with their real values.
package com.google.android.gms.common;

public class ConnectionResult
{
	public static final int SUCCESS = 0;
	public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
}
