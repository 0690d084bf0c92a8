package com.braletec.sig.android.activity;

import android.view.View;
import android.widget.SimpleAdapter;

import com.braletec.sig.android.R;

class QuickPayActivityActivity$3
    implements SimpleAdapter.ViewBinder
{

    final QuickPayActivityActivity activity;

    QuickPayActivityActivity$3(QuickPayActivityActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public boolean setViewValue(View view, Object obj, String s)
    {
        // Hides the memo view when its text is null or empty. Returning false still lets
        // SimpleAdapter bind the text.
        if (view.getId() == R.id.transaction_item_message)
        {
            int visibility;
            if (s == null || s.equals(""))
            {
                visibility = View.GONE;
            } else
            {
                visibility = View.VISIBLE;
            }
            view.setVisibility(visibility);
        }
        return false;
    }
}
