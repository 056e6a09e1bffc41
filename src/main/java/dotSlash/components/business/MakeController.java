/*
 * Reads car makes from the classification database, either as Make objects or as lists of names.
 * Each method builds its SQL by concatenation, opens a ClassificationDBHelper connection, copies
 * the cursor rows into a Vector, and closes the connection and cursor in a finally block. The
 * single-make lookups share GetMakeWithQuery, which takes only the text that follows WHERE.
 */
package dotSlash.components.business;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import dotSlash.components.sql.ClassificationDBHelper;

import java.util.Vector;

public class MakeController
{
    /**
     * IDs must hold a comma-separated list of make IDs; for "3,7" the query ends in "makeid in
     * (3,7)". Columns 0 and 1 of dsmake are read as ID and name.
     */
    public Make[] GetMakes(StringBuffer IDs)
    {
        Vector vList = new Vector();

        String sql = "";
        Cursor cursor = null;
        
        SQLiteDatabase db = ClassificationDBHelper.openOrCreate();
        try
        {
        sql = "select * From dsmake " +
                "where makeid in (" + IDs.toString() + ")";

        cursor = db.rawQuery(sql, null);
        
        while (cursor.moveToNext()) 
        {
        	Make make = new Make();

            make.MakeID = cursor.getInt(0);
            make.Name = cursor.getString(1);
            
            vList.addElement(make);
        }
        }
        finally
	    {
        	db.close();
	    	if (cursor != null)
	    		cursor.close();
	    }

        // The Vector holds untyped Objects, so each one is cast while it is copied into the typed
        // array.
        Make[] arr = new Make[vList.size()];
        for (int i = 0; i < vList.size();i++)
            arr[i] = (Make) vList.elementAt(i);

        return arr;
    }

    public String[] GetMakesByCategoryPortal(int CategoryID, int PortalID)
    {
        Vector vList = new Vector();

        String sql = "";
        Cursor cursor = null;
        
        SQLiteDatabase db = ClassificationDBHelper.openOrCreate();
        try
        {
	        // DISTINCT keeps a make that is linked to several categories of the portal from
	        // appearing once per category.
	        sql = "select distinct m.name ";
	        sql += "From dsmake m ";
	        sql += "inner join dscategorydsmake cm on cm.makeid = m.makeid ";
	        sql += "inner join dscategory c on c.categoryid = cm.categoryid ";
	        sql += "where ";
	        
	        // A CategoryID of -1 drops the category filter. With 5 and portal 2 the clause is
	        // "c.categoryid = 5 and c.portalid = 2"; with -1 it is only "c.portalid = 2".
	        if (CategoryID != -1)
	        	sql += " c.categoryid = " + CategoryID + " and ";
	
	        sql += " c.portalid = " + PortalID;
	
	        cursor = db.rawQuery(sql, null);
        
	        while (cursor.moveToNext()) 
	        {
	            vList.addElement(cursor.getString(0));
	        }
        }
        finally
	    {
        	db.close();
	    	if (cursor != null)
	    		cursor.close();
	    }

        String[] arr = new String[vList.size()];
        for (int i = 0; i < vList.size(); i++)
            arr[i] = (String) vList.elementAt(i);

        return arr;
    }

    public Make GetMake(String Name)
    {
        // escape quotes so the name stays a literal
        String safeName = Name == null ? null : Name.replace("'", "''");
        String sql = "name = '" + safeName + "'";
        return GetMakeWithQuery(sql);
    }

    public Make GetMake(int ID)
    {
        String sql = "makeid = " + ID;
        return GetMakeWithQuery(sql);
    }

    /**
     * Returns a Make built from the first matching row only, or null when no row matches.
     */
    private Make GetMakeWithQuery(String query)
    {
        String sql = "";
        sql = sql + "select * ";
        sql = sql + "From dsmake ";
        sql = sql + "where " + query;

        Make make = null;
        Cursor cursor = null;
        SQLiteDatabase db = ClassificationDBHelper.openOrCreate();
        
        try
        {
	        cursor = db.rawQuery(sql, null);
	
	        if (cursor.moveToNext()) 
	        {
	    		make = new Make();
	    		
	    		make.MakeID = cursor.getInt(0);
	    		make.Name = cursor.getString(1);
	        }
        }
        finally
	    {
        	db.close();
	    	if (cursor != null)
	    		cursor.close();
	    }

        return make;
    }
    
}
