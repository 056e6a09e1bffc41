/*
 * Opens or creates the classification SQLite database; unlike the advert helper, errors reach the
 * caller.
 */
package dotSlash.components.sql;

import android.database.sqlite.SQLiteDatabase;

public class ClassificationDBHelper
{
	public static SQLiteDatabase openOrCreate()
	{
		return SQLiteDatabase.openOrCreateDatabase(DatabaseManager.classificationLocation, null);
	}
}
