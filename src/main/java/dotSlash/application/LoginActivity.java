/*
 * Gates the app behind a login. If the local database exists and push is registered or opted out,
 * it goes straight to Showroom; otherwise it shows the form. Login puts the credentials in
 * ConnectionManager's static fields, fetches Settings.LoginUrl and treats any reply containing
 * "true" as success. It then registers for push, which reports back through the IProgressCallback
 * Finish, or calls Finish directly when opted out; Finish clears the password and opens
 * Transition.
 */
package dotSlash.application;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import dotSlash.components.PushNotification;
import dotSlash.components.Settings;
import dotSlash.components.connection.ConnectionManager;
import dotSlash.components.connection.IProgressCallback;
import dotSlash.components.sql.DatabaseManager;

public class LoginActivity extends Activity implements IProgressCallback{

	// UI Elements
	private EditText m_txtUsername;
	private EditText m_txtPassword;
	private Button m_btnLogin;
	/**
	 * Starts empty, so a first request that throws reads as a failure.
	 */
	private String m_response;
	private PushNotification m_pushNotification;
	
	protected Context CurrentContext = this;

	public LoginActivity()
	{
		m_response = ""; 
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Built before the try so onResume has it even if the rest of onCreate throws.
		m_pushNotification = new PushNotification(
				CurrentContext, this);
		try{
		super.onCreate(savedInstanceState);
		if(DatabaseManager.DBExists() &&
		   (m_pushNotification.isRegistered() ||
		   m_pushNotification.isOptOut()))
		{
			Intent i = new Intent(this, Showroom.class);
			startActivity(i);
			finish();
		}
		else
		{
			setContentView(R.layout.main);
			
			m_txtUsername = (EditText)findViewById(R.id.txtUsername);
			m_txtPassword = (EditText)findViewById(R.id.txtPassword);
			m_btnLogin = (Button)findViewById(R.id.btnLogin);
			
			ImageView ivLogo = (ImageView)findViewById(R.id.ivLogo);
			ivLogo.setImageResource(Settings.LogoImage);
			
			TextView tvSupport = (TextView)findViewById(R.id.tvSupport);
			tvSupport.setText(Html.fromHtml("<a href='#'>Support</a>"));
			tvSupport.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v)
				{
					Intent i = new Intent(CurrentContext, Support.class);
					startActivity(i);
				}
			});
			
			m_btnLogin.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Login(v);
				}
			});
		}
	}
	catch(Exception e)
	{
		e.printStackTrace();
	}
	}

	@Override
	protected void onResume() {
        super.onResume();
        m_pushNotification.isRegistered();
	}

	DialogInterface.OnClickListener updateServices =
			new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {


				// Opens the store page for Google Play services; if no app can handle the intent,
				// a toast is shown instead.
				try {

					startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=com.google.android.gms")));

				} catch (ActivityNotFoundException anfe) {

					Toast.makeText(LoginActivity.this, "Google Services not found.\nPlease try again later."
							, 1000).show();
				}

			}
	};

	public void googleServicesOutOfDate() {
		// 1. Instantiate an AlertDialog.Builder with its constructor
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);

		dialog.setTitle("Google Services out of date");
		dialog.setMessage("Update required");

		dialog.setPositiveButton("Update Now", updateServices);
		// A null listener makes Cancel just dismiss the dialog.
		dialog.setNegativeButton("Cancel", null);

		// Create the AlertDialog
		dialog.create();


		// Dialog.show()
		dialog.show();

	}

	public void Login(View v)
	{
		// Only an update-required result blocks login; any other availability result goes on to
		// the request.
		if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this)
				== ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {

			googleServicesOutOfDate();
		}
		else {
			String username = m_txtUsername.getText().toString();
			String password = m_txtPassword.getText().toString();

			// Finish later clears the password, but the username stays here and in Settings.Email.
			ConnectionManager.username = username;
			ConnectionManager.password = password;

			Settings.Email = ConnectionManager.username;

			String url = Settings.LoginUrl;

			try {
				// Runs on the calling UI thread; if it throws, m_response keeps its previous
				// value.
				m_response = ConnectionManager.Get(this, url);
				System.out.println("RESPONSE TEST response: " + m_response);
			} catch (Exception e) {
				e.printStackTrace();
			}

			boolean success = false;
			// A reply containing "true" anywhere counts as success; otherwise the raw reply
			// becomes the dialog message.
			if (m_response.indexOf("true") > -1)
				success = true;

			if (success) {
				// Registration reports its outcome later through Finish, since PushNotification
				// was given this activity as its callback.
				if (!m_pushNotification.isOptOut()) {
					m_pushNotification.register();
				} else {
					Finish(true);
				}
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(m_response)
						.setNeutralButton("Ok",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
														int id) {
										dialog.cancel();
									}
								});

				Dialog dialog = builder.create();
				dialog.show();
			}
		}
	}
	@Override
	public void Update(int progress) {
		
	}

	@Override
	public void Finish(boolean isSuccess) {
		// On false nothing happens, and the login form stays.
		if(isSuccess)
		{
			ConnectionManager.password = "";
			Intent i = new Intent(CurrentContext, Transition.class);
			startActivity(i);
			finish();
		}
	}
}
