/*
 * On any received broadcast, checks an update_on flag in private preferences and, when it is true,
 * shows a reminder dialog. Update opens CommonActivity on its FOTA content in a new task, while
 * Cancel only rewrites the flag.
 */
package com.pages.other;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.Main.CommonActivity;

public class UpdateReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		// Copied into a final local so the anonymous dialog listeners can capture it.
		final Context temp = context;
		final SharedPreferences prefs = temp.getSharedPreferences(
				"UpdateReceiver", 0);
		Boolean on = prefs.getBoolean("update_on", false);
		if (on) {
			// ask the user whether to open the FOTA update page
			 AlertDialog.Builder builder = new AlertDialog.Builder(temp);
		        builder.setTitle("Reminds!")
		                .setMessage("System update available").setPositiveButton("Update", new DialogInterface.OnClickListener() {
		                    @Override
		                    public void onClick(DialogInterface dialog, int filterId) {	  
		                    	// The dialog only appears when update_on is already true, so this
		                    	// write leaves it true and the reminder shows again on later
		                    	// broadcasts.
		                    	SharedPreferences.Editor editor = prefs.edit();
		            			editor.putBoolean("update_on", true);
		            			editor.commit();
		            			Intent entry = new Intent();
		            			entry.setClass(temp,
		            					CommonActivity.class);
		            			// CONTENT carries an enum ordinal, so reordering ContentType
		            			// changes which content this value names.
		            			entry.putExtra("CONTENT",
		            					CommonActivity.ContentType.MACRO_CONTENT_FOTA.ordinal());
		            			// started from the receiver's context, outside any activity's task
		            			entry.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		            			temp.startActivity(entry);
		                    }
		                })
		        		.setNegativeButton(temp.getResources().getString(R.string.cancel),
		        				new DialogInterface.OnClickListener() {
		        					@Override
		        					public void onClick(DialogInterface dialog, int which) {
		        						// Same write as the Update button, so cancelling also
		        						// leaves the flag true.
		        						SharedPreferences.Editor editor = prefs.edit();
		        				    	editor.putBoolean("update_on", true);
		        				    	editor.commit();
		        					}
		        				}).show();
			
		}
	}
}
