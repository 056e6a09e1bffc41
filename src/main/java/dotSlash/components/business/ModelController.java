/*
 * Reads car models from the classification database. It returns full Model rows for a list of IDs,
 * model names for a make within a portal and optional category, or one Model found by name and
 * make or by ID. Every method opens its own ClassificationDBHelper connection and closes it, along
 * with the cursor, in a finally block.
 */
package dotSlash.components.business;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import dotSlash.components.sql.ClassificationDBHelper;

import java.util.Vector;

public class ModelController
{
    public Model[] GetModels(StringBuffer IDs)
    {
        Vector vList = new Vector();

        String sql = "";
        Cursor cursor = null;
        
        SQLiteDatabase db = ClassificationDBHelper.openOrCreate();
        try
        {
	        sql = "select * ";
	        sql += "From dsmodel ";
	        sql += "where modelid in (" + IDs.toString() + ")";
	
	        cursor = db.rawQuery(sql, null);
	
	        while (cursor.moveToNext()) 
	        {
	        	Model model = new Model();
	            // Columns 0 to 3 of dsmodel are taken as model ID, name, category ID and make ID,
	            // in that order.
	            model.ModelID = cursor.getInt(0);
	            model.Name = cursor.getString(1);
	            model.CategoryID = cursor.getInt(2);
	            model.MakeID = cursor.getInt(3);
	        
	            vList.addElement(model);
	        }
        }
        finally
	    {
        	db.close();
	    	if (cursor != null)
	    		cursor.close();
	    }

        Model[] arr = new Model[vList.size()];
        for (int i = 0; i < vList.size(); i++)
            arr[i] = (Model) vList.elementAt(i);

        return arr;
    }

    public String[] GetModelsByMake(int makeID, int categoryID, int portalID)
    {
        Vector vList = new Vector();

        String sql = "";
        Cursor cursor = null;
        
        SQLiteDatabase db = ClassificationDBHelper.openOrCreate();
        try
        {
	        sql = "select m.name ";
	        sql += "From dsmodel m inner join dscategory c on c.categoryid = m.categoryid ";
	        sql += "where m.makeid = " + makeID;
	        // Portal 0 also takes the models of portal 1. For portalID 0 the test becomes
	        // "c.portalid = 0 or (0 = 0 and c.portalid = 1)". For 3 the second branch is false, so
	        // only portal 3 matches.
	        sql += " and (c.portalid = " + portalID + " or (" + portalID + " = 0 and c.portalid = 1))";
	
	        // Unlike the make lookup, any categoryID of 0 or below, not just -1, leaves the
	        // category unfiltered.
	        if (categoryID > 0)
	            sql += " and c.categoryid = " + categoryID;
	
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

    public Model GetModel(String Name, int MakeID)
    {
        // escape quotes so the name stays a literal
        String safeName = Name == null ? null : Name.replace("'", "''");
        // The make ID narrows the name match, so a model name shared by several makes resolves to
        // the one under MakeID.
        String query = " name = '" + safeName + "' and makeid = " + MakeID;
        return GetModelWithQuery(query);
    }

    public Model GetModel(int ID)
    {
        String query = " modelid = " + ID;
        return GetModelWithQuery(query);
    }

    /**
     * Returns only the first matching row, or null when the query finds none.
     */
    private Model GetModelWithQuery(String query)
    {
        Model model = null;

        String sql = "";
        Cursor cursor = null;
        
        SQLiteDatabase db = ClassificationDBHelper.openOrCreate();
        try
        {
	        sql = "select * ";
	        sql += "From dsmodel ";
	        sql += "where " + query;
	
	        cursor = db.rawQuery(sql, null);
	
	        if (cursor.moveToNext()) 
	        {
	        	model = new Model();
	            model.ModelID = cursor.getInt(0);
	            model.Name = cursor.getString(1);
	            model.CategoryID = cursor.getInt(2);
	            model.MakeID = cursor.getInt(3);
	        }
        }
        finally
	    {
        	db.close();
	    	if (cursor != null)
	    		cursor.close();
	    }

        return model;
    }
}
