/*
 * Drives the settings screen from the options menu and checks that its changes reach the calendar
 * once MainActivity gets the result back. Also covers the colour preference dialog with its
 * HSVSelectView and the two stand-alone colour dialogs. Every colour a dialog reports goes into
 * one list through a shared listener. Touch positions on the picker are given as an angle and a
 * share of its radius, and the tap helper finds a preference's row by key and returns the dialog
 * it opens.
 */
package jp.co.renvilio.rcalendar3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** The settings screen, the colour preference and the colour dialogs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class SettingsTest {

	private MainActivity main;
	private MyView view;
	/**
	 * JUnit creates a new instance for each test, so the list starts empty each time; the listener
	 * ignores blBack.
	 */
	private final List<Integer> reported = new ArrayList<>();
	private final OnColorChangedListener listener = new OnColorChangedListener() {
		@Override
		public void colorChanged(boolean blBack, int color) {
			reported.add(color);
		}
	};

	@Before
	public void start()
	{
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		view = (MyView) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static Bitmap draw(View v)
	{
		Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(bitmap));
		return bitmap;
	}

	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger put on the HSV picker at the angle (degrees, counter-clockwise from the right) and the radius (part of its half size). */
	private static void touch(HSVSelectView hsv, double fDeg, double fRadius)
	{
		// The picker is drawn once at its current size before the finger is put on it.
		draw(hsv);
		// The radius is a share of half the smaller side: on 500×500 with 0.89, r = 250 × 0.89 =
		// 222.5. The integer division truncates odd sizes.
		float r = (float) (Math.min(hsv.getWidth(), hsv.getHeight()) / 2 * fRadius);
		float x = hsv.getWidth() / 2f + r * (float) Math.cos(Math.toRadians(fDeg));
		// Screen y grows downward, so the sine is subtracted to make 90° point up.
		float y = hsv.getHeight() / 2f - r * (float) Math.sin(Math.toRadians(fDeg));
		long t = SystemClock.uptimeMillis();
		// DOWN and UP at the same point and time make a tap.
		for( int iAction : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP} ) {
			MotionEvent e = MotionEvent.obtain(t, t, iAction, x, y, 0);
			hsv.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	private static ActivityController<SettingsActivity> openSettings(Activity main)
	{
		shadowOf(main).clickMenuItem(R.id.menu_settings);
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(SettingsActivity.class, intent).setup();
	}

	/** Taps the preference of the key on the settings screen and returns the dialog it opens. */
	private static AlertDialog tap(SettingsActivity settings, String strKey)
	{
		ListView list = settings.getListView();
		int i = 0;
		while( !strKey.equals(settings.getPreferenceScreen().getPreference(i).getKey()) ) i++;
		list.performItemClick(null, i, i);
		// Running the main looper lets the clicked preference open its dialog before it is
		// fetched.
		idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static HSVSelectView picker(Dialog dialog)
	{
		return (HSVSelectView) ((ViewGroup) shadowOf((AlertDialog) dialog).getView()).getChildAt(0);
	}

	@Test
	public void settingsChangeTheCalendar()
	{
		SettingsActivity settings = openSettings(main).get();
		// Picks the list entry at index MODE_ONCE, the single-month mode.
		shadowOf(tap(settings, "CalendarModePortrait")).clickOnItem(CCalendar.MODE_ONCE);
		AlertDialog color = tap(settings, "CalendarColorBackground");
		touch(picker(color), 50, 0.54);
		touch(picker(color), 120, 0.89);
		// The colour is read after both touches, and OK stores that value.
		int iPicked = picker(color).getColor();
		color.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		settings.finish();
		// MainActivity reloads on any settings result, so even RESULT_CANCELED applies the stored
		// settings.
		shadowOf(main).receiveResult(new Intent(main, SettingsActivity.class), Activity.RESULT_CANCELED, null);

		Bitmap screen = draw(view);
		CCalendar c = view.getCalendar();
		assertEquals(iPicked, c.getiColorBackground());
		// A pixel 5 px in from the bottom-left corner is plain background.
		assertEquals(iPicked, screen.getPixel(5, view.getHeight() - 5));
		// One month alone: the top left is today's month now.
		assertEquals(c.getDrawDate().makeInt(), c.searchHitArea(view.getWidth() * 0.25f, 5));
	}

	@Test
	public void colorPreferenceStoresThePickOnOkOnly()
	{
		SettingsActivity settings = openSettings(main).get();
		String strKey = "CalendarColorDaySat";
		// 0 stands in when the key has never been stored.
		int iStored = PreferenceManager.getDefaultSharedPreferences(main).getInt(strKey, 0);

		AlertDialog dialog = tap(settings, strKey);
		assertEquals(iStored, picker(dialog).getColor());
		// A parent with an exact width and a free height gets a square as wide as it gives.
		for( int iHeightSpec : new int[] {View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST), View.MeasureSpec.UNSPECIFIED} ) {
			picker(dialog).measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY), iHeightSpec);
			assertEquals(500, picker(dialog).getMeasuredWidth());
			assertEquals(500, picker(dialog).getMeasuredHeight());
		}
		touch(picker(dialog), 300, 0.89);
		// Cancel keeps the stored value even though the picker moved.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(iStored, PreferenceManager.getDefaultSharedPreferences(main).getInt(strKey, 0));

		dialog = tap(settings, strKey);
		touch(picker(dialog), 300, 0.89);
		int iPicked = picker(dialog).getColor();
		// Guards against the touch landing on the stored colour, which would make the OK check
		// prove nothing.
		assertNotEquals(iStored, iPicked);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(iPicked, PreferenceManager.getDefaultSharedPreferences(main).getInt(strKey, 0));
	}

	private ColorDialog showColorDialog()
	{
		// The first colour is shown in the picker, the second is the default shown in imageView2
		// and restored by the default button.
		ColorDialog dialog = ColorDialog.newInstance(0xFF00FF00, 0xFF0000FF);
		dialog.setOnColorChangedListener(listener);
		dialog.show(main.getFragmentManager(), "color");
		idle();
		return dialog;
	}

	@Test
	public void colorDialogOkCancelAndDefault()
	{
		ColorDialog dialog = showColorDialog();
		Dialog d = dialog.getDialog();
		HSVSelectView hsv = d.findViewById(R.id.color_hsv);
		assertEquals(0xFF00FF00, hsv.getColor());
		assertEquals(0xFF0000FF, ((ColorDrawable) ((ImageView) d.findViewById(R.id.imageView2)).getDrawable()).getColor());
		d.findViewById(R.id.color_btn_default).performClick();
		assertEquals(0xFF0000FF, hsv.getColor());
		// The default button only moves the picker; only OK reports, once, and closes the dialog.
		assertTrue(reported.isEmpty());
		d.findViewById(R.id.color_btn_ok).performClick();
		idle();
		assertEquals(List.of(0xFF0000FF), reported);
		assertFalse(d.isShowing());

		reported.clear();
		d = showColorDialog().getDialog();
		// A touch at 0° followed by cancel reports nothing.
		touch((HSVSelectView) d.findViewById(R.id.color_hsv), 0, 0.89);
		d.findViewById(R.id.color_btn_cancel).performClick();
		idle();
		assertTrue(reported.isEmpty());
		assertFalse(d.isShowing());
	}

	@Test
	public void colorPickerDialogReportsAPickAndCloses()
	{
		// Opens at 600 × 800 with red. A single touch reports its colour and dismisses, with no OK
		// button: 120° at 0.89 gives pure green.
		ColorPickerDialog dialog = new ColorPickerDialog(main, listener, 0xFFFF0000, 600, 800);
		dialog.show();
		idle();
		HSVSelectView hsv = (HSVSelectView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(600, hsv.getWidth());
		assertEquals(0xFFFF0000, hsv.getColor());
		touch(hsv, 120, 0.89);
		assertEquals(0xFF00FF00, (int) reported.get(0));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void dayListActivityOpens()
	{
		Intent intent = new Intent(main, CDayListActivity.class);
		// A non-null resolve shows the activity is declared in the manifest.
		assertNotNull(main.getPackageManager().resolveActivity(intent, 0));
		assertFalse(Robolectric.buildActivity(CDayListActivity.class, intent).setup().get().isFinishing());
	}
}
