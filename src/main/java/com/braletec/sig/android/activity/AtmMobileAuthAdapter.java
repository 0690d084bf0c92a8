/*
 * Turns the location list from the code response into rows showing site type, name, distance,
 * address, an icon and a spoken description. showLocations in AtmMobileAuthActivity creates it
 * with the response's list and keeps no other copy. A null list counts as empty.
 */
package com.braletec.sig.android.activity;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.braletec.sig.android.R;
import com.braletec.sig.android.domain.AtmMobileAuthLocation;
import com.braletec.sig.android.util.StringUtil;

import java.util.List;

public class AtmMobileAuthAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * May be null; getItemCount and onBindViewHolder both treat null as no rows.
     */
    private List<AtmMobileAuthLocation> locations;

    public AtmMobileAuthAdapter(List<AtmMobileAuthLocation> locations) {
        this.locations = locations;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_atm_mobileauth_item, parent, false);
        return new ViewHolderItem(v);
    }

    @Override
    public final int getItemCount() {
        return locations == null ? 0 : locations.size();
    }
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (locations == null) {
            return;
        }
        ViewHolderItem viewHolderItem = (ViewHolderItem) holder;

        Context context = viewHolderItem.siteTypeView.getContext();
        AtmMobileAuthLocation current = locations.get(position);
        // The string literal is on the left, so a null site type gets the branch label; "ATM" and
        // "ATM (Private Access)", matched ignoring case, get their own labels.
        viewHolderItem.siteTypeView.setText("ATM".equalsIgnoreCase(current.getSiteType()) ? context.getResources().getString(R.string.atm_type)
                : "ATM (Private Access)".equalsIgnoreCase(current.getSiteType()) ? context.getResources().getString(R.string.atm_private_type) : context.getResources().getString(R.string.branch_type));
        viewHolderItem.siteNameView.setText(current.getSiteName());
        // The distance value is followed directly by the miles string, with no separator added
        // here.
        viewHolderItem.distanceView.setText(current.getDistance() + context.getResources().getString(R.string.miles_content_description));
        // Non-empty parts are joined with ", ": line1 "A", an empty line2 and city "C" give "A,
        // C", while a missing city leaves a trailing ", ".
        viewHolderItem.addressView.setText(""
                + (!StringUtil.isNullOrEmpty(current.getAddressLine1()) ? (current.getAddressLine1() + ", ") : "")
                + (!StringUtil.isNullOrEmpty(current.getAddressLine2()) ? (current.getAddressLine2() + ", ") : "")
                + (!StringUtil.isNullOrEmpty(current.getCity()) ? current.getCity() : ""));

        // Both ATM site types share the ATM icon, and every other type gets the branch icon.
        viewHolderItem.iconView.setImageResource(current.getSiteType().equalsIgnoreCase("ATM")
                || current.getSiteType().equalsIgnoreCase("ATM (Private Access)") ? R.drawable.ic_local_atm_24dp_gray : R.drawable.ic_branch_24dp);

        // The spoken description joins the raw fields without the empty checks used for the
        // visible address.
        viewHolderItem.itemView.setContentDescription(viewHolderItem.siteTypeView.getText() + current.getDistance() +
                " ," + context.getResources().getString(R.string.miles_content_description) +
                " ," + "," +
                current.getSiteName() + "\n" +
                current.getAddressLine1() + "," + current.getAddressLine2() +
                "," + current.getCity());
    }
    /**
     * Looks up each row's child views once when the row is inflated, so binding does not search
     * again.
     */
    private static class ViewHolderItem extends RecyclerView.ViewHolder {
        TextView addressView;
        TextView siteNameView;
        TextView siteTypeView;
        TextView distanceView;
        ImageView iconView;

        public ViewHolderItem(View itemView) {
            super(itemView);
            addressView = (TextView) itemView.findViewById(R.id.atm_item_address);
            siteTypeView = (TextView) itemView.findViewById(R.id.atm_item_site_type);
            iconView = (ImageView) itemView.findViewById(R.id.atm_item_icon);
            distanceView = (TextView) itemView.findViewById(R.id.atm_item_distance);
            siteNameView = (TextView) itemView.findViewById(R.id.atm_item_site_name);
        }
    }
}
