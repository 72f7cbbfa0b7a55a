/*
 * A mutable row model for the drawer list; the shorter constructors default isHeader to false and
 * isVisible to true.
 */
package com.renvenor.app.navigationdrawer;

public class NavigationItem {
	public String title;
	public int icon;
	public boolean isHeader;
	public boolean isVisible = true;
	
	/**
	 * Field initializers run before the constructor body, so this is always false, whatever
	 * isVisible is later set to.
	 */
	public boolean checked = !isVisible;
	
	public NavigationItem(String title, int icon) {
		this(title, icon, false);
	}
	
	public NavigationItem(String title, int icon, boolean isHeader) {
		this(title, icon, isHeader, true);
	}
	
	public NavigationItem(String title, int icon, boolean isHeader, boolean isVisible) {
		this.title = title;
		this.icon = icon;
		this.isHeader = isHeader;
		this.isVisible = isVisible;
	}
}
