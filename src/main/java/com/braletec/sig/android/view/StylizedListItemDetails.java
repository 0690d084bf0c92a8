package com.braletec.sig.android.view;

/**
 * Plain holder of list item settings. The integer fields start from fixed literal defaults.
 */
public class StylizedListItemDetails{
    private int layoutResId = 2130968964;
    public String icon;
    public String title;
    public String subtitle;
    public String value;
    public String label;
    public boolean clickable;
    public String hint;
    private boolean arrowVisible = false;
    private boolean dividerVisible = false;
    private boolean badgeVisible = false;
    private boolean enabled = false;
	public String detail;
	/**
	 * Unlike the private flags, visibility defaults to true.
	 */
	public boolean visible = true;
    private int titleColor = 2131624120;
    private int valueColor = 2131624135;
    private int detailColor = 2131624135;

}
