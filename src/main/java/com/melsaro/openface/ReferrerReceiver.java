/*
 * Stores the "referrer" string from an incoming broadcast through Util.saveReferrer. WebManager
 * later reads it back with Util.getReferrer for its tracking post.
 */
package com.melsaro.openface;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.melsaro.openface.util.Util;

public class ReferrerReceiver extends BroadcastReceiver {
  
  private static final String REFERRER_EXTRAS = "referrer";
  private static final String TAG             = ReferrerReceiver.class.getName();
  
  @Override
  public void onReceive(Context context, Intent intent) {
    
    Bundle extras = intent.getExtras();
      
      // Broadcasts without extras, or without the referrer key, are ignored. An exception thrown
      // while saving is caught and logged.
      if (extras != null) {
          try {
              if (intent.hasExtra(REFERRER_EXTRAS)) {
                  String referrerString = extras.getString(REFERRER_EXTRAS);
                 Util.saveReferrer(context, referrerString);
                  Log.i(TAG, "Referrer is: " + referrerString);
              }
          } catch (Exception e) {
              Log.e(TAG, "receiver error: ", e);
          }
      }
  }
}
