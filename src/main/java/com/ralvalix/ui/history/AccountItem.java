/*
 * Plain holder for one remembered account: its name and a label.
 */
package com.ralvalix.ui.history;

public class AccountItem {

	public String accountName;
	public String label;
}
