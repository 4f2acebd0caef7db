/*
 * Opens Themes and checks that it shows one button per themes array entry. A tap stores the
 * lower-case theme name and force-starts the widget's update service. Tapping the theme that is
 * already current starts nothing.
 */
package raldeto.soft.BATTERY;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThemesTest {

	@Test
	public void tappingAThemeStoresItAndRedrawsTheWidgetOnce() {
		Application app = RuntimeEnvironment.getApplication();
		Themes screen = Robolectric.setupActivity(Themes.class);
		ViewGroup buttons = screen.findViewById(R.id.themesButtons);
		String[] themes = app.getResources().getStringArray(R.array.themes);
		assertEquals(themes.length, buttons.getChildCount());
		// The button reads "Blue" while the stored value below is "blue", the name also used for
		// the asset file.
		assertEquals("Blue", ((Button) buttons.getChildAt(1)).getText().toString());

		buttons.getChildAt(1).performClick();
		assertEquals("blue", app.getSharedPreferences("battery", Context.MODE_PRIVATE).getString("KEY_CUR_THEME", null));
		// getNextStartedService removes the intent from the queue, so the later null check sees
		// only new starts.
		Intent update = shadowOf(app).getNextStartedService();
		assertEquals(Widget.UpdateService.class.getName(), update.getComponent().getClassName());
		assertEquals(true, update.getBooleanExtra("EXTRA_NEW_WIDGET", false));

		// A second tap on the same, now current, theme.
		buttons.getChildAt(1).performClick();
		assertNull("the current theme starts nothing", shadowOf(app).getNextStartedService());
	}
}
