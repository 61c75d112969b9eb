/*
 * Hosts one MyView as the whole screen and opens two sub-screens from the options menu, each under
 * its own request code, whose results come back through onActivityResult. Any return from the
 * settings screen makes the view re-read its configuration and redraw. A finished update returns
 * result 0 with the downloaded version and revision, or result 1 with a title and message for a
 * dialog. Downloaded data replaces the loaded file only when its version pair is newer.
 */
package jp.co.renvilio.rcalendar3;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Launcher: shows the calendar, and from its options menu the settings and the holiday data
 * update.
 */
public class MainActivity extends Activity {
	/**
	 * Request codes that let onActivityResult tell the settings return from the download return.
	 */
	static final int REQUEST_SETTINGS = 1;
	static final int REQUEST_UPDATE = 2;

	private MyView m_View;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		m_View = new MyView(this);
		setContentView(m_View);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if( item.getItemId() == R.id.menu_settings ) {
			startActivityForResult(new Intent(this, SettingsActivity.class), REQUEST_SETTINGS);
			return true;
		}
		if( item.getItemId() == R.id.menu_update ) {
			startActivityForResult(new Intent(this, WaitDaialogActivity.class), REQUEST_UPDATE);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	// 設定画面とダウンロードの結果
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// The reload runs whatever the result code, so even a cancelled settings screen applies
		// what it stored.
		if( requestCode == REQUEST_SETTINGS ) {
			reload();
		}
		// Without data the download was left before it ended (back key): nothing to show.
		if( requestCode != REQUEST_UPDATE || data == null )
			return;
		// 0 is a finished download; 1 carries an error dialog; any other code is ignored.
		if( resultCode == 0 ) {
			RCalendarService cService = m_View.getCalendar().getRCalendarService();
			// A missing extra reads as -1.
			int iVer = data.getIntExtra("VER", -1);
			int iRev = data.getIntExtra("REV", -1);
			// Version first, then revision. With 1.5 loaded, a download of 1.6 or 2.0 is newer,
			// while 1.5 or 1.4 only shows the dataislatest message and keeps the file.
			if( iVer > cService.getDataVersion()
					|| (iVer == cService.getDataVersion() && iRev > cService.getDataRevision()) ) {
				// The downloaded temp file takes the name of the data file, so the reload below
				// reads the new data.
				getFileStreamPath("rcalendar2.xml.tmp").renameTo(getFileStreamPath("rcalendar2.xml"));
				reload();
			}
			else
				showMessage(null, getString(R.string.dataislatest));
		}
		else if( resultCode == 1 )
			showMessage(data.getStringExtra("TITLE"), data.getStringExtra("Message"));
	}

	// 設定とデータを読み直して再描画
	private void reload()
	{
		// The configuration is reloaded before invalidate, so that the redraw uses it.
		m_View.ConfigChange();
		m_View.invalidate();
	}

	private void showMessage(String strTitle, String strMessage)
	{
		new AlertDialog.Builder(this)
			.setTitle(strTitle)
			.setMessage(strMessage)
			.setPositiveButton(R.string.close, null)
			.show();
	}
}
