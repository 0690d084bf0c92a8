package com.braletec.sig.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.R;
import com.braletec.sig.android.activity.JPActivity;
import com.braletec.sig.android.util.StringUtil;

public class JPSortableButtonBar extends LinearLayout
{

    /**
     * Null until the first click or selectButton call. setSelectedView and the click listener
     * unstyle the previous holder before replacing it.
     */
    private Button selectedButton;
    /**
     * Layout resource for separators, or -1 when the style gives none. The value -1 also makes
     * showAllChildren do nothing.
     */
    private int separatorLayout;
    private int unselectedBackground;
    private int selectedBackground;
    private int unselectedTextColor;
    private int selectedTextColor;
    /**
     * Direction of the current selection. It is reset to false whenever a different button is
     * clicked.
     */
    private boolean descending;
    private SortableButtonBarListener listener;
    private android.view.View.OnClickListener clickListener;

    public JPSortableButtonBar(Context context)
    {
        // Has no attributes to read, so every style field takes its default, separatorLayout included.
        this(context, null);
    }

    public JPSortableButtonBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        descending = false;
        clickListener = new android.view.View.OnClickListener() {

            public void onClick(View view)
            {
                BehaviorAnalyticsAspect.getInstance();
                BehaviorAnalyticsAspect.trackViewClick(view);
                if(selectedButton == view)
                    descending = !descending;
                else
                    descending = false;
                // The old button is unstyled before the new one is styled. When both are the same
                // button, this strips its prefix, so styleButton does not stack a second one.
                if(selectedButton != null)
                    styleButton(selectedButton, false);
                selectedButton = (Button)view;
                styleButton(selectedButton, true);
                if(listener != null)
                    listener.onSortChanged(((Integer)selectedButton.getTag()).intValue(), descending);
            }

        };
        // Indices 0 to 4 are positions within R.styleable.JPMTab. When an attribute is absent,
        // each color falls back to a default color resource and the separator falls back to -1.
        TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.JPMTab, 0, 0);

        try
        {
            unselectedBackground = styledAttributes.getResourceId(1, R.color.color_unselected_background);
            selectedBackground = styledAttributes.getResourceId(0, R.color.color_selected_background);
            unselectedTextColor = styledAttributes.getResourceId(3, R.color.color_unselected_text_color);
            selectedTextColor = styledAttributes.getResourceId(2, R.color.color_selected_text_color);
            separatorLayout = styledAttributes.getResourceId(4, -1);
        }
        finally
        {
            // recycle in finally releases the TypedArray even if a lookup throws; the array must
            // not be read after this.
            styledAttributes.recycle();
        }
    }

    /**
     * sortKey becomes the button's tag and labelId is a string resource for its label. A
     * separator goes before every button but the first; separators have no tag, which selectButton
     * relies on to skip them.
     */
    public final void addButton(int sortKey, int labelId)
    {
        Button button = (Button)LayoutInflater.from(getContext()).inflate(R.layout.jp_sortable_button_bar_item, this, false);
        button.setText(getResources().getString(labelId));
        button.setOnClickListener(clickListener);
        styleButton(button, false);
        button.setTag(Integer.valueOf(sortKey));
        if(separatorLayout != -1 && getChildCount() > 0)
            addView(LayoutInflater.from(getContext()).inflate(separatorLayout, this, false));
        addView(button);
    }

    public void setSortableButtonBarListener(SortableButtonBarListener listener)
    {
        this.listener = listener;
    }

    /**
     * Selects the button tagged sortKey without notifying the listener. A null direction keeps the
     * current one. Children are matched by tag, so buttons must already be added.
     */
    public final void selectButton(int sortKey, Boolean newDescending)
    {
        if(newDescending != null)
            descending = newDescending.booleanValue();
        int childCount = getChildCount();
        for(int i = 0; i < childCount; i++)
        {
            View view = getChildAt(i);
            Object tag = view.getTag();
            // Integer equals skips separators, whose tags are null. If several buttons share a
            // key, each match goes through setSelectedView in turn, so the last one ends up
            // selected.
            if(tag != null && tag.equals(Integer.valueOf(sortKey)))
            {
                setSelectedView(view);
                selectedButton = (Button)view;
                // setSelectedView has already given the button the prefix that matches descending.
                // These lines reapply the background and swap any opposite marker in the label.
                selectedButton.setBackgroundResource(selectedBackground);
                if(descending)
                {
                    String label = selectedButton.getText().toString();
                    selectedButton.setText(label.replace("\u25BC", "\u25B2"));
                } else
                {
                    String label = selectedButton.getText().toString();
                    selectedButton.setText(label.replace("\u25B2", "\u25BC"));
                }
            }
        }
    }

    private void setSelectedView(View view)
    {
        if(selectedButton != null)
            styleButton(selectedButton, false);
        selectedButton = (Button)view;
        styleButton(selectedButton, true);
    }

    /**
     * Requires the view's context to be a JPActivity whose customFontFactory holds an
     * OpenSans-Semibold typeface, or the cast fails. When selected, it prepends a direction marker
     * and builds the description from description_jp_sortable_button_bar. When unselected, it
     * removes both markers and uses the bare label as the description. Styling a button as
     * selected twice in a row prepends two markers, so callers unselect it first.
     */
    private void styleButton(Button button, boolean selected)
    {
        showAllChildren();
        button.setTypeface(((JPActivity)getContext()).customFontFactory.typefaces.get("OpenSans-Semibold"));
        if(selected)
        {
            button.setBackgroundResource(selectedBackground);
            button.setTextColor(getResources().getColor(selectedTextColor));
            if(descending)
            {
                button.setText((new StringBuilder("\u25B2")).append(button.getText()).toString());
                Object formatArgs[] = new Object[2];
                // getText is read after the prefix was added, so the formatted description
                // includes the marker.
                formatArgs[0] = button.getText();
                formatArgs[1] = "descending";
                button.setContentDescription(StringUtil.formatString(getContext(), R.string.description_jp_sortable_button_bar, formatArgs));
            } else
            {
                button.setText((new StringBuilder("\u25BC")).append(button.getText()).toString());
                Object formatArgs[] = new Object[2];
                formatArgs[0] = button.getText();
                formatArgs[1] = "ascending";
                button.setContentDescription(StringUtil.formatString(getContext(), R.string.description_jp_sortable_button_bar, formatArgs));
            }
        } else
        {
            button.setBackgroundResource(unselectedBackground);
            button.setTextColor(getResources().getColor(unselectedTextColor));
            button.setText(button.getText().toString().replace("\u25B2", ""));
            button.setText(button.getText().toString().replace("\u25BC", ""));
            button.setContentDescription(button.getText());
        }
    }

    /**
     * When no button is selected, only superclass state is saved, and restore then takes the plain
     * branch.
     */
    protected Parcelable onSaveInstanceState()
    {
        Parcelable parcelable = super.onSaveInstanceState();
        if(selectedButton != null)
        {
            Integer sortKey = (Integer)selectedButton.getTag();
            return new JPSortableButtonBarState(parcelable, sortKey.intValue(), descending);
        }
        return parcelable;
    }

    protected void onRestoreInstanceState(Parcelable parcelable)
    {
        if(parcelable != null && (parcelable instanceof JPSortableButtonBarState))
        {
            JPSortableButtonBarState state = (JPSortableButtonBarState)parcelable;
            descending = state.descending;
            // descending is assigned first and passed on again to selectButton. The buttons must
            // already exist, otherwise no child matches and nothing is selected.
            selectButton(state.tag, Boolean.valueOf(descending));
            super.onRestoreInstanceState(state.getSuperState());
        } else
        {
            super.onRestoreInstanceState(parcelable);
        }
    }

    /**
     * Sets every child visible, separators included, but only when a separator layout is
     * configured; otherwise child visibility is left unchanged.
     */
    private void showAllChildren()
    {
        if(separatorLayout != -1)
        {
            int childCount = getChildCount();
            for(int i = 0; i < childCount; i++)
                getChildAt(i).setVisibility(View.VISIBLE);

        }
    }


    /**
     * Carries the selected sort key and direction on top of the superclass state. The boolean
     * travels as an int, 1 or 0.
     */
    public static class JPSortableButtonBarState extends android.view.View.BaseSavedState
    {


        int tag;
        boolean descending;

        public void writeToParcel(Parcel parcel, int flags)
        {
            super.writeToParcel(parcel, flags);
            parcel.writeInt(tag);
            parcel.writeInt(descending ? 1 : 0);
        }

        public static final Parcelable.Creator<JPSortableButtonBarState> CREATOR = new Parcelable.Creator<JPSortableButtonBarState>() {

            public JPSortableButtonBarState createFromParcel(Parcel parcel)
            {
                return new JPSortableButtonBarState(parcel);
            }

            public JPSortableButtonBarState[] newArray(int size)
            {
                return new JPSortableButtonBarState[size];
            }

        };

        public JPSortableButtonBarState(Parcelable superState, int tag, boolean descending)
        {
            super(superState);
            this.tag = tag;
            this.descending = descending;
        }

        /**
         * Reads must follow the order used in writeToParcel: superclass data, then tag, then
         * direction.
         */
        public JPSortableButtonBarState(Parcel parcel)
        {
            super(parcel);
            tag = parcel.readInt();
            descending = parcel.readInt() != 0;
        }

    }


    /**
     * Invoked only from button clicks, never from selectButton or state restore.
     */
    public interface SortableButtonBarListener
    {

        /**
         * sortKey is the button's tag.
         */
        void onSortChanged(int sortKey, boolean descending);
    }

}
