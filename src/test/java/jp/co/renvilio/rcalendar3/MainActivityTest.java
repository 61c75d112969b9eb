/*
 * Starts MainActivity on a fixed 360×640 dp xxhdpi screen with native graphics, so drawing yields
 * real pixels. Before each test the MyView is taken from the content view, today's date is
 * recorded and the view is drawn once. Helpers send synthetic touch events straight to the view
 * and read the shown month back after a draw. The tests cover the layout's hit areas, swipe and
 * double-tap navigation, timer cancellation on recreate, the long-press holiday list and the date
 * limits of moveTo.
 */
package jp.co.renvilio.rcalendar3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** The calendar screen of the launcher activity and its touch jobs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class MainActivityTest {

	private ActivityController<MainActivity> controller;
	private MyView view;
	private Bitmap screen;
	/**
	 * Taken once per test, so a test that runs across midnight could disagree with the view.
	 */
	private YMD today;

	@Before
	public void start()
	{
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		view = (MyView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		today = new YMD();
		today.set(Calendar.getInstance());
		// The first test reads pixels and hit areas from this draw without drawing again.
		draw();
	}

	/** The phone draws the view; returns the month shown (yyyymm). */
	private int draw()
	{
		screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(screen));
		// makeInt gives yyyymmdd, so dividing by 100 leaves yyyymm: 20261103 gives 202611.
		return view.getCalendar().getDrawDate().makeInt() / 100;
	}

	private static int month(YMD cYMD, int iMonths)
	{
		// Works on a copy, so the caller's date is untouched; month(2026-11, -1) gives 202610.
		YMD c = new YMD(cYMD);
		if( iMonths < 0 ) c.prevMonth(-iMonths); else c.nextMonth(iMonths);
		return c.makeInt() / 100;
	}

	private void touch(int iAction, long lDown, long lTime, float x, float y)
	{
		MotionEvent e = MotionEvent.obtain(lDown, lTime, iAction, x, y, 0);
		view.dispatchTouchEvent(e);
		e.recycle();
	}

	/** A finger moved by (fDx, fDy) cm, held lMillis. */
	private void swipe(float fDx, float fDy, long lMillis)
	{
		// xdpi is pixels per inch, so dividing by 2.54 gives pixels per centimetre.
		float cm = view.getResources().getDisplayMetrics().xdpi / 2.54f;
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, t, t, x, y);
		// One move halfway along, then the finger lifts after lMillis at the full offset.
		touch(MotionEvent.ACTION_MOVE, t, t + lMillis / 2, x + fDx * cm / 2, y + fDy * cm / 2);
		touch(MotionEvent.ACTION_UP, t, t + lMillis, x + fDx * cm, y + fDy * cm);
	}

	@Test
	public void calendarDrawsThePreviousAndNextMonthOnTopAndTodaysMonthLarge()
	{
		CCalendar c = view.getCalendar();
		int w = view.getWidth(), h = view.getHeight();
		// Along the top edge the left half hits the previous month and the right half the next.
		// Near both side edges at mid-height, today's date is hit.
		assertEquals(month(today, -1), c.searchHitArea(w * 0.25f, 5) / 100);
		assertEquals(month(today, 1), c.searchHitArea(w * 0.75f, 5) / 100);
		assertEquals(today.makeInt(), c.searchHitArea(w * 0.05f, h * 0.5f));
		assertEquals(today.makeInt(), c.searchHitArea(w * 0.95f, h * 0.5f));
		// Today is framed in its colour.
		boolean blFrame = false;
		for( int x = 0; x < w && !blFrame; x++ )
			for( int y = 0; y < h && !blFrame; y++ )
				blFrame = screen.getPixel(x, y) == c.getiColorTodayFrame();
		assertTrue(blFrame);
	}

	@Test
	public void swipeOverOneCentimetreMovesAMonthOrAYear()
	{
		// Right moves a month back, left a month forward, up (negative y) a year forward and down
		// a year back. From today: -1, then 0, +12, 0 and -12.
		swipe(2, 0, 100);
		assertEquals(month(today, -1), draw());
		swipe(-2, 0, 100);
		assertEquals(month(today, 0), draw());
		swipe(0, -2, 100);
		assertEquals(month(today, 12), draw());
		swipe(0, 2, 100);
		swipe(0, 2, 100);
		assertEquals(month(today, -12), draw());
		// 0.8 cm is no swipe.
		swipe(0.8f, 0, 100);
		assertEquals(month(today, -12), draw());
	}

	@Test
	public void doubleTapReturnsToToday()
	{
		// Two slow 600 ms swipes still count, leaving the view two months back.
		swipe(2, 0, 600);
		swipe(2, 0, 600);
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// Taps 100 ms apart: the first leaves -2 shown, and the second, inside 0.5 s, returns to
		// today.
		for( int i = 0; i < 3; i++ ) {
			touch(MotionEvent.ACTION_DOWN, t + i * 100, t + i * 100, x, y);
			touch(MotionEvent.ACTION_UP, t + i * 100, t + i * 100 + 50, x, y);
			// One tap alone stays; the next one within 0.5 s is a double tap.
			if( i == 0 )
				assertEquals(month(today, -2), draw());
		}
		assertEquals(month(today, 0), draw());
	}

	@Test
	public void recreatedScreenStopsTheOldMidnightTimer() throws Exception
	{
		// Reflection reads the private timer before recreate replaces the view.
		Field field = MyView.class.getDeclaredField("m_Timer");
		field.setAccessible(true);
		Timer old = (Timer) field.get(view);
		controller.recreate();
		try {
			// Timer.schedule throws IllegalStateException once the timer is cancelled, so reaching
			// fail means it still runs.
			old.schedule(new TimerTask() { public void run() {} }, 0);
			fail("the old midnight redraw timer still runs");
		} catch( IllegalStateException e ) {
			// cancelled
		}
	}

	/** Moves to the month, holds a finger on it for 1 s and returns the dialog's title and page. */
	private String longPress(int iYear, int iMonth) throws Exception
	{
		YMD cShown = view.getCalendar().getDrawDate();
		// The month difference in whole months: from 2025/11 to 2026/11 it is -12, giving twelve
		// RIGHT moves; the assert below checks the landing month.
		int iMoves = (cShown.m_iYear * 12 + cShown.m_iMonth) - (iYear * 12 + iMonth);
		for( ; iMoves > 0; iMoves-- ) view.MoveTo(CCalendar.MOVEMODE_LEFT);
		for( ; iMoves < 0; iMoves++ ) view.MoveTo(CCalendar.MOVEMODE_RIGHT);
		assertEquals(iYear * 100 + iMonth, draw());
		long t = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, t, t, view.getWidth() / 2f, view.getHeight() * 0.5f);
		// Waits past the 1 s hold, then runs what the main looper has queued, so the dialog
		// exists.
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		WebView page = (WebView) shadowOf(dialog).getView();
		String strData = shadowOf(page).getLastLoadData().data;
		// The WebView's page arrives as Base64, so it is decoded as UTF-8 and appended after the
		// title line.
		return shadowOf(dialog).getTitle() + "\n" + new String(Base64.decode(strData, Base64.DEFAULT), "UTF-8");
	}

	@Test
	public void longPressListsTheMonthsHolidays() throws Exception
	{
		String strList = longPress(2026, 11);
		// The title shows the year with its era, 令和8年 for 2026.
		assertTrue(strList, strList.startsWith(view.getContext().getString(R.string.HolidayListTitle) + " 2026(令和8年)/11\n"));
		assertTrue(strList, strList.contains(">3</SPAN>&nbsp;文化の日<HR>"));
		assertTrue(strList, strList.contains(">23</SPAN>&nbsp;勤労感謝の日</body>"));
		strList = longPress(2026, 6);
		// June 2026 has no holidays and shows the HolidayListUnknown text instead of a list.
		assertTrue(strList, strList.contains("<CENTER>" + view.getContext().getString(R.string.HolidayListUnknown) + "</CENTER>"));
	}

	@Test
	public void moveToKeepsTheDateBetween1900And2999()
	{
		CCalendar c = view.getCalendar();
		YMD cYMD = new YMD(1900, 1, 15);
		// Left from January 1900 stays there with the day set to 1, down from June 2999 ends at
		// 2999/12/01, and up from June 2000 goes a year back.
		c.moveTo(CCalendar.MOVEMODE_LEFT, CCalendar.MODE_BATOP, cYMD);
		assertEquals(19000101, cYMD.makeInt());
		cYMD = new YMD(2999, 6, 15);
		c.moveTo(CCalendar.MOVEMODE_DOWN, CCalendar.MODE_BATOP, cYMD);
		assertEquals(29991201, cYMD.makeInt());
		cYMD = new YMD(2000, 6, 15);
		c.moveTo(CCalendar.MOVEMODE_UP, CCalendar.MODE_BATOP, cYMD);
		assertEquals(19990615, cYMD.makeInt());
	}
}
