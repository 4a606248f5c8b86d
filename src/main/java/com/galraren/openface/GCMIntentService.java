/*
 * Receives Google Cloud Messaging events for the app and relays them either to Unity or to the
 * system notification bar. Registration and unregistration ids are forwarded to the Unity object
 * "ECPNManager". A message carrying a "price" extra becomes a notification that opens the Unity
 * activity when tapped. Errors and deleted-message events are only logged.
 */
package com.galraren.openface;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerNativeActivity;

public class GCMIntentService extends GCMBaseIntentService {
    private static final String SENDER_ID = "";
    private static final String TAG = "GCMIntentService";
	private static final String NOTIFICATION_TITLE = "Open Face";
	public static String message = "";

	
	private Handler handler = new Handler();

    /**
     * Supplies the one configured sender id as a single-element array; the base service registers
     * against it.
     */
    @Override
    protected String[] getSenderIds(Context context) {
        String[] senders = { SENDER_ID };
        return senders;
    }

    @Override
    protected void onRegistered(Context context, String regId) {
        Log.i(TAG, "Device registered: regId = " + regId);
        // UnitySendMessage needs an object named ECPNManager with a RegisterAndroidDevice method
        // in the running scene to receive the id.
        UnityPlayer.UnitySendMessage("ECPNManager", "RegisterAndroidDevice", regId);
    }

    @Override
    protected void onUnregistered(Context context, String regId) {
        Log.i(TAG, "Device unregistered");
        UnityPlayer.UnitySendMessage("ECPNManager", "UnregisterDevice", regId);
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        Log.i(TAG, "Received message");
        // The "price" extra is what appears as the notification text; a message without one
        // shows none.
        String price = intent.getStringExtra("price");
        if (price != null)
            generateNotification(context, price);
    }

    @Override
    protected void onDeletedMessages(Context context, int total) {
         Log.i(TAG, "Received deleted messages notification");
    }
    
    @Override
    public void onError(Context context, String errorId) {
       Log.i(TAG, "Received error: " + errorId);
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
    	 Log.i(TAG, "Received recoverable error: " + errorId);
         // The base class's answer is passed through unchanged, so it alone decides whether the
         // failed operation is retried.
         return super.onRecoverableError(context, errorId);
    }

	
	
	/**
	 * The parameter shadows the static message field, so that field is neither read nor changed
	 * here.
	 */
	public static void generateNotification(Context context, String message) {
    	
    	// The length check runs on the trimmed text; for example, " 9 " trims to "9", which has
    	// length 1, so no notification is posted.
    	message = message.trim();
    	
    	if (message.length() >= 3) {
    		
    		Resources res = context.getResources();
    		
			// getIdentifier returns 0 when no drawable has that name, and the builder then
			// receives that 0 as the icon.
			int icon_small  = res.getIdentifier("ic_launcher", "drawable", context.getPackageName());
			int icon_big  = res.getIdentifier("ic_launcher", "drawable", context.getPackageName());
			
			// API level 21 and later get the white small icon, as they draw it in one colour; only
			// 21 gets the colour. Earlier levels use ic_launcher for both icons.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				icon_small = res.getIdentifier("ic_launcher_white", "drawable", context.getPackageName());
		        
			Bitmap bitmapIcon = BitmapFactory.decodeResource(res, icon_big);
			int color = 0xFFA08C68;
			
			long when = System.currentTimeMillis();
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Intent notificationIntent = new Intent(context,
					UnityPlayerNativeActivity.class);
			// With request code 0 and FLAG_CANCEL_CURRENT, any earlier pending intent for this
			// activity is cancelled and replaced by this one.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
					notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

			Notification.Builder noti = new Notification.Builder(context);

			noti.setContentIntent(pendingIntent)
					.setSmallIcon(icon_small)
					.setLargeIcon(bitmapIcon)
					.setTicker(message)
					.setContentTitle(NOTIFICATION_TITLE)
					.setContentText(message).setWhen(when)
					.setAutoCancel(true);

			if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP)
				noti.setColor(color);
			
			Notification notification = noti.build();

			// Every call posts under id 0, so a new price replaces the notification already shown
			// rather than adding another.
			notificationManager.notify(0, notification);
		}
	}
	
}
