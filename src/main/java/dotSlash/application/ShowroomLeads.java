/*
 * Lists showroom leads downloaded from a settings URL. onCreate shows a "Downloading..." toast,
 * then a delayed task on the list view calls List, which fetches and parses the response into
 * ShowroomLead objects and installs the adapter. When List returns 0 the empty-state view is
 * revealed; when it throws, the same toast is reused to ask for a connection. Tapping a row sends
 * that lead as a parcelable "Lead" extra to ShowroomLeadView.
 */
package dotSlash.application;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import dotSlash.components.Settings;
import dotSlash.components.Utilities;
import dotSlash.components.business.ShowroomLead;
import dotSlash.components.connection.ConnectionManager;
import dotSlash.components.ui.BaseListActivity;
import dotSlash.components.ui.MenuManager;
import dotSlash.components.ui.ShowroomLeadsAdapter;

import java.util.Vector;

public class ShowroomLeads extends BaseListActivity
{
	private ListView m_list;
	/**
	 * Kept so the anonymous click listener can build intents, since inside it this refers to the
	 * listener, not the activity.
	 */
	private Context context = this;
	
	@Override
	public void onCreate(Bundle savedInstanceState)	
	{
		try
		{
			super.onCreate(savedInstanceState, R.layout.generic_leads, "Showroom Leads");
			
			final Toast t = Toast.makeText(this, "Downloading...", Toast.LENGTH_LONG);
			// Offsets the toast 120 pixels right and 40 pixels down from the top left corner.
			t.setGravity(Gravity.TOP | Gravity.LEFT, 120, 40);
			t.show();
			
			// The list is filled 200 ms later on the UI thread through the list view's queue, after
			// the toast has been shown.
			getListView().postDelayed(
				new Runnable( )
				{
					public void run()
					{
						try
						{
							int size = List();
							if(size == 0)
							{
								View tvEmpty = findViewById(R.id.tvEmpty);
								if(tvEmpty != null)
									tvEmpty.setVisibility(View.VISIBLE);
							}
							// On success this cancel and the one after the catch both run; the
							// error path returns early so its toast stays up.
							t.cancel();
						}
						catch(Exception e)
						{
							// Any failure, including a malformed record, shows this same
							// connection message, since the exception itself is not inspected.
							t.setText("Please ensure you have internet connection and try again.");
							t.show();
							e.printStackTrace();
							return;
						}
						t.cancel();
					}
				}, 200);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
    public void openMenu(View v)
    {
    	openOptionsMenu();
    }
    
    /**
     * Response is records split by '|', each with six ',' fields: Name, Number, Email,
     * Classification, Url, Time. "A,1,a@b,C,u,t|B,2,b@c,D,v,s" gives two leads. An empty response
     * counts as no leads: it returns 0 and sets no adapter or click listener.
     */
    public int List() throws Exception
    {
		Vector pieces = Utilities.split(ConnectionManager.GetInBackground(this, Settings.ShowroomLeadsUrl()), '|');
		Vector leads = new Vector();
		
		int size = pieces.size();

		// Example: a response of "A,1,a@b,C,u,t" splits to one non-empty piece, so size is 1 yet
		// the record is still parsed; only a lone empty piece skips parsing.
		if(size != 1 || ((String)pieces.elementAt(0)).length() != 0)
		{
			for(int i = 0; i < size; i++)
			{
				// Fields are read by position, so a record with fewer than six fields makes
				// elementAt throw and the whole download fails; extra fields are ignored.
				Vector inner_pieces = Utilities.split((String)pieces.elementAt(i), ',');
				ShowroomLead lead = new ShowroomLead();
				
				lead.Name = (String)inner_pieces.elementAt(0);
				lead.Number = (String)inner_pieces.elementAt(1);
				lead.Email = (String)inner_pieces.elementAt(2);
				lead.Classification = (String)inner_pieces.elementAt(3);
				lead.Url = (String)inner_pieces.elementAt(4);
				lead.Time = (String)inner_pieces.elementAt(5);
				
				leads.addElement(lead);
			}
			
			// Each piece yields one lead, so this equals the piece count; the array form is what
			// the adapter takes.
			size = leads.size();
			ShowroomLead[] showroomLeads = new ShowroomLead[size];
			for(int i = 0; i < size; i++)
				showroomLeads[i] = (ShowroomLead)leads.elementAt(i);

			setListAdapter(new ShowroomLeadsAdapter(this, R.layout.generic_leads_item, showroomLeads));
			m_list = getListView();
			
			m_list.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					ShowroomLead lead = (ShowroomLead)m_list.getItemAtPosition(position);
					Intent i = new Intent(context, ShowroomLeadView.class);
					i.putExtra("Lead", lead);
					startActivityForResult(i, 1);
				}
			});
			
			return size;
		}
		
		return 0;
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.showroom_leads_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
    	return MenuManager.HandleMenu(item, this);
    }
 
}
