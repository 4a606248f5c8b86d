/*
 * Reports app install and registration events to a server as a URL-encoded POST. After an install
 * is reported, it stores a marker byte in a private file. trackIAInstall reads that file through
 * getIntPref and posts only while the stored value is not 20. SendRequest writes 20 once execute
 * returns, so later calls skip the install post. trackIARegistration posts on every call. getInt
 * and putInt keep values in the activity's intent extras instead, so those values last only as
 * long as that intent.
 */
package com.melsaro.openface;

import android.content.Context;
import android.util.Log;

import com.melsaro.openface.util.Util;
import com.unity3d.player.UnityPlayerNativeActivity;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class WebManager {

	private final static String TAG = WebManager.class.getName();
	private final static String KEYIA = "trackInstall_dev3";

	public static int getInt(UnityPlayerNativeActivity activity, String key)
	{
	    // Returns 0 when the intent has no int extra under this key.
	    return activity.getIntent().getIntExtra(key, 0);
	}

	public static void putInt(UnityPlayerNativeActivity activity, String key, int value){
		activity.getIntent().putExtra(key, value);
	}

	/**
	 * The key is the file name, and MODE_PRIVATE overwrites the file. write(int) stores only the
	 * low 8 bits, so 300 is read back as 44. Every failure is silently ignored.
	 */
	public static void putIntPref(UnityPlayerNativeActivity activity, String key, int value){
		try{
			FileOutputStream fOut = activity.getApplicationContext().openFileOutput(key,
					Context.MODE_PRIVATE);
			fOut.write(value);
			fOut.close();
		} catch(Exception e){}
	}

	/**
	 * Returns the stored byte (0 to 255), -1 if the file is empty, and 0 if the file is missing or
	 * cannot be read.
	 */
	public static int getIntPref(UnityPlayerNativeActivity activity, String key){
		int result = 0;
		try {
			FileInputStream fIn = activity.getApplicationContext()
					.openFileInput(key);
			result = fIn.read();
			fIn.close();
		} catch (Exception e) {}
		return result;
	}
	
	public static void trackIAInstall(UnityPlayerNativeActivity activity, String URL, String merchantId, String endUserKey, String eventId, String bTag, String appID, String clientDB, String playerID, String description, String appType, String applicationName) {
		// 20 is the marker that SendRequest writes after a completed post.
		if(getIntPref(activity, KEYIA) != 20){
			Log.i(TAG, "--- trackIAInstall");
			SendRequest(activity, URL, merchantId, endUserKey, eventId, bTag, appID, clientDB, playerID, description, appType, applicationName);
		}
		else{
			Log.i(TAG, "--- track IA now is installed !!!");
		}
	}

	public static void trackIARegistration(UnityPlayerNativeActivity activity, String URL, String merchantId, String endUserKey, String eventId, String bTag, String appID, String clientDB, String playerID, String description, String appType, String applicationName) {
		Log.i(TAG, "--- trackIARegistration");
		SendRequest(activity, URL, merchantId, endUserKey, eventId, bTag, appID, clientDB, playerID, description, appType, applicationName);
	}

	/**
	 * Runs synchronously on the caller's thread and blocks until the server responds or the
	 * connection fails.
	 */
	private static void SendRequest(UnityPlayerNativeActivity activity, String URL, String merchantId, String endUserKey, String eventId, String bTag, String appID, String clientDB, String playerID, String description, String appType, String applicationName){
		Context context = activity.getApplicationContext();

		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(URL);
		
		// Fifteen fields are sent, matching the initial capacity; appID is sent twice, as
		// ApplicationID and as AppID.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(15);
        nameValuePairs.add(new BasicNameValuePair("MerchantID", merchantId));
        nameValuePairs.add(new BasicNameValuePair("EndUserKey", endUserKey));
        nameValuePairs.add(new BasicNameValuePair("EventID", eventId));
        // The timestamp, referrer, device id and user agent are read from Util at send time. The
        // referrer is whatever ReferrerReceiver last saved.
        nameValuePairs.add(new BasicNameValuePair("ActionDate", Util.getCurrentTimeStamp()));
        nameValuePairs.add(new BasicNameValuePair("BTag", bTag));
        nameValuePairs.add(new BasicNameValuePair("ReferrerData", Util.getReferrer(context)));
        nameValuePairs.add(new BasicNameValuePair("DeviceID", Util.getDeviceID(context)));
        nameValuePairs.add(new BasicNameValuePair("ApplicationID", appID));
        nameValuePairs.add(new BasicNameValuePair("AppID", appID));
        nameValuePairs.add(new BasicNameValuePair("UserAgent", Util.getDefaultUserAgent()));
        nameValuePairs.add(new BasicNameValuePair("ClientDB", clientDB));
        nameValuePairs.add(new BasicNameValuePair("PlayerID", playerID));
        nameValuePairs.add(new BasicNameValuePair("Description", description));
        nameValuePairs.add(new BasicNameValuePair("AppType", appType));
        nameValuePairs.add(new BasicNameValuePair("ApplicationName", applicationName));
        
        HttpResponse response = null;

	    try {
			// Add your data
			UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
			httppost.setEntity(formEntity);
			
			// The encoded body is read back only for logging. The form entity is repeatable, so
			// execute can still send it afterwards.
			String textPost = EntityUtils.toString(httppost.getEntity(), HTTP.UTF_8);
			Log.i(TAG, "HttpPost - "  + textPost);

			// Execute HTTP Post Request
			response = httpclient.execute(httppost);

			// The install marker is written whenever execute returns without an exception,
			// whatever the HTTP status code.
			putIntPref(activity, KEYIA, 20);

		} catch (UnsupportedEncodingException e) {
		    Log.i(TAG, e.toString());
		} catch (ClientProtocolException e) {
		    Log.i(TAG, e.toString());
		} catch (IOException e) {
		    Log.i(TAG, e.toString());
		}
	
		String textResponce = "";
		
		try {
		    // response is still null when one of the caught exceptions occurred, and then an empty
		    // body is logged.
		    if (response != null) {
		        textResponce = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
		    }
		} catch (IOException ex) {
			// If reading the body fails, the exception text is logged in place of the body.
			textResponce = ex.toString();
		} catch (ParseException ex) {
			textResponce = ex.toString();
		}
		
		Log.i(TAG, "Responce - " + textResponce);	   	        
	}
}
