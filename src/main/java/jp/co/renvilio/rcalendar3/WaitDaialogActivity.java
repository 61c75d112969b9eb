/*
 * Shows a waiting layout while a background thread downloads the file named by the HolidayDataURL
 * preference into the private file rcalendar2.xml.tmp. The result is preset to 1, so closing early
 * reports failure. When the thread ends, threadCallback sets 0 or 1 with resultIntent and
 * finishes. On success resultIntent carries VER and REV from the first line; on failure it carries
 * TITLE and Message for the caller to show.
 */
package jp.co.renvilio.rcalendar3;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WaitDaialogActivity extends AppCompatActivity {
    Intent  resultIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wait_daialog);

        // 結果を返すIntent
        resultIntent = new Intent();
        // ダウンロードが終わる前に(戻るキーで)閉じたときは失敗(1)を返す
        setResult(1);
        // ダウンロードはスレッドで行う
        Thread thread = new Thread( new Runnable() {
            public void run() {
                threadCallback(download());
            }
        });
        thread.start();
    }

    // ダウンロードスレッドのコールバック
    protected void threadCallback(int pRet) {
        setResult(pRet, resultIntent);
        finish(); // onActivityResultをコールする
    }

    // メッセージ表示（onActivityResultで出る）
    private void showMessage(String strTitle, String strMessage)
    {
        // ダイアログ組み立て
        resultIntent.putExtra("TITLE", strTitle);
        resultIntent.putExtra("Message", strMessage);
    }

    // URLからrcalendar2.xmlを取得して一時ファイルに保存する(成功:0 失敗:1)
    private int download()
    {
        HttpURLConnection   urlcon = null;
        InputStream         in = null;

        // ファイル作成
        FileOutputStream    fileOut;
        try {
            fileOut = openFileOutput("rcalendar2.xml.tmp", Context.MODE_PRIVATE);
        } catch (Exception e) {					// ファイル作成失敗
            showMessage(getString(R.string.error), getString(R.string.error_xmltm));
            return 1;
        }

        // URLを直接開いて内容を取得する
        final Pattern pattern = Pattern.compile("<rcalendar.*[ \t]ver=\"([0-9]*)\\.([0-9]*)\">", Pattern.CASE_INSENSITIVE|Pattern.MULTILINE);
        int     iVer, iRev;
        // Both stay -1 when the first line does not match.
        iVer = iRev = -1;
        String  strURL = PreferenceManager.getDefaultSharedPreferences(this).getString("HolidayDataURL", "https://data.example/rcalendar/rcalendar2.xml");

        try {
            // 接続する
            URL url = new URL(strURL);
            urlcon = ( HttpURLConnection )url.openConnection();

            in = urlcon.getInputStream();

            // バッファエリアに読み込む
            InputStreamReader   inStreamReader = new InputStreamReader(in);
            BufferedReader reader = new BufferedReader(inStreamReader);
            String line;
            int     i;
            i = 0;
            getString(R.string.dataislatest);
            while ((line = reader.readLine()) != null) {
                i++;
                // Only the first line is checked for the version.
                if (i == 1) {
                    Matcher matcher = pattern.matcher(line);
                    if (matcher.find()) {
                        if( matcher.groupCount() == 2 ) {
                            iVer = Integer.parseInt(matcher.group(1));
                            iRev = Integer.parseInt(matcher.group(2));
                        }
                    }
                }
                // readLine strips line terminators, so lines are written back-to-back.
                fileOut.write(line.getBytes());		// ファイルに書き出し
            }

            in.close();				// 接続解除
            fileOut.close();		// ファイルを閉じる
            resultIntent.putExtra("VER", iVer);
            resultIntent.putExtra("REV", iRev);
        } catch( IOException e ) {	// 接続に失敗した場合
            // The exception text becomes the message; the temp file is closed but left in place.
            showMessage(getString(R.string.error), e.toString());
            try {
                fileOut.close();
            } catch (IOException e2) {
            }
            return 1;
        } finally {
            // Runs on success and failure alike.
            if (urlcon != null) {
                urlcon.disconnect();
            }
        }
        return 0;
    }
}
