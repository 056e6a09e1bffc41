/*
 * Shows a form for editing one advert, either loaded by ID or created new, and saves it on
 * request. onCreate reads the advert ID from the intent, or from saved state after recreation,
 * fills the form, and wires four spinners in a cascade: type picks the portal, the portal picks
 * categories (when Settings.PortalID is 3), and the category and portal pick makes, which pick
 * models. The fields portalID, categoryID and makeID hold the current cascade choice; the Update
 * methods write them and Save copies them into the advert. m_loaded holds back the listeners until
 * the first make-selection event, so filling the spinners during load does not start the cascade
 * again. Back and the cancel item both go through a Yes/No/Cancel prompt that can save, discard or
 * stay.
 */
package dotSlash.application;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import dotSlash.components.Settings;
import dotSlash.components.business.Advert;
import dotSlash.components.business.AdvertController;
import dotSlash.components.business.AdvertImageController;
import dotSlash.components.business.Category;
import dotSlash.components.business.CategoryController;
import dotSlash.components.business.Make;
import dotSlash.components.business.MakeController;
import dotSlash.components.business.Model;
import dotSlash.components.business.ModelController;
import dotSlash.components.ui.BaseActivity;
import dotSlash.components.ui.MenuManager;

public class Edit extends BaseActivity{
		
	/**
	 * Context passed to the Intent that StartImages builds for the Images screen.
	 */
	protected Context CurrentContext = this;
	
	private static final int DIALOG_SUCCESS = 0;
	private static final int DIALOG_FAILURE = 1;
	
	private Button m_btnPhotos = null;
	/**
	 * ID of the advert being edited. For a new advert it is the ID its Advert constructor chose.
	 * It is written to saved state, passed to Images, and used to delete images when a new advert
	 * is discarded.
	 */
	private int m_advertID;
	
	//Layout items
	private ScrollView m_svMain = null;
	private RelativeLayout m_llMain = null;
	private Spinner m_ddlType;	
	private Spinner m_ddlCategory;
	private Spinner m_ddlMake;	
	private TextView m_lblCategory;
	private TextView m_lblModel;
	private Spinner m_ddlModel;	
	private EditText m_txtModelDetails;
	private EditText m_txtPrice;	
	private EditText m_txtMileage;
	private EditText m_txtYear;
	private EditText m_txtDescription;
	private CheckBox m_chkActive = null;
	private ImageView m_rfvPrice;
	private ImageView m_rfvMileage;
	private ImageView m_rfvYear;
	private ImageView m_rfvDescription;
	//
	
	//Data items
	private Advert advert;
	/**
	 * Current cascade choice, set from Settings, the loaded advert or the Update methods; -1 means
	 * nothing chosen.
	 */
	private int portalID = Settings.PortalID;
	private int categoryID = -1;
	private int makeID = -1;
	private int modelID = -1;
	//
	
	//Data adapters
	private ArrayAdapter<CharSequence> m_typeAdapter = null;
	private ArrayAdapter<String> m_categoryAdapter = null;
	private ArrayAdapter<String> m_makeAdapter = null;
	private ArrayAdapter<String> m_modelAdapter = null;
	//
	
	//Logic flags
	private boolean m_loaded = false;
	/**
	 * True when no stored advert was found. It ticks Active, skips loading saved values, opens
	 * Images on first create, and makes discard delete the advert's images.
	 */
	private boolean m_newAdvert = false;	
	public static boolean Active = false;
	//

	@Override
    public void onCreate(Bundle savedInstanceState) {
		// Any exception during setup is printed and then ignored, which can leave the screen half
		// set up. A missing extras bundle, for example, fails at getExtras().getInt.
		try{			
	        super.onCreate(savedInstanceState, R.layout.edit, "Edit");
	        	        
	        //Get intent and set advert ID
	        int advertID = getIntent().getExtras().getInt("AdvertID");
	        
	        //Get from saved state if possible
	        if (savedInstanceState != null && (savedInstanceState.containsKey("AdvertID"))) { advertID = savedInstanceState.getInt("AdvertID"); }   	
	        
	        //Fetch advert details
	        AdvertController advertController = new AdvertController();   	
	    	// A null result means no stored advert has this ID, so the branch below builds one.
	    	advert = advertController.GetAdvert(advertID);
	    	
	    	if (advert == null)//If advert does not exist, create new advert
	    	{	
	    		// A negative ID is kept by passing it to the constructor. That way, after
	    		// recreation, the advert keeps the ID that its images were already stored under.
	    		if (advertID < 0)//Resume if advert exists in database, but not online
	    		{
	    			advert = new Advert(advertID);
	    		}		    		
	    		else//Create a new advert
	    		{
	    			advert = new Advert();
	    		}
	    		m_newAdvert = true;  
	    		
	    		// Takes the ID from the advert so that saved state and the Images intent use the
	    		// ID a new advert was given.
	    		advertID = advert.AdvertID;
	    		
	    		// A new advert on portal 3 starts with category ID 192. Because this is above
	    		// zero, UpdateCategories calls UpdateMakes with this ID instead of the first
	    		// category name.
	    		if (Settings.PortalID == 3){ categoryID = 192; }
	    	}
	    	m_advertID = advertID;
	    	
	    	//Set layout items
			m_ddlType = (Spinner)findViewById(R.id.ddlType);
			m_ddlCategory = (Spinner)findViewById(R.id.ddlCategory);
			m_ddlMake = (Spinner)findViewById(R.id.ddlMake);
			m_lblModel = (TextView)findViewById(R.id.lblModel);
			m_ddlModel = (Spinner)findViewById(R.id.ddlModel);
			m_txtModelDetails = (EditText)findViewById(R.id.txtModelDetails);
			m_txtPrice = (EditText)findViewById(R.id.txtPrice);
			m_txtMileage = (EditText)findViewById(R.id.txtMileage);
			m_txtDescription = (EditText)findViewById(R.id.txtDescription);
			m_txtYear = (EditText)findViewById(R.id.txtYear);
			m_lblCategory = (TextView)findViewById(R.id.lblCategory);
			m_btnPhotos = (Button)findViewById(R.id.btnPhotos);
			m_svMain = (ScrollView)findViewById(R.id.svMain);
			m_llMain = (RelativeLayout)findViewById(R.id.llMain);
			m_rfvPrice= (ImageView)findViewById(R.id.rfvPrice);
			m_rfvMileage = (ImageView)findViewById(R.id.rfvMileage);
			m_rfvYear = (ImageView)findViewById(R.id.rfvYear);
			m_rfvDescription = (ImageView)findViewById(R.id.rfvDescription);
			m_chkActive = (CheckBox)findViewById(R.id.chkActive);
			//
			
			if (m_newAdvert) { m_chkActive.setChecked(true); }
				
			//Create type adapter
	    	int types = R.array.aut_types;
	    	// The list of type entries depends on the portal. ResolvePortal and GetPortalPosition
	    	// translate between an entry's position and a portal ID.
	    	if (Settings.PortalID == 3){ types = R.array.tt_types; }
			m_typeAdapter = ArrayAdapter.createFromResource(
			        this, types, android.R.layout.simple_spinner_item);
			//Set the type selection
			m_typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
			m_ddlType.setAdapter(m_typeAdapter);
			//
			
			//Update local values
			if (!m_newAdvert)
			{
				// Moves the type spinner to the stored portal; for example, PortalID 4 gives
				// position 1. This does not start the cascade because m_loaded is still false.
				m_ddlType.setSelection(GetPortalPosition(advert.PortalID));
				
				//Update local values
		        categoryID = advert.CategoryID;
		        // The stored portal, category, make and model replace the defaults before the
		        // lists are loaded, so each list is filtered by what the advert already has.
		        portalID = advert.PortalID;
		        makeID = advert.MakeID;
		        modelID = advert.ModelID;
		        m_chkActive.setChecked(advert.IsActive);
			}
				        	        
	        //Synch UI and data
	        if (Settings.PortalID == 3)
	        {
	        	//Update all categories
		        UpdateCategories(portalID);
		        
		        // Portal 3 hides the model row. UpdateModels still fills the model adapter, and
		        // Save still reads it.
		        m_ddlModel.setVisibility(View.GONE);
		        m_lblModel.setVisibility(View.GONE);
	        }
	        else
	        {
	        	// Other portals have no category choice, so the category row is hidden and makes
	        	// are loaded directly.
	        	m_lblCategory.setVisibility(View.GONE);
				m_ddlCategory.setVisibility(View.GONE);
				
	        	//Update all makes
		        UpdateMakes(this.categoryID, portalID);	
	        }
			
			// This must come after the Update calls above, because each lookup gives a position in
			// the adapter those calls just built.
			if (!m_newAdvert)//Resume details
			{
				if (Settings.PortalID == 3)
				{
					CategoryController categoryController = new CategoryController();  
					Category category = categoryController.GetCategory(categoryID);				
					// m_categoryAdapter exists only after UpdateCategories, which runs only on
					// portal 3, hence this guard.
					if (category != null){ m_ddlCategory.setSelection(m_categoryAdapter.getPosition(category.Name)); }
				}
				
				MakeController makeController = new MakeController();  
				Make make = makeController.GetMake(makeID);
				
				// The make and model are looked up by stored ID and then selected by name in their
				// adapters.
				if (make != null){ m_ddlMake.setSelection(m_makeAdapter.getPosition(make.Name)); }					
					
				ModelController modelController = new ModelController();  
				Model model = modelController.GetModel(modelID);
				
				if (model != null){ m_ddlModel.setSelection(m_modelAdapter.getPosition(model.Name)); }		        
				
		        m_txtModelDetails.setText(advert.ModelDetails);
		        // Price round-trips through text. For example, 1500 is shown as "1500.0", and Save
		        // turns it back into a number with Float.parseFloat.
		        m_txtPrice.setText(Float.toString(advert.Price));
		        m_txtYear.setText(advert.Year);
		        m_txtMileage.setText(Integer.toString(advert.Mileage));
		        m_txtDescription.setText(advert.OnlineDescription);
			}

			//Open images page
	        m_btnPhotos.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                	// Opened from the button, so Images gets Direct=false, unlike the automatic
                	// opening for a new advert.
                	StartImages(false);
        	};
			});
					        
	        //Refresh makes on portal change
	        m_ddlType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                // pos is a position in the type list. ResolvePortal turns it into a portal ID; for
                // example, position 1 gives portal 2 when Settings.PortalID is 0. An empty
                // category name makes UpdateMakes use category -1.
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                	//If the page has fully loaded - prevents busy wait
                	if (m_loaded)
                	{
    					//Automart has no categories, so makes are refreshed directly
    					if (Settings.PortalID == 0)
    					{
    						UpdateMakes("", ResolvePortal(pos));
    					}
    					else
    					{
    						UpdateCategories(ResolvePortal(pos));
    					}                		
                	}

                }

                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
	        
	      //Update makes on category selected
	        m_ddlCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                // The category name is turned back into an ID inside UpdateMakes(String, int). The
                // portal is read from the type spinner's current position.
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                	//If the page has fully loaded - prevents busy wait
                	if (m_loaded) { UpdateMakes(parent.getItemAtPosition(pos).toString(), ResolvePortal(m_ddlType.getSelectedItemPosition())); }
                }

                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
	        
	        //Update models on make selected
	        m_ddlMake.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                // The first event comes from the initial fill and only sets m_loaded. Later events
                // reload the models for the chosen make name.
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                	//Don't synch on load - prevents busy wait
                	if (!m_loaded){ m_loaded = true; } 
                	else{ UpdateModels(parent.getItemAtPosition(pos).toString()); }
                }

                public void onNothingSelected(AdapterView<?> parent) {
                }
            });        
	        
	        //Perform any honours due to the new advert
	        m_ddlType.requestFocus();
	        
	        // Runs only on a fresh create of a new advert. A recreated screen has saved state, so
	        // Images is not opened a second time.
	        if (m_newAdvert && savedInstanceState == null)
	        {
	        	//Post delayed allows the runnable to pass through the queue to garantee placement of the controls
	        	m_llMain.postDelayed(new Runnable() {
	        	    public void run() {
	        	    	StartImages(true);
	        	    }
	        	}, 10);
	        }
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
    }
	
	@Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        
        // Stores the ID so that a recreated screen reloads the same advert, or rebuilds a new one
        // with the same negative ID.
        savedInstanceState.putInt("AdvertID", m_advertID);
    }
	
	/**
	 * Sets Images.Active before starting Images for result with request code 1. direct tells
	 * Images whether it was opened automatically (true) or from the button (false).
	 */
	private void StartImages(boolean direct)
	{
		Images.Active = true;
		
		Intent i = new Intent(CurrentContext, Images.class);
        
        i.putExtra("AdvertID", m_advertID);
        i.putExtra("Direct", direct);
        
        startActivityForResult(i, 1);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		// Any returning activity, whatever its request or result code, just makes the main layout
		// visible; the result data is not read.
		m_llMain.setVisibility(View.VISIBLE);
	}
    
    /**
     * Save runs only if Validate passes. It then copies the form and the cascade fields into the
     * advert, looks up the model by its name and the current makeID, and saves through
     * AdvertController. On a non-zero ID it returns that ID as an OK result and finishes. On
     * failure the screen stays open.
     */
    public void Save()
    {
    	String price =  m_txtPrice.getText().toString();
    	String mileage = m_txtMileage.getText().toString();
    	String year = m_txtYear.getText().toString();
    	String onlineDescription = m_txtDescription.getText().toString();
    	
    	if (Validate(price, mileage, year, onlineDescription))
    	{
    		advert.ModelDetails = m_txtModelDetails.getText().toString();
    		// Validate has already checked that these parse, so these calls get the same input it
    		// accepted.
    		advert.Price = Float.parseFloat(price);
    		advert.Year = year;
    		advert.Mileage = Integer.parseInt(mileage);    		
    		advert.OnlineDescription = onlineDescription;
    		advert.PortalID = portalID;
    		advert.CategoryID = categoryID;
    		advert.MakeID = makeID;
    		advert.IsActive = m_chkActive.isChecked();
    		
    		ModelController modelController = new ModelController();
    		Model model = null;
    		
    		// Returns -1 when the model spinner has no entries, and then no model lookup is made.
    		int modelPosition = m_ddlModel.getSelectedItemPosition();
    		if (modelPosition != -1)
    		{
    			model = modelController.GetModel(m_modelAdapter.getItem(modelPosition), makeID);
    		}
    		
    		// With no matching model the advert stores -1, the same value used elsewhere for no
    		// choice.
    		if (model != null){ advert.ModelID = model.ModelID; }
    		else{ advert.ModelID = -1; }
    		
    		AdvertController advertController = new AdvertController();	        	
        	int id = advertController.SaveAdvert(advert);
        	
        	// An ID of 0 counts as failure: no result is set, no message is shown and the form
        	// stays open.
        	if (id != 0)
        	{
        		Intent data = new Intent();
                // Add extras to the intent
                data.putExtra("AdvertID", id);

                // Set the result code and include the intent holding the advert ID
                if (getParent() == null) {
                    // When the screen runs inside a parent activity, the result is set on the
                    // parent, so it reaches whoever started the parent.
                    setResult(Activity.RESULT_OK, data);
                } else {
                    getParent().setResult(Activity.RESULT_OK, data);
                }
        		finish();
        	        		
        	}
    	}

    }
    
    /**
     * Validate runs every check instead of stopping at the first failure, so all missing fields
     * are marked at once. For example, price "12.5" with mileage "abc" clears mileage to "", shows
     * only the mileage marker and returns false. Year and description are checked only for being
     * empty.
     */
    private boolean Validate(String price, String mileage, String year, String onlineDescription)
    {
    	boolean valid = true;
    	
    	// A price or mileage that doesn't parse, such as ".", is marked as if it were empty.
    	try { Float.parseFloat(price); } catch (NumberFormatException e) { price = ""; }
    	try { Integer.parseInt(mileage); } catch (NumberFormatException e) { mileage = ""; }
    	
    	if (price.length() == 0)
    	{    		
    		m_rfvPrice.setVisibility(View.VISIBLE);
    		valid = false;
    	} 		
    	
    	if (mileage.length() == 0)
    	{    		
    		m_rfvMileage.setVisibility(View.VISIBLE);
    		valid = false;
    	}
    	
    	if (year.length() == 0)
    	{    		
    		m_rfvYear.setVisibility(View.VISIBLE);
    		valid = false;
    	}
    	
    	if (onlineDescription.length() == 0)
    	{    		
    		m_rfvDescription.setVisibility(View.VISIBLE);
    		valid = false;
    	}
    	
    	return valid;
    }
       
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch(id) {
        case DIALOG_SUCCESS:
        	AlertDialog.Builder builderS = new AlertDialog.Builder(this);
        	builderS.setMessage("Success")
               .setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                	   try{ dialog.cancel(); }
           	        	catch(Exception ex){ ex.printStackTrace(); }
                   }
               });
        	dialog = builderS.create();
            break;
        case DIALOG_FAILURE:
        	AlertDialog.Builder builderF = new AlertDialog.Builder(this);
        	builderF.setMessage("Incorrect username/password")
               .setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
        				dialog.cancel();
                   }
               });
        	dialog = builderF.create();
            break;
         default:
             dialog = null;
        }
        return dialog;
    }
    
    /**
     * Rebuilds the category list for a portal and stores that portal, then loads makes. A
     * categoryID of zero or below uses the first category name; a positive one keeps the stored
     * ID. If the list is empty, the make and model lists are left as they were.
     */
    public void UpdateCategories(int portalID)
    {
    	//Update categories
    	CategoryController categoryController = new CategoryController();  
		String[] categories = categoryController.GetCategoriesByPortal(portalID);
		
		m_categoryAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, categories);		
		m_categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
		m_ddlCategory.setAdapter(m_categoryAdapter);
        
		this.portalID = portalID;
		
        if (categories.length > 0)
        {
        	if (categoryID <= 0){ UpdateMakes(categories[0], portalID); }
        	else{ UpdateMakes(categoryID, portalID); }
        }
    }
    
    /**
     * Turns a category name into its ID. An empty name or an unknown category gives -1, meaning no
     * category filter.
     */
    public void UpdateMakes(String category, int portalID)
    {
    	CategoryController categoryController = new CategoryController();  
    	
    	int categoryID = -1;
    	
		if (category.length() > 0)
		{
			Category categoryDetail = categoryController.GetCategory(category);
    		
    		if (categoryDetail != null)
    		{    			
    			categoryID = categoryDetail.CategoryID;
    			
    		}
		}
		
    	UpdateMakes(categoryID, portalID);
    }
    
    /**
     * A portal of -1 is taken from the type spinner. When Settings.PortalID is 0, the category is
     * always forced to -1. Both values are stored before the make list is rebuilt. Models then
     * load for the first make if makeID is below zero, or for the stored makeID otherwise. If
     * there are no makes, the model list is left unchanged.
     */
    public void UpdateMakes(int categoryID, int portalID)
    {
    	if (portalID == -1){ portalID = ResolvePortal(m_ddlType.getSelectedItemPosition()); }
    	
    	if (Settings.PortalID == 0){ categoryID = -1; }
    	
    	this.categoryID = categoryID;
    	this.portalID = portalID;
    	
    	//Automart does not initiate category calls, so the refresh is done here
		//Update makes
		MakeController makeController = new MakeController();
		String[] makes = makeController.GetMakesByCategoryPortal(categoryID, portalID);
		
		m_makeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, makes);		
		m_ddlMake.setAdapter(m_makeAdapter);
		m_makeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
		
		if (makes.length > 0)
        {
			// If the make was selected previously -
        	// need to select it in the drop down, else just select the first item in the list
        	if (makeID < 0){ UpdateModels(makes[0]); }
        	else{ UpdateModels(makeID); }
        }
    }
    
    /**
     * Turns a make name into its ID, giving -1 if the name is empty or unknown, then reloads the
     * models.
     */
    public void UpdateModels(String make)
    {
    	int makeID = -1;
    	
    	if (make.length() > 0)
		{
        	MakeController makeController = new MakeController();
        	Make makeDetail = makeController.GetMake(make);
    		
    		if (makeDetail != null)
    		{    			
    			makeID = makeDetail.MakeID;
    		}
		}
		
		UpdateModels(makeID);
    }
    
    /**
     * The portal comes from the type spinner's position, not from this.portalID, while the
     * category comes from the stored field. makeID is stored only after the list is rebuilt.
     */
    public void UpdateModels(int makeID)
    {
    	ModelController modelController = new ModelController();  
		
		int portalID = ResolvePortal(m_ddlType.getSelectedItemPosition());
		
		String[] models = modelController.GetModelsByMake(makeID, categoryID, portalID);
		
		m_modelAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, models);
		m_modelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
		m_ddlModel.setAdapter(m_modelAdapter);
		
		this.makeID = makeID;
    }
    
    /**
     * Turns a type-spinner position into a portal ID. When Settings.PortalID is 0: 0 gives 0, 1
     * gives 2, and anything else gives -1. Otherwise: 0 gives 3, 1 gives 4, and any other
     * position, including -1, gives 5.
     */
    private int ResolvePortal(int portalIndex)
    {
    	int main;
    	
    	if (Settings.PortalID == 0)
    	{
    		if (portalIndex == 0)
    		{
    			main = 0;
    		}
    		else if (portalIndex == 1)
    		{
    			main = 2;
    		}
    		else
    		{
    			main = -1;
    		}
    	}
    	else//Treadtrader
    	{
    		if (portalIndex == 0)
    		{
    			main = 3;
    		}
    		else if (portalIndex == 1)
    		{
    			main = 4;
    		}
    		else{ main = 5; }
    	}
    	
    	return main;
    }
    
    /**
     * The reverse of ResolvePortal. For example, portal 5 gives position 2, and any unlisted
     * portal gives position 0.
     */
    private int GetPortalPosition(int portalID)
    {
    	int position;
    	
    	switch (portalID){
    		case 0:
    			position = 0;
    			break;
    		case 2:
    			position = 1;
    			break;
    		case 3:
    			position = 0;
    			break;
    		case 4:
    			position = 1;
    			break;
    		case 5:
    			position = 2;
    			break;    			
			default:
				position = 0;
				break;
    	}
    	
    	return position;
    }
    
    public void openMenu(View view)
	{
		openOptionsMenu();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.edit_menu, menu);
	        
	    return true;
	}
	
	@Override
    public void onBackPressed() {
		ConfirmBack();
		return;
    }
	
	/**
	 * In the prompt, Yes calls Save, which closes the screen only if the advert is valid and
	 * saved. No closes the screen without saving, and first deletes the images stored under
	 * m_advertID if the advert is new. Cancel only closes the prompt.
	 */
	private void ConfirmBack()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	
    	builder.setMessage(R.string.confirm_save)
    	
    	       .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
    	           public void onClick(DialogInterface dialog, int id) {
    	        	   Save();
    	        	   dialog.cancel();
    	           }
    	       })
    	       
    	       .setNegativeButton("No", new DialogInterface.OnClickListener() {
    	           public void onClick(DialogInterface dialog, int id) {
    	        	   if (m_newAdvert)
    	        	   {
    	        		   AdvertImageController advertImageController = new AdvertImageController();
    	        		   advertImageController.DeleteByAdvertID(m_advertID);    	        		   
    	        	   }
    	        	   
    	        	   finish();	 
    	        	   dialog.cancel();
    	           }
    	       })
    	       
    	       .setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
    	           public void onClick(DialogInterface dialog, int id) {
    	        	   dialog.cancel();
    	           }
    	       });
    	     
    	Dialog dialog = builder.create();
			dialog.show();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// MenuManager handles the shared items first. Only items it leaves are checked for cancel
		// and save. The method returns false even after Save runs.
		if (!MenuManager.HandleMenu(item, this))
		{
			if (item.getItemId() == R.id.cancel) {
				// Cancel goes through the same prompt as the back button instead of closing
				// directly.
				onBackPressed();
	            return true;
	        }
	        else if (item.getItemId() == R.id.save) {
				Save();
			}
		}
        
		return false;
	}  

}
