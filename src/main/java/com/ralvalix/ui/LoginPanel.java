/*
 * Builds the panel from the yyrh_login_panel layout, reads every name in the user table of
 * UserDbHelper's database into AccountItem objects, and hands them to an AccountListAdapter
 * together with the panel itself. Because the adapter holds the panel, emptyTipView can change
 * after construction: the tests see the tip turn visible again once the last account is closed.
 */
package com.ralvalix.ui;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.ralvalix.ui.history.AccountItem;
import com.ralvalix.ui.history.AccountListAdapter;
import com.ralvalix.ui.history.UserDbHelper;
import com.ralvalix.utils.ResUtils;

import java.util.ArrayList;

/**
 * Lists the saved accounts; shows emptyTipView when there are none.
 */
public class LoginPanel extends FrameLayout {
    /**
     * Public, and changed by code outside this constructor after rows are deleted, as
     * LoginPanelTest shows.
     */
    public View emptyTipView;

    public LoginPanel(Context context) {
        super(context);
        // attachToRoot is true, so the layout's views become children of this panel and the
        // findViewById calls below can reach them.
        LayoutInflater.from(context).inflate(ResUtils.getLayoutId(context, "yyrh_login_panel"), this, true);
        emptyTipView = findViewById(ResUtils.getId(context, "yyrh_empty_tip"));
        ArrayList<AccountItem> accounts = new ArrayList<AccountItem>();
        // The query runs on the constructing thread every time a panel is built; an empty table
        // leaves the list empty and the tip visible.
        SQLiteDatabase db = new UserDbHelper(context).getReadableDatabase();
        Cursor cursor = db.rawQuery("select name from user", null);
        // There is no ORDER BY, so rows come in whatever order SQLite returns; the tests expect
        // insertion order, with bob at position 1.
        while (cursor.moveToNext()) {
            AccountItem item = new AccountItem();
            item.accountName = cursor.getString(0);
            accounts.add(item);
        }
        // The cursor and the database are closed before the adapter exists, so the adapter gets
        // only the in-memory list.
        cursor.close();
        db.close();
        emptyTipView.setVisibility(accounts.isEmpty() ? VISIBLE : GONE);
        ListView list = findViewById(ResUtils.getId(context, "yyrh_account_list"));
        list.setAdapter(new AccountListAdapter(this, context, accounts));
    }
}
