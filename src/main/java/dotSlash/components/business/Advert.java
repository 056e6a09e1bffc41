/*
 * Data holder for one advert row. It keeps the stored id fields, name fields filled in by joins,
 * and a decoded bitmap for display. Both constructors set every text field except Version to an
 * empty string. The no-argument constructor also draws a new id from DatabaseManager.
 */
package dotSlash.components.business;

import android.graphics.Bitmap;

import dotSlash.components.sql.DatabaseManager;

public class Advert {
	
	public Advert()
	{
		this.AdvertID = DatabaseManager.GetAdvertID();
		Portal = "";
		Category = "";
		Make = "";
		Model = "";
		ModelDetails = "";
		OnlineDescription = "";
		Year = "";
		StockNumber = "";
	}
	
	public Advert(int advertID)
	{
		this.AdvertID = advertID;
		Portal = "";
		Category = "";
		Make = "";
		Model = "";
		ModelDetails = "";
		OnlineDescription = "";
		Year = "";
		StockNumber = "";
	}
	
	public int AdvertID;
	public int PortalID;
	public int CategoryID;
	public int MakeID;
	public int ModelID;
	public String ModelDetails;
	public String OnlineDescription;
	public String Year;
	public int Mileage;
	public float Price;
	public int PriceOption;
	public boolean IsActive;
	public String StockNumber;
	public String Version;
	public byte[] MainImage;
	
	/**
	 * Scaled 115x80 bitmap set by AdvertController when it reads the advert. It is not written
	 * back to the table.
	 */
	public Bitmap DisplayImage;
	
	// Joins
	public String Portal;
	public String Category;
	public String Make;
	public String Model;

}
