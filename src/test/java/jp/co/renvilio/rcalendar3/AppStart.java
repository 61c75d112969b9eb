package jp.co.renvilio.rcalendar3;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * README's start command, not one of the tests: starts the launcher activity as the phone's
 * launcher does, with Robolectric as the phone, and saves the screen to target/screen.png.
 * With -DHolidayDataURL=URL it first runs the menu's holiday data update from that URL.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppStart {

	@Test
	public void start() throws Exception
	{
		Context context = RuntimeEnvironment.getApplication();
		// The class comes from the manifest's launch intent, so the start follows whichever
		// activity the manifest marks as launcher.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() creates, starts, resumes and shows the activity, so the views have their size
		// before they are drawn.
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

		// -DHolidayDataURL=...: the setting points there, and the menu's holiday data update runs.
		String strURL = System.getProperty("HolidayDataURL");
		if( strURL != null ) {
			HolidayDataUpdateTest.update(activity, strURL);
			// The calendar is the only child of the content frame, because MainActivity sets it as
			// the content view.
			RCalendarService cData = ((MyView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getCalendar().getRCalendarService();
			System.out.println("Holiday data " + cData.getDataVersion() + "." + cData.getDataRevision());
			// A dialog exists only when the update ended in dataislatest or in an error.
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			if( dialog != null )
				System.out.println(shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
		}

		View screen = activity.getWindow().getDecorView();
		// The size comes from the w360dp-h640dp-xxhdpi qualifiers: 360 × 3 = 1080 by 640 × 3 =
		// 1920 px.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The path is relative, and FileOutputStream throws if target/ is missing under the
		// working directory.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen saved to target/screen.png");
	}
}
