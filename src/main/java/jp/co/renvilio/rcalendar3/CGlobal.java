/*
 * Keeps one WindowManager in a static field that any code can set or read.
 */
package jp.co.renvilio.rcalendar3;

import android.view.WindowManager;

public class CGlobal {
	
	// Windowマネージャ
	private static WindowManager m_WindowManager;
	public static WindowManager getWindowManager(){return m_WindowManager;}
	public static void setWindowManager(WindowManager cWindowManager){ m_WindowManager = cWindowManager;}
	
	// コンストラクタ
	CGlobal(){
		// Any new instance clears the shared field.
		m_WindowManager=null;
	}
}
