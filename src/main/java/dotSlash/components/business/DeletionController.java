/*
 * Records the ID of each deleted advert or image in the upload database's deletion tables, with
 * one insert per call. Each call opens and closes its own connection.
 */
package dotSlash.components.business;

import android.database.sqlite.SQLiteDatabase;

import dotSlash.components.sql.UploadDBHelper;

public class DeletionController
{
	public DeletionController() { }

    public void AddAdvertDelete(int advertID)
    {
        String sql = "insert into dsdeletedadverts values (?)";

        SQLiteDatabase db = UploadDBHelper.openOrCreate();

        try 
        {
        	// SQLite ignores case in table names, so this reaches DSDeletedAdverts. A duplicate ID
        	// breaks the primary key, and the error is swallowed.
        	db.execSQL(sql, new Object[] {advertID});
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

    public void AddImageDelete(int imageID)
    {
        String sql = "insert into dsdeletedimages values (?)";

        SQLiteDatabase db = UploadDBHelper.openOrCreate();

        try 
        {
        	db.execSQL(sql, new Object[] {imageID});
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
