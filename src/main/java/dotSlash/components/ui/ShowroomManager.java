/*
 * Puts a check in front of the Edit screen. Adding asks Settings.CanAdd and editing asks
 * Settings.CanEdit for that id. A refusal shows a long toast quoting Settings.AdvertLimit and
 * starts nothing.
 */
package dotSlash.components.ui;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import dotSlash.application.Edit;
import dotSlash.components.Settings;

/**
 * Opens Edit for a new or an existing advert when the advert limit allows it. Edit hands the
 * saved AdvertID back to the caller's onActivityResult.
 */
public class ShowroomManager
{
	public static void AddAdvert(Activity activity)
	{
		if (Settings.CanAdd())
			StartEdit(activity, 0);
		else
			Toast.makeText(activity, "Your limit of " + Settings.AdvertLimit + " adverts has been reached", Toast.LENGTH_LONG).show();
	}

	public static void EditAdvert(Activity activity, int advertID)
	{
		if (Settings.CanEdit(advertID))
			StartEdit(activity, advertID);
		else
			Toast.makeText(activity, "Only your latest " + Settings.AdvertLimit + " adverts can be edited", Toast.LENGTH_LONG).show();
	}

	// An AdvertID of 0 makes Edit create a new advert.
	private static void StartEdit(Activity activity, int advertID)
	{
		Intent i = new Intent(activity, Edit.class);
		i.putExtra("AdvertID", advertID);
		// Request code 1 is used for both adding and editing, so the caller's onActivityResult
		// cannot tell the two apart by code.
		activity.startActivityForResult(i, 1);
	}
}
