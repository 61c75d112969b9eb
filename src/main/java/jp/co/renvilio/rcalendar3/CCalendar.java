/*
 * Draws one or more month grids of a calendar onto an Android Canvas and records where each month
 * was placed, so that a touch point can be mapped back to a month. Draw fills the background,
 * builds a monospace Paint and picks a layout method from m_iMode. Each layout sizes the font so a
 * fixed number of character cells fits the canvas, fetches day data for its span of months from
 * RCalendarService in one call, then calls DrawMonth once per month and stores the Rect it fills
 * in m_cDrawArea for searchHitArea. m_cCanvas, m_cPaint, m_iWidth and m_iHeight are set by Draw
 * and read by every layout method, so those methods are only valid inside Draw.
 */
package jp.co.renvilio.rcalendar3;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.Calendar;

public class CCalendar {
	// 2 国コード 日本国: 392
	private int m_iCountryCode = RCalendarService.JAPAN;
	/**
	 * Chooses the weekday shown in the first column; DrawMonth applies it to both the weekday
	 * header and the column of day 1.
	 */
	public enum EnumWeekStart {SUN,MON};
	// 4 週の始まり SUN: 日曜始り
	private EnumWeekStart m_enumWeekStart = EnumWeekStart.SUN;
	// 5 背景色
	private int iColorBackground = Color.rgb(  0,  0,  0);
	// 6 年月の色(1行目)
	private int iColorYM = Color.rgb(255,255,255);
	// 7 日曜の色
	private int iColorSun = Color.rgb(255,  0,  0);
	// 8 土曜の色
	private int iColorSat = Color.rgb(  0,255,255);
	// 9 通常の色
	private int iColorDay = Color.rgb(255,255,255);
	// 10休日の色
	private int iColorHol = iColorSun;
	// 11振替休日の色
	private int iColorComp = iColorSun;
	// 12本日のハイライト色内部
	private int iColorTodayFill = Color.rgb(  0,  0,  0);
	// 13本日のハイライト色枠
	private int iColorTodayFrame = Color.rgb(255,255,  0);
	// 14本日のハイライト枠幅
	private int iWidthToday = 3;
	// 15６行目の色
	private int iColor6Line = Color.rgb(128,128,128);

	/**
	 * Draw's switch selects the layout from these values; setMode stores only values below
	 * MODE_BOTTM, so MODE_BOTTM serves as the upper bound rather than as a layout.
	 */
	public static final int	MODE_BATOP = 0;
	public static final int	MODE_BALR  = 1;
	public static final int	MODE_ONCE  = 2;
	/**
	 * Used only by DrawNxM as the number of months before the draw date shown in the first cell;
	 * -100 and -101 select the last cell and the middle cell instead.
	 */
	private int m_iOffset = 0;
	public static final int MODE_6_2x3 = 3;
	public static final int MODE_12_3x4 = 4;
	public static final int MODE_12_4x3 = 5;
	public static final int MODE_6_3x2 = 6;
	public static final int MODE_24_4x6 = 7;
	public static final int MODE_24_6x4 = 8;
	public static final int MODE_35_5x7 = 9;
	public static final int MODE_35_7x5 = 10;
	public static final int MODE_BATOP2 = 11;
	public static final int MODE_BOTTM = 12;
	private int m_iMode = MODE_BATOP;
	
	/**
	 * Directions accepted by moveTo: left and right step one month, up and down step one year.
	 */
	public static final int MOVEMODE_LEFT  = 0;
	public static final int MOVEMODE_RIGHT = 1;
	public static final int MOVEMODE_UP = 2;
	public static final int MOVEMODE_DOWN = 3;

	// 60-1 行目(Y/M)
	public static final int LINE1_NONE = 0;         // 年月	なし
	public static final int LINE1_YEAR = 1;         // 年月	西暦年
	public static final int LINE1_MONTH = 2;        // 年月	月
	public static final int LINE1_YM = 3;           // 年月	年月
	public static final int LINE1_WAREKI = 4;       // 年月	和暦
	public static final int LINE1_WM = 5;           // 年月	和暦/月
	public static final int LINE1_YW = 6;           // 年月	西暦和暦
	public static final int LINE1_YWM = 7;          // 年月	西暦和暦/月
	private int m_iLine1 = LINE1_YM;

	// 70-2 行目(日月)
	public static final int LINE2_NONE = 0;         // 日月	なし
	public static final int LINE2_JPN = 1;          // 日月	日本語
	public static final int LINE2_ENG = 2;          // 日月	英語
	private int m_iLine2 = LINE2_JPN;

	// 80-6 行目(干支/月名/月名)
	public static final int LINE6_NONE = 0;         // 干支/月名/月名	なし
	public static final int LINE6_ETO = 1;          // 干支/月名/月名	干支
	public static final int LINE6_MONTHNAMEJAP = 2; // 干支/月名/月名	月名
	/**
	 * LINE6 values are bit flags (1, 2, 4) and may be ORed; the constructor sets 2|4, so both
	 * month names are shown.
	 */
	public static final int LINE6_MONTHNAMEENG = 4; // 干支/月名/月名	月名英語
	private int m_iLine6 = LINE6_MONTHNAMEENG;

	// 1 背景領域
	private Canvas m_cCanvas;
	/**
	 * Replaced on every Draw; DrawMonth changes its colour and text size per element, so each
	 * layout sets the text size before calling DrawMonth.
	 */
	private Paint m_cPaint;
	/**
	 * Kept two pixels smaller than the canvas because drawText shifts every string by one pixel
	 * right and down.
	 */
	private int m_iWidth = 0;
	private int m_iHeight = 0;
	// 2 本日
	private YMD m_cToday = new YMD();
	/**
	 * Integer key of today from makeInt; DrawMonth compares it with YMD.makeInt(year, month, day)
	 * for each cell. It is refreshed only by the constructor and setToday.
	 */
	private int m_iToday;
	// 3 描画中
	private YMD m_cDrawYMD = new YMD();

	// 4 Context
	private Context m_context;

	// 5 RCalendarService
	private RCalendarService m_cRCalendar;

	/**
	 * Holds the width of one character cell, the line height, and the text size that yields them.
	 */
	private class CFontSize {
		float m_CharSizeW;
		float m_CharSizeH;
		float m_FontSize;

		public CFontSize() {
			m_CharSizeW = 0;
			m_CharSizeH = 0;
			m_FontSize = 0;
		}
	}

	// 6 描画情報List
	public class CDrawArea {
		/**
		 * Date key (makeInt of the YMD used to draw the month) and the bounds of that month on the
		 * canvas.
		 */
		private int m_iDate;
		private Rect m_sRect;

		public CDrawArea () {
			m_iDate = 0;
			m_sRect = new Rect();
		}
		public CDrawArea(int iDate, Rect sRect) {
			m_iDate = iDate;
			// Copies the Rect because every layout reuses one Rect for all of its months.
			m_sRect = new Rect(sRect);
		}
		
		public int GetDate() {
			return m_iDate;
		}
		public void SetDate(int iDate) {
			m_iDate = iDate;
		}
		public Rect GetRect() {
			return m_sRect;
		}
		public void SetRect(Rect sRect) {
			m_sRect.set(sRect);
		}
		
		/**
		 * Bounds are inclusive on all four edges, so a point on a border shared by two areas
		 * matches the one added first.
		 */
		public boolean isHit(int x, int y) {
			if (x < m_sRect.left) return false;
			if (x > m_sRect.right) return false;
			if (y < m_sRect.top) return false;
			if (y > m_sRect.bottom) return false;
			return true;
		}
	};
	/**
	 * Cleared at the start of each Draw, so it describes only the most recent drawing.
	 */
	private ArrayList<CDrawArea> m_cDrawArea;

	public CCalendar(Context cContext) {
		setTypeLine1(LINE1_YM);
		m_iLine2 = LINE2_JPN;
		// Overrides the field initializer: both the Japanese and the English month name are shown
		// by default.
		m_iLine6 = LINE6_MONTHNAMEJAP | LINE6_MONTHNAMEENG;
		m_iWidth = 0;
		m_iHeight = 0;
		m_cToday = new YMD();
		// Today and the draw date both start from the same Calendar instance, so the first drawing
		// shows the current month.
		Calendar cCalendar = Calendar.getInstance();
		m_cToday.set(cCalendar);

		m_iToday = m_cToday.makeInt();
		m_cDrawYMD = new YMD();
		m_cDrawYMD.set(cCalendar);

		m_context = cContext;

		m_cRCalendar = new RCalendarService();
		m_cRCalendar.initialize(cContext);

		m_cDrawArea = new ArrayList<CDrawArea>();
	}

	public void setMode(int iMode) {
		// Values of MODE_BOTTM and above are ignored; a negative value is stored, and Draw then
		// paints only the background.
		if (iMode < MODE_BOTTM) {
			m_iMode = iMode;
		}
	}

	public YMD getToday() {
		return m_cToday;
	}
	/**
	 * Call this after the date changes so the today highlight moves; m_iToday is not refreshed
	 * anywhere else.
	 */
	public void setToday() {
		Calendar cCalendar = Calendar.getInstance();
		m_cToday.set(cCalendar);
		m_iToday = m_cToday.makeInt();
	}
	public YMD getDrawDate() {
		return m_cDrawYMD;
	}
	public void setDrawDate(YMD cYMD) {
		m_cDrawYMD.set(cYMD);
	}

	/**
	 * Steps run in this order: clear hit areas, fill the background, reserve the two pixel margin,
	 * create an anti-aliased monospace Paint, then draw the chosen layout.
	 */
	public void Draw(Canvas cCanvas, int iWidth, int iHeight) {
		m_cCanvas = cCanvas;
		m_cDrawArea.clear();

		m_cPaint = new Paint();
		m_cPaint.setColor(iColorBackground);
		cCanvas.drawRect(0, 0, iWidth, iHeight, m_cPaint);
		m_iWidth = iWidth-2;
		m_iHeight = iHeight-2;
		
		m_cPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		m_cPaint.setTypeface(Typeface.MONOSPACE);
		// Reference size of 100 is the one getFontSize measures against.
		m_cPaint.setTextSize(100);
		
		switch (m_iMode) {
			case MODE_BATOP:{
				DrawBATop();
				break;
			}
			case MODE_BALR:{
				DrawBALR();
				break;
			}
			case MODE_ONCE:{
				DrawOnce();
				break;
			}
			case MODE_6_2x3:{
				DrawNxM(2,3, m_iOffset);
				break;
			}
			case MODE_12_3x4:{
				DrawNxM(3,4, m_iOffset);
				break;
			}
			case MODE_12_4x3:{
				DrawNxM(4,3, m_iOffset);
				break;
			}
			case MODE_6_3x2:{
				DrawNxM(3,2, m_iOffset);
				break;
			}
			case MODE_24_4x6:{
				DrawNxM(4,6, m_iOffset);
				break;
			}
			case MODE_24_6x4:{
				DrawNxM(6,4, m_iOffset);
				break;
			}
			case MODE_35_5x7:{
				DrawNxM(5,7, m_iOffset);
				break;
			}
			case MODE_35_7x5:{
				DrawNxM(7,5, m_iOffset);
				break;
			}
			case MODE_BATOP2:{
				DrawBATop2();
				break;
			}
		}
	}

	/**
	 * The one pixel shift keeps glyphs drawn at origin 0 off the canvas edge; m_iWidth and
	 * m_iHeight allow for it.
	 */
	private void drawText(String s, float x, float y) {
		m_cCanvas.drawText(s, x+1, y+1, m_cPaint);
	}

	/**
	 * Measures "0" at size 100 and scales linearly: width 700 with 35 cells gives a 20 px cell,
	 * and if "0" is 60 px at size 100 the font size is 100*20/60 ≈ 33.3. Line height is then
	 * descent minus ascent at that size, and the Paint is left at the new size.
	 */
	private void getFontSize(float fCharNumW, CFontSize cFontSize) {
		float[] fTable  = new float[1];

		m_cPaint.setTextSize(100);
		m_cPaint.getTextWidths("0", fTable);
		cFontSize.m_CharSizeW = m_iWidth / fCharNumW;
		cFontSize.m_FontSize = 100 * cFontSize.m_CharSizeW / fTable[0];
		m_cPaint.setTextSize(cFontSize.m_FontSize);
		Paint.FontMetrics sFontMetrics = m_cPaint.getFontMetrics();
		cFontSize.m_CharSizeH = sFontMetrics.descent - sFontMetrics.ascent;
	}

	/**
	 * One month, budgeted as 17 cells wide and 10 lines high.
	 */
	private void DrawOnce() {
		CFontSize cFontSize = new CFontSize();
		Rect sDrawArea = new Rect();

		// 1 文字サイズの取得
		float fCharNumW = 17;
		float fCharNumH = 10;
		getFontSize(fCharNumW, cFontSize);
		// 2 高さが収まるか? 収まらない場合フォントサイズを調整
		if (cFontSize.m_CharSizeH*fCharNumH > m_iHeight) {
			float fScale = m_iHeight/fCharNumH/cFontSize.m_CharSizeH;
			cFontSize.m_FontSize *= fScale;
			cFontSize.m_CharSizeW *= fScale;
			cFontSize.m_CharSizeH *= fScale;
		}
		m_cPaint.setTextSize(cFontSize.m_FontSize);
		// 3 横方向センタリング
		float fwk = m_iWidth - cFontSize.m_CharSizeW*fCharNumW;
		fwk /= 2.0;
		// 4 データ取得
		RCalendarService.CDayData[] cDayData;
		// From and to are both the draw date; if the returned data lacks the month's first day,
		// DrawMonth returns early and the Rect added below is left as it was.
		cDayData = m_cRCalendar.getDayDataFromTo(m_iCountryCode, m_cDrawYMD, m_cDrawYMD);
		// 5 描画
		DrawMonth((int)fwk, 0, m_cDrawYMD.m_iYear, m_cDrawYMD.m_iMonth, cFontSize.m_CharSizeW, cFontSize.m_CharSizeH,
				getTypeLine1(), m_iLine2, m_iLine6, cDayData, sDrawArea);

		m_cDrawArea.add(new CDrawArea(m_cDrawYMD.makeInt(), sDrawArea));
	}

	/**
	 * Draws iXNUM columns by iYNUM rows of months; width budget is 17 cells per month plus 5 spare
	 * cells, height is 8 lines per row.
	 */
	private void DrawNxM(int iXNUM, int iYNUM, int iPREVMONTH) {
		CFontSize cFontSize = new CFontSize();
		Rect sDrawArea = new Rect();
		int	iTotalMonthNum = iXNUM*iYNUM; 

		// 1 文字サイズの取得
		float fCharNumW = 17;
		fCharNumW = iXNUM*fCharNumW + 5;
		float fCharNumH = 8;
		fCharNumH *= iYNUM;
		getFontSize(fCharNumW, cFontSize);
		// 2 高さが収まるか? 収まらない場合フォントサイズを調整
		if (cFontSize.m_CharSizeH*fCharNumH > m_iHeight) {
			float fScale = m_iHeight/fCharNumH/cFontSize.m_CharSizeH;
			cFontSize.m_FontSize *= fScale;
			cFontSize.m_CharSizeW *= fScale;
			cFontSize.m_CharSizeH *= fScale;
		}
		m_cPaint.setTextSize(cFontSize.m_FontSize);
		// 3 横方向センタリング
		float fwk = m_iWidth - cFontSize.m_CharSizeW*fCharNumW;
		fwk /= 2.0;
		// 4 データ取得
		RCalendarService.CDayData[] cDayData;
		YMD cYMD = new YMD(m_cDrawYMD);

		// 0 位置を決める
		if (iPREVMONTH == -100) {
			cYMD.prevMonth(iTotalMonthNum-1);
		}
		else if (iPREVMONTH == -101) {
			cYMD.prevMonth(iTotalMonthNum/2);
		}
		else {
			cYMD.prevMonth(iPREVMONTH);
		}
		
		YMD cYMDTo = new YMD(cYMD);
		// The end of the fetched range is advanced by the total month count from the first month
		// drawn.
		cYMDTo.nextMonth(iXNUM*iYNUM);
		cDayData = m_cRCalendar.getDayDataFromTo(m_iCountryCode, cYMD, cYMDTo);
		// 5 描画
		for (int i = 0; i < iXNUM*iYNUM; i++) {
			// Cell i goes to column i%iXNUM, spaced 18 cells apart (17 plus a one cell gap), and
			// row i/iXNUM, spaced 8 lines apart; with iXNUM 3, i=4 is column 1, row 1.
			DrawMonth((int)(fwk+(i%iXNUM)*(17+1)*cFontSize.m_CharSizeW), (int)(i/iXNUM*cFontSize.m_CharSizeH*8), cYMD.m_iYear, cYMD.m_iMonth, cFontSize.m_CharSizeW, cFontSize.m_CharSizeH,
					getTypeLine1(), m_iLine2, m_iLine6, cDayData, sDrawArea);
			m_cDrawArea.add(new CDrawArea(cYMD.makeInt(), sDrawArea));
			// cYMD steps forward so each cell shows the month after the previous one; the Rect was
			// already copied by CDrawArea.
			cYMD.nextMonth();
		}
	}

	/**
	 * Previous and next month side by side on top, the draw month at double size below; budget is
	 * 35 cells (2*17+1) by 24 lines (8 on top, 16 for the doubled month).
	 */
	private void DrawBATop() {
		CFontSize cFontSize = new CFontSize();
		Rect sDrawArea = new Rect();

		// 1 文字サイズの取得
		float fCharNumW = 17;
		fCharNumW = 2*fCharNumW + 1;
		float fCharNumH = 8;
		fCharNumH *= 3;
		getFontSize(fCharNumW, cFontSize);
		// 2 高さが収まるか? 収まらない場合フォントサイズを調整
		if (cFontSize.m_CharSizeH*fCharNumH > m_iHeight) {
			float fScale = m_iHeight/fCharNumH/cFontSize.m_CharSizeH;
			cFontSize.m_FontSize *= fScale;
			cFontSize.m_CharSizeW *= fScale;
			cFontSize.m_CharSizeH *= fScale;
		}
		m_cPaint.setTextSize(cFontSize.m_FontSize);
		// 3 横方向センタリング
		float fwk = m_iWidth - cFontSize.m_CharSizeW*fCharNumW;
		fwk /= 2.0;
		// 4 データ取得
		RCalendarService.CDayData[] cDayData;
		YMD cYMD = new YMD(m_cDrawYMD);

		// 0 位置を決める
		cYMD.prevMonth();
		
		YMD cYMDTo = new YMD(cYMD);
		cYMDTo.nextMonth(3);
		cDayData = m_cRCalendar.getDayDataFromTo(m_iCountryCode, cYMD, cYMDTo);
		DrawMonth((int)(fwk+(0)*(17+1)*cFontSize.m_CharSizeW), (int)(0*8*cFontSize.m_CharSizeH), cYMD.m_iYear, cYMD.m_iMonth, cFontSize.m_CharSizeW, cFontSize.m_CharSizeH,
			getTypeLine1(), m_iLine2, m_iLine6, cDayData, sDrawArea);
		m_cDrawArea.add(new CDrawArea(cYMD.makeInt(), sDrawArea));

		// Jumps from the previous month over the draw month to the next one.
		cYMD.nextMonth(2);
		DrawMonth((int)(fwk+(1)*(17+1)*cFontSize.m_CharSizeW), (int)(0*8*cFontSize.m_CharSizeH), cYMD.m_iYear, cYMD.m_iMonth, cFontSize.m_CharSizeW, cFontSize.m_CharSizeH,
			getTypeLine1(), m_iLine2, m_iLine6, cDayData, sDrawArea);
		m_cDrawArea.add(new CDrawArea(cYMD.makeInt(), sDrawArea));

		// Returns to the draw month; it is drawn with doubled cell sizes and text size and centred
		// on 34 cells. The doubled text size is left on the Paint, which the next Draw replaces.
		cYMD.prevMonth();
		fwk = m_iWidth-cFontSize.m_CharSizeW*17*2;
		fwk /= 2.0;
		m_cPaint.setTextSize(cFontSize.m_FontSize*2);

		DrawMonth((int)(fwk), (int)(1*8*cFontSize.m_CharSizeH), cYMD.m_iYear, cYMD.m_iMonth, cFontSize.m_CharSizeW*2, cFontSize.m_CharSizeH*2,
			getTypeLine1(), m_iLine2, m_iLine6, cDayData, sDrawArea);

		m_cDrawArea.add(new CDrawArea(cYMD.makeInt(), sDrawArea));
	}

	/**
	 * Two months before the draw date on top, the draw month doubled in the middle, two months
	 * after it at the bottom; budget is 35 cells by 32 lines.
	 */
	private void DrawBATop2() {
		CFontSize cFontSize = new CFontSize();
		Rect sDrawArea = new Rect();

		// 1 文字サイズの取得
		float fCharNumW = 17;
		fCharNumW = 2*fCharNumW + 1;
		float fCharNumH = 8;
		fCharNumH *= 4;
		getFontSize(fCharNumW, cFontSize);
		// 2 高さが収まるか? 収まらない場合フォントサイズを調整
		if (cFontSize.m_CharSizeH*fCharNumH > m_iHeight) {
			float fScale = m_iHeight/fCharNumH/cFontSize.m_CharSizeH;
			cFontSize.m_FontSize *= fScale;
			cFontSize.m_CharSizeW *= fScale;
			cFontSize.m_CharSizeH *= fScale;
		}
		m_cPaint.setTextSize(cFontSize.m_FontSize);
		// 3 横方向センタリング
		float fwk = m_iWidth - cFontSize.m_CharSizeW*fCharNumW;
		fwk /= 2.0;
		// 4 データ取得
		RCalendarService.CDayData[] cDayData;
		YMD cYMD = new YMD(m_cDrawYMD);

		// 0 位置を決め表示する X 3-M 2つ
		cYMD.prevMonth(2);
		
		YMD cYMDTo = new YMD(cYMD);
		cYMDTo.nextMonth(4);
		cDayData = m_cRCalendar.getDayDataFromTo(m_iCountryCode, cYMD, cYMDTo);
		DrawMonth((int)(fwk+(0)*(17+1)*cFontSize.m_CharSizeW), (int)(0*8*cFontSize.m_CharSizeH), cYMD.m_iYear, cYMD.m_iMonth, cFontSize.m_CharSizeW, cFontSize.m_CharSizeH,
			getTypeLine1(), m_iLine2, m_iLine6, cDayData, sDrawArea);
		m_cDrawArea.add(new CDrawArea(cYMD.makeInt(), sDrawArea));

		cYMD.nextMonth();
		DrawMonth((int)(fwk+(1)*(17+1)*cFontSize.m_CharSizeW), (int)(0*8*cFontSize.m_CharSizeH), cYMD.m_iYear, cYMD.m_iMonth, cFontSize.m_CharSizeW, cFontSize.m_CharSizeH,
			getTypeLine1(), m_iLine2, m_iLine6, cDayData, sDrawArea);
		m_cDrawArea.add(new CDrawArea(cYMD.makeInt(), sDrawArea));

		cYMD.nextMonth();
		float fwk2 = m_iWidth-cFontSize.m_CharSizeW*17*2;
		fwk2 /= 2.0;
		m_cPaint.setTextSize(cFontSize.m_FontSize*2);

		DrawMonth((int)(fwk2), (int)(1*8*cFontSize.m_CharSizeH), cYMD.m_iYear, cYMD.m_iMonth, cFontSize.m_CharSizeW*2, cFontSize.m_CharSizeH*2,
			getTypeLine1(), m_iLine2, m_iLine6, cDayData, sDrawArea);
		m_cDrawArea.add(new CDrawArea(cYMD.makeInt(), sDrawArea));
		// Restores the normal size because the bottom row is drawn after the doubled month.
		m_cPaint.setTextSize(cFontSize.m_FontSize);

		// X-M 2つ
		cYMD.nextMonth();
		// Row offset 3*8 lines: 8 for the top row and 16 for the doubled month.
		DrawMonth((int)(fwk+(0)*(17+1)*cFontSize.m_CharSizeW), (int)(3*8*cFontSize.m_CharSizeH), cYMD.m_iYear, cYMD.m_iMonth, cFontSize.m_CharSizeW, cFontSize.m_CharSizeH,
			getTypeLine1(), m_iLine2, m_iLine6, cDayData, sDrawArea);
		m_cDrawArea.add(new CDrawArea(cYMD.makeInt(), sDrawArea));

		cYMD.nextMonth();
		DrawMonth((int)(fwk+(1)*(17+1)*cFontSize.m_CharSizeW), (int)(3*8*cFontSize.m_CharSizeH), cYMD.m_iYear, cYMD.m_iMonth, cFontSize.m_CharSizeW, cFontSize.m_CharSizeH,
			getTypeLine1(), m_iLine2, m_iLine6, cDayData, sDrawArea);
		m_cDrawArea.add(new CDrawArea(cYMD.makeInt(), sDrawArea));
	}

	/**
	 * Two months before the draw date stacked on the left, two after it stacked on the right, the
	 * draw month doubled in the centre; budget is 70 cells (4*17+2) by 16 lines.
	 */
	private void DrawBALR() {
		CFontSize cFontSize = new CFontSize();
		Rect sDrawArea = new Rect();

		// 1 文字サイズの取得
		float fCharNumW = 17;
		fCharNumW = 4*fCharNumW + 2;
		float fCharNumH = 8;
		fCharNumH *= 2;
		getFontSize(fCharNumW, cFontSize);
		// 2 高さが収まるか? 収まらない場合フォントサイズを調整
		if (cFontSize.m_CharSizeH*fCharNumH > m_iHeight) {
			float fScale = m_iHeight/fCharNumH/cFontSize.m_CharSizeH;
			cFontSize.m_FontSize *= fScale;
			cFontSize.m_CharSizeW *= fScale;
			cFontSize.m_CharSizeH *= fScale;
		}
		m_cPaint.setTextSize(cFontSize.m_FontSize);
		// 3 横方向センタリング
		float fwk = m_iWidth - cFontSize.m_CharSizeW*fCharNumW;
		fwk /= 2.0;
		// 4 データ取得
		RCalendarService.CDayData[] cDayData;
		YMD cYMD = new YMD(m_cDrawYMD);

		// 0 位置を決める
		cYMD.prevMonth(2);
		
		YMD cYMDTo = new YMD(cYMD);
		cYMDTo.nextMonth(5);
		cDayData = m_cRCalendar.getDayDataFromTo(m_iCountryCode, cYMD, cYMDTo);
		DrawMonth((int)(fwk+(0)*(17+1)*cFontSize.m_CharSizeW), (int)(0*8*cFontSize.m_CharSizeH), cYMD.m_iYear, cYMD.m_iMonth, cFontSize.m_CharSizeW, cFontSize.m_CharSizeH,
			getTypeLine1(), m_iLine2, m_iLine6, cDayData, sDrawArea);
		m_cDrawArea.add(new CDrawArea(cYMD.makeInt(), sDrawArea));

		cYMD.nextMonth();
		DrawMonth((int)(fwk+(0)*(17+1)*cFontSize.m_CharSizeW), (int)(1*8*cFontSize.m_CharSizeH), cYMD.m_iYear, cYMD.m_iMonth, cFontSize.m_CharSizeW, cFontSize.m_CharSizeH,
			getTypeLine1(), m_iLine2, m_iLine6, cDayData, sDrawArea);
		m_cDrawArea.add(new CDrawArea(cYMD.makeInt(), sDrawArea));

		// Skips the draw month; the right column starts 52 cells in (3*17+1), just past the
		// doubled month that spans cells 18 to 52.
		cYMD.nextMonth(2);
		DrawMonth((int)(fwk+cFontSize.m_CharSizeW*17*3+cFontSize.m_CharSizeW*1), (int)(0*8*cFontSize.m_CharSizeH), cYMD.m_iYear, cYMD.m_iMonth, cFontSize.m_CharSizeW, cFontSize.m_CharSizeH,
			getTypeLine1(), m_iLine2, m_iLine6, cDayData, sDrawArea);
		m_cDrawArea.add(new CDrawArea(cYMD.makeInt(), sDrawArea));

		cYMD.nextMonth();
		DrawMonth((int)(fwk+cFontSize.m_CharSizeW*17*3+cFontSize.m_CharSizeW*1), (int)(1*8*cFontSize.m_CharSizeH), cYMD.m_iYear, cYMD.m_iMonth, cFontSize.m_CharSizeW, cFontSize.m_CharSizeH,
			getTypeLine1(), m_iLine2, m_iLine6, cDayData, sDrawArea);
		m_cDrawArea.add(new CDrawArea(cYMD.makeInt(), sDrawArea));

		// DrawMonth本日
		cYMD.prevMonth(2);
		m_cPaint.setTextSize(cFontSize.m_FontSize*2);

		DrawMonth((int)(fwk+(1)*(17+1)*cFontSize.m_CharSizeW), (int)(0*8*cFontSize.m_CharSizeH), cYMD.m_iYear, cYMD.m_iMonth, cFontSize.m_CharSizeW*2, cFontSize.m_CharSizeH*2,
			getTypeLine1(), m_iLine2, m_iLine6, cDayData, sDrawArea);

		m_cDrawArea.add(new CDrawArea(cYMD.makeInt(), sDrawArea));
	}

	/**
	 * Layout unit is the character cell: weekday columns are 2.5 cells apart and each day takes 2
	 * cells, so seven columns fill 17 cells (6*2.5+2). Lines stack down from iOrgY: the header,
	 * weekday names, up to six week rows, with the line-6 text placed on the sixth row.
	 */
	private void DrawMonth(int iOrgX, int iOrgY, int iYear, int iMonth, float fCharSizeW, float fCharSizeH, int iLine1Mode, int iLine2Mode, int iLine6Mode, RCalendarService.CDayData[] cDayData, Rect sDrawArea) {
		String str = new String();
		float[] widths = new float[21];
		String str2 = new String();
		
		// 0 cDayData Index
		int iDayDataIndex = searchIndex(iYear, iMonth, cDayData);
		if (iDayDataIndex < 0) return;
		
		// 1 Font
		Paint.FontMetrics sFontMetrics = m_cPaint.getFontMetrics();
		// Starts at minus the font's top so the first baseline leaves room for the tallest glyph
		// below iOrgY.
		int iOffsetY = (int)(-sFontMetrics.top);

		iOffsetY += iOrgY;	
		// 3 年月 line
		RCalendarService.GENGO cGengo = m_cRCalendar.getGengo(m_iCountryCode, iYear, iMonth);
		String strGengoYear = "";
		if (cGengo != null) {
			strGengoYear = cGengo.getName();
			int iGengoYear = iYear - cGengo.getYear() + 1;
			if (iGengoYear > 0) {
				if (iGengoYear == 1) {
					strGengoYear += "\u5143\u5e74";
				}
				else {
					strGengoYear += iGengoYear;
				}
			}
		}
		else {
			strGengoYear = "" + iYear;
		}
		switch (iLine1Mode) {
		case LINE1_NONE:{
			// なにもしない
			break;
		}
		case LINE1_YEAR:{
			str += iYear;
			break;
		}
		case LINE1_MONTH:{
			str += iMonth;
			break;
		}
		case LINE1_YM:{
			str += iYear + "/" + iMonth;
			break;
		}
		case LINE1_WAREKI:{
			str += strGengoYear;
			break;
		}
		case LINE1_WM:{
			// 和暦/月
			str += strGengoYear + "/" + iMonth;
			break;	
		}
		case LINE1_YW:{
			str = ""+iYear + "(" + strGengoYear + ")";
			break;	
		}
		case LINE1_YWM:{
			str = ""+iYear + "(" + strGengoYear + ")/" + iMonth;
			break;	
		}
		}
		if (iLine1Mode != LINE1_NONE) {
			m_cPaint.setColor(iColorYM);
			// Sums the glyph widths and centres the text in the 17 cell width (fCharSizeW*2*7 +
			// fCharSizeW*6*0.5 = 17 cells).
			m_cPaint.getTextWidths(str, widths);
			float fx = 0;
			for (int iCount = 0; iCount < str.length(); iCount++) {
				fx += widths[iCount];
			}
			drawText(str, (int)(iOrgX+(fCharSizeW*2*7 + fCharSizeW*6*0.5 - (int)fx)/2.0), iOffsetY);
			iOffsetY += fCharSizeH;
		}
		int iWeekNum = 7;
		// 4 日月 line
		if (iLine2Mode != LINE2_NONE) {
			// Rotates weekday indices by one so column 0 shows index 1 when the week starts on
			// Monday.
			int iWeekOffset = 0;
			switch (m_enumWeekStart) {
				case MON: {
					iWeekOffset = 1;
					break;
				}
				case SUN: {
					iWeekOffset = 0;
					break;
				}
			}
			for (int iCount = 0; iCount < iWeekNum; iCount++) {
				// Each name is centred in the 2 cell slot using only its first glyph's width.
				int ix = (int) (iOrgX+iCount*(fCharSizeW*2.5));
				int iwk = (iCount+iWeekOffset)%7;
				// Any mode other than LINE2_JPN, not only LINE2_ENG, selects name table 1.
				if (iLine2Mode != LINE2_JPN) {
					str2 = RCalendarService.getWeekName(1, (iCount+iWeekOffset)%7);
				}
				else {
					str2 = RCalendarService.getWeekName(0, (iCount+iWeekOffset)%7);
				}
				switch (iwk) {
				case RCalendarService.SUN: {// 日曜
					m_cPaint.setColor(iColorSun);
					break;
				}
				case RCalendarService.SAT: {// 土曜
					m_cPaint.setColor(iColorSat);
					break;
				}
				default: {
					m_cPaint.setColor(iColorDay);
					break;
				}
				}
				m_cPaint.getTextWidths(str2, widths);
				drawText(str2, ix+(fCharSizeW*2-widths[0])/2.0f, iOffsetY);
			}
			iOffsetY += fCharSizeH;
		}
		// 5 日付
		int iDays = RCalendarService.getDays(iYear, iMonth);
		// i is the weekday index of day 1 and iDays2 its column; in SUN mode these match, in MON
		// mode (i+6)%7 puts index 1 in column 0 and index 0 in column 6.
		int i = RCalendarService.getWeek(iYear,iMonth, 1);
		int iDays2 = 0;
		// 開始曜日調整
		switch (m_enumWeekStart) {
			case SUN: {
				iDays2 = i;
				break;
			}
			case MON: {
				iDays2 = (i+iWeekNum-1)%7;
				break;
			}
			default: {
				return; // Error
			}
		}
		// 日付の位置計算
		for (int day = 1; day <= iDays; day++, iDays2++, i=(i+1)%7, iDayDataIndex++) {
			int ix = (int) (iOrgX+(iDays2%7)*(fCharSizeW*2.5));
			int iy = (int) ((iDays2/7)*fCharSizeH);
			iy += iOffsetY;
			// 本日ハイライト
			if (m_iToday == YMD.makeInt(iYear, iMonth, day)) {
				// Box covers the 2 cell slot from ascent to descent around the day's baseline; the
				// Paint's stroke width, style and colour are saved first and restored after so the
				// day number is drawn with the normal settings.
				Rect cRect = new Rect(ix-1, (int)(iy+sFontMetrics.ascent), (int)(ix+fCharSizeW*2+0.9+1.0), (int)(iy+sFontMetrics.descent)+1);
				float width = m_cPaint.getStrokeWidth();
				Paint.Style style = m_cPaint.getStyle();
				int color = m_cPaint.getColor();
				m_cPaint.setStrokeWidth(1);

				m_cPaint.setStyle(Paint.Style.FILL);
				m_cPaint.setColor(iColorTodayFill);
				m_cCanvas.drawRect(cRect, m_cPaint);

				m_cPaint.setStrokeWidth(iWidthToday);
				m_cPaint.setStyle(Paint.Style.STROKE);
				m_cPaint.setColor(iColorTodayFrame);
				m_cCanvas.drawRect(cRect, m_cPaint);

				m_cPaint.setStrokeWidth(0);
				m_cPaint.setColor(color);
				m_cPaint.setStyle(style);
				m_cPaint.setStrokeWidth(width);
			}
			str = String.format("%2d", day);
			RCalendarService.EnumDayType enumDayType = cDayData[iDayDataIndex].getDayType();
			// Holiday types take priority over weekday colours; HOLIDAY and NATIONAL share
			// iColorHol, COMPHOL uses iColorComp, and every other type falls back to the colour of
			// weekday i.
			switch (enumDayType) {
			case HOLIDAY:
			case NATIONAL:{			// 国民の休日
				m_cPaint.setColor(iColorHol);
				break;			
			}
			case COMPHOL:{			// 振替休日
				m_cPaint.setColor(iColorComp);
				break;
			}
			default:{
				switch (i) {
				case RCalendarService.SUN: {// 日曜
					m_cPaint.setColor(iColorSun);
					break;
				}
				case RCalendarService.SAT: {// 土曜
					m_cPaint.setColor(iColorSat);
					break;
				}
				default: {
					m_cPaint.setColor(iColorDay);
					break;
				}
				}
				break;
			}
			}
			drawText(str, ix, iy);
		}
		// 6 干支月名line
		if (iLine6Mode != LINE6_NONE) {
			int iCount = 0;
			String strEtoMonth = ""; 
			if ((iLine6Mode & LINE6_ETO) != 0) {
				if (strEtoMonth.length() != 0) {
					strEtoMonth += "/";
				}
				strEtoMonth += RCalendarService.getEto(iYear);
				iCount++;
			}
			if ((iLine6Mode & LINE6_MONTHNAMEJAP) != 0) {
				if (strEtoMonth.length() != 0) {
					strEtoMonth += "/";
				}
				strEtoMonth += RCalendarService.getMonthName(0, iMonth);
				iCount++;
			}
			if ((iLine6Mode & LINE6_MONTHNAMEENG) != 0) {
				if (strEtoMonth.length() != 0) {
					strEtoMonth += "/";
				}
				if (iCount <= 1) {
					strEtoMonth += RCalendarService.getMonthName(1, iMonth);
				}
				else {
					strEtoMonth += RCalendarService.getMonthName(2, iMonth);
				}
				iCount++;
			}
			widths = new float[strEtoMonth.length()]; 
			m_cPaint.getTextWidths(strEtoMonth, widths);
			float fx = 0;
			for (i = 0; i < widths.length; i++) {
				fx += widths[i];
			}
			// 表示幅を超える場合は縮小
			float fwk = fCharSizeW*(17-7) + fCharSizeW*2;
			float saveTextSize = m_cPaint.getTextSize();
			if (fwk < fx) {
				float fSize = fwk/fx;
				m_cPaint.setTextSize(saveTextSize*fSize);
				fx *= fSize;
			}

			// Right-aligned to the 17 cell edge, on the baseline five lines below the first week
			// row.
			int ix = (int) (iOrgX+(fCharSizeW*(17)-fx));
			int iy = (int) (iOffsetY+fCharSizeH*5);
			m_cPaint.setColor(iColor6Line);
			drawText(strEtoMonth, ix, iy);
			m_cPaint.setTextSize(saveTextSize);
		}
		// Area is 17 cells wide and runs from iOrgY to the baseline of the sixth week row; an
		// early return leaves sDrawArea unchanged.
		sDrawArea.left = iOrgX;
		sDrawArea.right = (int)(iOrgX+fCharSizeW*17);
		sDrawArea.top = iOrgY;
		sDrawArea.bottom = (int)(iOffsetY+fCharSizeH*5);
	}

	/**
	 * Binary search for makeInt(year, month, 1) on getDate(); it needs cDayData sorted by
	 * ascending date. It returns -1 when the date is absent, including for an empty array, where
	 * right starts at -1.
	 */
	private int searchIndex(int iYear, int iMonth, RCalendarService.CDayData[] cDayData) {
		int iFirstDate = YMD.makeInt(iYear, iMonth, 1);
		int left = 0;
		int right = cDayData.length - 1;
		while (left <= right) {
			int middle = (left + right)/2;
			int iwk = cDayData[middle].getDate();
			if (iwk == iFirstDate) {
				return middle;
			}
			else if (iwk < iFirstDate) {
				left = middle + 1;
			}
			else {
				right = middle - 1;
			}
		}
		return -1;
	}

	/**
	 * Changes the caller's YMD in place; iMode only gates the move (0 to MODE_BOTTM inclusive),
	 * and an unknown iMove moves nothing. The clamp to 1900/1/1 and 2999/12/1 runs in every case,
	 * even when no move happened.
	 */
	public void moveTo(int iMove, int iMode, YMD cYMD) {
		if (iMode >= 0 && iMode <= MODE_BOTTM) {
			switch (iMove) {
			case MOVEMODE_LEFT: {
				cYMD.prevMonth();
				break;
			}
			case MOVEMODE_RIGHT: {
				cYMD.nextMonth();
				break;
			}
			case MOVEMODE_UP: {
				cYMD.prevYear();
				break;
			}
			case MOVEMODE_DOWN: {
				cYMD.nextYear();
				break;
			}
			}
		}
		if (cYMD.compare(1900, 1, 1) < 0) {
			cYMD.set(1900, 1, 1);
		}
		else if (cYMD.compare(2999, 12, 1) > 0) {
			cYMD.set(2999, 12, 1);
		}
	}
	public int getiColorBackground() {
		return iColorBackground;
	}
	public void setiColorBackground(int iColorBackground) {
		this.iColorBackground = iColorBackground;
	}
	public int getiColorYM() {
		return iColorYM;
	}
	public void setiColorYM(int iColorYM) {
		this.iColorYM = iColorYM;
	}
	public int getiColorSun() {
		return iColorSun;
	}
	public void setiColorSun(int iColorSun) {
		this.iColorSun = iColorSun;
	}
	public int getiColorSat() {
		return iColorSat;
	}
	public void setiColorSat(int iColorSat) {
		this.iColorSat = iColorSat;
	}
	public int getiColorDay() {
		return iColorDay;
	}
	public void setiColorDay(int iColorDay) {
		this.iColorDay = iColorDay;
	}
	public int getiColorHol() {
		return iColorHol;
	}
	public void setiColorHol(int iColorHol) {
		this.iColorHol = iColorHol;
	}
	public int getiColorComp() {
		return iColorComp;
	}
	public void setiColorComp(int iColorComp) {
		this.iColorComp = iColorComp;
	}
	public int getiColorTodayFill() {
		return iColorTodayFill;
	}
	public void setiColorTodayFill(int iColorTodayFill) {
		this.iColorTodayFill = iColorTodayFill;
	}
	public int getiColorTodayFrame() {
		return iColorTodayFrame;
	}
	public void setiColorTodayFrame(int iColorTodayFrame) {
		this.iColorTodayFrame = iColorTodayFrame;
	}
	/**
	 * Accessors for iWidthToday, the frame stroke width used for the today highlight.
	 */
	public int getiWidthTodayFrame() {
		return iWidthToday;
	}
	public void setiWidthTodayFrame(int iWidth) {
		this.iWidthToday = iWidth;
	}
	public int getiColor6Line() {
		return iColor6Line;
	}
	public void setiColor6Line(int iColor6Line) {
		this.iColor6Line = iColor6Line;
	}
	public void setTypeLine1(int m_iLine1) {
		this.m_iLine1 = m_iLine1;
	}
	public int getTypeLine1() {
		return m_iLine1;
	}
	public void setTypeLine2(int m_iLine2) {
		this.m_iLine2 = m_iLine2;
	}
	public int getTypeLine2() {
		return m_iLine2;
	}
	public void setTypeLine6(int m_iLine6) {
		this.m_iLine6 = m_iLine6;
	}
	public int getTypeLine6() {
		return m_iLine6;
	}
	public RCalendarService getRCalendarService() {
		return this.m_cRCalendar;
	}
	/**
	 * Read only by DrawNxM; besides month counts it accepts -100 and -101 as described at
	 * m_iOffset.
	 */
	public void setiOffset(int iOffset) {
		m_iOffset = iOffset;
	}
	public int getiOffset() {
		return m_iOffset;
	}
	/**
	 * Returns the date key of the first stored area that contains the point, or -1; coordinates
	 * are truncated to int before the inclusive test.
	 */
	public int searchHitArea(float fX, float fY) {
		if (m_cDrawArea == null) return -1;
		for (int iCount=0; iCount<m_cDrawArea.size(); iCount++) {
			if (m_cDrawArea.get(iCount).isHit((int)fX, (int)fY)) {
				return m_cDrawArea.get(iCount).GetDate();
			}
		}
		return -1;
	}
	/**
	 * Passes the range through to RCalendarService with this instance's country code.
	 */
	public RCalendarService.CDayData[] getHolidayList(YMD cStart, YMD cEnd) {
		return m_cRCalendar.getDayDataFromTo(m_iCountryCode, cStart, cEnd);
	}
	/**
	 * Returns {era name, era year as Integer}, or null when there is no era; unlike DrawMonth, the
	 * era year is not checked here, so it can be 0 or negative.
	 */
	public Object[] getGengo(int iYear, int iMonth) {
		Object[] result = new Object[2];
		RCalendarService.GENGO cGengo = m_cRCalendar.getGengo(m_iCountryCode, iYear, iMonth);
		if (cGengo == null) return null;
		result[0] = cGengo.getName();
		result[1] = iYear - cGengo.getYear() + 1;
		return result;
	}
}
