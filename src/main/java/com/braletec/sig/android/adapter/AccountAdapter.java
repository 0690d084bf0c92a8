/*
 * Backs a single-choice list of accounts with header rows mixed in that cannot be selected. Each
 * header is a placeholder AccountBase in accounts, with its text in headers keyed by list
 * position. getItemViewType therefore returns 1 at header positions and 0 elsewhere, and getView
 * inflates and binds the matching layout through a ViewHolder kept in the view tag. Header
 * positions stay correct only while accounts is appended to in display order and never reordered.
 * Selection lives in selectedPosition and selectedRadioButton. selectItem checks the tapped row,
 * and getView resets check state on recycled rows from selectedPosition.
 */
package com.braletec.sig.android.adapter;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braletec.sig.android.R;
import com.braletec.sig.android.domain.AccountBase;

import java.util.ArrayList;
import java.util.TreeMap;

public class AccountAdapter extends BaseAdapter
{
  public ArrayList<AccountBase> accounts = new ArrayList();
  private Activity activity;
  private TreeMap<Integer, String> headers = new TreeMap();
  private int layoutResId;
  private RadioButton selectedRadioButton;
  /**
   * Integer.MIN_VALUE matches no position, so no row is checked until selectItem runs.
   */
  public int selectedPosition = -2147483648;

  public AccountAdapter(Activity activity)
  {
    this.activity = activity;
    this.layoutResId = R.layout.account_item_2;
  }

  public void addHeader(String headerText)
  {
    // A placeholder keeps getCount and positions in step with headers. For example, with three
    // accounts already added, the header goes at index 3.
    accounts.add(new AccountBase());
    this.headers.put(accounts.size() - 1, headerText);
    notifyDataSetChanged();
  }

  public int getViewTypeCount()
  {
    // Two types make the list hand a recycled view back only to a row of the same type, so a
    // cached holder always has the fields that type needs.
    return 2;
  }

  public int getItemViewType(int position)
  {
    return this.headers.containsKey(position) ? 1 : 0;
  }

  public boolean areAllItemsEnabled()
  {
    return false;
  }

  public boolean isEnabled(int position)
  {
    // Header rows cannot be clicked, so areAllItemsEnabled reports false.
    return getItemViewType(position) == 0;
  }

  public int getCount()
  {
    return this.accounts.size();
  }

  public Object getItem(int position)
  {
    return this.accounts.get(position);
  }

  public long getItemId(int position)
  {
    return position;
  }

  public View getView(int position, View convertView, ViewGroup parent)
  {
    View view = convertView;

    AccountBase account = accounts.get(position);
    int type = getItemViewType(position);

    ViewHolder holder = null;
    // A new view gets a holder stored in its tag. A recycled view reuses the holder found there.
    if (view == null)
    {
      holder = new ViewHolder();
      switch (type)
      {
      case 0:
        view = LayoutInflater.from(activity).inflate(this.layoutResId, parent, false);
        holder.nameView = ((TextView)view.findViewById(R.id.name_view));
        holder.maskView = ((TextView)view.findViewById(R.id.mask_view));
        holder.balanceView = ((TextView)view.findViewById(R.id.balance_view));
        holder.radioButton = ((RadioButton)view.findViewById(R.id.radio_button));
        holder.rowLayout = ((RelativeLayout)view);
        break;
      case 1:
        view = LayoutInflater.from(activity).inflate(R.layout.account_item, parent, false);
        holder.headerView = ((TextView)view.findViewById(R.id.header_view));
        break;
      }
      view.setTag(holder);
    }
    else
    {
      holder = (ViewHolder)view.getTag();
    }
    switch (type)
    {
    case 0:
      // The name falls back to the nickname. It is trimmed and centered only when one of the two
      // exists.
      String name = null;
      if (account.getName() != null)
        name = account.getName();
      else {
        name = account.getNickname();
      }
      if (name != null) {
        holder.nameView.setText(name.trim());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        holder.nameView.setLayoutParams(params);
      }
      holder.nameView.setTag(account.getId());
      // Wraps the mask in parentheses with a leading space, e.g. " (1234)".
      holder.maskView.setText(String.format(" (%s)", new Object[] { account.getMask() }));
      // A denied-reason message takes priority over the balance.
      if (account.getDeniedReasonMessage() != null) {
        holder.balanceView.setText(account.getDeniedReasonMessage());
        holder.balanceView.setVisibility(View.VISIBLE);
      } else if (account.getAvailableBalance() != null) {
        holder.balanceView.setText(account.getAvailableBalance().formatted());
        holder.balanceView.setVisibility(View.VISIBLE);
      } else {
        holder.balanceView.setVisibility(View.GONE);
      }
      if (holder.radioButton != null) {
        // The button is not clickable itself, so its check state changes only through selectItem
        // and getView.
        holder.radioButton.setClickable(false);

        // Recycled rows may have shown the selected account before, so every bind sets the checked
        // state explicitly.
        if (this.selectedPosition != position)
        {
          holder.radioButton.setChecked(false);
        } else {
          holder.radioButton.setChecked(true);
          if ((this.selectedRadioButton != null) && (holder.radioButton != this.selectedRadioButton))
            this.selectedRadioButton = holder.radioButton;
        }
      }
      // Accounts with a denied reason get the muted style, a hidden radio button and a disabled
      // row. All other accounts get the normal style.
      if (account.getDeniedReasonMessage() == null)
      {
        holder.radioButton.setVisibility(View.VISIBLE);
        holder.nameView.setTextAppearance(this.activity, R.style.style_account_2);
        holder.maskView.setTextAppearance(this.activity, R.style.style_account_2);
        holder.balanceView.setTextAppearance(this.activity, R.style.style_account_3);

        holder.rowLayout.setEnabled(true);
      }
      else
      {
        holder.radioButton.setVisibility(View.GONE);
        holder.nameView.setTextAppearance(this.activity, R.style.style_account);
        holder.maskView.setTextAppearance(this.activity, R.style.style_account);
        holder.balanceView.setTextAppearance(this.activity, R.style.style_account);
        holder.rowLayout.setEnabled(false);
      }

      break;
    case 1:
      // Header text is looked up by position. Its content description adds "Header" with no space
      // before it.
      holder.headerView.setText(this.headers.get(Integer.valueOf(position)));
      holder.headerView.setContentDescription(this.headers.get(Integer.valueOf(position)) + "Header");
      break;
    }
    return view;
  }

  public final void selectItem(int pos, View v)
  {
    // The previous button is unchecked only when a different position is chosen. v must contain
    // R.id.radio_button.
    if ((pos != this.selectedPosition) && (this.selectedRadioButton != null))
    {
      this.selectedRadioButton.setChecked(false);
    }
    this.selectedRadioButton = ((RadioButton)v.findViewById(R.id.radio_button));
    this.selectedRadioButton.setChecked(true);
    this.selectedPosition = pos;
  }

  /**
   * Header rows fill only headerView. Account rows fill the other five fields.
   */
  private static class ViewHolder
  {
    TextView headerView;
    TextView nameView;
    TextView maskView;
    TextView balanceView;
    RadioButton radioButton;
    RelativeLayout rowLayout;
  }
}
