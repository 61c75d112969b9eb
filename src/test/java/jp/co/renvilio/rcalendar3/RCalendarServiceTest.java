package jp.co.renvilio.rcalendar3;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The holiday, era and date rules that every calendar job rests on. */
@RunWith(RobolectricTestRunner.class)
public class RCalendarServiceTest {

	private final Context context = RuntimeEnvironment.getApplication();

	private static RCalendarService service(Context context)
	{
		// The service is built through CCalendar as the app builds it, so a rcalendar2.xml in the
		// files dir is read.
		return new CCalendar(context).getRCalendarService();
	}

	/** "TYPE name" of one day, as getDayDataFromTo gives it for drawing and the holiday list. */
	private static String day(RCalendarService service, int iYear, int iMonth, int iDay)
	{
		YMD cYMD = new YMD(iYear, iMonth, iDay);
		for( RCalendarService.CDayData d : service.getDayDataFromTo(RCalendarService.JAPAN, cYMD, cYMD) ) {
			// Only the day that was asked for is returned; null if the range yields no such day.
			if( d.getDate() == cYMD.makeInt() )
				return d.getDayType() + " " + d.getHolidayName();
		}
		return null;
	}

	@Test
	public void fixedAndFloatingHolidaysFollowTheirYears()
	{
		RCalendarService s = service(context);
		assertEquals("HOLIDAY 文化の日", day(s, 2026, 11, 3));
		// A normal day has an empty name, hence the trailing space.
		assertEquals("NORMAL ", day(s, 2026, 11, 4));
		// 2nd Monday of January from 2000, the 15th before.
		assertEquals("HOLIDAY 成人の日", day(s, 2026, 1, 12));
		assertEquals("NORMAL ", day(s, 2026, 1, 15));
		assertEquals("HOLIDAY 成人の日", day(s, 1999, 1, 15));
		// 3rd Monday of July.
		assertEquals("HOLIDAY 海の日", day(s, 2026, 7, 20));
	}

	@Test
	public void equinoxDaysAreComputed()
	{
		RCalendarService s = service(context);
		assertEquals("HOLIDAY 春分の日", day(s, 2026, 3, 20));
		assertEquals("HOLIDAY 秋分の日", day(s, 2026, 9, 23));
		assertEquals("HOLIDAY 春分の日", day(s, 2024, 3, 20));
		// The autumn equinox falls on the 22nd in 2024 and the 23rd in 2026, so it is computed per
		// year.
		assertEquals("HOLIDAY 秋分の日", day(s, 2024, 9, 22));
	}

	@Test
	public void substituteAndNationalHolidays()
	{
		RCalendarService s = service(context);
		// 23 November 2025 is a Sunday: the Monday after is the substitute.
		assertEquals("COMPHOL 振り替え休日", day(s, 2025, 11, 24));
		// 3 May 2026 is a Sunday followed by two holidays: the substitute moves on to the 6th.
		assertEquals("HOLIDAY みどりの日", day(s, 2026, 5, 4));
		assertEquals("COMPHOL 振り替え休日", day(s, 2026, 5, 6));
		assertEquals(RCalendarService.EnumDayType.COMPHOL, s.isHoliday(RCalendarService.JAPAN, 2026, 5, 6, null));
		// 22 September 2026 lies between 敬老の日 and 秋分の日.
		assertEquals("NATIONAL 国民の休日", day(s, 2026, 9, 22));
		assertEquals(RCalendarService.EnumDayType.NATIONAL, s.isHoliday(RCalendarService.JAPAN, 2026, 9, 22, null));
	}

	@Test
	public void eraOfADate()
	{
		CCalendar c = new CCalendar(context);
		assertEquals("令和 1", era(c, 2019, 5));
		// The era changes in May 2019, so April is still 平成 31.
		assertEquals("平成 31", era(c, 2019, 4));
		assertEquals("令和 8", era(c, 2026, 12));
		assertEquals("明治 45", era(c, 1912, 7));
		// A date before the era table gives null, not an array.
		assertEquals(null, c.getGengo(1868, 1));
	}

	private static String era(CCalendar c, int iYear, int iMonth)
	{
		Object[] gengo = c.getGengo(iYear, iMonth);
		return gengo[0] + " " + gengo[1];
	}

	@Test
	public void malformedDataFileFallsBackToTheBuiltInTable() throws Exception
	{
		try (FileOutputStream out = context.openFileOutput("rcalendar2.xml", Context.MODE_PRIVATE)) {
			// With an unclosed element and month 13, the service keeps the built-in version,
			// revision and holidays.
			out.write("<rcalendar ver=\"1.5\"><country code=\"392\"><fix month=\"13\" day=\"1\" name=\"x\"/>".getBytes("UTF-8"));
		}
		RCalendarService s = service(context);
		assertEquals(RCalendarService.DATAVER, s.getDataVersion());
		assertEquals(RCalendarService.DATAREV, s.getDataRevision());
		assertEquals("HOLIDAY 文化の日", day(s, 2026, 11, 3));
	}

	@Test
	public void dataFileWithoutSubstituteWeekdayHasNoSubstitutes() throws Exception
	{
		try (FileOutputStream out = context.openFileOutput("rcalendar2.xml", Context.MODE_PRIVATE)) {
			// ver="1.6" loads as version 1, revision 6; this file has no substitute weekday rule.
			out.write("<rcalendar ver=\"1.6\"><country code=\"392\"><fix month=\"11\" day=\"22\" name=\"x\"/></country></rcalendar>".getBytes("UTF-8"));
		}
		RCalendarService s = service(context);
		assertEquals(6, s.getDataRevision());
		// A hang here is the fault: run it on its own thread and give it 10 s.
		String[] strDay = new String[1];
		Thread thread = new Thread(() -> strDay[0] = day(s, 2026, 11, 23));
		// A daemon thread, so a hung lookup cannot keep the JVM alive after the 10 s join.
		thread.setDaemon(true);
		thread.start();
		thread.join(10000);
		// 22 November 2026 is a Sunday, yet with no substitute rule the 23rd stays a normal day.
		assertEquals("NORMAL ", strDay[0]);
	}

	@Test
	public void monthAndYearStepsClampTheDay()
	{
		YMD cYMD = new YMD(2024, 3, 31);
		// 31 March stepped back a month clamps to 29 February in the leap year 2024, and a year
		// later to the 28th.
		cYMD.prevMonth();
		assertEquals(20240229, cYMD.makeInt());
		cYMD.nextYear();
		assertEquals(20250228, cYMD.makeInt());
		cYMD = new YMD(2025, 1, 31);
		cYMD.nextMonth();
		assertEquals(20250228, cYMD.makeInt());
		cYMD = new YMD(2024, 12, 31);
		cYMD.nextMonth();
		assertEquals(20250131, cYMD.makeInt());
	}
}
