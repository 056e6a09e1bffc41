/*
 * Registers the device for push messages in two steps: first with Google Cloud Messaging, then
 * with the app's own service through ContentProvider. Each step is recorded in one
 * shared-preferences file so later calls skip steps already done. A stored GCM id counts only
 * while the app versionCode saved with it matches the installed one. register() checks Play
 * services on the calling thread, runs both steps in an AsyncTask, retries once without asking,
 * then asks the user, and reports through IProgressCallback. unregister() removes the id from the
 * service and marks the device opted out.
 */
package dotSlash.components;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import dotSlash.application.LoginActivity;
import dotSlash.components.connection.IProgressCallback;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class PushNotification {
	/**
	 * These three keys, with the version key below, all live in the file returned by
	 * getGCMPreferences.
	 */
	public static final String PROPERTY_REG_ID = "Papi11ion_registration_id";
	public static final String PROPERTY_REG_CONTENTPROVIDER_ID = "Papi11ion_contentProvider_registration_id";
	public static final String PROPERTY_OPTOUT_CONTENTPROVIDER_ID = "Papi11ion_contentProvider_optout_id";
	public static final String TAG = "SampleMotors dealer app";
	private static final String PROPERTY_APP_VERSION = "Papi11ion_app_version";
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	private Context m_context;
	private IProgressCallback m_callback;
	private ContentProvider m_contentProvider;
	private String SENDER_ID = "YOUR_GCM_SENDER_ID"; 
	/**
	 * Counts silent retries; only the first failed attempt in this object's life is repeated
	 * without asking.
	 */
	private int m_retry = 0;

	public PushNotification(Context context, IProgressCallback callback) {
		m_context = context;
		m_callback = callback;
		m_contentProvider = new ContentProvider(context);
	}

	/**
	 * Returns an empty string to mean "not registered": no usable Play services, no stored id, or
	 * an id saved under another versionCode, so an id saved at version 3 reads as empty at version
	 * 4.
	 */
	public String getRegistrationId() {
		String registrationId;
		if (checkPlayServices()) {
			final SharedPreferences prefs = getGCMPreferences();
			registrationId = prefs.getString(PROPERTY_REG_ID, "");
			if (registrationId == null || registrationId.length() == 0) {
				Log.i(TAG, "Registration not found.");
				registrationId = "";
			}
			else {
				// Integer.MIN_VALUE as the default makes a missing version differ from the
				// installed versionCode.
				int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
				int currentVersion = getAppVersion();
				if (registeredVersion != currentVersion) {
					Log.i(TAG, "App version changed.");
					registrationId = "";
				}
			}

		}
		else {
			Log.i(TAG, "No valid Google Play Services APK found.");
			registrationId = "";
		}
		return registrationId;
	}

	private int getAppVersion() {
		try {
			PackageInfo packageInfo = m_context.getPackageManager().getPackageInfo(
					m_context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * The file is named after LoginActivity's simple name, so any code opening that name shares
	 * these values.
	 */
	private SharedPreferences getGCMPreferences() {
		return m_context.getSharedPreferences(LoginActivity.class.getSimpleName(),
				Context.MODE_PRIVATE);
	}


	/**
	 * m_context must be an Activity here, since it is cast both to host the error dialog and to
	 * finish when the device cannot be supported.
	 */
	private boolean checkPlayServices() {
		boolean success = true;
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(m_context);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, (Activity)m_context,
						PLAY_SERVICES_RESOLUTION_REQUEST).show();
				success = false;
			} else {
				Log.i(TAG, "This device is not supported.");
				((Activity)m_context).finish();
				success = false;
			}
		}
		return success;
	}

	public void register() {
		// Checked first on the UI thread, which its dialog needs, so that the background work below
		// finds the services there.
		if (!checkPlayServices()) {
			m_callback.Finish(false);
			return;
		}
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				boolean isSuccess = true;
				try {
					// Cleared first, so any new attempt lifts an earlier opt-out even if
					// registration then fails.
					storeOptOut(false);
					
					System.out.println("TEST PUSH gcmregistration: "+isGcmRegistered());
					// A fresh GCM id also resets the service flag in storeRegistrationId, so the
					// service step below always runs with the new id.
					if (!isGcmRegistered()) {
						GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(m_context);
						String regid = gcm.register(SENDER_ID);
						System.out.println("TEST in async:"+regid);

						storeRegistrationId(regid);
					}
				} catch (IOException ex) {
					return false;
				}
				System.out.println("TEST PUSH cpregistered: "+isCpRegistered());
				if (!isCpRegistered()){
					String cpRegID = getRegistrationId();
					boolean cpSuccess = m_contentProvider.register(cpRegID);
					if (cpSuccess){
						storeCpRegistration(true);
						isSuccess = true;
					}
					else {
						isSuccess = false;
					}
				}
				System.out.println("TEST PUSH after cpregistered2: "+isCpRegistered());
				
				return isSuccess;
			}

			@Override
			protected void onPostExecute(Boolean isSuccess) {
				System.out.println("TEST PUSH onPostExecute isSuccess: "+isSuccess);
				
				// The first failure starts one silent retry and returns without calling Finish, so
				// the callback hears only the retry's result.
				if (!isSuccess) {
				    if (m_retry == 0) {
				        register();
				        m_retry++;
				        return;
				    } else {
				        // Later failures ask the user while still reporting false; accepting
				        // starts another attempt, which reports again.
				        Utilities.Confirm(m_context, "Failed to register this device for alert leads.\nWould you like to try again?", 
				    			m_confirmListener);
				    }
				}
				m_callback.Finish(isSuccess);
			}

		}.execute(null, null, null);
	}

	/**
	 * Returns false without any network call when no valid id is stored. On success the stored GCM
	 * id is kept, so a later register() only repeats the service step.
	 */
	public boolean unregister() {
		final String registrationID =  getRegistrationId();
		boolean success = false;
		if (registrationID != null && registrationID.length() != 0) {
			// The UI thread may not use the network, so the call runs on a thread of its own while
			// this one waits for it.
			FutureTask<Boolean> call = new FutureTask<Boolean>(new Callable<Boolean>() {
				public Boolean call() { return m_contentProvider.unregister(registrationID); }
			});
			new Thread(call).start();
			try {
				// Blocks until the service call ends; any exception from the task leaves success
				// false.
				success = call.get();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (success) {
				storeCpRegistration(false);
				storeOptOut(true);
			}
		}
		return success;
	}

	private void storeRegistrationId(String regId) {
		final SharedPreferences prefs = getGCMPreferences();
		int appVersion = getAppVersion();
		Log.i(TAG, "Saving regId on app version " + appVersion);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		// A new id is not yet known to the service.
		editor.putBoolean(PROPERTY_REG_CONTENTPROVIDER_ID, false);
		editor.commit();
	}
	
	private void storeCpRegistration(boolean isSuccess) {
		final SharedPreferences prefs = getGCMPreferences();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(PROPERTY_REG_CONTENTPROVIDER_ID, isSuccess);
		editor.commit();
	}
	
	/**
	 * Public so callers can record the opt-out choice without going through unregister().
	 */
	public void storeOptOut(boolean isOptOut) {
		final SharedPreferences prefs = getGCMPreferences();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(PROPERTY_OPTOUT_CONTENTPROVIDER_ID, isOptOut);
		editor.commit();
	}
	
	/**
	 * True only when both the GCM id is current and the service step has succeeded.
	 */
	public boolean isRegistered() {
		return isGcmRegistered() && isCpRegistered();
	}
	
	public boolean isOptOut() {
		return getGCMPreferences().getBoolean(PROPERTY_OPTOUT_CONTENTPROVIDER_ID, false);
	}
	
	private boolean isGcmRegistered() {
		String registrationID =  getRegistrationId();
		System.out.println("TEST PUSH registrationID: "+registrationID);
		return !(registrationID == null || registrationID.length() <= 0);
	}
	
	private boolean isCpRegistered() {
		return getGCMPreferences().getBoolean(PROPERTY_REG_CONTENTPROVIDER_ID, false);
	}
	
	/**
	 * Starts a new register() when the confirm dialog calls it; m_retry is not reset, so that
	 * attempt gets no silent retry.
	 */
	private DialogInterface.OnClickListener m_confirmListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int item) {
            register();
        }
    };
}
