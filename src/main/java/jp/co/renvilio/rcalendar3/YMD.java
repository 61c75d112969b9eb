/*
 * Holds a mutable calendar date as separate year, month (1 to 12) and day fields, and packs it
 * into or unpacks it from a yyyymmdd integer. Comparison works on that packed form. The day, month
 * and year stepping methods change the object in place. Month lengths come from
 * RCalendarService.getDays, which decides when days roll over and where days are clamped.
 */
package jp.co.renvilio.rcalendar3;

import java.util.Calendar;

public class YMD {
    public int m_iDay;
    public int m_iMonth;
    public int m_iYear;

    /**
     * Leaves every field zero, which is not a real date; makeInt then returns 0.
     */
    public YMD()
    {
        m_iDay = 0;
        m_iMonth = 0;
        m_iYear = 0;
    }

    public YMD( YMD cSrc )
    {
        m_iYear  = cSrc.m_iYear;
        m_iMonth = cSrc.m_iMonth;
        m_iDay   = cSrc.m_iDay;
    }

    public YMD( int iYear, int iMonth, int iDay )
    {
        m_iYear  = iYear;
        m_iMonth = iMonth;
        m_iDay   = iDay;
    }

    public YMD(int iDate)
    { set( iDate ); }

    public void set( int iYear, int iMonth, int iDay )
    {
        m_iYear  = iYear;
        m_iMonth = iMonth;
        m_iDay   = iDay;
    }

    /**
     * Calendar.MONTH counts from zero, so one is added to keep months 1 to 12.
     */
    public void set( Calendar cCalendar )
    {
        m_iYear  = cCalendar.get( Calendar.YEAR );
        m_iMonth = cCalendar.get( Calendar.MONTH ) + 1;
        m_iDay   = cCalendar.get( Calendar.DATE );
    }

    public void set( YMD cYMD )
    {
        m_iYear  = cYMD.m_iYear;
        m_iMonth = cYMD.m_iMonth;
        m_iDay   = cYMD.m_iDay;
    }

    /**
     * Splits a yyyymmdd value, e.g. 20240315 gives year 2024, month 3, day 15.
     */
    public void set( int iDate )
    {
        m_iYear  = iDate / 10000;
        m_iMonth = iDate % 10000 / 100;
        m_iDay   = iDate % 100;
    }

    public int makeInt()
    { return m_iYear * 10000 + m_iMonth * 100 + m_iDay; }

    public static int makeInt( int iYear, int iMonth, int iDay )
    { return iYear * 10000 + iMonth * 100 + iDay; }

    /**
     * Returns the difference of packed values: its sign orders the dates, but its size is not a
     * day count (20240301 minus 20240229 is 72).
     */
    public int compare( int iYear, int iMonth, int iDay )
    {
        return makeInt() - makeInt( iYear, iMonth, iDay );
    }

    public int compare( YMD cYMD )
    {
        return makeInt() - cYMD.makeInt();
    }

    public void prevDay()
    { prevDay( this ); }

    /**
     * Once the day drops to zero, moves to the previous month, wrapping January back to December
     * of the prior year, and sets the day to that month's last day.
     */
    public static void prevDay( YMD cYMD )
    {
        if( -- cYMD.m_iDay > 0 )
            return;
        if( -- cYMD.m_iMonth < 1 )
        {
            cYMD.m_iMonth = 12;
            -- cYMD.m_iYear;
        }
        cYMD.m_iDay = RCalendarService.getDays( cYMD.m_iYear, cYMD.m_iMonth );
    }

    public void nextDay()
    { nextDay( this ); }

    /**
     * A day beyond the month's length becomes day 1 of the next month, with December rolling into
     * January.
     */
    public static void nextDay( YMD cYMD )
    {
        if( ++ cYMD.m_iDay <= RCalendarService.getDays( cYMD.m_iYear, cYMD.m_iMonth ) )
            return;
        cYMD.m_iDay = 1;
        if( ++cYMD.m_iMonth > 12 )
        {
            ++ cYMD.m_iYear;
            cYMD.m_iMonth = 1;
        }
    }

    public void prevMonth()
    { prevMonth( this ); }

    /**
     * A count of zero or less leaves the date unchanged.
     */
    public void prevMonth( int iCount )
    {
        for( int i = 0; i < iCount; i ++ )
            prevMonth( this );
    }

    /**
     * Keeps the day but clamps it to the new month's length, e.g. March 31 becomes February's last
     * day.
     */
    public static void prevMonth( YMD cYMD )
    {
        if( -- cYMD.m_iMonth < 1 )
        {
            cYMD.m_iMonth = 12;
            -- cYMD.m_iYear;
        }
        int i = RCalendarService.getDays( cYMD.m_iYear, cYMD.m_iMonth );
        if( cYMD.m_iDay > i )
            cYMD.m_iDay = i;
    }

    public void nextMonth()
    { nextMonth( this ); }

    public void nextMonth( int iCount )
    {
        for( int i = 0; i < iCount; i ++ )
            nextMonth( this );
    }

    public static void nextMonth( YMD cYMD )
    {
        if( ++cYMD.m_iMonth > 12 )
        {
            cYMD.m_iMonth = 1;
            ++cYMD.m_iYear;
        }
        int i = RCalendarService.getDays( cYMD.m_iYear, cYMD.m_iMonth );
        if( cYMD.m_iDay > i )
            cYMD.m_iDay = i;
    }

    public void prevYear()
    { prevYear( this ); }

    /**
     * Only February is rechecked here, so a February day that no longer fits the new year is
     * clamped to getDays for that year.
     */
    public static void prevYear( YMD cYMD )
    {
        --cYMD.m_iYear;
        if( cYMD.m_iMonth != 2 )
            return;
        int iFebDays = RCalendarService.getDays( cYMD.m_iYear, 2 );
        if( cYMD.m_iDay > iFebDays )
            cYMD.m_iDay = iFebDays;
    }

    public void nextYear()
    { nextYear( this ); }

    public static void nextYear( YMD cYMD )
    {
        ++cYMD.m_iYear;
        if( cYMD.m_iMonth != 2 )
            return;
        int iFebDays = RCalendarService.getDays( cYMD.m_iYear, 2 );
        if( cYMD.m_iDay > iFebDays )
            cYMD.m_iDay = iFebDays;
    }
}
