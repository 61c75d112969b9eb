/*
 * Runs the menu's holiday data update end to end. A local HttpServer serves the stub XML, the
 * HolidayDataURL preference is pointed at it, and the menu item is clicked. The started download
 * activity is then built from the recorded intent and awaited, and its result is fed back into
 * MainActivity. The tests then check the loaded version, the "latest" dialog, the back key result
 * and a 404.
 */
package jp.co.renvilio.rcalendar3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The holiday data update from the options menu, against a server of the test's own on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class HolidayDataUpdateTest {

	/**
	 * Read again on every request, relative to the working directory.
	 */
	private static final File DATA = new File("stubs/rcalendar/rcalendar2.xml");
	private HttpServer server;
	private String url;

	@Before
	public void serve() throws Exception
	{
		// Port 0 lets the system pick a free port, which is read back below to build the URL.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Only this path is registered, so any other file under /rcalendar/ gets HttpServer's 404.
		server.createContext("/rcalendar/rcalendar2.xml", exchange -> {
			byte[] data = Files.readAllBytes(DATA.toPath());
			exchange.sendResponseHeaders(200, data.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(data);
			}
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/rcalendar/";
	}

	@After
	public void stop()
	{
		// Delay 0: the server stops without waiting for open exchanges.
		server.stop(0);
	}

	/** Points the setting at the URL, picks the update menu item and starts the download screen it asks for. */
	private static Activity startUpdate(Activity main, String strURL)
	{
		// commit writes synchronously, so the URL is stored before the menu click starts the
		// download.
		PreferenceManager.getDefaultSharedPreferences(main).edit().putString("HolidayDataURL", strURL).commit();
		shadowOf(main).clickMenuItem(R.id.menu_update);
		// Robolectric only records the started intent, so the download activity is built from it
		// here.
		return Robolectric.buildActivity(WaitDaialogActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
	}

	/** Runs the update from the URL and hands the download's result back. */
	static void update(Activity main, String strURL) throws Exception
	{
		Activity wait = startUpdate(main, strURL);
		// Polls for up to 100 × 50 ms = 5 s for the download screen to finish itself.
		for( int i = 0; i < 100 && !wait.isFinishing(); i++ )
			Thread.sleep(50);
		assertTrue(wait.isFinishing());
		// Hands the result back as the system would, so MainActivity.onActivityResult runs with
		// REQUEST_UPDATE.
		shadowOf(main).receiveResult(wait.getIntent(), shadowOf(wait).getResultCode(), shadowOf(wait).getResultIntent());
	}

	private MainActivity update(String strFile) throws Exception
	{
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		update(main, url + strFile);
		return main;
	}

	private static RCalendarService data(MainActivity main)
	{
		MyView view = (MyView) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
		return view.getCalendar().getRCalendarService();
	}

	@Test
	public void newerDataReplacesTheFileAndIsLoaded() throws Exception
	{
		// Nothing has been downloaded yet, so the stub file's version 1, revision 5 counts as
		// newer and replaces the data.
		MainActivity main = update("rcalendar2.xml");
		assertEquals(1, data(main).getDataVersion());
		assertEquals(5, data(main).getDataRevision());
		assertTrue(main.getFileStreamPath("rcalendar2.xml").exists());
		assertEquals(RCalendarService.EnumDayType.HOLIDAY, data(main).isHoliday(RCalendarService.JAPAN, 2026, 11, 3, null));
	}

	@Test
	public void sameVersionShowsDataIsLatestAndKeepsTheData() throws Exception
	{
		update("rcalendar2.xml");
		byte[] loaded = Files.readAllBytes(org.robolectric.RuntimeEnvironment.getApplication().getFileStreamPath("rcalendar2.xml").toPath());
		// The second download has the same version pair, so the dialog appears and the file keeps
		// its bytes.
		MainActivity main = update("rcalendar2.xml");
		assertEquals(main.getString(R.string.dataislatest), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals(5, data(main).getDataRevision());
		assertArrayEquals(loaded, Files.readAllBytes(main.getFileStreamPath("rcalendar2.xml").toPath()));
	}

	@Test
	public void backKeyDuringTheDownloadIsAFailure() throws Exception
	{
		// The latch holds the server's answer until after the back key, so the download is still
		// pending when it is pressed.
		CountDownLatch answer = new CountDownLatch(1);
		server.createContext("/rcalendar/slow.xml", exchange -> {
			try { answer.await(); } catch( InterruptedException e ) { }
			// A length of -1 sends a 404 with no body.
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
		});
		Activity wait = startUpdate(Robolectric.buildActivity(MainActivity.class).setup().get(), url + "slow.xml");
		wait.onBackPressed();
		answer.countDown();
		assertTrue(wait.isFinishing());
		// Result code 1 is the error result that MainActivity turns into a dialog.
		assertEquals(1, shadowOf(wait).getResultCode());
	}

	@Test
	public void missingFileEndsInTheErrorDialog() throws Exception
	{
		MainActivity main = update("missing.xml");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.error), shadowOf(dialog).getTitle());
		// The 404 surfaces as FileNotFoundException in the dialog text.
		assertTrue(shadowOf(dialog).getMessage().toString(), shadowOf(dialog).getMessage().toString().contains("FileNotFoundException"));
		// The data stays at the built-in revision.
		assertEquals(RCalendarService.DATAREV, data(main).getDataRevision());
	}
}
