/*
 * Lists trade-in leads. onCreate shows a "Downloading..." toast and, 200 ms later, calls List,
 * which downloads the response from a settings URL, parses each record into a WildcardLead and
 * installs a WildcardLeadsAdapter. A result of 0 reveals the empty-state view, while an exception
 * puts its message into the same toast. Tapping a row sends that lead as the "Lead" extra to
 * TradeInLeadView.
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
import dotSlash.components.business.WildcardLead;
import dotSlash.components.connection.ConnectionManager;
import dotSlash.components.ui.BaseListActivity;
import dotSlash.components.ui.MenuManager;
import dotSlash.components.ui.WildcardLeadsAdapter;

import java.util.Vector;

public class TradeInLeads extends BaseListActivity
{
	private ListView m_list;
	/**
	 * Kept for the click listener, where this would be the listener rather than the activity.
	 */
	private Context context = this;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		try
		{
			super.onCreate(savedInstanceState, R.layout.generic_leads, "TradeIn Leads");

			final Toast t = Toast.makeText(this, "Downloading...", Toast.LENGTH_LONG);
			t.setGravity(Gravity.TOP | Gravity.LEFT, 120, 40);
			t.show();
			
			// Posting through the list view runs List on the UI thread after 200 ms, once the
			// toast is up.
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
							t.cancel();
						}
						catch(Exception e) 
						{
							// Here the raw exception message is shown, for example the
							// NumberFormatException text for a non-numeric RequestID.
							t.setText(e.getMessage());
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
	
    /**
     * Records are split by '|' and fields by ','. Fields 0 to 14 are Name, Email, Number,
     * TradeCategory, TradeMake, TradeModel, TradeYear, Region, TradeMileage, Financed, Accidents,
     * ServiceHistory, ViewingAvailability, RequestID and Posted. Optional fields 15 to 21 describe
     * the wanted vehicle. An empty response counts as no leads: it returns 0 and sets no
     * adapter.
     */
    public int List() throws Exception
    {
		Vector pieces = Utilities.split(ConnectionManager.GetInBackground(this, Settings.TradeInLeadsUrl()), '|');
		Vector leads = new Vector();
		
		int size = pieces.size();

		// Only a response that splits to a single empty piece counts as empty; a single real
		// record still has size 1 and is parsed.
		if(size != 1 || ((String)pieces.elementAt(0)).length() != 0)
		{
			for(int i = 0; i < size; i++)
			{
				Vector inner_pieces = Utilities.split((String)pieces.elementAt(i), ',');
				WildcardLead lead = new WildcardLead();
				
				// Fields 0 to 14 must all be present; a shorter record makes elementAt throw and
				// fails the whole list.
				lead.TradeCategory = (String)inner_pieces.elementAt(3);
				lead.TradeMake = (String)inner_pieces.elementAt(4);
				lead.TradeModel = (String)inner_pieces.elementAt(5);
				lead.TradeYear = (String)inner_pieces.elementAt(6);
				lead.Region = (String)inner_pieces.elementAt(7);
				lead.TradeMileage = (String)inner_pieces.elementAt(8);
				lead.Financed = (String)inner_pieces.elementAt(9);
				lead.Accidents = (String)inner_pieces.elementAt(10);
				lead.ServiceHistory = (String)inner_pieces.elementAt(11);
				lead.ViewingAvailability = (String)inner_pieces.elementAt(12);
				// Integer.parseInt throws on an empty or non-numeric field 13, which aborts List
				// and reaches the toast in run.
				lead.RequestID = Integer.parseInt((String)inner_pieces.elementAt(13));
				lead.Posted = (String)inner_pieces.elementAt(14);
				
				lead.Name = (String)inner_pieces.elementAt(0);
				lead.Email = (String)inner_pieces.elementAt(1);
				lead.Number = (String)inner_pieces.elementAt(2);
				
				// Once field 15 exists, fields up to 21 must exist too, or elementAt throws.
				// Without them Category keeps whatever WildcardLead gives it, and TradeInLeadView
				// treats null as no wanted vehicle.
				if(inner_pieces.size() > 15 && inner_pieces.elementAt(15) != null)
				{
					lead.Category = (String)inner_pieces.elementAt(15);
					lead.Make = (String)inner_pieces.elementAt(16);
					lead.Model = (String)inner_pieces.elementAt(17);
					lead.Year = (String)inner_pieces.elementAt(18);
					// Overwrites the Region read from field 7, so such a lead shows field 19's
					// region.
					lead.Region = (String)inner_pieces.elementAt(19);
					lead.PriceRange = (String)inner_pieces.elementAt(20);
					lead.MoreDetails = (String)inner_pieces.elementAt(21);
				}
				
				leads.addElement(lead);
			}
			
			// Each piece yields one lead, so this equals the piece count.
			size = leads.size();
			WildcardLead[] wildcardLeads = new WildcardLead[size];
			for(int i = 0; i < size; i++)
				wildcardLeads[i] = (WildcardLead)leads.elementAt(i);

			setListAdapter(new WildcardLeadsAdapter(this, R.layout.generic_leads_item, wildcardLeads));
			m_list = getListView();
			
			m_list.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					WildcardLead lead = (WildcardLead)m_list.getItemAtPosition(position);
					Intent i = new Intent(context, TradeInLeadView.class);
					i.putExtra("Lead", lead);
					startActivityForResult(i, 1);
				}
			});
			
			return size;
		}
		
		return 0;
    }
    
    public void openMenu(View v)
    {
    	openOptionsMenu();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.tradein_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
    	return MenuManager.HandleMenu(item, this);
    }
 
}
