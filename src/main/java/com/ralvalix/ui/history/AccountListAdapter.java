/*
 * Backs a list of remembered accounts, drawing each row's name and a close icon from layouts
 * looked up by name through ResUtils. Tapping a row's close icon does four things in order: it
 * clears the saved preferences if that account is the remembered one, deletes its row from the
 * user table, drops it from the list and refreshes the view. The adapter keeps the caller's list
 * object, not a copy, so removals also show in that list. Once the last account is gone, it shows
 * the owning LoginPanel's empty tip.
 */
package com.ralvalix.ui.history;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvalix.utils.ResUtils;
import com.ralvalix.ui.LoginPanel;

import java.util.ArrayList;

public class AccountListAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private Context context;
	private LoginPanel owner;

	/**
	 * Same list the constructor was given; getCount and getView read it, and removeAccount shrinks
	 * it.
	 */
	public ArrayList<AccountItem> accounts;
	UserDbHelper dbHelper;

	public AccountListAdapter(LoginPanel owner,Context context, ArrayList<AccountItem> accountList) {
		this.context = context;
		this.accounts = accountList;
		this.inflater = LayoutInflater.from(context);
		this.owner = owner;
	}

	@Override
	public int getCount() {
		return accounts.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(ResUtils.getLayoutId(context, "yyrh_user_list_item"), parent, false);
			viewHolder = new ViewHolder();
			viewHolder.accountText = convertView.findViewById(ResUtils.getId(context, "history_account"));
			viewHolder.closeButton = convertView.findViewById(ResUtils.getId(context, "item_close"));
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Set on every call, so a recycled row's close icon deletes the account it shows.
		viewHolder.closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				removeAccount(position);
			}
		});

		viewHolder.accountText.setText(accounts.get(position).accountName);
		return convertView;
	}

	private void removeAccount(int index){
		String name = accounts.get(index).accountName;
		SharedPreferences preferences = this.context.getSharedPreferences("ninsw", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		String savedName = preferences.getString("username", "");
		// Saved username and password preferences are cleared only when the deleted account is the
		// remembered one. Otherwise only the database row goes.
		if (name.equals(savedName)) {
			editor.remove("username");
			editor.remove("password");
			editor.apply();
		}
		dbHelper = new UserDbHelper(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// 删除用户
		String sql_delete = "delete from user where name = ?";
		// The name is passed as a bound argument rather than pasted into the SQL text, and every
		// row with that name is deleted.
		db.execSQL(sql_delete, new Object[]{this.accounts.get(index).accountName});
		db.close();
		// The list entry is removed only after the delete has read its name at this index; the
		// rows after it then shift down by one.
		this.accounts.remove(index);
		if(this.accounts.size() == 0){
			this.owner.emptyTipView.setVisibility(View.VISIBLE);
		}
		notifyDataSetChanged();
	}

	class ViewHolder {
		TextView accountText;
		ImageView closeButton;
	}
}
