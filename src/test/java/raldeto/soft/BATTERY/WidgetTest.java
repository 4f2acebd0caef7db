/*
 * Places one widget, then drives Widget.UpdateService with battery broadcasts and stored themes.
 * It reads back the drawn percentage and samples one pixel of the theme image. It covers starting
 * the services on placement, drawing in the stored theme, skipping redraws when the level is
 * unchanged, and falling back to the first theme after clearSettings.
 */
package raldeto.soft.BATTERY;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
	/**
	 * The colours expected at the sampled pixel of the green and blue theme images.
	 */
	private static final int GREEN = Color.rgb(110, 210, 110), BLUE = Color.rgb(110, 170, 250);
	private Application app;
	private ShadowAppWidgetManager widgets;
	private int widgetId;

	@Before
	public void placeWidget() {
		app = RuntimeEnvironment.getApplication();
		widgets = shadowOf(AppWidgetManager.getInstance(app));
		// Creating the widget runs the provider's onUpdate, which queues the two service starts
		// checked in the first test.
		widgetId = widgets.createWidget(Widget.class, R.layout.widget);
	}

	static Intent battery(int level, int scale) {
		Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
		intent.putExtra(BatteryManager.EXTRA_LEVEL, level);
		intent.putExtra(BatteryManager.EXTRA_SCALE, scale);
		return intent;
	}

	private void setTheme(String theme) {
		app.getSharedPreferences("battery", Context.MODE_PRIVATE).edit().putString("KEY_CUR_THEME", theme).commit();
	}

	private String text() {
		return ((TextView) widgets.getViewFor(widgetId).findViewById(R.id.text)).getText().toString();
	}

	private int imageColour() {
		ImageView image = widgets.getViewFor(widgetId).findViewById(R.id.result);
		// Samples pixel (24, 32) to tell the theme images apart.
		return ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(24, 32);
	}

	@Test
	public void placingAWidgetStartsTheUpdateServiceAndTheReminders() {
		Intent update = shadowOf(app).getNextStartedService();
		assertEquals(Widget.UpdateService.class.getName(), update.getComponent().getClassName());
		assertEquals(true, update.getBooleanExtra("EXTRA_NEW_WIDGET", false));
		assertEquals(NotificationController.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void drawsTheLevelInTheStoredThemeAndFollowsItsChanges() {
		// 114 of 200 is expected to be drawn as 57%.
		app.sendStickyBroadcast(battery(114, 200));
		setTheme("blue");
		// The service is built with the intent that onUpdate queued, which carries
		// EXTRA_NEW_WIDGET. startCommand therefore draws right away from the sticky broadcast.
		Robolectric.buildService(Widget.UpdateService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		assertEquals("57%", text());
		assertEquals(BLUE, imageColour());

		setTheme("green");
		// 57 of 100 gives the same 57 as before, so the new theme must not be applied yet.
		app.sendBroadcast(battery(57, 100));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("the same level draws nothing", BLUE, imageColour());

		// 56 differs from the last level, so a redraw happens and picks up the green theme stored
		// above.
		app.sendBroadcast(battery(56, 100));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("56%", text());
		assertEquals(GREEN, imageColour());
	}

	@Test
	public void afterClearSettingsTheForcedRedrawUsesTheFirstTheme() {
		app.sendStickyBroadcast(battery(80, 100));
		setTheme("blue");
		// Runs after the theme is stored, so the null check below shows that clearSettings removed
		// it.
		Widget.clearSettings(app);
		assertNull(app.getSharedPreferences("battery", Context.MODE_PRIVATE).getString("KEY_CUR_THEME", null));
		Intent force = new Intent(app, Widget.UpdateService.class).putExtra("EXTRA_NEW_WIDGET", true);
		Robolectric.buildService(Widget.UpdateService.class, force).create().startCommand(0, 1);
		assertEquals("80%", text());
		// Green here means the first entry of the themes array is the green theme.
		assertEquals(GREEN, imageColour());
		View widget = widgets.getViewFor(widgetId).findViewById(R.id.widget);
		// The widget's click target must start BonusInfo.
		widget.performClick();
		assertEquals(BonusInfo.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
