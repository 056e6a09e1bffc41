/*
 * Shows one wildcard lead from the "Lead" extra, read once in onCreate. The wanted vehicle's
 * classification, posted time, year, region, price range and details are always filled; the trade
 * vehicle's fields are filled only when TradeCategory is set, and otherwise the llTrade group is
 * hidden. Email and number are linkified and passed with the wanted classification to LinkManager,
 * and the options menu goes to MenuManager.
 */
package dotSlash.application;

import android.os.Bundle;
import android.text.util.Linkify;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import dotSlash.components.business.WildcardLead;
import dotSlash.components.ui.BaseActivity;
import dotSlash.components.ui.LinkManager;
import dotSlash.components.ui.MenuManager;

public class WildcardLeadView extends BaseActivity
{

	private TextView m_tvName = null;
	private TextView m_tvNumber = null;
	private TextView m_tvEmail = null;
	private TextView m_tvPosted = null;
	private TextView m_tvClassification = null;
	private TextView m_tvYear = null;
	private TextView m_tvRegion = null;
	private TextView m_tvPriceRange = null;
    private TextView m_tvMoreDetails = null;
    private TextView m_tvTradeClassification = null;
    private TextView m_tvTradeYear = null;
    private TextView m_tvTradeMileage = null;
    private TextView m_tvFinanced = null;
    private TextView m_tvAccident = null;
    private TextView m_tvHistory = null;
    private TextView m_tvViewing = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		try
		{
			super.onCreate(savedInstanceState, R.layout.wildcard_lead_view, "Wildcard Leads");
			
			// All sixteen ids must exist in wildcard_lead_view; a missing one leaves a null field,
			// a later setText throws, and filling ends early.
			m_tvName = (TextView) this.findViewById(R.id.tvName);
			m_tvNumber  = (TextView)this.findViewById(R.id.tvNumber);
			m_tvEmail = (TextView)this.findViewById(R.id.tvEmail);
			m_tvPosted = (TextView)this.findViewById(R.id.tvTime);
			m_tvClassification = (TextView)this.findViewById(R.id.tvClassification);
			m_tvYear = (TextView) this.findViewById(R.id.tvYear);
			m_tvRegion = (TextView) this.findViewById(R.id.tvRegion);
			m_tvPriceRange = (TextView) this.findViewById(R.id.tvPriceRange);
			m_tvMoreDetails = (TextView) this.findViewById(R.id.tvMoreDetails);
			m_tvTradeClassification = (TextView) this.findViewById(R.id.tvTradeClassification);
			m_tvTradeYear = (TextView) this.findViewById(R.id.tvTradeYear);
			m_tvTradeMileage = (TextView) this.findViewById(R.id.tvTradeMileage);
			m_tvFinanced = (TextView) this.findViewById(R.id.tvFinanced);
			m_tvAccident = (TextView) this.findViewById(R.id.tvAccident);
			m_tvHistory = (TextView) this.findViewById(R.id.tvHistory);
			m_tvViewing = (TextView) this.findViewById(R.id.tvViewing);
			
			// A missing extra makes lead null; the resulting exception is caught below.
			WildcardLead lead = this.getIntent().getParcelableExtra("Lead");
			
			m_tvName.setText(lead.Name);
			m_tvNumber.setText(lead.Number);
			m_tvEmail.setText(lead.Email);
			
			String classification = "";
			// Category must be non-null here, unlike TradeCategory, which is checked below.
			// Example: Category "Hatch", Make "M", Model "N" gives "Hatch M N"; an empty Category
			// gives "M N".
			if(lead.Category.length() > 0)
				classification += lead.Category + " ";
			classification += lead.Make + " " + lead.Model;
			
			m_tvClassification.setText(classification);
			m_tvPosted.setText("Posted: " + lead.Posted);
			m_tvYear.setText("Oldest Model: " + lead.Year);
			m_tvRegion.setText("Province: " + lead.Region);
			m_tvPriceRange.setText("Price Range: " + lead.PriceRange);
			m_tvMoreDetails.setText("More Details: " + lead.MoreDetails);
			
			// Receives the wanted classification, not the trade one.
			LinkManager.AddLeadLinks(this, lead.Email, lead.Number, classification);
			
			// Only a non-null TradeCategory fills the trade views; an empty one still fills them,
			// with just make and model as the classification.
			if(lead.TradeCategory != null)
			{
				classification = "";
				if(lead.TradeCategory.length() > 0)
					classification += lead.TradeCategory + " ";
				classification += lead.TradeMake + " " + lead.TradeModel;
				
				m_tvTradeClassification.setText(classification);
				
				m_tvTradeYear.setText("Year: " + lead.TradeYear);
				m_tvTradeMileage.setText("Mileage: " + lead.TradeMileage);
				m_tvFinanced.setText("Currently financed: " + lead.Financed);
				m_tvAccident.setText("Accident history: " + lead.Accidents);
				m_tvHistory.setText("Full service history: " + lead.ServiceHistory);
				m_tvViewing.setText("Viewing availability: " + lead.ViewingAvailability);
			}
			else
			{
				findViewById(R.id.llTrade).setVisibility(View.GONE);
			}
			
			// Run after setText, since Linkify works on the current text.
			Linkify.addLinks(m_tvEmail, Linkify.EMAIL_ADDRESSES);
			Linkify.addLinks(m_tvNumber, Linkify.PHONE_NUMBERS);
		}
		catch(Exception e)
		{
			// Views filled before a failure keep their text; the rest stay as laid out.
			e.printStackTrace();
		}
	}
	
    public void openMenu(View view)
    {
    	openOptionsMenu();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.generic_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
    	return MenuManager.HandleMenu(item, this);
    }
}
