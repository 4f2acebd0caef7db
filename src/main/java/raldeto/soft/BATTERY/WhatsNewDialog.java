/*
 * Shows the whatsNew text in an alert, and the activity exists only to host that alert.
 */
package raldeto.soft.BATTERY;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;

public class WhatsNewDialog extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Hides the title bar so only the alert is visible.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle("What's new?");
		alertDialogBuilder.setMessage(getResources().getString(R.string.whatsNew));
		// Finishing on cancel or OK keeps an empty activity from staying open once the alert
		// closes.
		alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				finish();
			}
		});
		alertDialogBuilder.show();
	}

}
