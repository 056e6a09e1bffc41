/*
 * Reads advert images from dsadvertimage as 115x80 display bitmaps, and inserts, re-flags and
 * deletes image rows. Reads use only the local database. Inserts, default changes and deletes are
 * applied to both the local and upload databases, each step on a fresh handle, because every
 * method that takes a handle closes it. InsertImage draws an id once from DatabaseManager and
 * passes it to the upload insert, so a successful pair shares one id.
 */
package dotSlash.components.business;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import dotSlash.components.sql.AutomartDBHelper;
import dotSlash.components.sql.DatabaseManager;
import dotSlash.components.sql.UploadDBHelper;

import java.util.Vector;

public class AdvertImageController {
	
	/**
	 * Only rows that have a thumbnail are returned.
	 */
	public DisplayImage[] GetDisplayImages(int advertID) {
		String query = "select AdvertImageID, ThumbnailImage, null, Tag, IsDefault  From dsadvertimage a where ThumbnailImage is not null and a.advertid = " + advertID;
		return GetDisplayImagesByQuery(query);
	}

	/**
	 * Only rows that have a main image are returned, shown from that main image.
	 */
	public DisplayImage[] GetNewImages(int advertID) {
		String query = "select AdvertImageID, MainImage, null, Tag, IsDefault  From dsadvertimage a where MainImage is not null and a.advertid = " + advertID;
		return GetDisplayImagesByQuery(query);
	}

	/**
	 * Shows the main image, or the thumbnail when a row has no main image.
	 */
	public DisplayImage[] GetAdvertImages(int advertID) {
		String query = "select AdvertImageID, MainImage, ThumbnailImage, Tag, IsDefault  From dsadvertimage a where a.advertid = " + advertID;
		return GetDisplayImagesByQuery(query);
	}

	// Expects columns: id, image, fallback image, tag, default flag
	private DisplayImage[] GetDisplayImagesByQuery(String query) {
		Vector list = new Vector();
		SQLiteDatabase db = AutomartDBHelper.openOrCreate();
		Cursor c = null;
		try
		{
			c = db.rawQuery(query, null);
			while (c.moveToNext())
			{
				DisplayImage displayImage = new DisplayImage();
				displayImage.AdvertImageID = c.getInt(0);
				displayImage.Tag = c.getString(3);
				displayImage.IsDefault = (c.getInt(4) == 1);
				byte[] image = c.getBlob(1);
				if (image == null) {
					image = c.getBlob(2);
				}
				Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);

				// Rows whose bytes don't decode are left out, so the result can be shorter than
				// the row count.
				if (bitmap != null)
				{
					bitmap = Bitmap.createScaledBitmap(bitmap, 115, 80, true);
					displayImage.Image = bitmap;
					
					list.addElement(displayImage);
				}
			}
		}
		finally
		{
			db.close();
			if (c != null)
			{
				c.close();
			}
		}
		
		DisplayImage[] images = new DisplayImage[list.size()];
		for (int i = 0; i < list.size(); i++)
		{
			images[i] = (DisplayImage)list.elementAt(i);
		}
		return images;
	}
	
	/**
	 * Inserts locally first, then into the upload database under the returned id. If the local
	 * insert fails, id is 0 and the upload insert draws its own new id. Returns the upload
	 * insert's id, or 0 if that insert failed.
	 */
	public int InsertImage(int advertID, byte[] image, boolean isDefault) {
		int id = InsertImage(advertID, 0, AutomartDBHelper.openOrCreate(), image, isDefault);
		return InsertImage(advertID, id, UploadDBHelper.openOrCreate(), image, isDefault);
	}
	
	/**
	 * An id of 0 means a new id is drawn from DatabaseManager. Tag is stored as '' and the fourth
	 * column as null. Returns 0 if the insert threw, and always closes db.
	 */
	public int InsertImage(int advertID, int id, SQLiteDatabase db, byte[] image, boolean isDefault) {
		if (id == 0) {
			id = DatabaseManager.GetAdvertImageID();
		}
		String query = "insert into dsadvertimage values(";
		query = query + id + ", " + advertID + ", ?, null, '', ?)";
		try {
			db.execSQL(
					query,
					new Object[]{ image, isDefault ? 1 : 0 }
			);
		}
		catch (Exception ex) {
			id = 0;
		}
		finally {
			db.close();
		}
		return id;
	}
	
	/**
	 * For a positive id, the upload row is deleted before the insert so the reused id can't
	 * collide. It is rewritten with no image bytes and flagged default, then the upload flags are
	 * set again.
	 */
	public void SetDefaultImage(int advertID, int advertImageID) {
		SetDefaultImage(advertID, advertImageID, AutomartDBHelper.openOrCreate());
		if (advertImageID > 0) {
			Delete(advertImageID, UploadDBHelper.openOrCreate(), false);
			InsertImage(advertID, advertImageID, UploadDBHelper.openOrCreate(), null, true);
		}
		SetDefaultImage(advertID, advertImageID, UploadDBHelper.openOrCreate());
	}
	
	/**
	 * Clears the flag on all of the advert's images, then sets it on one. The two statements are
	 * separate, so if the second fails, no image of the advert is left as default. Errors are
	 * printed, not thrown.
	 */
	public void SetDefaultImage(int advertID, int advertImageID, SQLiteDatabase db) {
		try {
			try {
				String query = "update dsadvertimage set isdefault = 0 where advertid = " + advertID;
				db.execSQL(query);
				query = "update dsadvertimage set isdefault = 1 where advertimageid = " + advertImageID;
				db.execSQL(query);
			}
			finally {
				db.close();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Only the local delete records a deletion. The upload copy is removed without one.
	 */
	public void Delete(int advertImageID) {
		Delete(advertImageID, AutomartDBHelper.openOrCreate(), true);
		Delete(advertImageID, UploadDBHelper.openOrCreate(), false);
	}
	
	public void Delete(int advertImageID, SQLiteDatabase db, boolean addDeletionTrack)
	{
		try {
			try {
				String query = "delete from dsadvertimage where advertimageid = " + advertImageID;
				db.execSQL(query);
				// Deletion records are made only for positive ids, and only after the row delete
				// succeeded.
				if (advertImageID > 0 && addDeletionTrack)
				{
					DeletionController dc = new DeletionController();
					dc.AddImageDelete(advertImageID);
				}
			}
			finally {
				db.close();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears the upload database first, then the local one, each on its own handle. A failure in
	 * one does not stop the other.
	 */
	public void DeleteByAdvertID(int advertID) {
		SQLiteDatabase db = UploadDBHelper.openOrCreate();
		DeleteByAdvertID(advertID, db);
		db = AutomartDBHelper.openOrCreate();
		DeleteByAdvertID(advertID, db);
	}
	
	public void DeleteByAdvertID(int advertID, SQLiteDatabase db) {
		try {
			try {
				String query = "delete from dsadvertimage where advertid = " + advertID;
				db.execSQL(query);
			}
			finally {
				db.close();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when no row matches. Reads only the main image, scaled to 115x80; Image is null
	 * when the row has no main image or its bytes don't decode.
	 */
	public DisplayImage GetImage(int advertImageID) {
		DisplayImage image = null;
		SQLiteDatabase db = AutomartDBHelper.openOrCreate();
		Cursor c = null;
		try {
			String query = "select advertimageid, mainimage, tag, isdefault from dsadvertimage where advertimageid = " + advertImageID;
			c = db.rawQuery(query, null);
			if (c.moveToNext()) {
				image = new DisplayImage();
				image.AdvertImageID = c.getInt(0);
				image.Tag = c.getString(2);
				image.IsDefault = (c.getInt(3) == 1);
				byte[] mainImage = c.getBlob(1);
				Bitmap bitmap = mainImage == null ? null : BitmapFactory.decodeByteArray(mainImage, 0, mainImage.length);
				if (bitmap != null) bitmap = Bitmap.createScaledBitmap(bitmap, 115, 80, true);
				image.Image = bitmap;
			}
		}
		finally {
			db.close();
			if (c != null) {
				c.close();
			}
		}
		
		return image;
	}
}
