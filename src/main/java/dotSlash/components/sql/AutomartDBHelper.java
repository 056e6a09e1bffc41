/*
 * Opens or creates the advert SQLite database at DatabaseManager.advertLocation; any failure is
 * printed and null is returned.
 */
package dotSlash.components.sql;

import android.database.sqlite.SQLiteDatabase;

public class AutomartDBHelper
{
	public static SQLiteDatabase openOrCreate()
	{
		SQLiteDatabase db = null;
		try
		{
			db = SQLiteDatabase.openOrCreateDatabase(DatabaseManager.advertLocation, null);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return db;
	}
}
