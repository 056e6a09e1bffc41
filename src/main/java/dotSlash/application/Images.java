/*
 * Shows and manages the photos of one advert, chosen by the AdvertID extra. Images load from
 * AdvertImageController into m_images, which the list, back handling, deletion and default
 * selection all read; each change goes to the controller and is redrawn through ListImages or
 * UpdateImages. Photos come from the camera screen (request code 1) or from the gallery picker
 * with crop, whose JPEG is written to a temporary file on external storage and read back in
 * onActivityResult. In direct mode, adding a photo closes the screen, and a cancelled camera or a
 * back press with no photos goes to the root screen.
 */
package dotSlash.application;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import dotSlash.components.business.AdvertImageController;
import dotSlash.components.business.DisplayImage;
import dotSlash.components.ui.AdvertImageAdapter;
import dotSlash.components.ui.BaseListActivity;
import dotSlash.components.ui.MenuManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class Images extends BaseListActivity
{
	private static final String TEMP_PHOTO_FILE = "temporaryholder.jpg";		// temporary filename for storing pics while cropping them.

	/**
	 * Request code for the picker-and-crop intent; onActivityResult sends every other code, such
	 * as the camera's 1, to its else branch.
	 */
	public static int CropCode = 91;
	/**
	 * Static, so shared by every instance: set true when created without saved state and false
	 * once state is saved.
	 */
	public static boolean Active = false;
	// Member variables
	private int advertID;
	private SurfaceView m_surface = null;

	private Button m_btnAdd;
	private Button m_btnSelect;

	/**
	 * Images as last loaded by ListImages; SetDefault edits their flags in place.
	 */
	private DisplayImage[] m_images = null;
	
	/**
	 * Read from the Direct extra, passed on to the camera screen and to InsertImage, and decides
	 * whether adding a photo closes this screen.
	 */
	private boolean m_direct = false;

	// Context
	public Context context = this;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		try
		{
			super.onCreate(savedInstanceState);
			Intent i = getIntent();
			if(i != null)
				advertID = i.getExtras().getInt("AdvertID");
				
	        // A saved AdvertID overrides the intent's, so a recreated activity keeps the advert it
	        // showed.
	        if (savedInstanceState != null && savedInstanceState.containsKey("AdvertID"))
	        {
	        	advertID = savedInstanceState.getInt("AdvertID");
	        }
	        else
	        {
	        	Active = true;
	        }
	        
			m_direct = getIntent().getExtras().getBoolean("Direct");
			setContentView(R.layout.images);

			m_btnAdd = (Button)findViewById(R.id.btnAdd);
			m_btnSelect = (Button)findViewById(R.id.btnSelect);
			// The list is filled before the listeners exist, so a click never acts on an unloaded
			// m_images.
			ListImages();
			
			getListView().setTextFilterEnabled(true);
			
			// Button listeners
			m_btnAdd.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					StartCamera();
				}
			});
			
			m_btnSelect.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					StartSelect();
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void StartSelect()
	{
		// The crop is written to a temp file on external storage, so it needs that mounted.
		if (getTempFile() == null)
		{
			Toast.makeText(this, "Please insert a memory card", Toast.LENGTH_LONG).show();
			return;
		}
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        photoPickerIntent.setType("image/*");
		// The crop output is fixed at 450 by 310 pixels, and aspect 45:31 is that ratio divided by
		// 10, so the crop box has the output's shape.
		photoPickerIntent.putExtra("crop", "true");
		photoPickerIntent.putExtra("outputX", 450);
		photoPickerIntent.putExtra("outputY", 310);
		photoPickerIntent.putExtra("aspectX", 45);
		photoPickerIntent.putExtra("aspectY", 31);
		photoPickerIntent.putExtra("scale", true);
		photoPickerIntent.putExtra(MediaStore.EXTRA_OUTPUT, getTempUri());
		photoPickerIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		startActivityForResult(photoPickerIntent, CropCode);
	}
	
	private Uri getTempUri() {
		return Uri.fromFile(getTempFile());
	}

	/**
	 * Creates the file empty if absent and returns it even when creation fails; returns null when
	 * storage is not mounted, which StartSelect checks before getTempUri runs.
	 */
	private File getTempFile() {
		if (isSDCARDMounted()) {
			
			File f = new File(Environment.getExternalStorageDirectory(),TEMP_PHOTO_FILE);
			try {
				f.createNewFile();
			} catch (IOException e) {}
			
			return f;
		} else {
			
			return null;
		}
		
	}

	/**
	 * Only MEDIA_MOUNTED counts, so read-only or removed storage gives false.
	 */
	private boolean isSDCARDMounted(){
		
		String status = Environment.getExternalStorageState();
		
		if (status.equals(Environment.MEDIA_MOUNTED))
			return true;
		return false;
	}
	
	@Override
    public void onSaveInstanceState(Bundle savedInstanceState) 
	{
		super.onSaveInstanceState(savedInstanceState);
    	
		savedInstanceState.putInt("AdvertID", advertID);
		Active = false;
	}
	
	/**
	 * Builds a new adapter over m_images each call, so in-place edits to that array show up.
	 */
	private void UpdateImages()
	{
		setListAdapter(new AdvertImageAdapter(this, R.layout.image_item, m_images));
	}

	@Override
	public void onBackPressed()
	{
		if(m_images.length == 0 && m_direct)
		{
			MenuManager.NavigateRoot(this);
		}
		else
		{
			finish();
		}
	}
	
	protected void ListImages()
	{
		AdvertImageController advertImageController = new AdvertImageController();
		DisplayImage[] advertImages = advertImageController.GetAdvertImages(advertID);
		m_images = advertImages;
		
		UpdateImages();
	}
	
	protected void StartCamera()
	{
		Intent i = new Intent(this, CameraView.class);
		i.putExtra("AdvertID", advertID);
		i.putExtra("Direct", m_direct);
		// Request code 1 is not CropCode, so this result takes the else branch of
		// onActivityResult.
		startActivityForResult(i, 1);
	}

	@Override
	protected 
	void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		
        if (requestCode == CropCode) {
    		if (resultCode==RESULT_OK) 
        	{
        		String filePath;
        		// Rebuilds the path getTempFile uses, so this reads the crop the picker just
        		// wrote.
        		filePath = Environment.getExternalStorageDirectory()
        				+ "/" + TEMP_PHOTO_FILE;
        		InputStream is = null;
        		try 
        		{
        			File file = new File(filePath);
        			is = new FileInputStream(file);
        		} 
        		catch (FileNotFoundException e) 
        		{
            		e.printStackTrace();
            		return;
        		}
            	
        		// Reads the file in 1024-byte chunks: a 3000-byte file takes reads of 1024, 1024
        		// and 952 bytes, then -1 ends the loop.
        		ByteArrayOutputStream bos = new ByteArrayOutputStream();
        		byte[] b = new byte[1024];
        		try 
        		{
        			int bytesRead = 0;
        			while ((bytesRead = is.read(b)) != -1) 
        			{
        				bos.write(b, 0, bytesRead);  
        			}
        		} 
        		catch (IOException e)
        		{
        			e.printStackTrace();
        			// A part read is not stored.
        			return;
        		}
        		finally
        		{
        			try { is.close(); } catch (IOException e) {}
        		}
            	
        		byte[] bytes = bos.toByteArray();
        		AdvertImageController advertImageController = new AdvertImageController();
            	advertImageController.InsertImage(advertID, bytes, m_direct);
        		// finish only schedules the close, so ListImages still runs after it.
        		if(m_direct)
        			finish();
        		ListImages();
        	}
        }
        else
        {
        	// Any other request code, in practice the camera's: success refreshes the list, and a
        	// cancel in direct mode goes to the root screen.
        	if(resultCode == RESULT_OK)
        	{
        		if(m_direct)
        			finish();
        		ListImages();
        	}
        	else if(m_direct)
        	{
        		MenuManager.NavigateRoot(this);
        	}
        }
	}
	
	public void DeleteImage(int advertImageID)
	{
		// Prevent the deleting the only
		// used image.
		if(m_images.length == 1)
		{
			Toast t = Toast.makeText(this, "Advert needs at least 1 photo", Toast.LENGTH_LONG);
			t.show();
			return;
		}
		
		// Changes the default if we're deleting that
		// image.
		boolean isDefault = false;
		for(int i = 0; i < m_images.length; i++)
		{
			if(m_images[i].AdvertImageID == advertImageID &&
				m_images[i].IsDefault)
				isDefault = true;
		}
		
		if(isDefault)
		{
			// Example: images 5 (default), 8 and 9; deleting 5 first makes 8 the default, then
			// deletes 5, so a default stays among the rest.
			for(int i = 0; i < m_images.length; i++)
			{
				if(m_images[i].AdvertImageID != advertImageID)
				{
					SetDefault(m_images[i].AdvertImageID);
					break;
				}
			}
		}
		
		AdvertImageController advertImageController = new AdvertImageController();
		advertImageController.Delete(advertImageID);
		
		ListImages();
	}
	
	/**
	 * Saves the choice through the controller, then mirrors it in m_images by clearing every flag
	 * and setting the chosen one, and redraws without a reload.
	 */
	public void SetDefault(int advertImageID)
	{
		AdvertImageController advertImageController = new AdvertImageController();
		advertImageController.SetDefaultImage(advertID, advertImageID);
		for(int i = 0; i < m_images.length; i++)
		{
			if(m_images[i].IsDefault)
				m_images[i].IsDefault = false;
			
			if(m_images[i].AdvertImageID == advertImageID)
				m_images[i].IsDefault = true;
		}
		
		UpdateImages();
	}
	
	public void openMenu(View view){
		openOptionsMenu();
	}
					
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.images_menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// MenuManager sees each item first; only save is handled here, and only it returns true.
		if(!MenuManager.HandleMenu(item, this))
		{
			if(item.getItemId() == R.id.save)
			{
				finish();
				return true;
			}
		}
		
		return false;
	}
}
