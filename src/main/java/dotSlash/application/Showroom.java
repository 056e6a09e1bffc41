/*
 * Lists the adverts in the local database and lets the user filter, add, edit, delete and sync
 * them. m_adverts holds the full list; Search filters it by text and Index shows it through
 * AdvertListAdapter. Sync runs Upload then Download through DatabaseManager callbacks that share
 * one progress bar and toast: upload fills the bar to 50 and download the rest. Only a successful
 * upload clears the change log and starts the download. m_isRegistered holds the push state, set
 * from the menu and by the PushNotification Finish callback, and picks which of the register and
 * unregister items shows.
 */
package dotSlash.application;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import dotSlash.components.PushNotification;
import dotSlash.components.Settings;
import dotSlash.components.business.Advert;
import dotSlash.components.business.AdvertController;
import dotSlash.components.connection.IProgressCallback;
import dotSlash.components.sql.DatabaseManager;
import dotSlash.components.ui.AdvertListAdapter;
import dotSlash.components.ui.MenuManager;
import dotSlash.components.ui.ShowroomManager;

import java.util.Vector;

public class Showroom extends ListActivity implements IProgressCallback
{
	// Context
	public Context context = this;
	private Button m_btnAdd = null;
	private EditText m_txtSearch = null;
	private ProgressBar m_pbUpload = null;
	private Menu m_menu;
	private PushNotification m_pushNotification;
	/**
	 * m_isRegistered picks which push menu item is visible; m_showMenu is set true when the menu
	 * is created.
	 */
	private boolean m_isRegistered, m_showMenu;
	
    /**
     * Set when the user chooses to sync on leaving; upload progress reaching 50 then closes the
     * screen.
     */
    private boolean syncClose = false;

	
	/**
	 * The full unfiltered list; Search filters from this, not from the subset on screen.
	 */
	private Advert[] m_adverts;
    
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{	
		try
		{	
	        super.onCreate(savedInstanceState);
	        // Android requires a custom title to be requested before setContentView and set after
	        // it.
	        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
	        setContentView(R.layout.showroom);
	        
	        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
	        TextView tvTitle = (TextView)findViewById(R.id.tvTitle);
	        tvTitle.setText("Showroom");
	    	
	    	ImageView ivTitle = (ImageView)findViewById(R.id.ivTitle);
	    	ivTitle.setImageResource(Settings.TitleImage);
	    	
			m_btnAdd = (Button)findViewById(R.id.btnAdd);
			m_btnAdd.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					ShowroomManager.AddAdvert((Activity)context);
				}
			});

			m_txtSearch = (EditText)findViewById(R.id.txtSearch);
			m_txtSearch.addTextChangedListener(new TextWatcher()
			{
				@Override
				public void afterTextChanged(Editable s)
				{
					Search();
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after)
				{
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count)
				{
				}
			});
			
			m_pbUpload = (ProgressBar)findViewById(R.id.pbUpload);
			
			DatabaseManager.SetIndices();
			Index();
			getListView().setTextFilterEnabled(false);
			
			// register for gcm
			m_pushNotification =
					new PushNotification(this, this);
			m_isRegistered = m_pushNotification.isRegistered();
			
			// hasPermanentMenuKey exists only from API 14, so older devices skip the check and the
			// on-screen menu button is not hidden.
			if (!isSdkLower14())
				checkForHardwareMenuBtn();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void openMenu(View view){
		openOptionsMenu();
	}
	@SuppressLint("NewApi")
	public void checkForHardwareMenuBtn(){

		if (ViewConfiguration.get(context).hasPermanentMenuKey()){
			Button btnMenu = (Button)findViewById(R.id.btnMenu);
			btnMenu.setVisibility(View.INVISIBLE);
		}
	}

	public boolean isSdkLower14(){
		boolean isLower = false;

		// ICE_CREAM_SANDWICH is API level 14.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			isLower = true;

		return isLower;
	}


	/**
	 * Reloads the full list from the database, replacing m_adverts, then shows it.
	 */
	protected void Index()
	{
		AdvertController advertController = new AdvertController();
		m_adverts = advertController.ListDisplayAdverts();
		Index(m_adverts);
	}
	
	public void Index(Advert[] advertList)
	{
    	setListAdapter(new AdvertListAdapter(this, R.layout.advert_list_item, advertList));
	}
	
	public void Search()
	{
		String input = m_txtSearch.getText().toString();
		if(input.length() > 0)
		{
			input = input.toLowerCase();
			int i;
			Vector<Advert> likes = new Vector<Advert>();
			for(i = 0; i < m_adverts.length; i++)
			{
				Advert advert = m_adverts[i];
				// Matches case-insensitively against category, make, model and details joined by
				// spaces, so input can span fields: "ford f" is found in "car ford focus zetec" at
				// index 4.
				String classification = advert.Category + " " + advert.Make + " " + advert.Model + " " + advert.ModelDetails;
				if(classification.toLowerCase().indexOf(input) >= 0)
				{
					likes.addElement(advert);
				}
			}
			
			// Copies the matches into an array, keeping their order from m_adverts.
			int size = likes.size();
			Advert[] likeAdverts = new Advert[size];
			for(i = 0; i < size; i++)
			{
				likeAdverts[i] = likes.elementAt(i);
			}
			Index(likeAdverts);
		}
		else
		{
			Index(m_adverts);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 
		if (resultCode == RESULT_OK)
        {
			// 0 is the default when no AdvertID came back and means there is nothing to merge.
			int advertID = data.getIntExtra("AdvertID",0);
			if(advertID != 0)
			{
				AdvertController advertController = new AdvertController();
				Advert advert = advertController.GetAdvert(advertID);
				boolean exists = false;
				int i;
				// An advert already listed is replaced in place; a new one is put first.
				for(i = 0; i < m_adverts.length; i++)
				{
					if(m_adverts[i].AdvertID == advertID)
					{
						exists = true;
						m_adverts[i] = advert;
						break;
					}
				}
				
				if(!exists)
				{
					Advert[] newAdverts = new Advert[m_adverts.length + 1];
					newAdverts[0] = advert;
					for(i = 0; i < m_adverts.length; i++)
					{
						newAdverts[i + 1] = m_adverts[i];
					}
					
					m_adverts = newAdverts;
				}
				
				Index();
			}
        }
	}
	
	public void DeleteAdvert(int advertID)
	{
		AdvertController advertController = new AdvertController();
		advertController.Delete(advertID);
		Index();
	}
	
	public void EditAdvert(int advertID)
	{
		ShowroomManager.EditAdvert(this, advertID);
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Kept so UpdateMenu can switch items later, from the unregister item and from Finish.
		m_menu = menu;
		m_showMenu = true;
		if(m_showMenu)
			inflateMenu(m_menu);
		return true;
	}
	
	public void inflateMenu(Menu menu){
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.showroom_menu, menu);
		UpdateMenu();
	}
	
	/**
	 * Needs m_menu from onCreateOptionsMenu; one push item is shown and the other hidden.
	 */
	private void UpdateMenu()
	{
		MenuItem itmRegister = m_menu.findItem(R.id.registerPush);
		MenuItem itmUnregister = m_menu.findItem(R.id.unregisterPush);

		if(m_isRegistered)
		{
			itmRegister.setVisible(false);
			itmUnregister.setVisible(true);
		}
		else
		{
			itmRegister.setVisible(true);
			itmUnregister.setVisible(false);
		}
	}

	@Override
	public void onBackPressed()
	{
		// Back asks whether to sync rather than closing: YES uploads with syncClose set, NO
		// finishes.
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);

		dialog.setTitle("Exit");
		dialog.setMessage("Would you like to sync your cars?");

		dialog.setPositiveButton("YES", yesSync);
		dialog.setNegativeButton("NO", noSync);
		dialog.create();
		dialog.show();
	}
	
	
	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		boolean success = false;
		
		if(!MenuManager.HandleMenu(item, this))
		{
			if (item.getItemId() == R.id.sync)
			{
				Upload();
				success = true;
			}
			else if (item.getItemId() == R.id.classification)
			{

				try{
				final Toast t = Toast.makeText(this, "Updating classification", Toast.LENGTH_LONG);

				t.show();
				// The refresh runs on a thread of its own, as the UI thread may not use the network.
				// The toast is cancelled when the refresh ends, even if it threw.
				new Thread(new Runnable() {
					public void run() {

							try{
							DatabaseManager.RefreshClassification();
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
							t.cancel();
					}
				}).start();
				success = true;
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			else if(item.getItemId() == R.id.log_out)
			{
				// Log out unregisters push, clears the opt-out flag, deletes the local databases
				// and ends the process, so nothing after System.exit runs.
				if(m_pushNotification != null)
				{
					m_pushNotification.unregister();
					m_pushNotification.storeOptOut(false);
				}
				DatabaseManager.DeleteDBs();
				System.exit(0);
			}
			else if(item.getItemId() == R.id.registerPush)
			{
				// The outcome arrives later in Finish, which updates the menu and shows a toast.
				m_pushNotification.register();
				success = true;
			}
			else if(item.getItemId() == R.id.unregisterPush)
			{
				// unregister returns whether it succeeded, so the registered state is the
				// opposite.
				m_isRegistered = !m_pushNotification.unregister();
				UpdateMenu();
				Toast t = Toast.makeText(this, m_isRegistered ? "Unregistration unsuccessful" : "Unregistration successful", Toast.LENGTH_LONG);
				t.show();
				success = true;
			}
		}
		
		return success;
	}
	
	@Override
	public void Update(int progress)
	{
		
	}

    DialogInterface.OnClickListener yesSync =
            new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {

                    syncClose = true;
                    Upload();

                }
            };
    DialogInterface.OnClickListener noSync =
            new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {

                    finish();

                }
            };

	private void Upload()
	{
		// The same toast goes on to Download, so one message follows the whole sync.
		m_pbUpload.setVisibility(View.VISIBLE);
		final Toast t = Toast.makeText(this, "Uploading Changes", Toast.LENGTH_LONG);
		t.show();
		try
		{
			final DatabaseManager manager = new DatabaseManager();
			manager.UploadChanges(new IProgressCallback()
			{
				@Override
				public void Update(int progress)
				{
					// Integer division halves the upload progress before rounding: 37 gives 18 and
					// 100 gives 50, the value syncClose waits for.
					int round = Math.round(progress/2);
					m_pbUpload.setProgress(round);
					System.out.println("Progress test: " + round + " max: " + m_pbUpload.getMax());
					if(round == 50 && syncClose)
					{
						finish();
					}
				}

				@Override
				public void Finish(boolean isSuccess)
				{
					// A failed upload keeps the change log and the local adverts for the next sync.
					if (!isSuccess)
					{
						t.setText("Please ensure you have internet connection and try again.");
						t.show();
						m_pbUpload.setVisibility(View.GONE);
						m_pbUpload.setProgress(0);
						return;
					}
					// Only after a successful upload is the change log cleared and the download
					// started, on the same manager.
					DatabaseManager.ResetChangeDB();
					t.setText("Waiting for server");
					Download(t, manager);
				}
			});
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void Download(final Toast t, DatabaseManager manager)
	{
		try
		{
			manager.DownloadAdverts(new IProgressCallback()
			{
				// Lets the toast text change once, on the first download update.
				private boolean m_text = false;
				@Override
				public void Update(int progress)
				{
					if(!m_text)
					{
						t.setText("Downloading latest");
						m_text = true;
					}
					// Shifts download progress past the upload half: 20 gives 70.
					int round = Math.round(progress + 50);
					m_pbUpload.setProgress(round);
				}

				@Override
				public void Finish(boolean isSuccess)
				{
					// Indices and list are rebuilt whether or not the download worked, and the bar
					// is then hidden and reset for the next sync.
					DatabaseManager.SetIndices();
					Index();
					if (isSuccess)
					{
						t.cancel();
					}
					else
					{
						t.setText("Please ensure you have internet connection and try again.");
						t.show();
					}
					m_pbUpload.setVisibility(View.GONE);
					m_pbUpload.setProgress(0);
				}
			});
		}
		catch(Exception e2)
		{
			
		}
	}

	@Override
	public void Finish(boolean isSuccess)
	{
		// Callback for PushNotification's register: its result becomes the registered state and
		// redraws the push menu items.
		m_isRegistered = isSuccess;
		UpdateMenu();
		if(!isSuccess)
		{
			Toast t = Toast.makeText(this, "Registration Unsuccessful", Toast.LENGTH_LONG);
			t.show();
		}
		else
		{
			Toast t = Toast.makeText(this, "Registration successful", Toast.LENGTH_LONG);
			t.show();
		}
	}
}
