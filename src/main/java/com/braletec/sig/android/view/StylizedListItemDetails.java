/*
 * Plain holder for the data of one styled detail row: public text fields and flags, plus private
 * layout and colour settings that start at fixed defaults.
 */
package com.braletec.sig.android.view;

import com.braletec.sig.android.R;

public class StylizedListItemDetails{
    private int layoutResId = R.layout.stylized_list_item_details_item;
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
	public boolean visible = true;
    /**
     * These colour fields hold resource ids, not resolved colour values.
     */
    private int titleColor = R.color.color_title_color_2;
    private int valueColor = R.color.color_detail_color;
    private int detailColor = R.color.color_detail_color;

}
