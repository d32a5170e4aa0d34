/*
 * Checks the saved-account panel against a real SQLite database under Robolectric: it lists names
 * or shows the empty tip, and each row's close icon deletes that account and clears the remembered
 * login only when it belongs to that account. It also checks how ProgressWebView's progress bar
 * follows page loads and how its chrome client handles page alerts and console output.
 */
package com.ralvalix.ui;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralvalix.ui.history.AccountListAdapter;
import com.ralvalix.ui.history.UserDbHelper;
import com.ralvalix.ui.webview.ProgressWebView;
import com.ralvalix.utils.ResUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginPanelTest {
    /**
     * Robolectric gives each test a fresh application and file system, so the user table starts
     * empty.
     */
    final Context context = RuntimeEnvironment.getApplication();

    /**
     * Reads the table directly, so assertions check what is stored rather than what the adapter
     * shows.
     */
    List<String> saved() {
        SQLiteDatabase db = new UserDbHelper(context).getReadableDatabase();
        Cursor cursor = db.rawQuery("select name from user", null);
        List<String> names = new ArrayList<String>();
        while (cursor.moveToNext()) {
            names.add(cursor.getString(0));
        }
        cursor.close();
        return names;
    }

    ListView list(LoginPanel panel) {
        return (ListView) panel.findViewById(ResUtils.getId(context, "yyrh_account_list"));
    }

    /** Draws position into row (a new one when null) and taps its close icon. */
    View close(AccountListAdapter adapter, int position, View row, ListView list) {
        // Passing the previous row as convertView lets the adapter reuse it, so the close click
        // must act on the newly bound position, not the position the row first showed.
        row = adapter.getView(position, row, list);
        row.findViewById(ResUtils.getId(context, "item_close")).performClick();
        return row;
    }

    @Test
    public void panelListsSavedNamesOrTheEmptyTip() {
        // An empty table leaves the tip visible.
        assertEquals(View.VISIBLE, new LoginPanel(context).emptyTipView.getVisibility());
        SQLiteDatabase db = new UserDbHelper(context).getWritableDatabase();
        // Both rows go in with one statement, and the panel reads them in that order, so position
        // 1 shows bob.
        db.execSQL("insert into user (name) values ('ann'), ('bob')");
        LoginPanel panel = new LoginPanel(context);
        assertEquals(View.GONE, panel.emptyTipView.getVisibility());
        AccountListAdapter adapter = (AccountListAdapter) list(panel).getAdapter();
        assertEquals(2, adapter.getCount());
        View row = adapter.getView(1, null, list(panel));
        assertEquals("bob", ((TextView) row.findViewById(ResUtils.getId(context, "history_account"))).getText().toString());
    }

    @Test
    public void closeDeletesTheShownAccountAndForgetsOnlyTheRememberedOne() {
        // The preferences file ninsw remembers bob; closing another account leaves it alone, and
        // closing bob clears every key in it.
        SharedPreferences login = context.getSharedPreferences("ninsw", Context.MODE_PRIVATE);
        login.edit().putString("username", "bob").putString("password", "pw").commit();
        new UserDbHelper(context).getWritableDatabase().execSQL("insert into user (name) values ('ann'), ('bob'), ('cy')");
        LoginPanel panel = new LoginPanel(context);
        ListView list = list(panel);
        AccountListAdapter adapter = (AccountListAdapter) list.getAdapter();
        View row = adapter.getView(0, null, list);
        // Closing cy at position 2 deletes only that row and keeps bob's password.
        row = close(adapter, 2, row, list);
        assertEquals(asList("ann", "bob"), saved());
        assertEquals("pw", login.getString("password", null));
        // Closing bob, the remembered account, empties the preferences.
        row = close(adapter, 1, row, list);
        assertEquals(asList("ann"), saved());
        assertTrue(login.getAll().isEmpty());
        assertEquals(View.GONE, panel.emptyTipView.getVisibility());
        // The tip stays hidden while one account is left and shows once the last one is closed,
        // with table and adapter both empty.
        close(adapter, 0, row, list);
        assertEquals(0, adapter.getCount() + saved().size());
        assertEquals(View.VISIBLE, panel.emptyTipView.getVisibility());
    }

    @Test
    public void progressBarFollowsTheLoadAndPageDialogsAreHandled() {
        // ProgressWebView's first child is its ProgressBar.
        ProgressWebView view = new ProgressWebView(context, null);
        ProgressBar bar = (ProgressBar) view.getChildAt(0);
        WebChromeClient chrome = shadowOf(view).getWebChromeClient();
        // Each step gives progress, expected visibility and expected bar value: at 100 the bar
        // hides and keeps its last value, 60, and a new load at 10 shows it again.
        int[][] steps = {{30, View.VISIBLE, 30}, {60, View.VISIBLE, 60}, {100, View.GONE, 60}, {10, View.VISIBLE, 10}};
        for (int[] step : steps) {
            chrome.onProgressChanged(view, step[0]);
            assertEquals(step[1], bar.getVisibility());
            assertEquals(step[2], bar.getProgress());
        }
        // A JsResult with no receiver; the chrome client must cancel it and report the alert
        // handled.
        JsResult alert = new JsResult(null);
        assertTrue(chrome.onJsAlert(view, "http://localhost/", "hi", alert));
        assertTrue(shadowOf(alert).wasCancelled());
        // Console messages are reported handled as well.
        assertTrue(chrome.onConsoleMessage(new ConsoleMessage("hi", "page.js", 3, ConsoleMessage.MessageLevel.LOG)));
    }
}
