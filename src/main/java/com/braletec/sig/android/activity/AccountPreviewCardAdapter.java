/*
 * List adapter that shows each account as a card with its nickname and mask, balance, and a
 * DetailView of the account's detail key/value pairs; it also answers section and sticky-header
 * queries. Sections are kept as parallel arrays: sections holds header titles and sectionPositions
 * holds each section's first list position, in ascending order. The constructor starts both empty;
 * then headers are blank views and every header id and item id is -1. Header lookups pick the last
 * section whose start is at or before the position.
 */
package com.braletec.sig.android.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.braletec.sig.android.domain.IAccount;
import com.braletec.sig.android.quickpay.R;
import com.braletec.sig.android.view.detail.AbstractDetailRow;
import com.braletec.sig.android.view.detail.DetailRow;
import com.braletec.sig.android.view.detail.DetailView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Custom adapter class to populate the accounts into the Stacked Card View.
 */
public class AccountPreviewCardAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer
{
    /**
     * Untyped list; getView casts each element to IAccount.
     */
    ArrayList accounts;
    String[] sections;
    /**
     * First list position of each section, parallel to sections; the lookups below assume
     * ascending order.
     */
    int[] sectionPositions;
    private HomeActivity activity;

    public AccountPreviewCardAdapter(final HomeActivity activity, ArrayList accounts)
    {
        this.accounts = accounts;
        this.activity = activity;
        this.sections = new String[0];
        this.sectionPositions = new int[0];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        IAccount comp = (IAccount) accounts.get(position);
        String nickname = comp.getNickname();
        String mask = comp.getMask();
        // For example, nickname "Checking" and mask "1234" give "Checking (1234)".
        String accountDesignation = String.format("%s (%s)", nickname, mask);
        String availableBalance = comp.getBalance().getValue();
        // A recycled card view is reused; only a missing one is inflated.
        if (convertView == null)
        {
            LayoutInflater inflater = LayoutInflater.from(activity);
            convertView = inflater.inflate(R.layout.account_preview_card_convert_view, null);
        }
        TextView nicknameText = (TextView) convertView.findViewById(R.id.nickname);
        if (nicknameText != null) nicknameText.setText(accountDesignation);

        TextView availableBalanceText = (TextView) convertView.findViewById(R.id.available_balance);

        if (availableBalanceText != null) availableBalanceText.setText(availableBalance);

        // A null detail map still yields an empty row array below, so a recycled card never keeps
        // the previous account's rows.
        ArrayList list = null;
        LinkedHashMap<String, String> accountDetails = comp.getDetailValues();
        if (accountDetails != null)
        {
            list = new ArrayList<>();
            for (final String detailTitle : accountDetails.keySet())
            {
                final String detailValue = accountDetails.get(detailTitle);
                // Rows follow the map's insertion order, because it is a LinkedHashMap, and long
                // values may wrap onto several lines.
                list.add(new DetailRow(detailTitle, detailValue, R.layout.account_preview_card_item).allowMultiLineText(true));
            }
        }
        DetailView detailRows = (DetailView) convertView.findViewById(R.id.details_list);
        detailRows.setRows(list == null ? new AbstractDetailRow[0]
                : (AbstractDetailRow[]) list.toArray(new AbstractDetailRow[list.size()]));

        return convertView;
    }

    @Override
    public Object[] getSections()
    {
        return sections;
    }

    @Override
    public int getPositionForSection(int section)
    {
        if (sectionPositions.length == 0)
        {
            return 0;
        }
        // Out-of-range section indices are clamped. With starts {0,3,7}, section 5 gives 7 and
        // section -2 gives 0.
        if (section >= sectionPositions.length)
        {
            section = sectionPositions.length - 1;
        }
        else if (section < 0)
        {
            section = 0;
        }
        return sectionPositions[section];
    }

    @Override
    public int getSectionForPosition(int position)
    {
        // Returns the section before the first start that lies past position. With starts {0,3,7},
        // position 4 stops at i=2 and returns 1, and position 9 passes every start and returns 2.
        // With starts {2,5}, position 1 returns -1.
        for (int i = 0; i < sectionPositions.length; i++)
        {
            if (position < sectionPositions[i])
            {
                return i - 1;
            }
        }
        return sectionPositions.length - 1;
    }

    // StickyListHeader implementation

    @Override
    public final View getHeaderView(final int position, final View reusableView, final ViewGroup parent)
    {
        // Return a blank view for "No results" case
        if (sections.length == 0)
        {
            // With no sections, a blank view stands in for every header.
            return new View(activity);
        }
        View headerView = reusableView;

        // A reused view that lacks the label view is replaced by a freshly inflated header.
        if (headerView == null ||
                headerView.findViewById(R.id.label) == null)
        {
            LayoutInflater inflater = activity.getLayoutInflater();
            headerView = inflater.inflate(R.layout.account_preview_card_header_view, null);
        }

        // Requires a section starting at or before position, so the index is not -1; the title is
        // shown upper-cased.
        String headerText = sections[getSectionIndex(position)].toUpperCase();

        TextView text = (TextView) headerView.findViewById(R.id.label);
        if (text != null)
        {
            text.setText(headerText);
        }
        return headerView;
    }

    @Override
    public final long getHeaderId(final int position)
    {
        long headerId;
        // Scans from the last section backwards. With starts {0,3,7}, position 5 gives header id
        // 1, so rows 3 to 6 share one sticky header.
        for (headerId = sectionPositions.length - 1; headerId >= 0; headerId--)
        {
            if (position >= sectionPositions[(int) headerId])
            {
                break;
            }
        }
        return headerId;
    }

    /** The last section starting at or before the position (the comparison was turned round in the decompiled code). */
    private int getSectionIndex(int position)
    {
        int result;
        // Same backward scan as getHeaderId, returning an int index into sections.
        for (result = sectionPositions.length - 1; result >= 0; result--)
        {
            if (position >= sectionPositions[result])
            {
                break;
            }
        }
        return result;
    }

    @Override
    public int getCount()
    {
        return accounts.size();
    }

    @Override
    public Object getItem(int position)
    {
        return accounts.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        long result;
        // Item ids are section indices, so every item in one section shares an id.
        for (result = sectionPositions.length - 1; result >= 0; result--)
        {
            if (position >= sectionPositions[(int) result])
            {
                break;
            }
        }
        return result;
    }
}
