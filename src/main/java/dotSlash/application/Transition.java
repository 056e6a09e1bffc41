/*
 * Runs DatabaseManager.MaintainDatabase behind a transition layout, then on its Finish callback
 * sets indices and opens Showroom.
 */
package dotSlash.application;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import dotSlash.components.connection.IProgressCallback;
import dotSlash.components.sql.DatabaseManager;

public class Transition extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transition);
        DatabaseManager manager = new DatabaseManager();
        
        manager.MaintainDatabase(new IProgressCallback() 
        {
			// isSuccess is ignored, so Showroom opens after failed maintenance too.
			public void Finish(boolean isSuccess) 
			{
				CompleteTransition();	
			}

			public void Update(int percentDone) 
			{
			}
		});
    }
	
	public void CompleteTransition()
	{
		DatabaseManager.SetIndices();
	    Intent i = new Intent(Transition.this, Showroom.class);
        startActivity(i);
        // Finishing drops this screen from the back stack.
        finish();
	}
}
