/*
 * Builds one button per entry of the themes array and, on a click, saves the chosen theme and asks
 * the widget update service to redraw.
 */
package raldeto.soft.BATTERY;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class Themes extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.themes);
		TextView themesText = (TextView) findViewById(R.id.themesText);
		themesText.setText(Html.fromHtml("<b>Themes</b>"));
		String[] themes = getResources().getStringArray(R.array.themes);
		ViewGroup themesButtons = (ViewGroup) findViewById(R.id.themesButtons);
		for (int i = 0; i < themes.length; i++) {
			Button button = new Button(this);
			// Capitalizes the first letter for display, e.g. "dark" becomes "Dark".
			button.setText(Character.toUpperCase(themes[i].charAt(0)) + themes[i].substring(1));
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Lowercasing the label recovers the stored name only when the array entry is
					// all lowercase.
					String selectedTheme = ((String) ((Button) v).getText()).toLowerCase();
					SharedPreferences pref = getSharedPreferences("battery", Context.MODE_PRIVATE);
					// Choosing the current theme saves nothing and triggers no redraw.
					if (selectedTheme.equals(pref.getString("KEY_CUR_THEME", "")))
						return;
					Editor edit = pref.edit();
					edit.putString("KEY_CUR_THEME", selectedTheme);
					// commit writes synchronously, so the value is stored before the update
					// service starts.
					edit.commit();
					Intent forceUpIntent = new Intent(Themes.this, Widget.UpdateService.class);
					// The extra asks the service for a full redraw, as for a new widget.
					forceUpIntent.putExtra("EXTRA_NEW_WIDGET", true);
					startService(forceUpIntent);
				}
			});
			themesButtons.addView(button);
		}
	}

	/**
	 * Takes a View so it can serve as a click handler.
	 */
	public void back(View v) {
		finish();
	}
}
