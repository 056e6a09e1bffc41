/*
 * Binds each Advert of an array to a row inflated from advert_list_item, showing its image, a
 * classification line, year and price, and greying the text of inactive adverts. Rows are recycled
 * through a holder kept in the view tag, so each bind must reset every field, colour and listener.
 * Delete asks for confirmation in a dialog, edit acts at once, and both pass the advert's AdvertID
 * to the hosting Showroom activity.
 */
package dotSlash.components.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dotSlash.application.R;
import dotSlash.application.Showroom;
import dotSlash.components.Settings;
import dotSlash.components.business.Advert;

public class AdvertListAdapter extends ArrayAdapter<Advert>{

	
		private Context context;
		
	    public AdvertListAdapter(Context context, int textViewResourceId, Advert[] objects) 
	    {
	        super(context, textViewResourceId, objects);
	        this.context = context;
	    }
	    
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent)
	    {
	    	
	    	 // holder pattern
	        RelativeLayout view;
	        // Holds the row's child views, found once when the row is inflated and read back from
	        // the tag on every later bind.
	        final AdvertRowHolder holder;
	         
	        // first set up the row
	        if (convertView != null) 
	        {
	            view = (RelativeLayout) convertView;
	            // A recycled row was built by the else branch below, so its tag is already an
	            // AdvertRowHolder.
	            holder = (AdvertRowHolder) view.getTag();
	        }
	        else 
	        {
	        	LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            view = (RelativeLayout) inflater.inflate(R.layout.advert_list_item, null, false); 
	            
	            holder = new AdvertRowHolder();
	            
	            holder.ImageView = (ImageView) view.findViewById(R.id.result_icon);
	            holder.Name = (TextView) view.findViewById(R.id.result_name);
	            holder.SecondLine =  (TextView) view.findViewById(R.id.result_second_line);
	            
                holder.BtnDelete =  view.findViewById(R.id.btnDelete);
                holder.BtnEdit =  view.findViewById(R.id.btnEdit);
	             
	            view.setTag(holder);
	        }	        
	 
	        Advert advert = this.getItem(position);
	        
	        // Marks the advert's own bitmap as high density, which sets how it is scaled when
	        // drawn; the change stays on the Advert itself.
	        advert.DisplayImage.setDensity(DisplayMetrics.DENSITY_HIGH);
	        holder.ImageView.setImageBitmap(advert.DisplayImage);
	        
	        String classification = "";
	        
	        // Only when PortalID is 3 is the category put in front, so the line reads Category,
	        // Make, Model and ModelDetails split by single spaces; otherwise it starts at Make.
	        if(Settings.PortalID == 3)
	        	classification += advert.Category + " ";
	        	
	        classification += advert.Make + " " + advert.Model + " " + advert.ModelDetails;
	        holder.Name.setText(classification); 
	        
	        // Reads as the year, a comma, then R and the price, so a price of 95000 ends the line
	        // with ", R 95000".
	        holder.SecondLine.setText(advert.Year + ", R " + advert.Price);
	        
	        // Set either way, because a recycled row may have shown an inactive advert.
	        if (!advert.IsActive)
	        {
	        	holder.Name.setTextColor(Color.LTGRAY);
	        	holder.SecondLine.setTextColor(Color.LTGRAY);
	        }
	        else
	        {
	        	holder.Name.setTextColor(Color.WHITE);
	        	holder.SecondLine.setTextColor(Color.WHITE);
	        }
	        
	        // Both listeners cast this context to Showroom, so the adapter needs a Showroom as
	        // host; the ID is copied to a final local for the anonymous classes.
	        final Context c = view.getContext();
	        final int advertID = advert.AdvertID;
	        
            // Set on every bind, replacing the listeners left by whichever advert the recycled row
            // showed before.
            holder.BtnDelete.setOnClickListener(new View.OnClickListener() {
                 	
                @Override
                public void onClick(View v) { 	
                	
	                new AlertDialog.Builder(c)
	                .setIcon(android.R.drawable.ic_dialog_alert)
	                .setTitle("Confirm")
	                .setMessage(R.string.delete_advert)
	                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() 
	                {
	                    public void onClick(DialogInterface dialog, int which)  
	                    {
		                    	Showroom showroom = ((Showroom)c);
		                    	// Runs only from the positive button; the negative button has no
		                    	// listener and just closes the dialog.
		                    	showroom.DeleteAdvert(advertID);
		                }
	                })
	                .setNegativeButton(android.R.string.no, null).show();
		            }
                });
            
            holder.BtnEdit.setOnClickListener(new View.OnClickListener() {
            	 
                @Override
                public void onClick(View v)
                {
	                	Showroom showroom = ((Showroom)c);
	                	showroom.EditAdvert(advertID);
                }
            } 
            );

	        return view;
	    }
	     
	    static class AdvertRowHolder 
	    {
	    	public ImageView ImageView;
	        public TextView Name;
	        public TextView SecondLine;
	        public View BtnDelete;
	        public View BtnEdit;
	    }

}
