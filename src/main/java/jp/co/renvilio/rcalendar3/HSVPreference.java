package jp.co.renvilio.rcalendar3;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Preference whose value is a color int stored in the default SharedPreferences under this
 * preference's key.
 */
public class HSVPreference extends DialogPreference implements OnColorChangedListener{

	private Context m_Context;
	private SharedPreferences m_sp;
	// 色選択HSV
	private HSVSelectView m_HSVView;
	// 色
	private int m_iColor;
	
	public HSVPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_Context = context;
		m_sp = PreferenceManager.getDefaultSharedPreferences(m_Context);
	}

	@Override
	protected View onCreateDialogView()
	{
	    // The dialog body is an empty LinearLayout with 5-pixel padding.
	    LinearLayout layout = new LinearLayout(m_Context);
	    layout.setPadding(5, 5, 5, 5);
	    return layout;
	}

	@Override
	protected void onBindDialogView(View v)
	{
	    super.onBindDialogView(v);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult)
	{
	}

	private void setValue(int value) 
	{
	}

	private int getValue(){
		// Returns -1 when nothing is stored yet under this key.
		return m_sp.getInt(getKey(), -1);
	}
	// 色が変更された
	@Override
	public void colorChanged(boolean ok, int color) {
		// Holds the picked color in memory only. Nothing is written to SharedPreferences here.
		m_iColor = color;
	}
	// 初期色の設定
	public void setDefault( int col ){
		
	}
	// プリファレンス色の更新
	private void update(){}
	

}
