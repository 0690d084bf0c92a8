/*
 * Flattens several titled parts into one list in which each part takes a header row followed by
 * the rows of its own adapter. Every position method walks the parts in order, subtracting each
 * part's 1 + count until the position falls inside one. This keeps getCount, getItem,
 * getItemViewType and getView in agreement on the layout. Subclasses supply only the header view.
 */
package com.braletec.sig.android.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braletec.sig.android.R;
import com.braletec.sig.android.activity.PositionsActivity;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class MultiPartListAdapter extends BaseAdapter
{

    /**
     * Holds ListPart entries in display order. It is public, so callers fill it directly.
     */
    public ArrayList parts = new ArrayList();

    public MultiPartListAdapter()
    {
    }

    /**
     * Example: parts of 2 and 3 rows give position 0 for header A, 1 to 2 for A's rows, 3 for
     * header B and 4 to 6 for B's rows. getItem(5) skips A (5 − 3 = 2) and returns B's item 1. A
     * header position returns the ListPart itself, and a position past the end returns null.
     */
    public Object getItem(int position)
    {
        for(Iterator iterator = parts.iterator(); iterator.hasNext();)
        {
            ListPart part = (ListPart)iterator.next();
            if(position == 0)
                return part;
            if(position < 1 + part.adapter.getCount())
                return part.adapter.getItem(position - 1);
            position -= 1 + part.adapter.getCount();
        }

        return null;
    }

    public int getCount()
    {
        int count = 0;
        for(Iterator iterator = parts.iterator(); iterator.hasNext();)
        {
            ListPart part = (ListPart)iterator.next();
            count += 1 + part.adapter.getCount();
        }

        return count;
    }

    public int getViewTypeCount()
    {
        // Type 0 is reserved for headers, and each part's types get their own range after it. With
        // parts of 1 and 2 types the total is 4: A's rows use type 1, and B's rows use types 2 and
        // 3.
        int typeCount = 1;
        for(Iterator iterator = parts.iterator(); iterator.hasNext();)
        {
            ListPart part = (ListPart)iterator.next();
            typeCount += part.adapter.getViewTypeCount();
        }

        return typeCount;
    }

    public int getItemViewType(int position)
    {
        // Offsets are summed the same way as in getViewTypeCount, so a recycled view is handed
        // only to a part whose type range it came from. Returns -1 past the end.
        int typeOffset = 1;
        for(Iterator iterator = parts.iterator(); iterator.hasNext();)
        {
            ListPart part = (ListPart)iterator.next();
            if(position == 0)
                return 0;
            else
            if(position < 1 + part.adapter.getCount())
                return typeOffset + part.adapter.getItemViewType(position - 1);
            else
            {
                position -= 1 + part.adapter.getCount();
                typeOffset += part.adapter.getViewTypeCount();
            }
        }

        return -1;
    }

    public boolean isEnabled(int position)
    {
        // Headers are the only type-0 rows, so they are the only rows that cannot be clicked.
        return getItemViewType(position) != 0;
    }

    public View getView(int position, View view, ViewGroup parent)
    {
        for(Iterator iterator = parts.iterator(); iterator.hasNext();)
        {
            ListPart part = (ListPart)iterator.next();
            if(position == 0)
                return createHeaderView(part.title);
            // Within a part, position == count is its last row. On that row the child with this id is set
            // to GONE when present. The header check comes first, so an empty part never asks
            // for row -1.
            if(position == part.adapter.getCount())
            {
                View rowView = part.adapter.getView(position - 1, view, parent);
                View multiPartListView = rowView.findViewById(R.id.multi_part_list_view);
                if(multiPartListView != null)
                    multiPartListView.setVisibility(View.GONE);
                return rowView;
            }
            if(position < 1 + part.adapter.getCount())
                return part.adapter.getView(position - 1, view, parent);
            position -= 1 + part.adapter.getCount();
        }

        return null;
    }

    public abstract TextView createHeaderView(String title);

    public long getItemId(int position)
    {
        // Ids are flat positions, so they shift when parts or rows change.
        return position;
    }

    /**
     * A non-static inner class, so creating one needs an adapter instance, as in adapter.new
     * ListPart(...).
     */
    public class ListPart
    {

        PositionsActivity.PositionSummaryAdapter adapter;
        String title;

        public ListPart(String title, PositionsActivity.PositionSummaryAdapter adapter)
        {
            this.title = title;
            this.adapter = adapter;
        }
    }

}
