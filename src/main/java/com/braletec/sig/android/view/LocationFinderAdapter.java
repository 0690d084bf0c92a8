/*
 * ArrayAdapter that shows locations as rows with an icon, a type-and-distance text and a
 * name-and-address text. Rows are recycled through a ViewHolder kept in the row's tag. Whether a
 * location's type equals "branch", ignoring case, chooses both the type label string and the icon.
 */
package com.braletec.sig.android.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.braletec.sig.android.R;
import com.braletec.sig.android.activity.FindBranchActivity;
import com.braletec.sig.android.activity.JPActivity;
import com.braletec.sig.android.domain.BranchLocation;

import java.util.List;

public class LocationFinderAdapter extends ArrayAdapter<BranchLocation>
{
    /**
     * The same list handed to the superclass, kept so getView can index locations directly.
     */
    private List<BranchLocation> locations;
    /**
     * Per instance: each adapter keeps the inflater of the activity it was created for.
     */
    private LayoutInflater inflater;

    public LocationFinderAdapter(FindBranchActivity activity, List list)
    {
        super(activity, R.layout.location_finder_item, list);
        locations = list;
        if(activity instanceof JPActivity)
            inflater = ((JPActivity)activity).getLayoutInflater();
        else
            inflater = LayoutInflater.from(activity);
    }

    public int getItemViewType(int position)
    {
        return super.getItemViewType(position);
    }

    public int getViewTypeCount()
    {
        // A single row layout serves every location, so one view type is reported.
        return 1;
    }

    public View getView(int position, View view, ViewGroup parent)
    {
        BranchLocation location = locations.get(position);
        View rowView;
        ViewHolder holder;
        // A new row gets a fresh holder stored in its tag, and a recycled row brings its holder
        // back. The three child views are still looked up again on every call.
        if(view == null)
        {
            rowView = inflater.inflate(R.layout.location_finder_item, null);
            holder = new ViewHolder();
            rowView.setTag(holder);
        }
        else
        {
            rowView = view;
            holder = (ViewHolder)view.getTag();
        }
        holder.nameView = (TextView)rowView.findViewById(R.id.name_view_2);
        holder.distanceView = (TextView)rowView.findViewById(R.id.distance_view);
        holder.iconView = (ImageView)rowView.findViewById(R.id.icon_view);
        boolean isBranch = "branch".equalsIgnoreCase(location.getLocationType());
        // Built as the type label, a line break, the distance value, then the unit string. A
        // distance of 2.5 therefore shows the label with "2.5" and the unit text on the second
        // line.
        holder.distanceView.setText((new StringBuilder(String.valueOf(isBranch ? getContext().getString(R.string.location_finder_text_2) : getContext().getString(R.string.location_finder_text)))).append("\n").append(location.getDistance()).append(getContext().getString(R.string.location_finder_text_3)).toString());
        // The name goes on the first line, then the address and city joined by a comma and a
        // space.
        holder.nameView.setText((new StringBuilder(String.valueOf(location.getName()))).append("\n").append(location.getAddress()).append(", ").append(location.getCity()).toString());
        holder.iconView.setImageResource(isBranch ? R.drawable.ic_location_finder_2 : R.drawable.ic_location_finder);
        return rowView;
    }

    static class ViewHolder
    {

        TextView distanceView;
        ImageView iconView;
        TextView nameView;

    }


}
