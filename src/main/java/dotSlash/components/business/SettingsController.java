/*
 * Loads rows from the settings table, opened through AutomartDBHelper, into the static fields of
 * Settings, and rewrites the value of a single setting. UpdateSettings chooses rows by comparing
 * them with Settings.PortalID, so that field must already hold the current portal.
 */
package dotSlash.components.business;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import dotSlash.components.Settings;
import dotSlash.components.Utilities;
import dotSlash.components.sql.AutomartDBHelper;

import java.util.Vector;

public class SettingsController
{
    public void UpdateSettings()
    {
        SQLiteDatabase db = AutomartDBHelper.openOrCreate();
        Cursor cursor = null;

    	if (db != null)
    	{
	    	try 
	    	{
	        
	    		String sql = "select * From settings";
	
	    		cursor = db.rawQuery(sql, null);
		       
		        while (cursor.moveToNext()) 
		        {
		        	Setting set = new Setting();
		            set.Key = cursor.getString(1);
		            set.Value = cursor.getString(2);
		
		            // A table with only three columns carries no portal, so every row counts as
		            // portal 0.
		            if (cursor.getColumnCount() > 3)
		            	set.PortalID = cursor.getInt(3);
		            else
		            	set.PortalID = 0;
		
		            // "Email" applies to every portal, the rest only to the current one
		            if (set.PortalID == Settings.PortalID || set.Key.equals("Email"))
		            {
	                	// Rows are applied in cursor order, so when two applicable rows share a
	                	// key the later one wins. Keys other than these three are ignored. A
	                	// non-numeric AdLimit throws NumberFormatException out of the method after
	                	// the finally block closes the database.
	                	if (set.Key.equals("Email"))
	                		Settings.Email = set.Value;
	                	else if (set.Key.equals("AdLimit"))
	                		Settings.AdvertLimit = Integer.parseInt(set.Value);
	                	else if (set.Key.equals("EditAdverts"))
	                	{
	                		Vector arr = Utilities.split(set.Value,',');
	                		int[] arrEditAdverts = new int[arr.size()];
	                		int value;
	                		
	                		// Empty pieces are skipped but keep their slot, so the pieces "1", "",
	                		// "4" give {1, 0, 4}.
	                		for (int i = 0; i < arr.size(); i++) 
	                		{
	                			if (!arr.get(i).toString().isEmpty())
	                			{
		                			value = Integer.parseInt(arr.get(i).toString());
		                		    arrEditAdverts[i] = value;
	                			}                
	                		}
	                		
	                		Settings.EditAdverts = arrEditAdverts;
	                	}
		            }
		        }
	    	}
	    	finally
		    {
	    		db.close();
		    	if (cursor != null)
		    		cursor.close();
		    }
        }
    }

    public void UpdateSetting(String key, String value)
    {
        // escape quotes so the values stay literals
        String safeValue = value == null ? null : value.replace("'", "''");
        String safeKey = key == null ? null : key.replace("'", "''");
        // Every row with this key is updated, whatever its portal. A missing key changes nothing,
        // and any SQL error is swallowed.
        String sql = "update settings set value = '" + safeValue + "' where key = '" + safeKey + "'";

        SQLiteDatabase db = AutomartDBHelper.openOrCreate();
        
        try 
        {
        	db.execSQL(sql);
        }
        catch (Exception e)
        {
        	return;
        }
        finally
        {
        	db.close();
        }
    }
}
