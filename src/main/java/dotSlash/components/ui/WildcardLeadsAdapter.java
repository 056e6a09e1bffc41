/*
 * Lists WildcardLead items, one text row each from generic_leads_item, reading the lead's Name
 * followed by a space and its Posted value.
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
import dotSlash.components.business.WildcardLead;

public class WildcardLeadsAdapter extends ArrayAdapter<WildcardLead>
{

	private Context context;

	public WildcardLeadsAdapter(Context context, int textViewResourceId, WildcardLead[] objects)
	{
		super(context, textViewResourceId, objects);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		WildcardLead lead = getItem(position);			
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout view = (RelativeLayout)inflater.inflate(R.layout.generic_leads_item, null, false); 
		
		TextView name = (TextView)view.findViewById(R.id.result);
		// Only the result TextView of the layout is filled; a new row is built on each call, so no
		// earlier state carries over.
		name.setText(lead.Name + " " + lead.Posted);
			
		return view;
	}
	    
}
