/*
 * Manages three SQLite files on the card: classification, adverts and the upload (change)
 * database. MaintainDatabase creates the directories, recreates a missing change database, fetches
 * the classification file on the calling thread, and starts an asynchronous advert download whose
 * callback signals completion. SetIndices reads the lowest existing ids so that GetAdvertID and
 * GetAdvertImageID hand out new ids below all of them. Uploading and downloading the advert
 * database run as AsyncTasks that report through IProgressCallback.
 */
package dotSlash.components.sql;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import dotSlash.components.Settings;
import dotSlash.components.business.DatabaseController;
import dotSlash.components.business.SettingsController;
import dotSlash.components.connection.ConnectionManager;
import dotSlash.components.connection.DownloadFile;
import dotSlash.components.connection.IProgressCallback;
import dotSlash.components.connection.UploadFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class DatabaseManager
{
	
	/**
	 * These negative defaults hold until SetIndices replaces them with the table minimums.
	 */
	public static int AdvertID = -2;
	public static int AdvertImageID = -3;

	public void MaintainDatabase(IProgressCallback callback)
	{
		try
		{
			// MaintainDirectories always returns true, so this branch always runs.
			if (MaintainDirectories() == true)
			{
				if (new File(uploadLocation).exists() == false) ResetChangeDB();
				
				boolean classificationExists = false;
				
				File classificationDb = new File(classificationLocation);
				if (classificationDb.exists() == true) classificationExists = true;
				
				if (classificationExists == false) RefreshClassification();
				
				boolean advertExists = false;
	
				File advertsDb = new File(advertLocation);
				if (advertsDb.exists() == true) advertExists = true;
	
				// When adverts already exist, Finish(true) is called at once; otherwise Finish
				// arrives later from the DownloadFile task.
				if (advertExists == false) DownloadAdverts(callback); else callback.Finish(true);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Failures such as a classification fetch error are reported as Finish(false).
			callback.Finish(false);
		}
	}
	
	// Creates each parent directory of the classification database path.
	public static boolean MaintainDirectories()
	{
		// Splitting on "/" leaves an empty first element, skipped by starting at 1, and the file
		// name last, skipped by stopping at length-1. For the default path this creates /sdcard,
		// /sdcard/Android, /sdcard/Android/data and /sdcard/Android/data/dotSlash.application,
		// which the other two default paths share.
		String[] dirs = classificationLocation.split("\\/");
		String dir = "/";
		for (int i = 1; i < dirs.length - 1; i++)
		{
			dir += dirs[i];
			File f = new File(dir);
			if (f.exists() == false) f.mkdir();
			dir += "/";
		}
		return true;
	}
	
	public static void SetIndices()
	{
		String advertImageIndex = "select min(advertimageid) from dsadvertimage";
		int index = 0;
		try
		{
			SQLiteDatabase db = AutomartDBHelper.openOrCreate();
			Cursor c = null;
			try
			{
				c = db.rawQuery(advertImageIndex, null);
				// An aggregate min() always yields exactly one row, so this reads the smallest
				// existing advert image id.
				if (c.moveToNext())
				{
					index = c.getInt(0);
				}
			} finally
			{
				db.close();
				if (c != null)
				{
					c.close();
				}
			}
		} catch (Exception e)
		{
			// Any error reading the advert database deletes all three database files and ends the
			// process.
			DeleteDBs();
			System.exit(0);
		}
		// A positive minimum is clamped to 0, so issued ids stay negative; with a minimum of -5,
		// the next id handed out is -6.
		if (index > 0) index = 0;
		AdvertImageID = index;

		String advertIndex = "select min(advertid) from dsadvert";
		index = 0;
		try
		{
			SQLiteDatabase db = AutomartDBHelper.openOrCreate();
			Cursor c = null;
			try
			{
				c = db.rawQuery(advertIndex, null);
				if (c.moveToNext())
				{
					index = c.getInt(0);
				}
			} finally
			{
				db.close();
				if (c != null)
				{
					c.close();
				}
			}
		} catch (Exception e)
		{
			DeleteDBs();
			System.exit(0);
		}
		if (index > 0) index = 0;
		AdvertID = index;
		
		// Settings are updated only after both counters are set.
		SettingsController settingsCon = new SettingsController();
		settingsCon.UpdateSettings();
	}

	public static boolean MemoryCardReady()
	{
		File advertsDb = new File(advertLocation);
		// canRead is false both when the storage cannot be read and when the file is missing.
		return advertsDb.canRead();
	}

	public static boolean DBExists()
	{
		File changeDb = new File(uploadLocation);
		// Despite being a check, this recreates a missing change database as a side effect.
		if (changeDb.exists() == false) ResetChangeDB();

		boolean classificationExists = false;
		File classificationDb = new File(classificationLocation);
		if (classificationDb.exists() == true) classificationExists = true;

		if (classificationExists == false) return false;

		boolean advertsExist = false;

		File advertsDb = new File(advertLocation);
		if (advertsDb.exists() == true) advertsExist = true;

		if (advertsExist == false) return false;

		return true;
	}

	public static void ResetChangeDB()
	{
		DatabaseController dc = new DatabaseController();
		try
		{
			dc.CreateChangeDB();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void DeleteChanges()
	{
		File changeDb = new File(uploadLocation);
		if (changeDb.exists() == true) changeDb.delete();
	}

	public static void DeleteClassification()
	{
		File classificationDb = new File(classificationLocation);
		if (classificationDb.exists() == true) classificationDb.delete();
	}

	public static void DeleteAdverts()
	{
		File advertsDb = new File(advertLocation);
		if (advertsDb.exists()) advertsDb.delete();
	}

	public static void DeleteDBs()
	{
		DeleteChanges();
		DeleteClassification();
		DeleteAdverts();
	}

	public static SQLiteDatabase sqliteDB;

	public static void RefreshClassification() throws Exception
	{
		File f = new File(classificationLocation);
		byte[] b = ConnectionManager.GetBlob(null, Settings.ClassificationUrl());
		if (b != null)
		{
			OutputStream os = null;
			try
			{
				// Any existing classification file is deleted and rewritten with the downloaded
				// bytes; a write failure is printed and rethrown.
				if (f.exists() == true) f.delete();
				f.createNewFile();
				os = new FileOutputStream(classificationLocation);
				os.write(b);
				os.close();
			} catch (Exception ioe1)
			{
				ioe1.printStackTrace();
				throw ioe1;
			} finally
			{
				if (os != null) os.close();
			}
			return;
		}
	}
	
	public void UploadChanges(IProgressCallback callback) throws Exception
	{
		// Settings.Root is used as the host and AdvertDownloadUrl as the path, and the change
		// database is sent under the name "AdvertDB".
		UploadFile uf = new UploadFile(callback, Settings.Root, Settings.AdvertDownloadUrl(), uploadLocation, "AdvertDB");
		uf.execute();
	}
	
	public void DownloadAdverts(IProgressCallback callback) throws Exception
	{
		DownloadFile df = new DownloadFile(callback, Settings.AdvertDownloadUrl(), advertLocation);
		// execute returns immediately; the result arrives only through the callback.
		df.execute();
	}

	public static void MaintainData()
	{
	}

	public static int GetAdvertID()
	{
		// The counter is decremented before it is returned, so a counter of 0 yields -1 and the
		// next call yields -2.
		return --AdvertID;
	}
	
	public static int GetAdvertImageID()
	{
		return --AdvertImageID;
	}

	/**
	 * These paths are public and mutable; all three DB helpers and the delete methods read them.
	 */
	public static String classificationLocation = "/sdcard/Android/data/dotSlash.application/Classification.s3db";
	public static String advertLocation = "/sdcard/Android/data/dotSlash.application/Automart.s3db";
	public static String uploadLocation = "/sdcard/Android/data/dotSlash.application/Upload.s3db";
}
