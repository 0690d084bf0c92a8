package com.braletec.sig.android.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braletec.sig.android.activity.PositionsActivity;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Flattens parts into one list: each part adds a header row, then its adapter's rows. With parts
 * of 2 and 3 rows, the count is 7. Position 0 is header A, 1–2 are A's rows, 3 is header B, and
 * 4–6 are B's rows.
 */
public abstract class MultiPartListAdapter extends BaseAdapter
{

    public ArrayList parts = new ArrayList();

    public MultiPartListAdapter()
    {
    }

    /**
     * A header position returns the ListPart itself; a position past the end returns null.
     */
    public Object getItem(int i)
    {
        for(Iterator iterator = parts.iterator(); iterator.hasNext();)
        {
            ListPart listpart = (ListPart)iterator.next();
            if(i == 0)
                return listpart;
            if(i < 1 + listpart.adapter.getCount())
                return listpart.adapter.getItem(i - 1);
            i -= 1 + listpart.adapter.getCount();
        }

        return null;
    }

    public int getCount()
    {
        int i = 0;
        for(Iterator iterator = parts.iterator(); iterator.hasNext();)
        {
            ListPart listpart = (ListPart)iterator.next();
            i += 1 + listpart.adapter.getCount();
        }

        return i;
    }

    /**
     * Type 0 is the header. Each part's types are shifted past the types of earlier parts, e.g.
     * part A with 2 types uses 1–2 and part B starts at 3.
     */
    public int getViewTypeCount()
    {
        int i = 1;
        for(Iterator iterator = parts.iterator(); iterator.hasNext();)
        {
            ListPart listpart = (ListPart)iterator.next();
            i += listpart.adapter.getViewTypeCount();
        }

        return i;
    }

    public int getItemViewType(int i)
    {
        int j = 1;
        for(Iterator iterator = parts.iterator(); iterator.hasNext();)
        {
            ListPart listpart = (ListPart)iterator.next();
            if(i == 0)
                return 0;
            else
            if(i < 1 + listpart.adapter.getCount())
                return j + listpart.adapter.getItemViewType(i - 1);
            else
            {
                i -= 1 + listpart.adapter.getCount();
                j += listpart.adapter.getViewTypeCount();
            }
        }

        return -1;
    }

    public boolean isEnabled(int i)
    {
        // Headers are disabled; an out-of-range position (-1) counts as enabled.
        return getItemViewType(i) != 0;
    }

    public View getView(int i, View view, ViewGroup viewgroup)
    {
        for(Iterator iterator = parts.iterator(); iterator.hasNext();)
        {
            ListPart listpart = (ListPart)iterator.next();
            if(i == 0)
                return createHeaderView(listpart.title);
            // Within a part, i == count is its last row. On that row the child with this id is set
            // to GONE (8) when present. The header check comes first, so an empty part never asks
            // for row -1.
            if(i == listpart.adapter.getCount())
            {
                View view1 = listpart.adapter.getView(i - 1, view, viewgroup);
                View view2 = view1.findViewById(0x7f0f012f);
                if(view2 != null)
                    view2.setVisibility(8);
                return view1;
            }
            if(i < 1 + listpart.adapter.getCount())
                return listpart.adapter.getView(i - 1, view, viewgroup);
            i -= 1 + listpart.adapter.getCount();
        }

        return null;
    }

    public abstract TextView createHeaderView(String s);

    public long getItemId(int i)
    {
        // The id is the flat position, headers included.
        return (long)i;
    }

    public class ListPart
    {

        PositionsActivity.PositionSummaryAdapter adapter;
        String title;

        public ListPart(String s, PositionsActivity.PositionSummaryAdapter positionsummaryadapter)
        {
            title = s;
            adapter = positionsummaryadapter;
        }
    }

}
