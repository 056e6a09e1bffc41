/*
 * Shows one showroom lead passed in the "Lead" extra: onCreate checks that the local database
 * exists and binds the text views, and onResume fills them from the current intent's lead each
 * time the screen comes forward. onNewIntent replaces the stored intent so a reused instance shows
 * the newer lead. The view button opens the lead's Url in whichever app handles a view intent, and
 * the options menu is handed to MenuManager.
 */
package dotSlash.application;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import dotSlash.components.business.ShowroomLead;
import dotSlash.components.sql.DatabaseManager;
import dotSlash.components.ui.BaseActivity;
import dotSlash.components.ui.LinkManager;
import dotSlash.components.ui.MenuManager;

public class ShowroomLeadView extends BaseActivity
{
	private TextView m_tvName = null;
	private TextView m_tvNumber = null;
	private TextView m_tvEmail = null;
	private TextView m_tvTime = null;
	private TextView m_tvClassification = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		try
		{
			super.onCreate(savedInstanceState, R.layout.showroom_lead_view, "Showroom Leads");
			
			// Without a local database the screen closes at once, and the text view fields are
			// left null.
			if(!DatabaseManager.DBExists())
			{
				Toast t = Toast.makeText(this, "Please login to view this lead", Toast.LENGTH_LONG);
				t.show();
				finish();
			}
			else
			{
				m_tvName = (TextView) this.findViewById(R.id.tvName);
				m_tvNumber  = (TextView)this.findViewById(R.id.tvNumber);
				m_tvEmail = (TextView)this.findViewById(R.id.tvEmail);
				m_tvTime = (TextView)this.findViewById(R.id.tvTime);
				m_tvClassification = (TextView) this.findViewById(R.id.tvClassification);
			}			
		}
		catch(Exception e)
		{
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent)
	{
	    super.onNewIntent(intent);
	    // getIntent keeps returning the first intent unless it is replaced here, so onResume would
	    // otherwise show the old lead.
	    setIntent(intent);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Read on every resume rather than in onCreate, so a lead delivered through onNewIntent is
		// shown.
		final ShowroomLead lead = getIntent().getParcelableExtra("Lead");
		
		m_tvName.setText(lead.Name);
		m_tvNumber.setText(lead.Number);
		m_tvEmail.setText(lead.Email);
		m_tvTime.setText(lead.Time);
		m_tvClassification.setText(lead.Classification);
		
		// Linkify scans the text already set, so it must run after the setText calls above.
		Linkify.addLinks(m_tvEmail, Linkify.EMAIL_ADDRESSES);
		Linkify.addLinks(m_tvNumber, Linkify.PHONE_NUMBERS);
		LinkManager.AddLeadLinks(this, lead.Email, lead.Number, lead.Classification);
		
		Button btnView = (Button)this.findViewById(R.id.btnView);
		// The listener is replaced on each resume and captures that resume's lead, so the button
		// always opens the latest lead's Url.
		btnView.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(lead.Url));
				startActivity(i);
			}
		});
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
