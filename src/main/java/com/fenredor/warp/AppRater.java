/*
 * Shows a rate-this-app dialog at most once, after enough launches and enough days. app_launched
 * keeps a launch count and a first-launch time in preferences named after the package, and calls
 * showRateDialog when both limits pass. showRateDialog sets the flag that makes later app_launched
 * calls return at once.
 */
package com.fenredor.warp;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AppRater {
	private final static int DAYS_UNTIL_PROMPT = 1;//Min number of days
	private final static int LAUNCHES_UNTIL_PROMPT = 3;//Min number of launches

	private final static String APP_TITLE = "Warp my Photo";
	private final static String APP_PNAME = "com.fenredor.warp";//Package Name

	public static void app_launched(Context mContext) {
		SharedPreferences prefs = mContext.getSharedPreferences(APP_PNAME, Context.MODE_PRIVATE);
		// Set by showRateDialog when it is called from app_launched, so counting stops after the
		// dialog has appeared.
		if (prefs.getBoolean("dontshowagain", false)) {
			return;
		}

		SharedPreferences.Editor editor = prefs.edit();

		// Increment launch counter
		long launch_count = prefs.getLong("launch_count", 0) + 1;
		editor.putLong("launch_count", launch_count);

		// Get date of first launch
		Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
		// Zero means no first launch has been recorded yet, so the current time is stored once and
		// then kept.
		if (date_firstLaunch == 0) {
			date_firstLaunch = System.currentTimeMillis();
			editor.putLong("date_firstlaunch", date_firstLaunch);
		}

		// Wait at least n days before opening
		if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
			// One day is 86,400,000 ms, which stays within int range. Example: first launch at
			// time T and third launch at T + 25 hours passes both checks.
			if (System.currentTimeMillis() >= date_firstLaunch + 
					(DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
				showRateDialog(mContext, editor);
			}
		}
		// Saves the count, and on a first launch the start time as well.
		editor.commit();
	}   

	public static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor) {
	   	// With a null editor the flag isn't set, so app_launched can show the dialog again later.
	   	if(editor !=null)
	   	{
			editor.putBoolean("dontshowagain", true);
			editor.commit();
	   	}

	   	final Dialog dialog = new Dialog(mContext);
	   	dialog.setTitle("Rate " + APP_TITLE);
	   	
	   	LinearLayout ll = new LinearLayout(mContext);
	   	ll.setOrientation(LinearLayout.VERTICAL);
	   	
	   	TextView tv = new TextView(mContext);
	   	tv.setText("Thanks for using "+APP_TITLE+", please take a moment to rate it. Thanks for your support!");
	   	tv.setWidth(240);
	   	tv.setPadding(4, 0, 4, 10);
	   	ll.addView(tv);

		Button b1 = new Button(mContext);
		b1.setText("I love it!");
		b1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// startActivity throws ActivityNotFoundException if no app handles market links.
				mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+APP_PNAME)));
				dialog.dismiss();
			}
		});        
		ll.addView(b1);

		Button b2 = new Button(mContext);
		b2.setText("Needs work!");
		b2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			   	// There is no chooser around this intent, so startActivity throws the same way if
			   	// no app accepts it.
			   	Intent feedbackIntent = new Intent(Intent.ACTION_SEND);
			   	feedbackIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {"feedback@mail.example"});
			   	feedbackIntent.putExtra(Intent.EXTRA_SUBJECT, APP_TITLE +" Needs Improvement!");
			   	feedbackIntent.setType("plain/text");
			   	mContext.startActivity(feedbackIntent);

				dialog.dismiss();
			}
		});        
		ll.addView(b2);

		Button b3 = new Button(mContext);
		b3.setText("No, thanks");
		b3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});        
		ll.addView(b3);

		dialog.setContentView(ll);
		dialog.show();        
	}
}
