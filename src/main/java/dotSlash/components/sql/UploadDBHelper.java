/*
 * Opens or creates the upload (change) SQLite database at DatabaseManager.uploadLocation, letting
 * errors reach the caller.
 */
package dotSlash.components.sql;

import android.database.sqlite.SQLiteDatabase;

public class UploadDBHelper
{
	public static SQLiteDatabase openOrCreate()
	{
		return SQLiteDatabase.openOrCreateDatabase(DatabaseManager.uploadLocation, null);
	}
}
