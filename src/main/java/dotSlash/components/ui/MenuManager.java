/*
 * Maps options-menu item IDs to navigation: adding an advert, opening one of three lead screens,
 * returning to the root, or finishing the current activity. HandleMenu returns true when it acted
 * and false for an unknown ID or any exception, so callers can fall back to default handling.
 */
package dotSlash.components.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;

import dotSlash.application.R;
import dotSlash.application.ShowroomLeads;
import dotSlash.application.TradeInLeads;
import dotSlash.application.WildcardLeads;

public class MenuManager {

	public static boolean HandleMenu(MenuItem item, Activity activity)
	{
		try
		{
			if (item.getItemId() == R.id.add_vehicle)
				ShowroomManager.AddAdvert(activity);
			else if (item.getItemId() == R.id.showroom_leads)
				StartActivity(activity,ShowroomLeads.class);
			else if (item.getItemId() == R.id.wildcard_leads)
				StartActivity(activity,WildcardLeads.class);
			else if (item.getItemId() == R.id.tradein_leads)
				StartActivity(activity,TradeInLeads.class);
			else if (item.getItemId() == R.id.showroom)
				NavigateRoot(activity);
			else if (item.getItemId() == R.id.back)
				activity.finish();
			else 
				return false; //not handled
	
			return true; //handled
		}
		catch (Exception ex)
		{
			return false;
		}
	
	}

	/**
	 * Sends the "end" broadcast first so screens that listen for it close, then starts the
	 * requested activity.
	 */
	private static void StartActivity(Activity activity, Class theClass) 
	{
		//close any open activities first
		NavigateRoot(activity);
		
		//start the new one
		Intent i = new Intent(activity, theClass);
		activity.startActivity(i);	
		
	}

	public static void NavigateRoot(Activity activity) 
	{
		//send notification to all activities to end themselves	
		Intent intent = new Intent("end");
		activity.sendBroadcast(intent);
	}

}
