/*
 * Computes calendar data: weekdays, month lengths, era names and, above all, which days are
 * holidays. Holiday rules live in per-country COUNTRYPARAMETER entries, which hold fixed-date and
 * nth-weekday CHolidayData rows plus era start months. initialize fills these entries from the app
 * file rcalendar2.xml, or from built-in Japan data if that fails, and it must run before any
 * holiday or era query. isHoliday classifies one date, adding the substitute and between-holidays
 * rules on top of the table lookup in isHolidaySub, while getDayDataFromTo classifies whole months
 * in one forward pass. isWeekFirst, isWeekLast, isFirstDay and isLastDay count days that isHoliday
 * reports NORMAL, starting from a base date.
 */
package jp.co.renvilio.rcalendar3;

import android.content.Context;
import android.util.Log;
import android.util.Xml;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class RCalendarService {
	
	public RCalendarService()
	{
	}
	
	/**
	 * Returns true only when the file loaded. On false, setDefaultData rebuilds the table and
	 * replaces anything a half-read file left behind, so the service always ends up with country
	 * data either way.
	 */
	public boolean initialize(Context cContext)
	{
		boolean bln = loadFile(cContext);
		if( !bln ) {
			setDefaultData();
		}
		return bln;
	}
	
	/**
	 * Rebuilds the country table with Japan only. Flag 1 sets only bit SUN, so only Sunday
	 * holidays arm a substitute. Rows with three date arguments, such as (JAN, 2, MON), are
	 * nth-weekday rules, here the second Monday. Year ranges are inclusive, and rows are searched
	 * in insertion order, so when two rows cover the same date the earlier one supplies the name.
	 */
	private void setDefaultData()
	{
		m_iVer = DATAVER;
		m_iRev = DATAREV;
		m_cCountryTbl = new ArrayList<RCalendarService.COUNTRYPARAMETER> ();
		COUNTRYPARAMETER c = createCountryParameter(JAPAN);
		c.setSubholidayWeekFlag(1);

		c.addHolidayData(new CHolidayData(JAN, 1, "元日", 1948, YEARMAX, true));
		c.addHolidayData(new CHolidayData(JAN, 15, "成人の日", 1948, 1999, true));
		c.addHolidayData(new CHolidayData(JAN, 2, MON, "成人の日", 2000, YEARMAX, true));
		c.addHolidayData(new CHolidayData(FEB, 11, "建国記念の日", 1966, YEARMAX, true));
		c.addHolidayData(new CHolidayData(APR, 29, "(昭和)天皇誕生日", 1949, 1988, true));
		c.addHolidayData(new CHolidayData(DEC, 23, "(平成)天皇誕生日", 1989, 2018, true));
		c.addHolidayData(new CHolidayData(FEB, 23, "天皇誕生日", 2020, YEARMAX, true));
		c.addHolidayData(new CHolidayData(APR, 29, "みどりの日", 1989, 2006, true));
		c.addHolidayData(new CHolidayData(MAY, 4, "みどりの日", 2007, YEARMAX, true));
		c.addHolidayData(new CHolidayData(APR, 29, "昭和の日", 2007, YEARMAX, true));
		c.addHolidayData(new CHolidayData(MAY, 1, "天皇の即位の日", 2019, 2019, true));
		c.addHolidayData(new CHolidayData(MAY, 3, "憲法記念日", 1948, YEARMAX, true));
		c.addHolidayData(new CHolidayData(MAY, 5, "こどもの日", 1948, YEARMAX, true));
		c.addHolidayData(new CHolidayData(JUL, 20, "海の日", 1996, 2002, true));
		c.addHolidayData(new CHolidayData(JUL, 3, MON, "海の日", 2003, 2019, true));
		c.addHolidayData(new CHolidayData(JUL, 23, "海の日", 2020, 2020, true));
		c.addHolidayData(new CHolidayData(JUL, 22, "海の日", 2021, 2021, true));
		c.addHolidayData(new CHolidayData(JUL, 3, MON, "海の日", 2022, YEARMAX, true));
		c.addHolidayData(new CHolidayData(AUG, 11, "山の日", 2016, 2019, true));
		c.addHolidayData(new CHolidayData(AUG, 10, "山の日", 2020, 2020, true));
		c.addHolidayData(new CHolidayData(AUG, 8, "山の日", 2021, 2021, true));
		c.addHolidayData(new CHolidayData(AUG, 11, "山の日", 2022, YEARMAX, true));
		c.addHolidayData(new CHolidayData(SEP, 15, "敬老の日", 1966, 2002, true));
		c.addHolidayData(new CHolidayData(SEP, 3, MON, "敬老の日", 2003, YEARMAX, true));
		c.addHolidayData(new CHolidayData(OCT, 10, "体育の日", 1966, 1999, true));
		c.addHolidayData(new CHolidayData(OCT, 2, MON, "体育の日", 2000, 2019, true));
		c.addHolidayData(new CHolidayData(OCT, 22, "即位礼正殿の儀", 2019, 2019, true));
		c.addHolidayData(new CHolidayData(JUL, 24, "スポーツの日", 2020, 2020, true));
		c.addHolidayData(new CHolidayData(JUL, 23, "スポーツの日", 2021, 2021, true));
		c.addHolidayData(new CHolidayData(OCT, 2, MON, "スポーツの日", 2022, YEARMAX, true));
		c.addHolidayData(new CHolidayData(NOV, 3, "文化の日", 1948, YEARMAX, true));
		c.addHolidayData(new CHolidayData(NOV, 23, "勤労感謝の日", 1948, YEARMAX, true));
		
		// Eras may be added in any order, because addGengo keeps them sorted newest first.
		c.addGengo(2019, 5, "令和");
		c.addGengo(1989, 2, "平成");
		c.addGengo(1927, 1, "昭和");
		c.addGengo(1912, 8, "大正");
		c.addGengo(1868, 2, "明治");
	}
	
	/**
	 * Reported for the built-in data; loadFile instead sets m_iVer and m_iRev from the file's ver
	 * attribute.
	 */
	public static final int DATAVER = 1;
	public static final int DATAREV = 4;
	
	public static final int JAPAN = 392;
	
	public static final int YEARMIN = 0;
	public static final int YEARMAX = 30000;			// あくまでも目安
	
	/**
	 * Weekday numbers match getWeek's result, 0 for Sunday through 6 for Saturday, and are also
	 * the bit positions tested by isSubholidayWeek.
	 */
	public static final int SUN = 0;
	public static final int MON = (SUN + 1);
	public static final int TUE = (SUN + 2);
	public static final int WED = (SUN + 3);
	public static final int THU = (SUN + 4);
	public static final int FRI = (SUN + 5);
	public static final int SAT = (SUN + 6);

	public static final int JAN = 1;
	public static final int FEB = (JAN + 1);
	public static final int MAR = (JAN + 2);
	public static final int APR = (JAN + 3);
	public static final int MAY = (JAN + 4);
	public static final int JUN = (JAN + 5);
	public static final int JUL = (JAN + 6);
	public static final int AUG = (JAN + 7);
	public static final int SEP = (JAN + 8);
	public static final int OCT = (JAN + 9);
	public static final int NOV = (JAN + 10);
	public static final int DEC = (JAN + 11);

	
	/**
	 * && binds tighter than ||, so this reads as divisible by 400, or divisible by 4 and not by
	 * 100: 2000 is a leap year, 1900 is not.
	 */
	public static boolean isLeapYear(int iYear)
	{
		return (((iYear % 400) == 0) || ((iYear % 4) == 0) && (iYear % 100) != 0);
	}

	/**
	 * Returns 0 for a month outside 1 to 12.
	 */
	public static int getDays(int iYear, int iMonth)
	{
		switch(iMonth) {
		case JAN:
		case MAR:
		case MAY:
		case JUL:
		case AUG:
		case OCT:
		case DEC:
			return 31;
		case FEB:
			return isLeapYear(iYear) ? 29 : 28;
		case APR:
		case JUN:
		case SEP:
		case NOV:
			return 30;
		default:
			return 0;
		}
	}

	/**
	 * Rows are chosen by getMonthName's mode: 0 Japanese names, 1 full English names, 2
	 * three-letter English names.
	 */
	private static final String[][] m_strMonthName = {
		{"睦月","如月","弥生","卯月","皐月","水無月","文月","葉月","長月","神無月","霜月","師走"},
		{"January","February","March","April","May","June","July","August","September","October","November","December"},
		{"Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec"}
	};
	/**
	 * Indexed by year % 12, so entry 0 belongs to years divisible by 12.
	 */
	private static final char[] m_cEto = {'申','酉','戌','亥','子','丑','寅','卯','辰','巳','午','未'};

	/**
	 * Zeller-style congruence returning 0 for Sunday. January and February count as months 13 and
	 * 14 of the previous year, so the leap day falls at the end of the counted year. Example
	 * 2024-01-01: y=2023, m=13, 2023+505-20+5+35+1 = 2549, and 2549 % 7 = 1, a Monday.
	 */
	public static int getWeek(int iYear, int iMonth, int iDay)
	{
		int y, m;

		if( iMonth <= 2 ) {
			y = iYear - 1; m = iMonth + 12;
		} else {
			y = iYear; m = iMonth;
		}
		return (y + y / 4 - y / 100 + y / 400 + (m * 13 + 8) / 5 + iDay) % 7;
	}

	public static int getWeek(YMD cYMD)
	{
		return getWeek( cYMD.m_iYear, cYMD.m_iMonth, cYMD.m_iDay);
	}

	/**
	 * Packs the result as month*100+day, so 320 means March 20, and years outside 1948 to 2150
	 * yield 0. For 2024: 20.8431 + 0.242194*44 - 44/4 (integer division, 11) = 20.4996, truncated
	 * to 20, giving 320.
	 */
	static int getVernalEquinoxDay(int iYear)
	{
		if( iYear < 1948 || iYear > 2150 ) return 0;
		
		int dd;
		if( iYear < 1980 ) {
			dd = (int) (20.8357 + 0.242194 * (iYear - 1980) - (iYear - 1983) / 4);
		} else if(iYear < 2100) {
			dd = (int) (20.8431 + 0.242194 * (iYear - 1980) - (iYear - 1980) / 4);
		} else {
			dd = (int) (21.851 + 0.242194 * (iYear - 1980) - (iYear - 1980) / 4);
		}
		return (300 + dd);
	}

	/**
	 * Same packing as getVernalEquinoxDay with September as 900. For 2024: 23.2488 + 10.6565 - 11
	 * = 22.9053, truncated to 22, giving 922.
	 */
	static int getAutumnalEquinoxDay(int iYear)
	{
		if( iYear < 1948 || iYear > 2150 ) return 0;
		
		int dd;
		if( iYear < 1980) {
			dd = (int) (23.2588 + 0.242194 * (iYear - 1980) - (iYear - 1983) / 4);
		} else if(iYear < 2100) {
			dd = (int) (23.2488 + 0.242194 * (iYear - 1980) - (iYear - 1980) / 4);
		} else {
			dd = (int) (24.2488 + 0.242194 * (iYear - 1980) - (iYear - 1980) / 4);
		}
		return (900 + dd);
	}

	/**
	 * Row of the date in a Sunday-first month grid, counting from 1. If the 1st is a Wednesday
	 * (3), day 5 gives (3 + 4) / 7 + 1 = 2.
	 */
	public static int getWeekLine(int iYear, int iMonth, int iDay)
	{
		return ((getWeek(iYear, iMonth, 1) + iDay - 1) / 7) + 1;
	}

	/**
	 * Which occurrence of its weekday the day is within its month: days 1 to 7 give 1, and day 15
	 * gives 3. isHit matches nth-weekday rules with this value.
	 */
	public static int getCountOfWeek(int iDay)
	{
		return ((iDay - 1) / 7) + 1;
	}

	/**
	 * Steps back getWeek days to the Sunday of the date's week, then lets isFirstDay count from
	 * that Sunday. offset 0 asks whether the date is the first NORMAL day of the week, and offset
	 * 1 asks whether it is the second.
	 */
	public boolean isWeekFirst(final int iCountryCode, final int iYear, final int iMonth, final int iDay, final int offset)
	{
		YMD cYMD = new YMD();
		int num = getWeek(iYear, iMonth, iDay);
		cYMD.set(iYear, iMonth, iDay);
		
		for(int i = 0; i < num; i++) {
			cYMD.prevDay();
		}
		return isFirstDay(iCountryCode, iYear, iMonth, iDay, cYMD.m_iYear, cYMD.m_iMonth, cYMD.m_iDay, offset);
	}

	/**
	 * Mirror of isWeekFirst: moves forward to the Saturday of the week, so offset 0 asks whether
	 * the date is the last NORMAL day of the week.
	 */
	public boolean isWeekLast(final int iCountryCode, final int iYear, final int iMonth, final int iDay, final int offset)
	{
		YMD cYMD = new YMD();
		int num = SAT - getWeek(iYear, iMonth, iDay);
		cYMD.set(iYear, iMonth, iDay);
		
		for(int i = 0; i < num; i++) {
			cYMD.nextDay();
		}
		return isLastDay(iCountryCode, iYear, iMonth, iDay, cYMD.m_iYear, cYMD.m_iMonth, cYMD.m_iDay, offset);
	}

	/**
	 * A byear of 9999 or more selects the month's last day as the base. From the base it walks
	 * backward over days that isHoliday does not report NORMAL. For each offset step it then moves
	 * one day back and again past any such days, and the result is true only if the walk lands
	 * exactly on the given date.
	 */
	public boolean isLastDay(final int iCountryCode, final int iYear, final int iMonth, final int iDay, final int byear, final int bmonth, final int bday, final int offset)
	{
		YMD cYMD = new YMD();
		if( byear >= 9999 ) {
			cYMD.set(iYear, iMonth, getDays(iYear, iMonth));
		} else {
			cYMD.set(byear, bmonth, bday);
		}

		// null skips copying holiday details; only the day type matters here.
		while( isHoliday(iCountryCode, cYMD.m_iYear, cYMD.m_iMonth, cYMD.m_iDay, null) != EnumDayType.NORMAL ) {
			cYMD.prevDay();
		}
	
		for(int i = 0; i < offset; i++ ) {
			cYMD.prevDay();
			while( isHoliday(iCountryCode, cYMD.m_iYear, cYMD.m_iMonth, cYMD.m_iDay, null) != EnumDayType.NORMAL ) {
				cYMD.prevDay();
			}
		}
		return cYMD.compare(iYear, iMonth, iDay) == 0;
	}

	/**
	 * Forward counterpart of isLastDay: a negative byear selects the 1st of the month as the base,
	 * and offset 0 asks whether the date is the first day on or after the base that isHoliday
	 * reports NORMAL.
	 */
	boolean isFirstDay(final int iCountryCode, final int iYear, final int iMonth, final int iDay, final int byear, final int bmonth, final int bday, final int offset)
	{
		YMD cYMD = new YMD();
		if( byear <= -1 ) {
			cYMD.set(iYear, iMonth, 1);
		} else {
			cYMD.set(byear, bmonth, bday);
		}
		
		while( isHoliday(iCountryCode, cYMD.m_iYear, cYMD.m_iMonth, cYMD.m_iDay, null) != EnumDayType.NORMAL ) {
			cYMD.nextDay();
		}

		for(int i = 0; i < offset; i++ ) {
			cYMD.nextDay();
			while( isHoliday(iCountryCode, cYMD.m_iYear, cYMD.m_iMonth, cYMD.m_iDay, null) != EnumDayType.NORMAL ) {
				cYMD.nextDay();
			}
		}
		return cYMD.compare(iYear, iMonth, iDay) == 0;
	}

	public static boolean isNumberOfLine(final int year, final int month, final int day, final int line)
	{
		return getWeekLine(year, month, day) == line;
	}

	/**
	 * True for the number-th occurrence of weekday week in the month: 2024-01-08 gives count 2 and
	 * weekday 1, so it is the second Monday.
	 */
	public static boolean isNumberOfWeek(final int year, final int month, final int day, final int number, final int week)
	{
		return (getCountOfWeek(day) == number) && (getWeek(year, month, day) == week);
	}

	/**
	 * Returns one entry per day for every whole month from cYMDFrom's month through cYMDTo's
	 * month, ignoring both day fields, or null if From is after To. It classifies days in a single
	 * forward pass that carries the previous two day types and a pending-substitute flag, instead
	 * of calling isHoliday once per day. The country must be registered, because its parameter is
	 * used without a null check.
	 */
	public CDayData[] getDayDataFromTo(final int iCountryCode, YMD cYMDFrom, YMD cYMDTo)
	{
		YMD ymd;
		EnumDayType enumDayType = EnumDayType.NORMAL;
		EnumDayType iPrevDayType, iPrevPrevDayType;
		CHolidayData cHoliday = new CHolidayData();
		
		if( cYMDFrom.compare(cYMDTo) > 0 ) {
			return null;
		}

		YMD cYMDStart = new YMD(cYMDFrom.m_iYear, cYMDFrom.m_iMonth, 1);
		YMD cYMDEnd = new YMD(cYMDTo.m_iYear, cYMDTo.m_iMonth, getDays(cYMDTo.m_iYear, cYMDTo.m_iMonth));
		YMD cYMDNow = new YMD(cYMDStart);
		int iTotalMonth = 0;
		int iTotalDay = 0;
		// Sizes the array by summing month lengths: January to February 2024 gives 31 + 29 = 60
		// entries.
		while( cYMDNow.compare(cYMDEnd) <= 0 ) {
			iTotalMonth++;
			iTotalDay += getDays(cYMDNow.m_iYear, cYMDNow.m_iMonth);
			cYMDNow.nextMonth();
		}

		CDayData[] cDayData = new CDayData[iTotalDay];
		
		ymd = new YMD(cYMDStart);
		// Backs up at least one day, to the last NORMAL day before the 1st. The nextDay below then
		// starts the pass just after it, so a holiday run that straddles the 1st is scanned from
		// its start and can arm a substitute before the output range begins.
		do {
			ymd.prevDay();
			enumDayType = isHoliday(iCountryCode, ymd.m_iYear, ymd.m_iMonth, ymd.m_iDay, null);
		} while( enumDayType != EnumDayType.NORMAL );
		
		COUNTRYPARAMETER cCountryParameter = getCountryParameter(iCountryCode);
		ArrayList<CHolidayData> cHolidayDataTbl = cCountryParameter.getHolidayData();
		ymd.nextDay();
		int iWeek = getWeek(ymd.m_iYear, ymd.m_iMonth, ymd.m_iDay);
		int iIndex = 0;
		iPrevPrevDayType = iPrevDayType = EnumDayType.NORMAL;
		boolean blFurikae = false;
		// The pass runs one day past the last month, so a holiday on that day can still turn the
		// final stored day into a between-holidays day; the iIndex bound below keeps the extra day
		// out of the array.
		cYMDEnd.nextDay();
		
		while( ymd.compare(cYMDEnd) <= 0 ) {
			// isHolidaySub fills the name only on a hit, so the name is cleared first to leave
			// normal days with an empty name.
			cHoliday.m_strName = "";
			enumDayType = isHolidaySub(iCountryCode, ymd, false, cHolidayDataTbl, cHoliday);
			if( enumDayType != EnumDayType.NORMAL ) {
				// A holiday on a flagged weekday (Sunday with flag 1) arms a substitute. It stays
				// armed across the following holidays until a NORMAL, unflagged day takes it.
				if( cCountryParameter.isSubholidayWeek(iWeek) ) {
					blFurikae = true;
				}
				if( iCountryCode == JAPAN ) {
					// Retroactive between-holidays rule from 1985-12-28. When today is a holiday,
					// yesterday was NORMAL with an empty stored name, and the day before was not
					// NORMAL, yesterday's stored entry becomes NATIONAL. This does not happen if
					// yesterday fell on a flagged weekday with a date below 20070101.
					if( iIndex >= 1 && cDayData[iIndex - 1].getHolidayName().length() == 0 && ymd.compare(1985, 12, 28) >= 0 ) {
						if( iPrevPrevDayType != EnumDayType.NORMAL && iPrevDayType == EnumDayType.NORMAL ) {
							if( !cCountryParameter.isSubholidayWeek(cDayData[iIndex - 1].getWeek()) || cDayData[iIndex - 1].getDate() >= 20070101 ) {
								cDayData[iIndex - 1].setHolidayName("国民の休日");
								cDayData[iIndex - 1].setDayType(EnumDayType.NATIONAL);
							}
						}
					}
				}
			} else {
				// Example: a holiday Sunday followed by a holiday Monday gives a Tuesday
				// substitute.
				if( blFurikae && !cCountryParameter.isSubholidayWeek(iWeek) ) {
					cHoliday.setData(ymd.m_iMonth, ymd.m_iDay, "振り替え休日", ymd.m_iYear, ymd.m_iYear, true);
					enumDayType = EnumDayType.COMPHOL;
					blFurikae = false;
				}
			}

			// Days scanned before the 1st only build up state and are not stored.
			if( ymd.compare(cYMDStart) >= 0 && iIndex < iTotalDay ) {
				CDayData cData = new CDayData();
				cData.setDate(ymd.makeInt());
				cData.setWeek(iWeek%7);
				cData.setDayType(enumDayType);
				cData.setHolidayName(cHoliday.m_strName);
				cDayData[iIndex++] = cData;
			}
			
			// These keep each type as first computed, so a day later rewritten to NATIONAL through
			// cDayData still counts as NORMAL here.
			iPrevPrevDayType = iPrevDayType;
			iPrevDayType = enumDayType;
			ymd.nextDay();
			iWeek++;
			iWeek %= 7;
		}

		return cDayData;
	}

	/**
	 * Classifies one date and fills cHolidayData with the match when it is non-null. A table or
	 * equinox hit is returned at once; only for Japan are the substitute and between-holidays
	 * rules tried after that. The country must be registered, because its parameter is used
	 * without a null check.
	 */
	public EnumDayType isHoliday(final int iCountryCode, final int iYear, final int iMonth, final int iDay, CHolidayData cHolidayData)
	{
		int iWeekToday;
		EnumDayType wk;
		YMD cYMDPrev, cYMDNext, cYMDWk;
		YMD cYMDToday = new YMD(iYear, iMonth, iDay);
		cYMDPrev = new YMD(cYMDToday);
		cYMDNext = new YMD(cYMDToday);
		COUNTRYPARAMETER cCountryParameter = getCountryParameter(iCountryCode);
		ArrayList<CHolidayData> cHolidayDataTbl = cCountryParameter.getHolidayData();
		
		wk = isHolidaySub(iCountryCode, cYMDToday, false, cHolidayDataTbl, cHolidayData);
		if( wk != EnumDayType.NORMAL ) {
			return wk;
		}
		iWeekToday = getWeek(iYear, iMonth, iDay);
		
		cYMDPrev.prevDay();
		getWeek(cYMDPrev);

		cYMDNext.nextDay();
		getWeek(cYMDNext);

		// The first condition is not trivial: the flag test guards the loops below, which search
		// for a flagged weekday and would never find one.
		if( iCountryCode == JAPAN ) {
			// Substitute-holiday rule, applied from 1973-04-12. It looks back to the block of
			// flagged weekdays just before today, counts the substitute-eligible holidays in it,
			// and then requires every day from that block up to today to be a holiday. This lets
			// one substitute push forward past consecutive holidays. With no weekday flagged
			// there is no block, and no substitute.
			if( (cYMDToday.compare(1973, 4, 12) >= 0) && (cCountryParameter.getSubholidayWeekFlag() != 0) && (!cCountryParameter.isSubholidayWeek(cYMDToday)) ) {
				// Walks back to the nearest flagged day, then to the day before its block, then
				// forward one day to the block's first day. With flag 1 and today a Tuesday, the
				// block is the preceding Sunday alone.
				cYMDWk = new YMD(cYMDToday);
				while( !cCountryParameter.isSubholidayWeek(cYMDWk) ) {
					cYMDWk.prevDay();
				}
				while( cCountryParameter.isSubholidayWeek(cYMDWk) ) {
					cYMDWk.prevDay();
				}
				cYMDWk.nextDay( );
				int ww = 0;
				// Counts the block's holidays with blSubonly true, so only rows with m_blSub and
				// the equinoxes count.
				while( cCountryParameter.isSubholidayWeek(cYMDWk) ) {
					wk = isHolidaySub(iCountryCode, cYMDWk, true, cHolidayDataTbl, null);
					if( wk != EnumDayType.NORMAL ) {
						ww++;
					}
					cYMDWk.nextDay();
				}
				if( ww != 0 ) {
					ww = 0;
					// cYMDWk now sits just after the block. Every day from there to yesterday must
					// be a table holiday, so a holiday Sunday, holiday Monday and normal Tuesday
					// make Tuesday the substitute, while Wednesday fails on the Tuesday.
					while( cYMDWk.compare(cYMDToday) < 0 ) {
						if( isHolidaySub(iCountryCode, cYMDWk, false, cHolidayDataTbl, null) == EnumDayType.NORMAL ) {
							ww = 1;
							break;
						}
						cYMDWk.nextDay();
					}
					if( ww == 0 ) {
						if( cHolidayData != null ) {
							cHolidayData.setData(iMonth, iDay, "振り替え休日", iYear, iYear, true);
						}
						return EnumDayType.COMPHOL;
					}
				}
			}

			if( iCountryCode == JAPAN ) {
				// Between-holidays rule from 1985-12-27: a day that is NORMAL in the table becomes
				// NATIONAL when both neighbours are holidays. Neighbours are checked with
				// isHolidaySub in subonly mode, so only marked table rows and equinoxes count, not
				// substitute days. Before 2007, a flagged weekday is excluded.
				if( cYMDToday.compare(1985, 12, 27) >= 0 ) {
					wk = isHolidaySub(iCountryCode, cYMDPrev, true, cHolidayDataTbl, null);
					if( wk == EnumDayType.HOLIDAY ) {
						wk = isHolidaySub(iCountryCode, cYMDNext, true, cHolidayDataTbl, null);
						if( wk == EnumDayType.HOLIDAY ) {
							if( iYear >= 2007 || !cCountryParameter.isSubholidayWeek(iWeekToday) ) {
								if( cHolidayData != null ) {
									cHolidayData.setData(iMonth, iDay, "国民の休日", iYear, iYear, false);
								}
								return EnumDayType.NATIONAL;
							}
						}
					}
				}
			}
		}
		return EnumDayType.NORMAL;
	}
	
	/**
	 * Looks the date up in the rule table, taking the first match in insertion order, and then,
	 * for Japan only, checks the two equinox formulas. blSubonly skips rows whose m_blSub is
	 * false. A non-null cHolidayData receives a copy of the matched row, or a one-year equinox
	 * row.
	 */
	private EnumDayType isHolidaySub(final int iCountryCode, final YMD cYMD, final boolean blSubonly, ArrayList<CHolidayData> cHolidayDataTbl, CHolidayData cHolidayData)
	{
		int mm, dd;
		
		for(int i = 0; i < cHolidayDataTbl.size(); i++) {
			if( cHolidayDataTbl.get(i).isHit(iCountryCode, cYMD.m_iYear, cYMD.m_iMonth, cYMD.m_iDay, blSubonly) ) {
				if( cHolidayData != null ) {
					cHolidayData.copy(cHolidayDataTbl.get(i));
				}
				return EnumDayType.HOLIDAY;
			}
		}

		if( iCountryCode != JAPAN ) {
			return EnumDayType.NORMAL;
		}
		mm = getVernalEquinoxDay(cYMD.m_iYear);
		dd = mm % 100;
		mm /= 100;
		// mm is 0 outside 1948 to 2150, so no equinox is reported for those years.
		if( mm != 0 && mm == cYMD.m_iMonth && dd == cYMD.m_iDay ) {
			if( cHolidayData != null ) {
				cHolidayData.setData(mm, dd, "春分の日", cYMD.m_iYear, cYMD.m_iYear, true);
			}
			return EnumDayType.HOLIDAY;
		}
		mm = getAutumnalEquinoxDay(cYMD.m_iYear);
		dd = mm % 100;
		mm /= 100;
		if( mm != 0 && mm == cYMD.m_iMonth && dd == cYMD.m_iDay ) {
			if( cHolidayData != null ) {
				cHolidayData.setData(mm, dd, "秋分の日", cYMD.m_iYear, cYMD.m_iYear, true);
			}
			return EnumDayType.HOLIDAY;
		}
		return EnumDayType.NORMAL;
	}
	
	
	
	/**
	 * null for a month outside 1 to 12 or a mode outside 0 to 2.
	 */
	public static String getMonthName(final int iMode, final int iMonth)
	{
		if( iMonth <= 0 || iMonth > 12 ) return null;
		if( iMode < 0 || iMode >= 3 ) return null;

		return m_strMonthName[iMode][iMonth - 1];
	}
	
	private static final String[][] m_strWeekName = {
		{"日","月","火","水","木","金","土"},
		{"S","M","T","W","T","F","S"},
	};
	
	/**
	 * Mode 0 gives Japanese names and mode 1 single English letters; null for a mode outside 0 to
	 * 1 or a weekday outside 0 to 6.
	 */
	public static String getWeekName(final int iMode, final int iWeek)
	{
		if( iWeek < 0 || iWeek > 6 ) return null;
		if( iMode < 0 || iMode >= 2 ) return null;
		return m_strWeekName[iMode][iWeek];
	}
	
	/**
	 * 2024 % 12 = 8 picks index 8; years below 1 give null.
	 */
	public static String getEto(final int iYear)
	{
		if( iYear < 1 ) {
			return null;
		}
		return String.valueOf(m_cEto[iYear % 12]);
	}
	
	

	private int m_iVer;
	private int m_iRev;
	/**
	 * One entry per createCountryParameter call; loadFile and setDefaultData each start it over
	 * with a new list.
	 */
	ArrayList<COUNTRYPARAMETER> m_cCountryTbl;

	/**
	 * Linear search returning the first entry with this code, or null.
	 */
	public COUNTRYPARAMETER getCountryParameter(final int iCountryCode)
	{
		for(int i = 0; i < m_cCountryTbl.size(); i++ ) {
			if( m_cCountryTbl.get(i).m_iCountryCode == iCountryCode  ) {
				return m_cCountryTbl.get(i);
			}
		}
		return null;
	}
	
	/**
	 * Always appends a new entry, even when the code is already present, and getCountryParameter
	 * keeps returning the earlier one.
	 */
	public COUNTRYPARAMETER createCountryParameter(final int iCountryCode)
	{
		COUNTRYPARAMETER cRet;
		cRet = getCountryParameter(iCountryCode);
		cRet = new COUNTRYPARAMETER(iCountryCode);
		m_cCountryTbl.add(cRet);
		return cRet;
	}
	
	/**
	 * null when the country is unknown or the date precedes every era.
	 */
	public GENGO getGengo(final int iCountryCode, final int iYear, final int iMonth)
	{
		COUNTRYPARAMETER cCountryParameter = getCountryParameter(iCountryCode);
		if( cCountryParameter == null ) return null;
		return cCountryParameter.getGengo(iYear, iMonth);
	}

	
	/**
	 * Parses rcalendar2.xml from the app's private files. Expected shape: a depth-1 rcalendar
	 * element with ver as "major.minor", depth-2 country elements with a numeric code and an
	 * optional furikaeweek weekday bitmask, and depth-3 fix, float and gengo children. A missing
	 * or malformed attribute throws, and every exception, number parsing included, ends in a toast
	 * and a false result.
	 */
	private boolean loadFile(Context cContext)
	{
		COUNTRYPARAMETER cCountryParameter = null;
		
		// The table is replaced before the file is opened, so a missing file leaves it empty until
		// setDefaultData refills it.
		m_cCountryTbl = new ArrayList<RCalendarService.COUNTRYPARAMETER> ();
		FileInputStream cFileInput;
		try {
			cFileInput = cContext.openFileInput("rcalendar2.xml");
		} catch (FileNotFoundException e) {
			return false;
		}
		
		XmlPullParser xmlPullParser = Xml.newPullParser();
        
        try {
        	xmlPullParser.setInput(cFileInput, "UTF-8");
            int iEventType = xmlPullParser.getEventType();
            while( iEventType != XmlPullParser.END_DOCUMENT ) {
                if (iEventType == XmlPullParser.START_DOCUMENT) {
                    Log.v("XML", "StartDocument");
                } else if (iEventType == XmlPullParser.END_TAG) {
                    Log.v("XML", xmlPullParser.getDepth() + " EndTag " + xmlPullParser.getName());
                    // Closing a country clears the current entry, so fix or float elements outside
                    // any country fail the null check.
                    if( xmlPullParser.getDepth() == 2 && xmlPullParser.getName().equals("country") ) {
                    	cCountryParameter = null;
                    }
                } else if (iEventType == XmlPullParser.START_TAG) {
                    Log.v("XML", xmlPullParser.getDepth() + " StartTag " + xmlPullParser.getName());
                    if( xmlPullParser.getDepth() == 1 && xmlPullParser.getName().equals("rcalendar") ) {
                    	String strVer = xmlPullParser.getAttributeValue(null, "ver");
                    	// length < 3 demands at least "x.y". The split is on a literal dot, so
                    	// "1.4" yields version 1 and revision 4.
                    	if( strVer == null || strVer.length() < 3 ) throw (new Exception());
                    	String[] strVerTbl = strVer.split("\\.");
                    	if( strVerTbl == null || strVerTbl.length < 2 ) throw (new Exception());
                    	m_iVer = Integer.parseInt(strVerTbl[0]);
                    	m_iRev = Integer.parseInt(strVerTbl[1]);
                    	
                    } else if( xmlPullParser.getDepth() == 2 && xmlPullParser.getName().equals("country") ) {
                    	String strCode = xmlPullParser.getAttributeValue(null, "code");
                    	String strFurikaeweek = xmlPullParser.getAttributeValue(null, "furikaeweek");
                    	if( strCode == null || strCode.length() < 1 ) throw (new Exception());
                    	int iCountryCode = Integer.parseInt(strCode);
                    	cCountryParameter = createCountryParameter(iCountryCode);
                    	// Without furikaeweek the flag stays 0, which turns off the substitute
                    	// rule for that country.
                    	if( strFurikaeweek != null ) {
                    		cCountryParameter.setSubholidayWeekFlag( Integer.parseInt(strFurikaeweek) );
                    	}
                    	
                    } else if( xmlPullParser.getDepth() == 3 ) {
                    	String strMonth, strDay, strYearStart, strYearEnd, strName;
                    	int iMonth, iDay, iYearStart, iYearEnd;
                    	
                    	if( xmlPullParser.getName().equals("fix") ) {
                        	strMonth = xmlPullParser.getAttributeValue(null, "month");
                        	strDay = xmlPullParser.getAttributeValue(null, "day");
                        	strYearStart = xmlPullParser.getAttributeValue(null, "yearstart");
                        	strYearEnd = xmlPullParser.getAttributeValue(null, "yearend");
                        	strName = xmlPullParser.getAttributeValue(null, "name");
                        	if( strMonth == null || strMonth.length() < 1 ) throw (new Exception());
                        	if( strDay == null || strDay.length() < 1 ) throw (new Exception());
                        	if( strName == null || strName.length() < 1 ) throw (new Exception());
                        	iMonth = Integer.parseInt(strMonth);
                        	if( iMonth < 1 || iMonth > 12 ) throw (new Exception());
                        	iDay = Integer.parseInt(strDay);
                        	if( iDay < 1 || iDay > 31 ) throw (new Exception());
                        	// Missing year bounds default to the full YEARMIN to YEARMAX range,
                        	// and a reversed range is rejected.
                        	iYearStart = (strYearStart == null) ? YEARMIN : Integer.parseInt(strYearStart);
                        	iYearEnd = (strYearEnd == null) ? YEARMAX : Integer.parseInt(strYearEnd);
                        	if( iYearStart > iYearEnd ) throw (new Exception());
                    		
                        	if( cCountryParameter == null ) throw (new Exception());
                        	// Rows read from the file are always marked substitute-eligible.
                        	cCountryParameter.addHolidayData(new CHolidayData(iMonth, iDay, strName, iYearStart, iYearEnd, true));

                    	} else if( xmlPullParser.getName().equals("float") ) {
                        	strMonth = xmlPullParser.getAttributeValue(null, "month");
                        	String strLine = xmlPullParser.getAttributeValue(null, "line");
                        	String strWeek = xmlPullParser.getAttributeValue(null, "week");
                        	strYearStart = xmlPullParser.getAttributeValue(null, "yearstart");
                        	strYearEnd = xmlPullParser.getAttributeValue(null, "yearend");
                        	strName = xmlPullParser.getAttributeValue(null, "name");
                        	if( strMonth == null || strMonth.length() < 1 ) throw (new Exception());
                        	if( strLine == null || strLine.length() < 1 ) throw (new Exception());
                        	if( strWeek == null || strWeek.length() < 1 ) throw (new Exception());
                        	if( strName == null || strName.length() < 1 ) throw (new Exception());
                        	iMonth = Integer.parseInt(strMonth);
                        	if( iMonth < 1 || iMonth > 12 ) throw (new Exception());
                        	// line is the occurrence number passed to isHit's getCountOfWeek
                        	// comparison, and week the weekday; both are accepted only from 1 to
                        	// 6.
                        	int iLine = Integer.parseInt(strLine);
                        	if( iLine < 1 || iLine > 6 ) throw (new Exception());
                        	int iWeek = Integer.parseInt(strWeek);
                        	if( iWeek < 1 || iWeek > 6 ) throw (new Exception());
                        	iYearStart = (strYearStart == null) ? YEARMIN : Integer.parseInt(strYearStart);
                        	iYearEnd = (strYearEnd == null) ? YEARMAX : Integer.parseInt(strYearEnd);
                        	if( iYearStart > iYearEnd ) throw (new Exception());
                        	
                        	if( cCountryParameter == null ) throw (new Exception());
                        	cCountryParameter.addHolidayData(new CHolidayData(iMonth, iLine, iWeek, strName, iYearStart, iYearEnd, true));

                    	} else if( xmlPullParser.getName().equals("gengo") ) {
                        	String strYear = xmlPullParser.getAttributeValue(null, "year");
                        	strMonth = xmlPullParser.getAttributeValue(null, "month");
                        	strName = xmlPullParser.getAttributeValue(null, "name");
                        	if( strYear == null || strYear.length() < 1 ) throw (new Exception());
                        	if( strMonth == null || strMonth.length() < 1 ) throw (new Exception());
                        	if( strName == null || strName.length() < 1 ) throw (new Exception());

                        	int iYear = Integer.parseInt(strYear);
                        	iMonth = Integer.parseInt(strMonth);
                        	// Era start year and month are stored without range checks.
                        	cCountryParameter.addGengo(iYear, iMonth, strName);
                    	}
                    }
                }
                iEventType = xmlPullParser.next();
            }
        } catch(Exception e) {
    		Toast.makeText(cContext, "sorry. \"rcalendar2.xml\" file read error...", Toast.LENGTH_LONG).show();
        	try {
        		cFileInput.close();
        	} catch (IOException e2) {
        	}
        	return false;
        }
    	try {
    		cFileInput.close();
    	} catch (IOException e2) {
    	}
    	
		return true;
	}

	public int getDataVersion()
	{
		return m_iVer;
	}

	public int getDataRevision()
	{
		return m_iRev;
	}

	
	/////////////// SUB ///////////////////
	public class CDayData {
		/**
		 * Date as produced by YMD.makeInt, weekday 0 to 6, day type, and holiday name (empty for
		 * normal days).
		 */
		private int m_iDate;
		private int m_iWeek;
		private EnumDayType m_enumDayType;
		private String m_strName;
		
		public int getDate() {
			return m_iDate;
		}
		public void setDate(int iDate) {
			this.m_iDate = iDate;
		}
		public int getWeek() {
			return m_iWeek;
		}
		public void setWeek(int iWeek) {
			this.m_iWeek = iWeek;
		}
		public EnumDayType getDayType() {
			return m_enumDayType;
		}
		public void setDayType(EnumDayType enumDayType) {
			this.m_enumDayType = enumDayType;
		}
		public String getHolidayName() {
			return m_strName;
		}
		public void setHolidayName(String strName) {
			this.m_strName = strName;
		}
	};

	public class COUNTRYPARAMETER {
		private int m_iCountryCode;
		/**
		 * Bit n set means a holiday on weekday n arms a substitute: 1 is Sunday only, and 65 would
		 * be Sunday and Saturday.
		 */
		private int m_iSubholidayWeekFlag;
		private ArrayList<GENGO> m_cGengoTbl;
		ArrayList<CHolidayData> m_cHolidayTbl;
		
		public COUNTRYPARAMETER() {
			m_iCountryCode = 0;
			m_iSubholidayWeekFlag = 0;
			m_cGengoTbl = new ArrayList<RCalendarService.GENGO> ();
			m_cHolidayTbl = new ArrayList<RCalendarService.CHolidayData> ();
		}

		public COUNTRYPARAMETER(int iCountryCode) {
			m_iCountryCode = iCountryCode;
			m_iSubholidayWeekFlag = 0;
			m_cGengoTbl = new ArrayList<RCalendarService.GENGO> ();
			m_cHolidayTbl = new ArrayList<RCalendarService.CHolidayData> ();
		}
		public int getCountryCode() {
			return m_iCountryCode;
		}
		public void setCountryCode(int iCountryCode) {
			this.m_iCountryCode = iCountryCode;
		}
		public int getSubholidayWeekFlag() {
			return m_iSubholidayWeekFlag;
		}
		public void setSubholidayWeekFlag(int iWeekFlag) {
			this.m_iSubholidayWeekFlag = iWeekFlag;
		}
		public boolean isSubholidayWeek(int iWeek) {
			return (m_iSubholidayWeekFlag & (1 << iWeek)) != 0;
		}
		public boolean isSubholidayWeek(int iYear, final int iMonth, final int iDay) {
			return isSubholidayWeek(getWeek(iYear, iMonth, iDay));
		}
		public boolean isSubholidayWeek(final YMD cYMD) {
			return isSubholidayWeek(getWeek(cYMD.m_iYear, cYMD.m_iMonth, cYMD.m_iDay));
		}
		/**
		 * Eras are kept newest first, so the first start on or before the key is the era in force.
		 * With keys of year*10000+month, April 2019 is 20190004, below 20190005, so the next
		 * entry, starting at 19890002, is returned. Before the oldest era the result is null.
		 */
		public GENGO getGengo(int iYear, int iMonth) {
			int YYYYMM = iYear * 10000 + iMonth;
			for(int i = 0; i < m_cGengoTbl.size(); i++ ) {
				if( m_cGengoTbl.get(i).getYYYYMM() <= YYYYMM ) return m_cGengoTbl.get(i);
			}
			return null;
		}
		/**
		 * Inserts before the first older era to keep descending order. An era with an equal start
		 * goes after the existing one, and the oldest era goes at the end.
		 */
		public void addGengo(int iYear, int iMonth, String strName)
		{
			GENGO cGengo = new GENGO(iYear, iMonth, strName);
			for(int i = 0; i < m_cGengoTbl.size(); i++ ) {
				if( m_cGengoTbl.get(i).getYYYYMM() < cGengo.getYYYYMM() ) {
					m_cGengoTbl.add(i, cGengo);
					return;
				}
			}
			m_cGengoTbl.add(cGengo);
		}

		public ArrayList<CHolidayData> getHolidayData() {
			return m_cHolidayTbl;
		}
		public void addHolidayData(CHolidayData cData) {
			m_cHolidayTbl.add(cData);
		}
	}

	public class GENGO {
		private int m_iYear, m_iMonth;
		private String m_strName;
		
		public GENGO(GENGO cGengo) {
			m_iYear = cGengo.m_iYear;
			m_iMonth = cGengo.m_iMonth;
			m_strName = new String(cGengo.m_strName);
		}

		public GENGO(int iYear, int iMonth, String strName) {
			m_iYear = iYear;
			m_iMonth = iMonth;
			m_strName = new String(strName);
		}
		public int getYear() {
			return m_iYear;
		}
		public void setYear(int iYear) {
			this.m_iYear = iYear;
		}
		public int getMonth() {
			return m_iMonth;
		}
		public void setMonth(int iMonth) {
			this.m_iMonth = iMonth;
		}
		/**
		 * The month never reaches 10000, so ordering by this key is ordering by year and then by
		 * month.
		 */
		public int getYYYYMM() {
			return m_iYear * 10000 + m_iMonth;
		}
		public String getName() {
			return m_strName;
		}
		public void setName(String strName) {
			this.m_strName = (strName != null) ? new String(strName) : null;
		}
	}

	/**
	 * MD matches a fixed month and day; NUMWEEK matches the nth given weekday of a month.
	 */
	public static enum EnumHolidayType {
		MD,
		NUMWEEK
	};

	/**
	 * HOLIDAY comes from the table or an equinox, COMPHOL from the substitute rule, and NATIONAL
	 * from the between-holidays rule.
	 */
	public static enum EnumDayType {
		NORMAL,
		HOLIDAY,
		COMPHOL,
		NATIONAL
	}

	public class CHolidayData {
		public EnumHolidayType m_enumHolidayType;
		public String m_strName;
		public int m_iMonth;
		public int m_iDay;
		public int m_iYearStart;
		public int m_iYearEnd;
		/**
		 * m_iWeekNumber and m_iWeek are read only for NUMWEEK rows, and m_iDay only for MD rows.
		 */
		public int m_iWeekNumber;
		public int m_iWeek;
		/**
		 * Rows with m_blSub false are skipped when isHit is called with blSubonly true.
		 */
		public boolean m_blSub;
		
		public CHolidayData() {
			
		}
		
		/**
		 * Used by isHolidaySub to hand a matched row to the caller's object; the name is copied
		 * into a new String.
		 */
		public void copy(CHolidayData cSrc) {
			m_enumHolidayType = cSrc.m_enumHolidayType;
			m_iMonth = cSrc.m_iMonth;
			m_strName = new String(cSrc.m_strName);
			m_iYearStart = cSrc.m_iYearStart;
			m_iYearEnd = cSrc.m_iYearEnd;
			m_blSub = cSrc.m_blSub;
			m_iDay = cSrc.m_iDay;
			m_iWeekNumber = cSrc.m_iWeekNumber;
			m_iWeek = cSrc.m_iWeek ;
		}

		public CHolidayData(int iMonth, int iDay, String strName, int iYearStart, int iYearEnd, boolean blSub) {
			setData(iMonth, iDay, strName, iYearStart, iYearEnd, blSub);
		}
		
		/**
		 * Leaves m_iWeekNumber and m_iWeek as they were, since MD matching never reads them.
		 */
		public void setData(int iMonth, final int iDay, String strName, int iYearStart, int iYearEnd, boolean blSub) {
			m_enumHolidayType = EnumHolidayType.MD;
			m_iMonth = iMonth;
			m_iDay = iDay;
			m_strName = new String(strName);
			m_iYearStart = iYearStart;
			m_iYearEnd = iYearEnd;
			m_blSub = blSub;
		}

		public CHolidayData(int iMonth, int iWeekNumber, int iWeek, String strName, int iYearStart, int iYearEnd, boolean blSub) {
			setData(iMonth, iWeekNumber, iWeek, strName, iYearStart, iYearEnd, blSub);
		}
		
		public void setData(int iMonth, int iWeekNumber, int iWeek, String strName, int iYearStart, int iYearEnd, boolean blSub) {
			m_enumHolidayType = EnumHolidayType.NUMWEEK;
			m_iMonth = iMonth;
			m_iWeekNumber = iWeekNumber;
			m_iWeek = iWeek;
			m_strName = new String(strName);
			m_iYearStart = iYearStart;
			m_iYearEnd = iYearEnd;
			m_blSub = blSub;
		}
		/**
		 * The inclusive year range is checked first, and iCountryCode is not consulted. For (JAN,
		 * 2, MON), 2024-01-08 has weekday 1 and count 2, so it hits; 2024-01-15 has count 3 and
		 * does not.
		 */
		boolean isHit(final int iCountryCode, final int iYear, final int iMonth, final int iDay, boolean blSubonly) {
			if( iYear >= m_iYearStart && iYear <= m_iYearEnd ) {
				if( blSubonly && !m_blSub ) return false;
				switch( m_enumHolidayType ) {
				case MD:
					if( iMonth == m_iMonth && iDay == m_iDay ) {
						return true;
					}
					break;
				case NUMWEEK:
					if( iMonth == m_iMonth && m_iWeek == getWeek(iYear, iMonth, iDay) && getCountOfWeek(iDay) == m_iWeekNumber ) {
						return true;
					}
					break;
				}
			}
			return false;
		}
	}
}
