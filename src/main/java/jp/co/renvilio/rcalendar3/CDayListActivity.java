/*
 * Activity whose only step is the base onCreate; it sets no layout or state.
 */
package jp.co.renvilio.rcalendar3;

import android.app.Activity;
import android.os.Bundle;

public class CDayListActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
}
