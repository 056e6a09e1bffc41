/*
 * Reads and writes adverts in the local dsadvert table, looks up their images in dsadvertimage,
 * and copies saved adverts into the upload database. Reading methods open a handle through the
 * helpers and close it in finally. The write and delete methods that take a handle close it
 * themselves, so each call needs a fresh handle. ListDisplayAdverts builds on ListAdverts, then
 * fills in names with one batched lookup each for categories, makes and models. SaveAdvert chooses
 * between insert and update, then replaces the upload copy by deleting it and inserting it again.
 */
package dotSlash.components.business;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import dotSlash.components.Settings;
import dotSlash.components.sql.AutomartDBHelper;
import dotSlash.components.sql.UploadDBHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

public class AdvertController {
	
	/**
	 * Returns the same adverts as ListAdverts, with Category, Make and Model text filled in. It
	 * gets the names with three queries for the whole list rather than one query per advert.
	 */
	public Advert[] ListDisplayAdverts() {
		Advert[] adverts = ListAdverts();
		
		StringBuffer cb = new StringBuffer();
		StringBuffer mb = new StringBuffer();
		StringBuffer mob = new StringBuffer();
		// Builds comma-separated id lists for the IN clauses. For example, two adverts with
		// categories 4 and 7 give "4,7,".
		for (int i = 0; i < adverts.length; i++)
		{
			cb.append(adverts[i].CategoryID);
			cb.append(",");
			mb.append(adverts[i].MakeID);
			mb.append(",");
			mob.append(adverts[i].ModelID);
			mob.append(",");
		}
		// The closing "-1" removes the trailing comma and keeps the list non-empty when there are
		// no adverts. The example list becomes "4,7,-1".
		cb.append("-1");
		mb.append("-1");
		mob.append("-1");
		
		CategoryController cc = new CategoryController();
		MakeController mc = new MakeController();
		ModelController moc = new ModelController();
		
		Category[] categories = cc.GetCategories(cb);
		Make[] makes = mc.GetMakes(mb);
		Model[] models = moc.GetModels(mob);
		
		// Matches each advert against every returned name. If no name matches, the field keeps the
		// "" set by the constructor. If several match, the last one wins.
		for (int i = 0; i < adverts.length; i++)
		{
			for (int c = 0; c < categories.length; c++)
			{
				if (categories[c].CategoryID == adverts[i].CategoryID)
				{
					adverts[i].Category = categories[c].Name;
				}
			}
			for (int c = 0; c < makes.length; c++)
			{
				if (makes[c].MakeID == adverts[i].MakeID)
				{
					adverts[i].Make = makes[c].Name;
				}
			}
			for (int c = 0; c < models.length; c++)
			{
				if (models[c].ModelID == adverts[i].ModelID)
				{
					adverts[i].Model = models[c].Name;
				}
			}
		}
		
		return adverts;
	}
	
	/**
	 * Returns only adverts for the current portal group that have at least one image. Each has
	 * DisplayImage set, and the result is never null.
	 */
	public Advert[] ListAdverts() {
		Advert[] adverts = null;
		try
		{
			// A Settings.PortalID of 0 selects rows with portalid below 3. Any other value selects
			// rows above 2.
			String portal = (Settings.PortalID == 0 ? " < 3" : " > 2");
			String query = "select a.* from dsadvert a where a.portalid " + portal;
			SQLiteDatabase db = AutomartDBHelper.openOrCreate();
			Cursor c = null;
			Vector advertList = new Vector();
			try
			{
				c = db.rawQuery(query, null);
				while(c.moveToNext())
				{
					try
					{
						System.out.println("WTF - c:" + c);
						Advert a = new Advert();
						// Indexes 0 to 13 follow the table's column order, the same order
						// AddAdvert inserts in. The last column, the modified date, is not read
						// here.
						a.AdvertID = c.getInt(0);
						a.PortalID = c.getInt(1);
						a.CategoryID = c.getInt(2);
						a.MakeID = c.getInt(3);
						a.ModelID = c.getInt(4);
						a.ModelDetails = c.getString(5);
						a.OnlineDescription = c.getString(6);
						a.Year = c.getString(7);
						a.Mileage = c.getInt(8);
						a.Price = c.getFloat(9);
						a.PriceOption = c.getInt(10);
						a.IsActive = (c.getInt(11) == 1);
						a.StockNumber = c.getString(12);
						a.Version = c.getString(13);
						
						System.out.println("WTF - advert:" + a.AdvertID);
						byte[] image = null;
						// Prefers the default image, then the lowest image id. Within that row the
						// thumbnail is used, or the main image if there is no thumbnail. Because
						// of "limit 1", the loop runs at most once.
						query = "select ai.ThumbnailImage, ai.MainImage from dsadvertimage ai where advertid = " + a.AdvertID + " order by ai.IsDefault desc, ai.advertimageid asc limit 1";
						Cursor cu = db.rawQuery(query, null);
						while (cu.moveToNext()) {
							image = cu.getBlob(0);
							if (image == null) {
								image = cu.getBlob(1);
							}
						}
						cu.close();
						
						// Adverts without any image are left out of the list
						if (image == null)
						{
						}
						else
						{
							Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
							// Every list image is scaled to 115x80, the same size used by
							// GetAdvert and AdvertImageController.
							bitmap = Bitmap.createScaledBitmap(bitmap, 115, 80, true);
							a.DisplayImage = bitmap;
							advertList.addElement(a);
						}
					}
					catch (Exception e)
					{
						// Any failure while building one advert is printed, and only that advert
						// is dropped from the list.
						e.printStackTrace();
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
			
			// Copies the Vector into a typed array, counting only non-null entries.
			Object[] temp = advertList.toArray();
			int size = 0;
			for (int i = 0; i < temp.length; i++)
			{
				if (temp[i] != null)
				{
					size++;
				}
			}
				
			adverts = new Advert[size];
			for (int i = 0; i < size; i++)
			{
				adverts[i] = (Advert)temp[i];
			}
		}
		catch (Exception e)
		{
			// A failure outside the per-row handling, such as while opening the database, gives an
			// empty array. This lets ListDisplayAdverts loop without a null check.
			adverts = new Advert[0];
		}
		return adverts;
	}
	
	/**
	 * Returns null when no row has this id. Unlike ListAdverts, an advert with no image is still
	 * returned, with DisplayImage left null.
	 */
	public Advert GetAdvert(int advertID) throws IllegalArgumentException{
		Advert advert = null;
		String query = "select a.*, case when ai.ThumbnailImage is null then ai.MainImage else ai.ThumbnailImage end From dsadvert a left outer join dsadvertimage ai on ai.AdvertID = a.advertid and ai.IsDefault where a.advertid = " + advertID;
		SQLiteDatabase db = AutomartDBHelper.openOrCreate();
		Cursor c = null;
		try
		{
			c = db.rawQuery(query, null);
			while (c.moveToNext())
			{
				advert = new Advert();
				advert.AdvertID = c.getInt(0);
				advert.PortalID = c.getInt(1);
				advert.CategoryID = c.getInt(2);
				advert.MakeID = c.getInt(3);
				advert.ModelID = c.getInt(4);
				advert.ModelDetails = c.getString(5);
				advert.OnlineDescription = c.getString(6);
				advert.Year = c.getString(7);
				advert.Mileage = c.getInt(8);
				advert.Price = c.getFloat(9);
				advert.PriceOption = c.getInt(10);
				advert.IsActive = (c.getInt(11) == 1);
				advert.StockNumber = c.getString(12);
				advert.Version = c.getString(13);
				
				// Index 15 is the CASE column that follows the 15 columns of a.*. It holds the
				// default image's thumbnail, or its main image if there is no thumbnail.
				byte[] image = c.getBlob(15);
				if (image == null)
				{
					// If there is no default image, falls back to any image row for the advert, in
					// no fixed order.
					query = "select ai.ThumbnailImage, ai.MainImage from dsadvertimage ai where advertid = " + advert.AdvertID + " limit 1";
					Cursor cu = db.rawQuery(query, null);
					while (cu.moveToNext()) {
						image = cu.getBlob(0);
						if (image == null) {
							image = cu.getBlob(1);
						}
					}
					cu.close();
				}
				
				if (image == null)
				{
					// Only skips the image step. The advert is already assigned and will still be
					// returned.
					continue;
				}
				else
				{
					Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
					// Bytes that don't decode leave DisplayImage null instead of failing.
					if (bitmap != null) bitmap = Bitmap.createScaledBitmap(bitmap, 115, 80, true);
					advert.DisplayImage = bitmap;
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
		return advert;
	}
	
	/**
	 * Inserts when no row has this AdvertID, otherwise updates. When that worked, the copy in the
	 * upload database is then replaced. Returns 0 if the write threw.
	 */
	public int SaveAdvert(Advert advert)
	{
		String query = "select * From dsadvert where advertid = " + advert.AdvertID;
		boolean isNew;
		SQLiteDatabase db = AutomartDBHelper.openOrCreate();
		Cursor c = null;
		try
		{
			c = db.rawQuery(query, null);
			// The advert counts as new when the lookup returns no row.
			isNew = !c.moveToNext();
		}
		finally
		{
			db.close();
			if (c != null)
			{
				c.close();
			}
		}
		
		int advertID;
		if (isNew)
		{
			advertID = AddAdvert(advert);
		}
		else
		{
			advertID = UpdateAdvert(advert);
		}
		
		// A return of 0 means the local write threw, so the upload copy is left untouched.
		if (advertID == 0) return advertID;
		
		// Mirror the advert into the upload database
		try
		{
			// Passing false removes only the upload row. No images are deleted, no deletion is
			// recorded and Settings is not updated. Each call gets its own handle because Delete
			// and AddAdvert close the one they are given.
			Delete(advert.AdvertID, UploadDBHelper.openOrCreate(), false);
			AddAdvert(advert, UploadDBHelper.openOrCreate());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return advertID;
	}
	
	/**
	 * Opens a local handle, which the two-argument overload closes.
	 */
	public int UpdateAdvert(Advert advert)
	{
		SQLiteDatabase db = AutomartDBHelper.openOrCreate();
		return UpdateAdvert(advert, db);
	}
	
	/**
	 * Always closes db, so the handle cannot be reused afterwards. Version is reset to '' and the
	 * modified date set to now on every update. Returns AdvertID, or 0 if the statement threw.
	 */
	public int UpdateAdvert(Advert advert, SQLiteDatabase db)
	{
		int advertID = 0;
		// Values bind to the ? marks in order. AdvertID is joined into the text. The new modified
		// date moves this advert to the front of GetEditAdverts.
		String query = "update dsadvert set PortalID = ?, CategoryID = ?, MakeID = ?, ModelID = ?, ModelDetails = ?, OnlineDescription = ?, year = ?, mileage = ?, price = ?, priceoption = ?, isactive = ?, stocknumber = ?, version = '', modifieddate = ? where advertid = " + advert.AdvertID;
		try
		{
			db.execSQL(
					query, 
					new Object[] { 
						advert.PortalID, advert.CategoryID, advert.MakeID, advert.ModelID, advert.ModelDetails, advert.OnlineDescription, advert.Year, advert.Mileage, advert.Price, advert.PriceOption, advert.IsActive, advert.StockNumber, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())
					}
			);
			advertID = advert.AdvertID;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			db.close();
		}
		return advertID;
	}
	
	/**
	 * Opens a local handle, which the two-argument overload closes.
	 */
	public int AddAdvert(Advert advert)
	{
		SQLiteDatabase db = AutomartDBHelper.openOrCreate();
		return AddAdvert(advert, db);
	}
	
	/**
	 * Returns AdvertID on success, or 0 if the insert threw, for example when a row with this id
	 * already exists. The handle is always closed.
	 */
	public int AddAdvert(Advert advert, SQLiteDatabase db)
	{
		int advertID = 0;
		// Values follow dsadvert column order. The fourteenth column gets '' and the last gets the
		// current time, as text that sorts in time order.
		String query = "insert into dsadvert values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, '', ?)";
		try
		{
			db.execSQL(
					query, 
					new Object[] { 
						advert.AdvertID, advert.PortalID, advert.CategoryID, advert.MakeID, advert.ModelID, advert.ModelDetails, advert.OnlineDescription, advert.Year, advert.Mileage, advert.Price, advert.PriceOption, advert.IsActive, advert.StockNumber, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())
					}
			);
			advertID = advert.AdvertID;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			db.close();
		}
		return advertID;
	}
	
	/**
	 * Full delete from the local database, with images, a deletion record and a Settings refresh.
	 */
	public void Delete(int advertID)
	{
		SQLiteDatabase db = AutomartDBHelper.openOrCreate();
		Delete(advertID, db, true);
	}
	
	/**
	 * When deleteAddedRecords is true, the advert's images are removed from both databases before
	 * the row. The deletion is recorded only after the row delete succeeds, and
	 * Settings.UpdateEditAdverts runs after the handle is closed. If the delete throws, the
	 * exception propagates after closing, and neither of these later steps runs.
	 */
	public void Delete(int advertID, SQLiteDatabase db, boolean deleteAddedRecords)
	{
		if (deleteAddedRecords)
		{
			AdvertImageController aic = new AdvertImageController();
			aic.DeleteByAdvertID(advertID);
		}
		String query = "Delete from dsadvert where advertid = " + advertID;
		try
		{
			db.execSQL(query);
			if (deleteAddedRecords)
			{
				DeletionController dc = new DeletionController();
				dc.AddAdvertDelete(advertID);
			}
		}
		finally
		{
			db.close();
		}
		
		if (deleteAddedRecords)
		{
			Settings.UpdateEditAdverts();
		}
	}
	
	/**
	 * A Settings.AdvertLimit of -1 returns an empty array without querying. Otherwise it returns
	 * up to that many ids, most recently modified first. For example, a limit of 5 gives the five
	 * latest.
	 */
	public int[] GetEditAdverts() {
		int[] items;
		if (Settings.AdvertLimit == -1)
		{
			items = new int[0];
		}
		else
		{
			String query = "select advertid From dsadvert order by modifieddate desc limit " + Settings.AdvertLimit;
			SQLiteDatabase db = AutomartDBHelper.openOrCreate();
			Cursor c = null;
			Vector itemList = new Vector();
			try
			{
				c = db.rawQuery(query, null);
				while (c.moveToNext())
				{
					int item = c.getInt(0);
					// The int is boxed into an Integer for the Vector and unboxed below.
					itemList.add(item);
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
			
			items = new int[itemList.size()];
			for (int i = 0; i < items.length; i++)
			{
				items[i] = (Integer)itemList.get(i);
			}
		}
		
		return items;
	}
	
	/**
	 * Counts every local advert regardless of portal, unlike ListAdverts.
	 */
	public int CountAdverts() throws IllegalArgumentException{
		int result = 0;
		String query = "select count(*) From dsadvert";
		SQLiteDatabase db = AutomartDBHelper.openOrCreate();
		Cursor c = null;
		try
		{
			c = db.rawQuery(query, null);
			if (c.moveToNext()) {
				result = c.getInt(0);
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
		return result;
	}
}
