/*
 * Shows each ShowroomLead as one text line, its Name and Time joined by a space, in a row inflated
 * from generic_leads_item.
 */
package dotSlash.components.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dotSlash.application.R;
import dotSlash.components.business.ShowroomLead;

public class ShowroomLeadsAdapter extends ArrayAdapter<ShowroomLead>
{

	/**
	 * Used only to obtain the layout inflater in getView.
	 */
	private Context context;

	public ShowroomLeadsAdapter(Context context, int textViewResourceId, ShowroomLead[] objects)
	{
		super(context, textViewResourceId, objects);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ShowroomLead lead = getItem(position);			
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A fresh row is inflated for every position; convertView is not reused.
		RelativeLayout view = (RelativeLayout)inflater.inflate(R.layout.generic_leads_item, null, false); 
		
		TextView name = (TextView)view.findViewById(R.id.result);
		name.setText(lead.Name + " " + lead.Time);
			
		return view;
	}
	    
}
