/*
 * Gives each activity a receiver for the "end" broadcast that finishes it, which lets MenuManager
 * close every such open screen at once, and optionally sets a custom title bar. Subclasses call
 * the three-argument onCreate, where the receiver is registered; onDestroy unregisters it.
 */
package dotSlash.components.ui;

import android.app.Activity;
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

public class BaseActivity extends Activity {

	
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
        	// Must come before setContentView, as Android requires for window features.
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
	        unregisterReceiver(mKillReceiver);
    	}
    	catch (Exception ex)
    	{
    		ex.printStackTrace();
    	}
    }
    
}
