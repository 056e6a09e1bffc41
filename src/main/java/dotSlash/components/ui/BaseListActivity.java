/*
 * Same kill-broadcast and custom-title setup as the plain activity base, for screens built on
 * ListActivity. An "end" broadcast, sent by MenuManager.NavigateRoot, makes the registered
 * receiver finish the activity; onDestroy unregisters it and prints rather than throws any
 * exception from that teardown.
 */
package dotSlash.components.ui;

import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import dotSlash.application.R;
import dotSlash.components.Settings;

public class BaseListActivity extends ListActivity {

	
    private BroadcastReceiver mKillReceiver;

    protected void onCreate(Bundle savedInstanceState, int layoutResID, String title)
    {
    	super.onCreate(savedInstanceState);
        
        mKillReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };

        registerReceiver(mKillReceiver, new IntentFilter("end"));
                	        
        //if required, set window title
        if (layoutResID > 0)
        {
        	// The custom title feature has to be requested before setContentView is called.
        	requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        	setContentView(layoutResID);
	        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
	        
	        TextView tvTitle = (TextView)findViewById(R.id.tvTitle);
	        tvTitle.setText(title);
	        
	        ImageView ivTitle = (ImageView)findViewById(R.id.ivTitle);
	        ivTitle.setImageResource(Settings.TitleImage);        	
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	onCreate(savedInstanceState,0, "");
    }    
    
    @Override
    protected void onDestroy() 
    {
    	try
    	{
	        super.onDestroy();	        
	        // Runs after super.onDestroy; a receiver that was never registered makes this throw,
	        // which the catch only logs.
	        unregisterReceiver(mKillReceiver);
    	}
    	catch (Exception ex)
    	{
    		ex.printStackTrace();
    	}
    }
    
}
