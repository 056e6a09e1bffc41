/*
 * Builds a new upload database with four tables: adverts, advert images, deleted advert IDs and
 * deleted image IDs. Any existing file at the upload location is deleted first. The tables are
 * then created through the connection from UploadDBHelper, and that connection is closed even when
 * a statement fails.
 */
package dotSlash.components.business;

import android.database.sqlite.SQLiteDatabase;

import dotSlash.components.sql.DatabaseManager;
import dotSlash.components.sql.UploadDBHelper;

import java.io.File;

public class DatabaseController
{
	public void CreateChangeDB() throws Exception
	{
        // None of the CREATE statements uses IF NOT EXISTS, so execSQL throws for any table that
        // already exists in the opened database.
        File f = new File(DatabaseManager.uploadLocation);
        if (f.exists())
            f.delete();
                
        String sql = "";
        String sql2 = "";
        String sql3 = "";
        String sql4 = "";
        sql = sql + "CREATE TABLE [DSAdvert] ";
        sql = sql + "( [AdvertID] INTEGER  PRIMARY KEY NOT NULL, ";
        sql = sql + "[PortalID] INTEGER  NOT NULL, ";
        sql = sql + "[CategoryID] INTEGER  NOT NULL, ";
        sql = sql + "[MakeID] INTEGER  NOT NULL, ";
        sql = sql + "[ModelID] INTEGER  NOT NULL, ";
        sql = sql + "[ModelDetails] VARCHAR(50)  NOT NULL, ";
        sql = sql + "[OnlineDescription] VARCHAR(3000)  NOT NULL, ";

     
        sql = sql + "[Year] VARCHAR(4)  NOT NULL, ";
        sql = sql + "[Mileage] INTEGER  NOT NULL, ";
        sql = sql + "[Price] FLOAT  NOT NULL, ";
        sql = sql + "[PriceOption] INTEGER  NOT NULL, ";
        sql = sql + "[IsActive] BOOLEAN  NOT NULL, ";
        sql = sql + "[StockNumber] VARCHAR(50)  NOT NULL, ";
        sql = sql + "[Version] VARCHAR(18)  NOT NULL, ";
        sql = sql + "[ModifiedDate] DATETIME  NOT NULL ); ";
        
        sql2 = sql2 + "CREATE TABLE [DSAdvertImage] ( ";
        sql2 = sql2 + "[AdvertImageID] INTEGER  NOT NULL PRIMARY KEY, ";
        sql2 = sql2 + "[AdvertID] INTEGER  NOT NULL, ";
        sql2 = sql2 + "[MainImage] BLOB  NULL, ";
        sql2 = sql2 + "[ThumbnailImage] BLOB  NULL, ";
        sql2 = sql2 + "[Tag] varchar(50)  NOT NULL, ";
        sql2 = sql2 + "[IsDefault] BOOLEAN  NOT NULL ";
        sql2 = sql2 + "); ";

        sql3 = sql3 + "CREATE TABLE [DSDeletedAdverts] ( [AdvertID] INTEGER  NOT NULL PRIMARY KEY ); ";

        sql4 = sql4 + "CREATE TABLE [DSDeletedImages] ( [AdvertImageID] INTEGER  NOT NULL PRIMARY KEY );";

        SQLiteDatabase db = UploadDBHelper.openOrCreate();

        try
        {
            // Each statement gets its own execSQL call because SQLiteDatabase.execSQL runs a
            // single statement. If a later one throws, the tables created before it stay, and the
            // exception passes to the caller after the close.
            db.execSQL(sql);
            db.execSQL(sql2);
            db.execSQL(sql3);
            db.execSQL(sql4);
        }
        finally
        {
            db.close();
        }
	}
}
