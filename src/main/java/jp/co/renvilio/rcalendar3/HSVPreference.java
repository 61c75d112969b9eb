/*
 * Preference that edits a color with an HSV picker in its dialog and stores it as an int in the
 * default shared preferences under the preference key. Binding the dialog loads the stored color
 * into the picker, each picker change is held in m_iColor, and a positive close writes that held
 * value back.
 */
package jp.co.renvilio.rcalendar3;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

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
	    // The dialog body is a LinearLayout with 5-pixel padding holding the HSV picker.
	    LinearLayout layout = new LinearLayout(m_Context);
	    layout.setPadding(5, 5, 5, 5);
	    m_HSVView = new HSVSelectView(m_Context);
	    m_HSVView.setColorChangedListener(this);
	    layout.addView(m_HSVView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	    return layout;
	}

	@Override
	protected void onBindDialogView(View v)
	{
	    super.onBindDialogView(v);
	    m_HSVView.setColor(getValue());
	}

	@Override
	protected void onDialogClosed(boolean positiveResult)
	{
		// Cancel leaves the stored value unchanged.
		if( positiveResult )
			setValue(m_iColor);
	}

	private void setValue(int value) 
	{
		// commit writes synchronously before returning.
		m_sp.edit().putInt(getKey(), value).commit();
	}

	private int getValue(){
		// Returns -1 when nothing is stored under the key yet.
		return m_sp.getInt(getKey(), -1);
	}
	// 色が変更された
	@Override
	public void colorChanged(boolean ok, int color) {
		m_iColor = color;
	}
	// 初期色の設定
	public void setDefault( int col ){
		
	}
	// プリファレンス色の更新
	private void update(){}
	

}
