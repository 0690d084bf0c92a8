package com.braletec.sig.android.view;

import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.braletec.sig.android.quickpay.R;

/**
 * The views of one navigation drawer row (R.layout.nav_drawer_item_layout), looked up once and
 * kept in the row's tag.
 */
public class ViewHolder {
    public final View arrow;
    public final TextView container;
    public final TextView badge;
    public final SeparatorView topDivider;
    public final SeparatorView bottomDivider;

    public ViewHolder(View row) {
        this.arrow = row.findViewById(R.id.nav_drawer_arrow);
        this.container = (TextView) row.findViewById(R.id.nav_drawer_item_label);
        this.badge = (TextView) row.findViewById(R.id.nav_drawer_item_badge);
        this.topDivider = (SeparatorView) row.findViewById(R.id.nav_drawer_divider_top);
        this.bottomDivider = (SeparatorView) row.findViewById(R.id.nav_drawer_divider_bottom);
    }

    /** Shows the label with the text size and colour (state list) resources given. */
    public final void bindLabel(String label, int textSizeResId, int colorResId) {
        this.container.setText(label);
        this.container.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.container.getResources().getDimension(textSizeResId));
        this.container.setTextColor(this.container.getResources().getColorStateList(colorResId));
        this.badge.setVisibility(View.GONE);
    }

    /** Shows the badge count; description, when given, is what is read out for it. */
    public final void bindBadge(String value, String description) {
        this.badge.setText(value);
        this.badge.setContentDescription(description);
        this.badge.setVisibility(View.VISIBLE);
    }
}
