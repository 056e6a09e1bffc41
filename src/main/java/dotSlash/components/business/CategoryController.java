/*
 * Looks up categories in the classification database by id list, by portal, by name or by id. Each
 * method opens its own handle and closes it, together with its cursor, in finally. The
 * single-category lookups share GetCategoryWithQuery, which puts the select in front of a given
 * where clause.
 */
package dotSlash.components.business;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import dotSlash.components.sql.ClassificationDBHelper;

import java.util.Vector;

public class CategoryController {
	
	// categories holds a comma-separated list of category ids
	public Category[] GetCategories(StringBuffer categories) {
		Vector list = new Vector();
		SQLiteDatabase db = ClassificationDBHelper.openOrCreate();
		
		Cursor c = null;
		try
		{
			// The buffer is inserted as-is, so it must already be a valid list, such as "4,7,-1"
			// from ListDisplayAdverts. If no id matches, the result is an empty array.
			String query = "select * From dscategory where categoryid in (" + categories.toString() + ")";
			c = db.rawQuery(query, null);
			while (c.moveToNext())
			{
				Category category = new Category();
				category.CategoryID = c.getInt(0);
				category.Name = c.getString(1);
				category.PortalID = c.getInt(2);
				list.addElement(category);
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
		
		Category[] result = new Category[list.size()];
		for (int i = 0; i < list.size(); i++)
		{
			result[i] = (Category)list.elementAt(i);
		}
		return result;
	} 
	
	/**
	 * Returns only the names, in the order the query yields them, or an empty array if the portal
	 * has none.
	 */
	public String[] GetCategoriesByPortal(int portalID) {
		Vector list = new Vector();
		SQLiteDatabase db = ClassificationDBHelper.openOrCreate();
		Cursor c = null;
		try
		{
			String query = "select name From dscategory where portalID = " + portalID;
			c = db.rawQuery(query, null);
			while (c.moveToNext())
			{
				String p = c.getString(0);
				list.addElement(p);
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
		String[] result = new String[list.size()];
		for (int i = 0; i < list.size(); i++)
		{
			result[i] = (String)list.elementAt(i);
		}
		return result;
	}
	
	public Category GetCategory(String categoryName){
		// sqlEscapeString wraps the name in quotes and escapes any quote inside it. String.valueOf
		// turns a null name into the text "null".
		String query = "name = " + DatabaseUtils.sqlEscapeString(String.valueOf(categoryName));
		return GetCategoryWithQuery(query);
	}

	public Category GetCategory(int categoryID){
		String query = "categoryid = " + categoryID;
		return GetCategoryWithQuery(query);
	}
	
	/**
	 * query is the where clause only, for example "categoryid = 7".
	 */
	private Category GetCategoryWithQuery(String query) {
		Category category = null;
		SQLiteDatabase db = ClassificationDBHelper.openOrCreate();
		Cursor c = null;
		try
		{
			c = db.rawQuery("select * From dscategory where " + query, null);
			// Only the first matching row is used. Returns null when nothing matches.
			if (c.moveToNext())
			{
				category = new Category();
				category.CategoryID = c.getInt(0);
				category.Name = c.getString(1);
				category.PortalID = c.getInt(2);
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
		return category;
	}
}
