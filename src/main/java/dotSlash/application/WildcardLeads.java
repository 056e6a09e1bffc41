/*
 * Downloads the wildcard leads from the server, turns each record into a WildcardLead and shows
 * them in a list; tapping a row opens WildcardLeadView for that lead. onCreate shows a
 * "Downloading..." toast and posts the work to run shortly after, and List() fetches, parses and
 * binds the adapter in one call. The toast is shared with the posted task, which cancels it when
 * the download succeeds or replaces its text when it fails. Menu items come from wildcard_menu and
 * are handled by MenuManager.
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
import android.widget.AdapterView.OnItemClickListener;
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

public class WildcardLeads extends BaseListActivity {
    /**
     * Holds the activity itself so the anonymous click listener in List() can build its Intent
     * without qualifying the outer class.
     */
    private Context context = this;
	private ListView m_list;

    @Override 
    public void onCreate(Bundle savedInstanceState) { 
        try {
            super.onCreate(savedInstanceState, R.layout.generic_leads, "Wildcard Leads");

            // Final so the posted task can cancel it on success or reuse it for the error message.
            final Toast t = Toast.makeText(this, "Downloading...", Toast.LENGTH_LONG);
            t.setGravity(Gravity.TOP | Gravity.LEFT, 120, 40);
            t.show();
            
            // The work waits 200 ms on the list view's queue, so the layout and toast can appear
            // before the download starts; the task runs on the UI thread.
            getListView().postDelayed(new Runnable() {
	            public void run() {
                    try {
	                    int found = List();
                        // Zero means the server sent an empty reply; tvEmpty is checked for null
                        // before use and stays hidden otherwise.
                        if (found == 0) {
    		                View tvEmpty = findViewById(R.id.tvEmpty);
    		                if (tvEmpty != null) {
    		                    tvEmpty.setVisibility(View.VISIBLE);
    		                }
                        }
                        t.cancel();
                    } catch (Exception e) {
                        // Reached on any failure in List(), including a network error, a missing
                        // field or a request id that is not a number.
                        t.setText("Please ensure you have internet connection and try again.");
                        t.show();
                        e.printStackTrace();
                    }
	            }
	        }, 200);
        }
        catch (Exception e) {
        	e.printStackTrace(); 
        }
    } 

    /**
     * Returns how many leads were bound to the list, or 0 for an empty reply without touching the
     * adapter; errors are thrown to the caller.
     */
    public int List() throws Exception {
    	int count = 0;
		String data = ConnectionManager.GetInBackground(this, Settings.WildcardLeadsUrl());
		Vector leads = Utilities.split(data, '|');
		Vector wcList = new Vector();
		count = leads.size();
	    // An empty reply still splits into one element, which must not reach the field parsing
	    // below.
	    if (count == 1 && data.length() == 0)
	    {
	    	return 0;
	    }
		for (int i = 0; i < count; i++) {
			// Each record needs at least 12 comma-separated fields: name, email, number, category,
			// make, model, posted, year, region, price range, details, then the numeric request id
			// at index 11.
			Vector lead = Utilities.split((String)leads.elementAt(i), ',');
			WildcardLead wclead = new WildcardLead();
			wclead.Category = (String)lead.elementAt(3);
			wclead.Make = (String)lead.elementAt(4);
			wclead.Model = (String)lead.elementAt(5);
			wclead.RequestID = Integer.parseInt((String)lead.elementAt(11));
			wclead.Year = (String)lead.elementAt(7);
			wclead.Region=(String)lead.elementAt(8);
			wclead.PriceRange=(String)lead.elementAt(9);
			wclead.MoreDetails=(String)lead.elementAt(10);
			wclead.Posted=(String)lead.elementAt(6);
			wclead.Name=(String)lead.elementAt(0);
			wclead.Email=(String)lead.elementAt(1);
			wclead.Number=(String)lead.elementAt(2);
			
			// Trade-in fields are read only when the record has more than 12 fields, and then all
			// of them up to index 20 must be present.
			if (lead.size() > 12 && lead.elementAt(12) != null) {
				wclead.TradeCategory = (String)lead.elementAt(12);
				wclead.TradeMake = (String)lead.elementAt(13);
				wclead.TradeModel = (String)lead.elementAt(14);
				wclead.TradeYear = (String)lead.elementAt(15);
				wclead.TradeMileage = (String)lead.elementAt(16);
				wclead.Financed = (String)lead.elementAt(17);
				wclead.Accidents = (String)lead.elementAt(18);
				wclead.ServiceHistory = (String)lead.elementAt(19);
				wclead.ViewingAvailability = (String)lead.elementAt(20);
			}
			
			wcList.addElement(wclead);
		}
		
		count = wcList.size();
		WildcardLead[] wcLeads = new WildcardLead[count];
		for (int i = 0; i < count; i++) {
			wcLeads[i] = (WildcardLead)wcList.elementAt(i);
		}
		WildcardLeadsAdapter adapter = new WildcardLeadsAdapter(this, R.layout.generic_leads_item, wcLeads);
        setListAdapter(adapter);
        m_list = getListView();
        // Set again on every List() call, replacing any earlier listener.
        m_list.setOnItemClickListener(new OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// The adapter's item at the tapped row is the WildcardLead itself, passed whole to
            	// the detail screen as the "Lead" extra.
            	WildcardLead lead = (WildcardLead)m_list.getItemAtPosition(position);
            	Intent i = new Intent(context, WildcardLeadView.class);
            	i.putExtra("Lead", lead);
            	startActivityForResult(i, 1);
            }
        });
		return count;
    }

    /**
     * The single View parameter fits a layout's onClick attribute, letting a button open the
     * options menu.
     */
    public void openMenu(View view) {
    	openOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.wildcard_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return MenuManager.HandleMenu(item, this);
    }
}
