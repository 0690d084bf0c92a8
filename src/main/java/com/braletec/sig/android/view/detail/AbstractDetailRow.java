package com.braletec.sig.android.view.detail;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.AccessibilityDelegateCompat;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.widget.ImageView;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.quickpay.R;
import com.braletec.sig.android.util.StringUtil;
import com.braletec.sig.android.view.OnJPItemSelectedListener;

/**
 * AbstractDetailRow is the abstract definition of a row object. The generics specify two types: the row type and the
 * value type.
 * 
 * The row type is the RowClass that extends AbstractDetailRow. The value type is the type of the value that the row
 * handles. E.g., Dollar.
 */
public abstract class AbstractDetailRow<T extends AbstractDetailRow, ValueType>
{
	/**
	 * Rows start enabled; only enableIf changes this.
	 */
	private boolean isEnabled = true; // by default, rows are enabled

	private boolean hidden;

	private boolean withSeparator;

	private boolean withChevron;

	private boolean hiddenLabel;

	private boolean isBold = false;

	private int labelColorResId;

	protected int valueColorResId;

	protected int backgroundColorResId;

	private View.OnClickListener listener;

	/**
	 * Sentinel for "no color resource chosen". The constructors put it in all three color fields,
	 * and subclasses check for it before applying a color.
	 */
	public static int NO_VALUE = -999;

	private Integer customChevron; // optional custom chevron

	private String alias; // view alias

	private boolean isImportant; // flag to indicate if a row is important

	public static final Parcelable.Creator<AbstractDetailRow> CREATOR = new Parcelable.Creator<AbstractDetailRow>()
	{
		public AbstractDetailRow[] newArray(int size)
		{
			return new AbstractDetailRow[0];
		}

		public AbstractDetailRow createFromParcel(Parcel in)
		{
			return null;
		}
	};

	protected String label;

	/**
	 * Stays "UNDEFINED" until withId or setId assigns an id.
	 */
	private String id = "UNDEFINED";

	protected String hint;

	protected ValueType value;

	/**
	 * Captured once at construction. reset displays this value and restores the field to it.
	 */
	protected ValueType originalValue;

	protected int valueViewId;

	protected int textSizeInSp;

	protected Typeface typeface;

	/**
	 * The ID of the layout resource to inflate.
	 */
	private int layout = R.layout.detail_row_abstract;

	/**
	 * The inflated row view.
	 */
	protected View rowView;

	private boolean multiLineText = false; // default to no multi-line text

	private boolean valueRequired;

	private boolean valueRequiredCustom;

	{
		this.valueViewId = R.id.value_do_not_use_this_id;
		// -1 stands until withTextSizeInSp supplies a size.
		this.textSizeInSp = -1;
	}

	/**
	 * value and originalValue start out as the same object. All color ids start as NO_VALUE.
	 */
	public AbstractDetailRow(String label, ValueType value)
	{
		super();
		this.label = label;
		this.value = value;
		this.originalValue = value;

		this.labelColorResId = NO_VALUE;
		this.valueColorResId = NO_VALUE;
		this.backgroundColorResId = NO_VALUE;
	}

	public AbstractDetailRow(int resId, ValueType value)
	{
		// Resolves the label through the application's resources, so ChaseApplication must already
		// have an instance.
		this(getString(resId), value);
	}

	public boolean isHidden()
	{
		return this.hidden;
	}

	/* 
	 * Reset the value of the row to its original value.
	 */
	public void reset()
	{
		// Updates both the field and the view. Some subclasses write straight to rowView in
		// setDisplayValue (AddressDetailRow, for one), so this can need an inflated row.
		this.value = originalValue;
		this.setDisplayValue(originalValue);
	}

	public boolean isEnabled()
	{
		return this.isEnabled;
	}

	public boolean isBold()
	{
		return this.isBold;
	}

	/**
	 * Enables the row if the supplied boolean is <code>true</code>, otherwise disables it.
	 */
	public T enableIf(boolean isEnabled)
	{
		this.isEnabled = isEnabled;
		// The cast is unchecked. It holds only when the subclass passes itself as T.
		return (T) this;
	}

	/**
	 * Hides the row if the supplied boolean is <code>true</code>, otherwise shows it.
	 */
	public T hideIf(boolean hidden)
	{
		this.hidden = hidden;
		return (T) this;
	}

	/**
	 * Toggling the boolean of a row to hide or unhide the row.
	 */
	public T toggleHidden()
	{
		this.hidden = !this.hidden;
		return (T) this;
	}

	public T toggleBold()
	{
		this.isBold = !this.isBold;
		return (T) this;
	}

	/**
	 * Boolean whether the row will have a separator.
	 */
	public boolean shouldShowSeparator()
	{
		return this.withSeparator;
	}

	/**
	 * Boolean whether the row will have a chevron.
	 */
	public boolean shouldShowChevron()
	{
		return this.withChevron;
	}

	/**
	 * States whether the row has a separator.
	 */
	public T withSeparator(boolean withSeparator)
	{
		this.withSeparator = withSeparator;
		// Returns the row as its own type T, like the other with/toggle methods.
		return (T) this;
	}

	/**
	 * States that the row should have a separator.
	 */
	public T withSeparator()
	{
		return this.withSeparator(true);
	}

	/**
	 * States whether the row should show the chevron on the right.
	 */
	public AbstractDetailRow<T, ValueType> withChevron(boolean withChevron)
	{
		this.withChevron = withChevron;
		return this;
	}

	/**
	 * States that the row should show a chevron.
	 */
	public AbstractDetailRow<T, ValueType> withChevron()
	{
		return this.withChevron(true);
	}

	/**
	 * States that the row should show a chevron. Also takes the chevron resource as a parameter,
	 * which can be used to show a custom chevron.
	 */
	public AbstractDetailRow<T, ValueType> withChevron(int chevronResId)
	{
		// The custom chevron is applied only inside onRowViewCreated, so it must be set before the
		// row is inflated.
		this.customChevron = chevronResId;
		return this.withChevron(true);
	}

	public boolean shouldHideLabel()
	{
		return this.hiddenLabel;
	}

	/**
	 * States whether the row should hide the label.
	 */
	public T withHiddenLabel(boolean hiddenLabel)
	{
		this.hiddenLabel = hiddenLabel;
		return (T) this;
	}

	/**
	 * Specify the view id of the view that should be used to display the value of the row.
	 */
	public void setValueViewId(int viewId)
	{
		// Subclasses use this id to find their value view. clearTransientData puts back the
		// default id.
		this.valueViewId = viewId;
	}

	public int getValueViewId()
	{
		return this.valueViewId;
	}

	/**
	 * Specify the id of the color for the row's label.
	 */
	public T withLabelColor(int resId)
	{
		this.labelColorResId = resId;
		return (T) this;
	}

	/**
	 * Specify the id of the color for the row's value.
	 */
	public T withValueColor(int resId)
	{
		this.valueColorResId = resId;
		return (T) this;
	}

	/**
	 * Specify the background color for the row.
	 */
	public T withBackgroundColor(int resId)
	{
		this.backgroundColorResId = resId;
		return (T) this;
	}

	/**
	 * Gets the label of the row.
	 */
	public String getLabel()
	{
		return this.label;
	}

	/**
	 * Change the row's label after creation.
	 */
	public T setLabel(String label)
	{
		this.label = label;
		return (T) this;
	}

	/**
	 * Set the Label of the row to a specific string as a stringId
	 */
	public T setLabel(int stringId)
	{
		this.label = getString(stringId);
		return (T) this;
	}

	/**
	 * Assign an id to the row.
	 */
	public T withId(String idName)
	{
		this.id = idName;
		return (T) this;
	}

	/**
	 * Assign an alias to the row.
	 */
	public T withAlias(String alias)
	{
		this.alias = alias;
		return (T) this;
	}

	/**
	 * Gets the value of the row.
	 */
	public Object getValue()
	{
		// Returns the stored field. Subclasses that read their value from the view override this,
		// and getStringValue and validation then follow the override.
		return this.value;
	}

	protected void setValue(ValueType value)
	{
		this.value = value;
	}

	/**
	 * A null value gives null rather than "null".
	 */
	public final String getStringValue()
	{
		if (this.getValue() == null)
		{
			return null;
		}
		else
		{
			return this.getValue().toString();
		}
	}

	/**
	 * Gets the label's color's resource id.
	 */
	public int getLabelColorResId()
	{
		return this.labelColorResId;
	}

	/**
	 * Gets the value's color's resource id.
	 */
	public int getValueColorResId()
	{
		return this.valueColorResId;
	}

	/**
	 * Gets the background color resource id.
	 */
	public int getBackgroundColorResId()
	{
		return this.backgroundColorResId;
	}

	/**
	 * Boolean whether the row is clickable.
	 */
	public boolean isClickable()
	{
		// A row counts as clickable exactly when a listener has been set.
		return this.listener != null;
	}

	/**
	 * Specify hint text for the row.
	 */
	public T withHint(String hint)
	{
		this.hint = hint;
		return (T) this;
	}

	/**
	 * Specify a hint text with stringId
	 * for the row.
	 */
	public T withHint(int stringId)
	{
		this.hint = getString(stringId);
		return (T) this;
	}

	/**
	 * Gets the hint text for the row.
	 */
	public String getHint()
	{
		return hint;
	}

	/**
	 * Set the layout id of the row's layout file.
	 */
	public void setLayout(int layout)
	{
		this.layout = layout;
	}

	/**
	 * Gets the layout id of the row's layout file.
	 */
	public int getLayout()
	{
		return this.layout;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getId()
	{
		return this.id;
	}

	/**
	 * Subclass overrides to configure the row once the row view has been inflated.
	 */
	protected abstract void onRowViewCreated(Context context);

	/**
	 * The order matters. rowView must be stored before the subclass hook reads it. The hook must
	 * run before setAccessibility and setDisplayValue, because subclasses look up views there
	 * (AmountDetailRow's amountView) that those two calls then use.
	 */
	protected final void onRowViewCreated(View rowView, Context context)
	{
		BehaviorAnalyticsAspect.getInstance();
		BehaviorAnalyticsAspect.setRowContentDescription(this, rowView);

		this.rowView = rowView;
		onRowViewCreated(context);
		setAccessibility();
		this.setDisplayValue(this.value);

		// Needs an ImageView with the chevron id in the row layout.
		if (customChevron != null)
		{
			((ImageView) this.rowView.findViewById(R.id.chevron)).setImageResource(this.customChevron);
		}
		// The view is tagged with the label only when StringUtil.D accepts it.
		if (StringUtil.isNotBlank(label))
		{

			setViewTag(label);
		}

	}

	/**
	 * Package-private, so only subclasses in this package can implement it.
	 */
	abstract void setDisplayValue(ValueType value);

	/**
	 * Sets the row's content description for accessibility.
	 */
	protected void setAccessibility()
	{
		// Before inflation there is no view to attach a delegate to, so nothing happens.
		if (rowView != null)
		{
			final AbstractDetailRow row = this;
			ViewCompat.setAccessibilityDelegate(rowView, new AccessibilityDelegateCompat()
			{
				@Override
				public boolean performAccessibilityAction(View host, int eventType, Bundle params)
				{
					// Every accessibility action resets the description to the current label and
					// reports the action as handled.
					super.performAccessibilityAction(host, eventType, params);
					host.setContentDescription(row.getLabel());
					return true;
				}
			});
			// Runs only when rowView exists, after the subclass hook has found its sub-views.
			setSubViewContentDescription();
		}
	}

	/**
	 * Override to set content descriptions on the views within the row.
	 */
	protected void setSubViewContentDescription()
	{
		// Override in subclass
	}

	/**
	 * Gets the inflated row view.
	 */
	public View getRowView()
	{
		return this.rowView;
	}

	/**
	 * Attach a click listener the row.
	 */
	public T setOnClickListener(View.OnClickListener l)
	{
		// Replaces any listener that was already set.
		this.listener = l;
		return (T) this;
	}

	/**
	 * Updating the view's clickListener with the possibility for overwriting an existing clickListener
	 */
	public T setOnClickListener(View.OnClickListener l, boolean overWriteCurrentListener)
	{
		// With false, the current listener, including null, is kept.
		if (overWriteCurrentListener)
		{
			this.listener = l;
		}
		return (T) this;
	}

	/**
	 * Get the click listener for the supplied row.
	 */
	public View.OnClickListener getOnClickListener()
	{
		return this.listener;
	}
	
	
	/**
	 * Drops the view reference and any custom value view id. Until the row is inflated again,
	 * setViewTag, getViewTag and subclasses that read rowView cannot be used.
	 */
	public void clearTransientData()
	{
		this.valueViewId = R.id.value_do_not_use_this_id;
		this.rowView = null;
	}
	
	/**
	 * Gets the string resource with the associated id, mainly used within subclasses
	 * 
	 * @param resId
	 */
	protected static String getString(int resId)
	{
		// Requires the ChaseApplication instance to exist.
		return ChaseApplication.getInstance().getResources().getString(resId);
	}

	public boolean getIsRequired()
	{
		return this.valueRequired;
	}

	public boolean getIsRequiredCustom()
	{
		return this.valueRequiredCustom;
	}

	public boolean getIsRequiredOrRequiredCustom()
	{
		// Listeners for required fields are attached under either flag. isValid and
		// isMissingRequiredValue look only at valueRequired.
		return this.valueRequired || this.valueRequiredCustom;
	}

	/**
	 * Specify whether this row can display multiple lines of text. By default, it cannot.
	 */
	public T allowMultiLineText(boolean multiLineText)
	{
		this.multiLineText = multiLineText;
		return (T) this;
	}

	/**
	 * Whether this row can display multiple lines of text.
	 */
	public boolean isMultiLineText()
	{
		return this.multiLineText;
	}

	public T isRequired()
	{
		this.valueRequired = true;
		return (T) this;
	}

	public T isRequiredIf(boolean requiredFlag)
	{
		this.valueRequired = requiredFlag;
		return (T) this;
	}

	public T setIsRequired(boolean isRequired)
	{
		this.valueRequired = isRequired;
		return (T) this;
	}

	/**
	 * Sets only the custom flag. This flag does not affect isValid.
	 */
	public T isRequiredCustom()
	{
		this.valueRequiredCustom = true;
		return (T) this;
	}

	/**
	 * Checks to see if the string value is null or blank. 
	 * 
	 * @return true if the string value is null or empty. 
	 *         false if the string has any other content.
	 */
	public boolean hasNullOrEmptyStringValue()
	{
		// The result is StringUtil.C applied to getStringValue, which may be null.
		return StringUtil.isBlank(getStringValue());
	}

	public boolean isMissingRequiredValue()
	{
		return this.valueRequired && hasNullOrEmptyStringValue();
	}

	/**
	 * Check if the row is valid
	 * @return True if row is valid, false otherwise. 
	 *         By default, a required row is valid only if it has a value.
	 */
	public boolean isValid()
	{
		// A row that is not required is always valid.
		return getIsRequired() ? !hasNullOrEmptyStringValue() : true;
	}

	public String getAlias()
	{
		return this.alias;
	}

	/**
	 * Every row class has different view-setups, which result in different methods to get the value. Furthermore,
	 * different rows have different requirements and there not always is a requirement. Row classes override this
	 * method where needed.
	 */
	public void attachRequiredKeyListener(DetailViewRequiredFieldValidator.RequiredFieldTextWatcher listener)
	{
		// Will be overridden if necessary. DO NOT ADD ANYTHING
	}

	/**
	 * Attaches a listener notified when an item is selected. Does nothing by default.
	 */
	public void attachRequiredSelectedItemListener(OnJPItemSelectedListener listener)
	{
	}

	/**
	 * Use this to save the current state of your row
	 */
	public Parcelable onSaveInstanceState()
	{
		// null means the row has no state to save.
		return null;
	}

	/**
	 * Use this method to restore the row's state.
	 */
	public void onRestoreInstanceState(Parcelable state)
	{
	}

	/**
	 * sets the android:tag of the rowView.
	 * @param tagName
	 */
	public void setViewTag(String tagName)
	{
		// rowView must be non-null.
		this.rowView.setTag(tagName);
	}
	
	/**
	 * returns the tag name of rowView
	 */
	public String getViewTag()
	{
		// Assumes the tag is a String or null.
		return (String) this.rowView.getTag();
	}

	/**
	 * Set the row's importance
	 */
	public void setImportant()
	{
		this.isImportant = true;
	}

	/**
	 * Is the row important or not
	 */
	public boolean isImportant()
	{
		return this.isImportant;
	}

	public T withTextSizeInSp(int textSizeInSp)
	{
		this.textSizeInSp = textSizeInSp;
		return (T) this;
	}

	public T withTextTypeface(int typefaceStyle)
	{
		// Expects a style constant such as Typeface.BOLD.
		this.typeface = Typeface.defaultFromStyle(typefaceStyle);
		return (T) this;
	}

	public Typeface getTypeface()
	{
		return this.typeface;
	}
	
	
}
