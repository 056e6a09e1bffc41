package dotSlash.application;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import dotSlash.components.business.ShowroomLead;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This {@code IntentService} does the actual handling of the GCM message. When the
 * service is finished, it calls {@code GcmReceiver.completeWakefulIntent()} to release the wake lock.
 */
public class GcmIntentService extends IntentService {
	
	public static final int NOTIFICATION_ID = 1;
	NotificationCompat.Builder builder;
	  
	private NotificationManager mNotificationManager;
	
	public static final String TAG = "Automart dealer app";

	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		System.out.println("Test - onHandleIntent");
		
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		
		String messageType = gcm.getMessageType(intent);

		if (!extras.isEmpty()) { // has effect of unparcelling Bundle
			// Only data messages post a notification. Other message types fall through, and the
			// wake lock is still released below.
			if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {					
				
				//Pull off the message from the intent extras
				String message = extras.getString("message");
				
				//Pull off the lead from the intent extras
				String leadJson = extras.getString("lead");
				
				//Attempt to handle lead validation and notification
				try {					
					//Parse the JSon	
					JSONObject json = new JSONObject(leadJson);
					
					//Extract the JSon
					ShowroomLead lead = new ShowroomLead();
					
					// optString returns an empty string for missing keys, so no lead field is
					// null.
					lead.Classification = json.optString("classification");
					lead.Email = json.optString("email");
					lead.Name = json.optString("name");
					lead.Number = json.optString("number");
					lead.Time = json.optString("time");
					lead.Url = json.optString("url");
					
					//Send a notification
					sendNotification(lead, message);
					
				}  catch (JSONException ex) {
					// A malformed lead throws here and no notification is posted. Both catches let
					// the wake lock release still run.
					ex.printStackTrace();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				
			}
		} 
		
		// Release the wake lock held for this intent.
		GcmReceiver.completeWakefulIntent(intent);
	}   
	
	// Put the message into a notification and post it.
	private void sendNotification(ShowroomLead lead, String message) {			
		int icon = R.drawable.ic_launcher;
		long when = System.currentTimeMillis();
		
		NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		
        Notification notification = new Notification(icon, message, when);
        
        String title = getString(R.string.app_name);
         
        //Open the lead when the notification is selected
        Intent notificationIntent = new Intent(this, ShowroomLeadView.class);
        
        // Together these flags reuse an existing ShowroomLeadView instead of stacking another
        // copy.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        
        // Passing the lead as an extra requires ShowroomLead to be Serializable or Parcelable.
        notificationIntent.putExtra("Lead", lead);
         
        // Request code 0 with FLAG_UPDATE_CURRENT replaces the extras of any earlier pending
        // intent with this lead.
        PendingIntent intent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
         
        notification.setLatestEventInfo(this, title, message, intent);
        
        //Clear the notification after it's selected
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        
        //Notification settings
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
         
        // Fixed ID 0, so each new lead replaces the previous notification rather than adding one.
        notificationManager.notify(0, notification);
	}

}
