// Stand-in for Google Play services' GooglePlayServicesUtil (a device service that can't be had
// here): services count as available unless a test sets Availability to another code; the error
// dialog is a plain dialog.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GooglePlayServicesUtil
{
	public static int Availability = ConnectionResult.SUCCESS;

	public static int isGooglePlayServicesAvailable(Context context)
	{
		return Availability;
	}

	// Missing (1), out of date (2) and disabled (3) services are the ones a user can fix.
	public static boolean isUserRecoverableError(int errorCode)
	{
		return errorCode >= 1 && errorCode <= 3;
	}

	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode)
	{
		// requestCode is unused and the dialog has no button, unlike the library's, which offers a
		// fix.
		return new AlertDialog.Builder(activity).setMessage("Google Play services error " + errorCode).create();
	}
}
