/*
 * Draws a CCalendar whose layout and offset follow the screen orientation, and turns touches into
 * navigation. ConfigChange reads display modes, line types and colours from the default
 * preferences, writes them back and loads the colours into a fresh CCalendar. onDraw passes the
 * current YMD and these settings to that calendar before each draw. A one-second press opens a
 * holiday dialog, a double tap returns to today, and a swipe moves the display and starts a
 * 30-second return to today. A timer started on attach redraws at each midnight and re-arms
 * itself.
 */
package jp.co.renvilio.rcalendar3;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class MyView extends View {
	/**
	 * Created on attach; every timer task posts through it, so goToday, invalidate and the dialog
	 * run on the attaching thread rather than on a Timer thread.
	 */
	public Handler		m_Handler;
	/**
	 * Daily midnight redraw timer; cancelled on detach and created anew on each attach, because a
	 * cancelled Timer cannot schedule again.
	 */
	private Timer m_Timer;
	/**
	 * Holds at most one pending return to today; each move replaces it.
	 */
	private Timer m_BackTimer;
	/**
	 * Long-press timer, armed on ACTION_DOWN and cancelled by movement or by any action other than
	 * down or move.
	 */
	private Timer m_ShowHolidayTimer;
	private Context m_context;

	/**
	 * 1/2.54 inch is one centimetre; a swipe shorter than this is ignored.
	 */
	static final private float MOVEMINLENGTH = (float) (1 / 2.54); // 指を動かした長さの最低値(インチ)
	/**
	 * Half a centimetre; an up closer than this to the down point counts as a tap, not a swipe.
	 */
	static final private float DOWNSHORTLENGTH = (float) (1 / 2.54 / 2); // 指を動かした長さの最低値(インチ)
	static final private float DOWNLONGLENGTH = (float) (1 / 2.54 / 2); // 指を動かした長さの最低値(インチ)
	/**
	 * Only this many points are stored, though the array is allocated with 50 entries.
	 */
	static final private int MOVEPOINTNUMMAX = 10; // MPで保持する座標の最大数
	static final private int DOWNSHORT = 200; // 押下時間が短いとミス検知
	static final private int DOWNLONG = 1000; // 押下時間が長いとミス検知
	/**
	 * Half-width of each direction's sector: 30 gives four 60-degree sectors around 0, 90, 180 and
	 * 270, and angles between them trigger nothing.
	 */
	static final private int MOTIONMAXDEG = 30; // モーション判定の角度

	private PointF m_fMovePoint[]; // MPでの座標値
	/**
	 * Index of the next free slot; reset to 1 on each down.
	 */
	private int m_iMovePointNum; // MPでの保持数
	private long m_lBeforeUpTimer; // 一つ前のUPイベントの時刻
	private long m_lDownTickCount; // 一つ前の押下時間
	private int m_iPortraitLayout; // 画面縦の時の表示モード
	private int m_iLandscapeLayout; // 画面横の時の表示モード
	private int m_iPortraitOffset; // 画面縦の時の表示オフセット
	private int m_iLandscapeOffset; // 画面横の時の表示オフセット
	private int m_iTypeLine1; // 一行目の表示モード
	private int m_iTypeLine2; // 二行目の表示モード
	/**
	 * Bit mask: 0x01, 0x02 and 0x04 come from the three CalendarLine6 booleans.
	 */
	private int m_iTypeLine6; // 最終行の表示モード
	/**
	 * Stays null until the first onDraw sets it to today; goToday and MoveTo then change it in
	 * place.
	 */
	private YMD m_cYMD;
	public CCalendar m_cCalen;

	// 長押しモード
	boolean m_blLongTapMode;
	// 長押し座標
	float m_fLongTapX;
	/**
	 * The ACTION_DOWN point that the long-press task hit-tests when it fires.
	 */
	float m_fLongTapY;

	public MyView(Context c) {
		super(c);

		m_context = c;
		setFocusable(true);

		Initialize();
	}
	public MyView(Context context, AttributeSet attrs) {
		super(context, attrs);

		m_context = context;
		Initialize();
	}
	/**
	 * Sets the last up time 100 s in the past, so the first up can never count as the second half
	 * of a double tap.
	 */
	private void Initialize() {
		m_BackTimer = null;
		m_ShowHolidayTimer = null;
		// タイマ
		m_lBeforeUpTimer = System.currentTimeMillis()-100000;
		m_lDownTickCount = 0;

		// 移動モーション
		int i;
		m_iMovePointNum = 0;
		// Each slot is filled once, so touch handling only overwrites x and y and allocates
		// nothing.
		m_fMovePoint = new PointF[50];
		for (i = 0; i < m_fMovePoint.length; i++)
			m_fMovePoint[i] = new PointF();

		ConfigChange();
	}

	/**
	 * Each call replaces m_cCalen, so colours come only from preferences or that new calendar's
	 * defaults. Each value is read and then written back, so the final commit stores defaults for
	 * missing keys. Integer.parseInt throws NumberFormatException on a non-numeric stored string.
	 */
	public void ConfigChange()
	{
		// カレンダー設定
		m_cCalen = new CCalendar(m_context);
	    
		SharedPreferences		Pref;
		Pref = PreferenceManager.getDefaultSharedPreferences(m_context);
		SharedPreferences.Editor	PrefEdit = Pref.edit();
		PrefEdit.commit(); // 初期設定をコミット

		// 表示モード取得
		m_iPortraitLayout = Integer.parseInt(Pref.getString("CalendarModePortrait", "0"));
		PrefEdit.putString("CalendarModePortrait", ""+m_iPortraitLayout);
	    m_iLandscapeLayout = Integer.parseInt(Pref.getString("CalendarModeLandscape", "1"));
		PrefEdit.putString("CalendarModeLandscape", ""+m_iLandscapeLayout);
	    m_iPortraitOffset = Integer.parseInt(Pref.getString("CalendarModePortraitOffset", "0"));
		PrefEdit.putString("CalendarModePortraitOffset", ""+m_iPortraitOffset);
	    m_iLandscapeOffset = Integer.parseInt(Pref.getString("CalendarModeLandscapeOffset", "0"));
		PrefEdit.putString("CalendarModeLandscapeOffset", ""+m_iLandscapeOffset);
		
		// 一行目、二行の目指定取得
	    m_iTypeLine1 = Integer.parseInt(Pref.getString("CalendarLine1", "7"));
		PrefEdit.putString("CalendarLine1", ""+m_iTypeLine1);
	    m_iTypeLine2 = Integer.parseInt(Pref.getString("CalendarLine2", "1"));
		PrefEdit.putString("CalendarLine2", ""+m_iTypeLine2);

		// 六行目横線指定
		m_iTypeLine6 = 0;
		// Example: the flags true, false, true give 1+4 = 5; the write-back below derives each
		// boolean from its bit.
		if( Pref.getBoolean("CalendarLine6_1", true) == true )
			m_iTypeLine6++;
	    if( Pref.getBoolean("CalendarLine6_2", true) == true )
	    	m_iTypeLine6+=2;
	    if( Pref.getBoolean("CalendarLine6_3", true) == true )
	    	m_iTypeLine6+=4;
		PrefEdit.putBoolean("CalendarLine6_1", (m_iTypeLine6&0x01)!=0);
		PrefEdit.putBoolean("CalendarLine6_2", (m_iTypeLine6&0x02)!=0);
		PrefEdit.putBoolean("CalendarLine6_3", (m_iTypeLine6&0x04)!=0);
		// 色設定
		m_cCalen.setiColorBackground(Pref.getInt("CalendarColorBackground", m_cCalen.getiColorBackground()));	PrefEdit.putInt("CalendarColorBackground", m_cCalen.getiColorBackground()); Log.v("@@@@@","CalendarColorBackground "+m_cCalen.getiColorBackground());
		// Each colour defaults to the value the new CCalendar already holds, so an absent key
		// keeps that colour and then stores it.
		m_cCalen.setiColorYM(Pref.getInt("CalendarColorLine1", m_cCalen.getiColorYM()));					PrefEdit.putInt("CalendarColorLine1", m_cCalen.getiColorYM());
		m_cCalen.setiColorDay(Pref.getInt("CalendarColorDayNormal", m_cCalen.getiColorDay()));				PrefEdit.putInt("CalendarColorDayNormal", m_cCalen.getiColorDay());
		m_cCalen.setiColorSat(Pref.getInt("CalendarColorDaySat", m_cCalen.getiColorSat()));					PrefEdit.putInt("CalendarColorDaySat", m_cCalen.getiColorSat());
		m_cCalen.setiColorSun(Pref.getInt("CalendarColorDaySun", m_cCalen.getiColorSun()));					PrefEdit.putInt("CalendarColorDaySun", m_cCalen.getiColorSun());
		m_cCalen.setiColorHol(Pref.getInt("CalendarColorDayHoliday", m_cCalen.getiColorHol()));				PrefEdit.putInt("CalendarColorDayHoliday", m_cCalen.getiColorHol());
		m_cCalen.setiColorComp(Pref.getInt("CalendarColorDayCompHoliday", m_cCalen.getiColorComp()));		PrefEdit.putInt("CalendarColorDayCompHoliday", m_cCalen.getiColorComp());
		m_cCalen.setiColorTodayFill(Pref.getInt("CalendarColorDayTodayBackgnd", m_cCalen.getiColorTodayFill())); PrefEdit.putInt("CalendarColorDayTodayBackgnd", m_cCalen.getiColorTodayFill());
		m_cCalen.setiColorTodayFrame(Pref.getInt("CalendarColorDayTodayFrame", m_cCalen.getiColorTodayFrame())); PrefEdit.putInt("CalendarColorDayTodayFrame", m_cCalen.getiColorTodayFrame());
		// The frame width is stored as a string and parsed, unlike the colours, which are stored
		// as ints.
		m_cCalen.setiWidthTodayFrame(Integer.parseInt(Pref.getString("CalendarWidthDayToday", ""+m_cCalen.getiWidthTodayFrame())));	PrefEdit.putString("CalendarWidthDayToday", ""+m_cCalen.getiWidthTodayFrame());
		m_cCalen.setiColor6Line(Pref.getInt("CalendarColorLine6", m_cCalen.getiColor6Line()));		PrefEdit.putInt("CalendarColorLine6", m_cCalen.getiColor6Line());
		
		PrefEdit.commit(); // 初期設定をコミット
	}

	// Viewがウィンドウに付いたら呼ばれる(この上でタイマを張る)
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        m_Handler = new Handler();

		// 再描画タイマ設定
		m_Timer = new Timer(true);
		setRedrawTimer();
    }

    // Viewがウィンドウから外れたら再描画タイマを止める(付き直すと張り直す)
    @Override
    protected void onDetachedFromWindow() {
        m_Timer.cancel();
        super.onDetachedFromWindow();
    }

    // 再描画タイマを設定する(次の日の0:00:00に再描画する)
    private void setRedrawTimer(){
	      // 現在の時刻を取得する
		Calendar cCalendarNow= Calendar.getInstance();
		Calendar cCalendarNext = Calendar.getInstance();
		cCalendarNext.clear();
		// Calendar is lenient, so day+1 on the last day of a month rolls over to day 1 of the next
		// month, or next year; clear() zeroes the milliseconds.
		cCalendarNext.set(cCalendarNow.get(Calendar.YEAR),cCalendarNow.get(Calendar.MONTH), cCalendarNow.get(Calendar.DATE)+1,0,0,0);
		Date cDate = cCalendarNext.getTime();
	      
	    // The task runs on the Timer thread and posts to the handler; it re-arms before
	    // invalidating, so the next midnight is always scheduled.
	    m_Timer.schedule(new TimerTask() { public void run() {
	         m_Handler.post(new Runnable() { public void run() {
	        	 setRedrawTimer(); // 再描画タイマを再設定
	        	 invalidate();	// 再描画
	         }});
	      }}, cDate);
	}

    // 今日に戻る
	private void goToday()
	{
		Calendar	cCalendar = Calendar.getInstance();

		// 表示年月日を今日にセット
		m_cYMD.set(cCalendar);

		// 再描画
		invalidate();
	}

	/**
	 * Cancels any pending timer so only the latest move counts; each call starts a new daemon
	 * Timer thread.
	 */
	private void setBackToTodayTimer()
	{
		if (m_BackTimer != null) {
			m_BackTimer.cancel();
			m_BackTimer.purge();
		}
		m_BackTimer = new Timer(true);
		m_BackTimer.schedule(new TimerTask() {public void run() {
			m_Handler.post(new Runnable() { public void run() {
				goToday();
		}});}}, 30000);		// ３０秒後に自分を発動するようセット
	}

	/**
	 * Passing false only cancels. When true, after DOWNLONG ms it hit-tests the stored down point,
	 * and a positive date from searchHitArea opens the dialog.
	 */
	private void setShowHolidayTimer(boolean blEnable)
	{
		if (m_ShowHolidayTimer != null) {
			m_ShowHolidayTimer.cancel();
			m_ShowHolidayTimer.purge();
		}
		if( blEnable == false )
			return;
		m_ShowHolidayTimer = new Timer(true);
		m_ShowHolidayTimer.schedule(new TimerTask() {public void run() {
			m_Handler.post(new Runnable() { public void run() {
				int	iDate;
				iDate = m_cCalen.searchHitArea(m_fLongTapX, m_fLongTapY);
				if( iDate > 0 )
					showHolidays(iDate);
		}});}}, DOWNLONG);		// １秒後に自分を発動するようセット
	}

	private void showHolidays(int iDate)
	{
		String              strData;
		
		strData = "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"><style TYPE=\"text/css\">SPAN.DAY { color: red; font-weight: bold; } </style></head><body>";
		
		int					iNum;
		YMD					cYMD = new YMD();

		// cYMD starts at iDate and is overwritten by each holiday entry, so the title uses the
		// month of the last listed entry, or iDate when there is none.
		cYMD.set(iDate);

		RCalendarService.CDayData[]	DayData;
		
		// Equal start and end dates ask for that single day.
		DayData = m_cCalen.getHolidayList(new YMD(iDate), new YMD(iDate));
		iNum = 0;
		for( int i = 0; i < DayData.length; i++ ) {
			RCalendarService.EnumDayType	DayType;
			DayType = DayData[i].getDayType();
			// NORMAL days are skipped; a rule separates each listed entry from the one before it.
			if( DayType != RCalendarService.EnumDayType.NORMAL ) {
				if( iNum != 0 )
					strData += "<HR>";
				cYMD.set(DayData[i].getDate());
				strData += ("<SPAN class="+ "DAY" +">"+cYMD.m_iDay+"</SPAN>&nbsp;");
				strData += (DayData[i].getHolidayName());
				iNum++;
			}
		}
		if( iNum == 0 )
			strData += "<CENTER>" + m_context.getString(R.string.HolidayListUnknown) + "</CENTER>";

		strData += "</body></html>";
		// Encoding the page lets loadData take it with "base64" encoding, so characters in the
		// HTML need no URL escaping.
		strData = Base64.encodeToString(strData.getBytes(), Base64.DEFAULT);

		WebView webView = new WebView(m_context);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadData(strData, null, "base64");

		// 元号の取得
		Object[]	gengo;
		String		gengoStr = "";
		gengo = m_cCalen.getGengo(cYMD.m_iYear, cYMD.m_iMonth);
		// gengo[0] is the era name and gengo[1] the era year; year 1 prints 元, so a year of 5
		// gives "(name5年)".
		if( gengo != null ) {
			gengoStr = "(" + gengo[0];
			if( ((Integer) gengo[1]).intValue() == 1 )
				gengoStr += "元";
			else
				gengoStr += gengo[1];
			gengoStr += "年)";
		}

		AlertDialog	Dlg;
		Dlg = new AlertDialog.Builder(m_context)
			.setTitle(m_context.getString(R.string.HolidayListTitle)+" "+cYMD.m_iYear+gengoStr+"/"+cYMD.m_iMonth)
			.setPositiveButton(m_context.getString(R.string.close), null)
			.setView(webView)
			.create();
		Dlg.show();
	}
	
	@Override protected void onDraw(Canvas canvas) {

		int	width;
		int height;
		
		width = getWidth();
		height = getHeight();

 		super.onDraw(canvas);

 		canvas.drawColor(Color.BLACK);

 		// 現在の表示年月日を得る

 		if( getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ) {
 			// Applied on every draw, because rotation changes the orientation without calling
 			// ConfigChange.
 			m_cCalen.setMode(m_iLandscapeLayout); // 表示モード設定
 			m_cCalen.setiOffset(m_iLandscapeOffset); // 表示オフセット設定
 		}
 		else {
 			m_cCalen.setMode(m_iPortraitLayout); // 表示モード設定
 			m_cCalen.setiOffset(m_iPortraitOffset); // 表示オフセット設定
 		}

 		if( m_cYMD == null ) {
 			m_cYMD = new YMD();

 	 		Calendar	cCalendar = Calendar.getInstance();
 	 		m_cYMD.set(cCalendar);
 		}

 		m_cCalen.setTypeLine1(m_iTypeLine1); // 一行目の表示形式設定
 		m_cCalen.setTypeLine2(m_iTypeLine2); // 二行目の表示形式設定
 		m_cCalen.setTypeLine6(m_iTypeLine6); // 最終行の表示形式設定
 		// Refreshed on each draw, so the midnight redraw marks the new day.
 		m_cCalen.setToday(); // 本日設定

 		m_cCalen.setDrawDate(m_cYMD); // 表示設定
 		m_cCalen.Draw(canvas, width, height); // 描画
	}

	// 表示を移動する
	public void MoveTo(int iMove) {
		// Chooses the layout for the current orientation, lets CCalendar shift m_cYMD, redraws,
		// then restarts the 30-second return to today.
		int	iMode;
		
	 	if( getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE )
	 		iMode = m_iLandscapeLayout;
	 	else
	 		iMode = m_iPortraitLayout;
		m_cCalen.moveTo(iMove, iMode, m_cYMD);
		invalidate();	// 再描画
		setBackToTodayTimer();
	}

	public boolean onTouchEvent(MotionEvent event) {
		float	fXLen;
		float	fYLen;
		float	fDeg;
		DisplayMetrics	dm = new DisplayMetrics();
		Display	disp;

		// A down resets the point list to one entry and arms the long-press timer at that point.
		if( event.getAction() == MotionEvent.ACTION_DOWN ) {
			// 座標記録
			m_fMovePoint[0].x = event.getX();
			m_fMovePoint[0].y = event.getY();
			m_iMovePointNum = 1;
	        m_fLongTapX = event.getX();
	        m_fLongTapY = event.getY();
	        setShowHolidayTimer(true);	// 長押し判定タイマセット
	        return true;
		} else
		if( event.getAction() == MotionEvent.ACTION_MOVE ) {
			// 座標記録
			if( m_iMovePointNum < MOVEPOINTNUMMAX-1 ) {
				m_fMovePoint[m_iMovePointNum].x = event.getX();
				m_fMovePoint[m_iMovePointNum].y = event.getY();
				m_iMovePointNum++;
			}

			// 画素密度を得る
			disp = ((WindowManager)m_context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			disp.getMetrics(dm);
			// Pixel offsets divided by xdpi give inches on both axes; 160 px at 320 dpi is 0.5 in.
			fXLen = m_fMovePoint[m_iMovePointNum-1].x - m_fMovePoint[0].x;
			fXLen /= dm.xdpi;
			fYLen = m_fMovePoint[m_iMovePointNum-1].y - m_fMovePoint[0].y;
			fYLen /= dm.xdpi;

			// 長押し判定
			if( Math.abs(Math.hypot(fXLen, fYLen)) > DOWNLONGLENGTH )
				setShowHolidayTimer(false);

			return true;
		}

		// 長押しキャンセル
		setShowHolidayTimer(false);

		// Cancel reports the event as unhandled.
		if( event.getAction() == MotionEvent.ACTION_CANCEL ) {
			Log.v("Rcalendar", "ACTION_CANCEL");
			return false;
		}
		if( event.getAction() != MotionEvent.ACTION_UP )
			return false;

		// 長押し解除

		// 座標記録
		if( m_iMovePointNum < MOVEPOINTNUMMAX ) {
			m_fMovePoint[m_iMovePointNum].x = event.getX();
			m_fMovePoint[m_iMovePointNum].y = event.getY();
			m_iMovePointNum++;
		}
		// With no down recorded since creation, only the up point is present and nothing is
		// evaluated.
		if( m_iMovePointNum < 2 )
			return true;
		
		// 画素密度を得る
		disp = ((WindowManager)m_context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		disp.getMetrics(dm);
		fXLen = m_fMovePoint[m_iMovePointNum-1].x - m_fMovePoint[0].x;
		fXLen /= dm.xdpi;
		fYLen = m_fMovePoint[m_iMovePointNum-1].y - m_fMovePoint[0].y;
		fYLen /= dm.xdpi;

		// 前の押下からの経過時間
		long	lTmpTimer;
		lTmpTimer = System.currentTimeMillis();
		lTmpTimer -= m_lBeforeUpTimer;
		// Adding the elapsed time sets m_lBeforeUpTimer to now, ready for the next up.
		m_lBeforeUpTimer += lTmpTimer;

		// 一つ前の押下時間
		long	lDownTickCount;
		lDownTickCount = m_lDownTickCount;
		// Length of this press, from down to up in event time.
		m_lDownTickCount = event.getEventTime()-event.getDownTime();
		Log.v("Rcalendar", "DownTime "+m_lDownTickCount);

		// ダブルタップで今日に戻る
		if( (lTmpTimer < 500 && lDownTickCount >= 10 && lDownTickCount <= 500)
				&& (m_lDownTickCount >= 10 && m_lDownTickCount <= 500)
				&& Math.abs(Math.hypot(fXLen, fYLen)) < DOWNSHORTLENGTH ) {
			// Reached when the previous up was under 500 ms ago, both presses lasted 10–500 ms and
			// the finger moved under half a centimetre; two 100 ms taps 300 ms apart qualify.
			goToday();
			return true;
		}
		// A press of up to DOWNLONG ms that stayed within half a centimetre ends here with no
		// action; a longer still press falls through to the one-centimetre check and is dropped.
		if( m_lDownTickCount <= DOWNLONG
			&& Math.abs(Math.hypot(fXLen, fYLen)) < DOWNSHORTLENGTH ) {
			Log.v("Rcalendar", "long down");
			return true;
		}

		if( Math.abs(Math.hypot(fXLen, fYLen)) < MOVEMINLENGTH )
			return true;
		
		// Negating y makes the angle counter-clockwise with upward at 90, because screen y grows
		// downward.
		fDeg = getAngleDeg(fXLen, -fYLen);
		Log.v("Rcalendar", "Good "+fDeg);

		// A rightward swipe near 0 degrees moves LEFT, leftward RIGHT, upward DOWN and downward
		// UP; a 45-degree diagonal lies outside every sector and moves nothing.
		if( fDeg <= MOTIONMAXDEG || fDeg >= 360 - MOTIONMAXDEG )
			MoveTo(CCalendar.MOVEMODE_LEFT);
		else
		if( fDeg >= 180 - MOTIONMAXDEG && fDeg <= 180 + MOTIONMAXDEG )
			MoveTo(CCalendar.MOVEMODE_RIGHT);
		else
		if( fDeg >= 90 - MOTIONMAXDEG && fDeg <= 90 + MOTIONMAXDEG )
			MoveTo(CCalendar.MOVEMODE_DOWN);
		else
		if( fDeg >= 270 - MOTIONMAXDEG && fDeg <= 270 + MOTIONMAXDEG )
			MoveTo(CCalendar.MOVEMODE_UP);

		return true;
	}

	// 座標の偏角を得る
	public float getAngleDeg(float x, float y) {
		float	fDeg;

		fDeg = (float) (Math.atan2(y, x) * (180 / Math.PI));
		if( fDeg < 0 )
			fDeg += 360;
		return fDeg;
	}

	// カレンダーを得る
	public CCalendar getCalendar() {
		return m_cCalen;
	}
}
