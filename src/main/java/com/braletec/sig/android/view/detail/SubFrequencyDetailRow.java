package com.braletec.sig.android.view.detail;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.AccessibilityDelegateCompat;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.domain.FrequencyOption;
import com.braletec.sig.android.domain.SubFrequencyOption;
import com.braletec.sig.android.quickpay.R;
import com.braletec.sig.android.util.StringUtil;

import java.util.List;

/**
 * Row with one or two spinners. Their labels come from subFrequencyOptions, matched by the type of
 * each mapping in frequencyOption.
 */
public class SubFrequencyDetailRow extends AbstractDetailRow {
    // these are the current selected ids
    // [0] current id for spinner 1
    // [1] current id for spinner 2
    // should be initiated with default ids when
    // SubFrequencyDetailRow(...) perform
    private String[] currentIds = new String[2];
    private String[] defaultIds = new String[2];
    private FrequencyOption frequencyOption;
    private FrequencyOption originalFrequencyOption;
    private String[] frequencyLabels = null;
    private String[] dayLabels = null;
    private String prefix = null;
    private String[] textLabels = new String[2];

    // These represent the indexes of each of the spinners in their list of labels for the default official ID.
    // They are used as fallbacks.
    int[] defaultPositions = new int[2];
    // default selected position for frequency spinners, set to -1
    int[] selectedPositions = new int[] { -1, -1 };

    List<SubFrequencyOption> subFrequencyOptions;

    /**
     * Index into subFrequencyOptions of the option behind each spinner, or -1 until a type
     * matches. selectedPositions above holds the position of currentIds, or -1 when no id matched,
     * in which case defaultPositions is used.
     */
    int[] optionIndexes = new int[] { -1, -1 };

    private AdapterView.OnItemSelectedListener[] itemListeners = new AdapterView.OnItemSelectedListener[2];

    // check if it has second level
    boolean hasSecondLevel = false;

    // the layout id, if 0 the default layout will be
    // used
    int layoutId = 0;

    // spinner item layout id
    int spinnerItemLayout = 0;

    /**
     * A constructor that generates a detail row.
     * 
     * @param label A label for the field
     * @param frequencyOption The frequency of transfer custom ID for the spinner
     * @param defaultId1 The default ID for the frequency spinner
     * @param defaultId2 The default ID for the day spinner
     * @param originalFrequencyOption The frequency option restored by reset()
     * @param originalDefaultId1 The frequency spinner ID restored by reset()
     * @param originalDefaultId2 The day spinner ID restored by reset()
     * @param subFrequencyOptions a list of SubFrequencyOption
     * @param itemSelectedListener1 a listener that handles the processing of the field for the frequency spinner
     *        selection
     * @param itemSelectedListener2 a listener for the day spinner selection
     */
    public SubFrequencyDetailRow(String label, FrequencyOption frequencyOption, String defaultId1, String defaultId2,
            FrequencyOption originalFrequencyOption, String originalDefaultId1, String originalDefaultId2,
            List subFrequencyOptions, AdapterView.OnItemSelectedListener itemSelectedListener1,
            AdapterView.OnItemSelectedListener itemSelectedListener2) {
        // The value is empty; the row shows the prefix and spinners instead.
        super(label, "");
        this.frequencyOption = frequencyOption;
        this.originalFrequencyOption = originalFrequencyOption;

        currentIds[0] = defaultId1;
        currentIds[1] = defaultId2;

        this.defaultIds[0] = originalDefaultId1;
        this.defaultIds[1] = originalDefaultId2;

        this.subFrequencyOptions = subFrequencyOptions;

        this.itemListeners[0] = itemSelectedListener1;
        this.itemListeners[1] = itemSelectedListener2;

        // Runs before the row view exists. loadSubFrequencyLabels reads currentIds, so the ids are
        // assigned first.
        loadSubFrequencyMappings();
    }

    /**
     * The first mapping with a type fills spinner 1 and each later one overwrites spinner 2.
     * textLabels is indexed by mapping position, skipped ones included, so more than two mappings
     * run past its two slots. frequencyLabels must be null on entry for spinner 1 to be filled again;
     * setFrequencyOption clears it first.
     */
    private void loadSubFrequencyMappings() {
        int count = -1; // index of the mapping
        hasSecondLevel = false;
        // With no option, both label arrays stay null and hasSecondLevel stays false.
        if (frequencyOption == null) return;
        for (FrequencyOption.SubFrequencyMapping freqMapping : frequencyOption.getSubFrequencyMapping()) {
            count++;
            if (freqMapping.getType() == null) {
                continue;
            }

            if (frequencyLabels == null) {
                frequencyLabels = loadSubFrequencyLabels(freqMapping.getType(), freqMapping.getDefaultId(), 0);
            } else {
                dayLabels = loadSubFrequencyLabels(freqMapping.getType(), freqMapping.getDefaultId(), 1);
                hasSecondLevel = true;
            }

            textLabels[count] = freqMapping.getLabel();

            // The last non-null prefix wins.
            if (freqMapping.getPrefix() != null) {
                prefix = freqMapping.getPrefix();
            }
        }
    }
    
    @Override
    void setDisplayValue(Object value) {
        // The value stays empty; the spinners show the selection.
    }

    @Override
    public void reset() {
        // Restores the original option and ids. With no original option the views are left as they
        // are.
        currentIds = defaultIds.clone();
        frequencyOption = originalFrequencyOption;
        if (frequencyOption != null) {
            setFrequencyOption(frequencyOption, currentIds[0], currentIds[1]);
        }
    }

    /**
     * Returns the layout containing all the elements displayed in this row.
     * 
     * @return The id of the layout.
     */
    @Override
    public int getLayout() {
        // A layoutId of 0 selects the default layout.
        return layoutId != 0 ? layoutId : R.layout.detail_row_sub_frequency;
    }

    /**
     * Perform special processing on the actual row while it is being created. If you add references to views inside the
     * row itself, place their retrieval here.
     * 
     * @param context The context where the detail row will reside.
     */
    @Override
    protected void onRowViewCreated(Context context) {
        try {
            if (StringUtil.isNotBlank(prefix)) {
                ((TextView)rowView.findViewById(valueViewId)).setText(prefix);
                ((TextView)rowView.findViewById(valueViewId)).setVisibility(View.VISIBLE);
            }
            else {
                ((TextView)rowView.findViewById(valueViewId)).setVisibility(View.GONE);
            }

            // text1 shows only when both levels have a label. With one label it goes to text2:
            // labels "Every" and "on" give text1 "Every" and text2 "on"; "Every" alone gives text1
            // hidden and text2 "Every".
            if (StringUtil.isNotBlank(textLabels[0]) && StringUtil.isNotBlank(textLabels[1])) {
                ((TextView)rowView.findViewById(R.id.subfrequency_text1)).setText(textLabels[0]);
                ((TextView)rowView.findViewById(R.id.subfrequency_text1)).setVisibility(View.VISIBLE);
            }
            else {
                ((TextView)rowView.findViewById(R.id.subfrequency_text1)).setVisibility(View.GONE);
            }

            String label = StringUtil.isBlank(textLabels[1]) ? textLabels[0] : textLabels[1];
            ((TextView)rowView.findViewById(R.id.subfrequency_text2)).setText(label);
            ((TextView)rowView.findViewById(R.id.subfrequency_text2)).setVisibility(View.VISIBLE);

            Spinner spinner1 = rowView != null ? (Spinner)rowView.findViewById(R.id.subfrequency_spinner1) : null;
            if (spinner1 != null) {
                // Selection order is the position of the current id, then the position of the
                // mapping's default id, then 0. spinnerItemLayout 0 selects the default item
                // layout.
                if (frequencyLabels != null) {
                    if (spinnerItemLayout != 0) {
                        (rowView != null ? (Spinner)rowView.findViewById(R.id.subfrequency_spinner1) : null)
                                .setAdapter(new ArrayAdapter(rowView.getContext(), spinnerItemLayout, frequencyLabels));
                    }
                    else {
                        (rowView != null ? (Spinner)rowView.findViewById(R.id.subfrequency_spinner1) : null)
                                .setAdapter(new ArrayAdapter(rowView.getContext(), R.layout.accounts_item_3, frequencyLabels));
                    }

                    (rowView != null ? (Spinner)rowView.findViewById(R.id.subfrequency_spinner1) : null)
                            .setSelection(selectedPositions[0] >= 0 ? selectedPositions[0] : defaultPositions[0]);
                }

                (rowView != null ? (Spinner)rowView.findViewById(R.id.subfrequency_spinner1) : null)
                        .setOnItemSelectedListener(itemListeners[0]);
            }

            // Spinner 2 is shown only when a second id exists and its labels loaded. Its listener
            // is attached either way.
            if (StringUtil.isNotBlank(currentIds[1]) && dayLabels != null) {
                if (spinnerItemLayout != 0) {
                    ((Spinner)rowView.findViewById(R.id.subfrequency_spinner2)).setAdapter(new ArrayAdapter(
                        rowView.getContext(), spinnerItemLayout, dayLabels));
                }
                else {
                    ((Spinner)rowView.findViewById(R.id.subfrequency_spinner2)).setAdapter(new ArrayAdapter(
                        rowView.getContext(), R.layout.accounts_item_3, dayLabels));
                }
                ((Spinner)rowView.findViewById(R.id.subfrequency_spinner2))
                        .setSelection(selectedPositions[1] >= 0 ? selectedPositions[1] : defaultPositions[1]);
                ((Spinner)rowView.findViewById(R.id.subfrequency_spinner2)).setVisibility(View.VISIBLE);
            }
            else {
                ((Spinner)rowView.findViewById(R.id.subfrequency_spinner2)).setVisibility(View.GONE);
            }

            ((Spinner)rowView.findViewById(R.id.subfrequency_spinner2)).setOnItemSelectedListener(itemListeners[1]);
        }
        finally {
            BehaviorAnalyticsAspect.aspectOf();
            BehaviorAnalyticsAspect.trackDetailRow(this);
        }
    }

    /**
     * Some of the rows have more than one main component within them making it impossible to identify the elements of
     * interest immediately. setSubViewContentDescription should be overridden in such cases so that a custom
     * content-description describing the various fields in the row can be used.
     */
    @Override
    protected void setSubViewContentDescription() {
        // Each spinner's description is the row label, a resource string, the selected item text
        // and another resource string. It is rebuilt per action, so it follows the current
        // selection.
        Spinner spinner = rowView != null ? (Spinner)rowView.findViewById(R.id.subfrequency_spinner1) : null;

        final SubFrequencyDetailRow row = this;
        ViewCompat.setAccessibilityDelegate(spinner, new AccessibilityDelegateCompat() {
            @Override
            public boolean performAccessibilityAction(View host, int action, Bundle args) {
                super.performAccessibilityAction(host, action, args);
                Spinner spin = (Spinner)host;
                host.setContentDescription(row.getLabel() + getString(R.string.content_description)
                        + spin.getSelectedItem().toString() + getString(R.string.sub_frequency_detail_row_text));
                return true;
            }
        });

        // Same condition as showing spinner 2 in onRowViewCreated.
        if (StringUtil.isNotBlank(currentIds[1]) && dayLabels != null) {
            spinner = (Spinner)rowView.findViewById(R.id.subfrequency_spinner2);

            ViewCompat.setAccessibilityDelegate(spinner, new AccessibilityDelegateCompat() {
                @Override
                public boolean performAccessibilityAction(View host, int action, Bundle args) {
                    super.performAccessibilityAction(host, action, args);
                    Spinner spin = (Spinner)host;
                    host.setContentDescription(row.getLabel() + getString(R.string.content_description)
                            + spin.getSelectedItem().toString() + getString(R.string.sub_frequency_detail_row_text));
                    return true;
                }
            });
        }
    }

    /**
     * Same view setup as onRowViewCreated but without re-attaching listeners. frequencyLabels is not
     * null-checked here, so the option must yield a first level.
     */
    private void updateViews() {
        if (StringUtil.isNotBlank(prefix)) {
            ((TextView)rowView.findViewById(valueViewId)).setText(prefix);
            ((TextView)rowView.findViewById(valueViewId)).setVisibility(View.VISIBLE);
        }
        else {
            ((TextView)rowView.findViewById(valueViewId)).setVisibility(View.GONE);
        }

        if (StringUtil.isNotBlank(textLabels[0]) && StringUtil.isNotBlank(textLabels[1])) {
            ((TextView)rowView.findViewById(R.id.subfrequency_text1)).setText(textLabels[0]);
            ((TextView)rowView.findViewById(R.id.subfrequency_text1)).setVisibility(View.VISIBLE);
        }
        else {
            ((TextView)rowView.findViewById(R.id.subfrequency_text1)).setVisibility(View.GONE);
        }

        String label = StringUtil.isBlank(textLabels[1]) ? textLabels[0] : textLabels[1];
        ((TextView)rowView.findViewById(R.id.subfrequency_text2)).setText(label);
        ((TextView)rowView.findViewById(R.id.subfrequency_text2)).setVisibility(View.VISIBLE);

        Spinner spinner1 = rowView != null ? (Spinner)rowView.findViewById(R.id.subfrequency_spinner1) : null;
        if (spinner1 != null) {
            if (spinnerItemLayout != 0) {
                (rowView != null ? (Spinner)rowView.findViewById(R.id.subfrequency_spinner1) : null)
                        .setAdapter(new ArrayAdapter(rowView.getContext(), spinnerItemLayout, frequencyLabels));
            }
            else {
                (rowView != null ? (Spinner)rowView.findViewById(R.id.subfrequency_spinner1) : null)
                        .setAdapter(new ArrayAdapter(rowView.getContext(), R.layout.accounts_item_3, frequencyLabels));
            }

            (rowView != null ? (Spinner)rowView.findViewById(R.id.subfrequency_spinner1) : null)
                    .setSelection(selectedPositions[0] >= 0 ? selectedPositions[0] : defaultPositions[0]);
        }

        if (StringUtil.isNotBlank(currentIds[1]) && dayLabels != null) {
            if (spinnerItemLayout != 0) {
                ((Spinner)rowView.findViewById(R.id.subfrequency_spinner2)).setAdapter(new ArrayAdapter(
                    rowView.getContext(), spinnerItemLayout, dayLabels));
            }
            else {
                ((Spinner)rowView.findViewById(R.id.subfrequency_spinner2)).setAdapter(new ArrayAdapter(
                    rowView.getContext(), R.layout.accounts_item_3, dayLabels));
            }
            ((Spinner)rowView.findViewById(R.id.subfrequency_spinner2))
                    .setSelection(selectedPositions[1] >= 0 ? selectedPositions[1] : defaultPositions[1]);
            ((Spinner)rowView.findViewById(R.id.subfrequency_spinner2)).setVisibility(View.VISIBLE);
        }
        else {
            ((Spinner)rowView.findViewById(R.id.subfrequency_spinner2)).setVisibility(View.GONE);
        }

    }

    /**
     * Sets the frequency spinner with the provided ones.
     * 
     * @param frequencyOption The frequency of transfer option
     * @param frequencyId An ID that matches a frequency under the right option
     * @param dayId An ID that matches a day under the right option
     */
    public final void setFrequencyOption(FrequencyOption frequencyOption, String frequencyId, String dayId) {
        // Before the row view exists, nothing is stored, not even the new option.
        if (rowView == null) {
            return;
        }
        this.frequencyOption = frequencyOption;
        // All derived state is cleared so loadSubFrequencyMappings starts fresh and routes the
        // first mapping to spinner 1.
        frequencyLabels = dayLabels = null;
        textLabels[1] = textLabels[0] = null;
        prefix = null;
        optionIndexes[1] = optionIndexes[0] = -1;
        // default selected position for frequency spinners, set to -1
        selectedPositions[1] = selectedPositions[0] = -1;
        // reset the default positions
        defaultPositions[1] = defaultPositions[0] = 0;

        // A null frequencyId takes each mapping's default id and ignores dayId. currentIds[1] is cleared
        // first, so a one-mapping option leaves no second id and spinner 2 is hidden.
        if (frequencyId == null) {
            currentIds[1] = null;
            for (int i = 0; i < frequencyOption.getSubFrequencyMapping().size(); i++) {
                currentIds[i] = frequencyOption.getSubFrequencyMapping().get(i).getDefaultId();
            }
        }
        else {
            currentIds[0] = frequencyId;
            currentIds[1] = dayId;
        }

        loadSubFrequencyMappings();

        updateViews();
    }

    /**
     * Updates the day spinner according to the frequency option selected.
     */
    public final void updateDaySpinner() {
        // Carries the day position across list changes. For example, position 29 in a 30-entry
        // list becomes 30. Under FEB it then becomes 29 if the new list has 30 entries, or 28
        // otherwise. Position 29 from any other list resets to 0 under FEB.
        int daySelectedPosition = ((Spinner)rowView.findViewById(R.id.subfrequency_spinner2))
                .getSelectedItemPosition();
        if (dayLabels.length == 30 && daySelectedPosition == 29) {
            daySelectedPosition = 30;
        }

        // Needs optionIndexes[0] set by an earlier load, or getSelectedFirstId reads index -1.
        if (getSelectedFirstId().equals("FEB")) {
            // This also repoints optionIndexes[1] at the new option, so getSelectedSecondId reads
            // the new list. currentIds[1] must be non-null here.
            dayLabels = loadSubFrequencyLabels("FEB_DAYS", "ONE", 1);
            if (daySelectedPosition == 30) {
                daySelectedPosition = dayLabels.length == 30 ? 29 : 28;
            }
            else if (daySelectedPosition == 29) {
                daySelectedPosition = 0;
            }
        }
        else {
            dayLabels = loadSubFrequencyLabels("DAYS", "ONE", 1);
        }

        // Kept as the fallback for later updateViews calls when no current id matches.
        defaultPositions[1] = daySelectedPosition;
        if (spinnerItemLayout != 0) {
            ((Spinner)rowView.findViewById(R.id.subfrequency_spinner2)).setAdapter(new ArrayAdapter(
                rowView.getContext(), spinnerItemLayout, dayLabels));
        }
        else {
            ((Spinner)rowView.findViewById(R.id.subfrequency_spinner2)).setAdapter(new ArrayAdapter(
                rowView.getContext(), R.layout.accounts_item_3, dayLabels));
        }
        ((Spinner)rowView.findViewById(R.id.subfrequency_spinner2)).setSelection(daySelectedPosition);
    }

    /**
     * Return the first spinner
     * 
     * @return the spinner
     */
    public final Spinner getFirstSpinner() {
        return rowView != null ? (Spinner)rowView.findViewById(R.id.subfrequency_spinner1) : null;
    }

    /**
     * Return the second spinner
     * 
     * @return the spinner
     */
    public final Spinner getSecondSpinner() {
        return (Spinner)rowView.findViewById(R.id.subfrequency_spinner2);
    }

    /**
     * Getter for the first selected item
     * 
     * @return the id of the selected item
     */
    public final String getSelectedFirstId() {
        // Maps the spinner position to an id through the option at optionIndexes[0]. Returns null
        // without a row view or spinner.
        if (rowView != null) {
            Spinner spinner = rowView != null ? (Spinner)rowView.findViewById(R.id.subfrequency_spinner1) : null;
            if (spinner != null) {
                return subFrequencyOptions
                        .get(optionIndexes[0])
                        .getSubFrequencies()
                        .get((rowView != null ? (Spinner)rowView.findViewById(R.id.subfrequency_spinner1) : null)
                                .getSelectedItemPosition()).getId();
            }
        }
        return null;
    }

    /**
     * Getter for the second selected item
     * 
     * @return the id of the selected item
     */
    public final String getSelectedSecondId() {
        // Returns null when no second level was loaded or nothing is selected (position -1).
        if (rowView != null && optionIndexes[1] != -1) {
            if (((Spinner)rowView.findViewById(R.id.subfrequency_spinner2)).getSelectedItemPosition() >= 0) {
                return subFrequencyOptions.get(optionIndexes[1]).getSubFrequencies()
                        .get(((Spinner)rowView.findViewById(R.id.subfrequency_spinner2)).getSelectedItemPosition())
                        .getId();
            }
        }
        return null;
    }

    /**
     * Method to load and select the frequency spinner with the provides id.
     * 
     * @param type
     * @param defaultId
     * @param optionListIndex Index for the list of subFrequencyOptions
     */
    private String[] loadSubFrequencyLabels(String type, String defaultId, int optionListIndex) {
        // Uses the first option whose type matches case-insensitively and returns null if none
        // does, leaving optionIndexes untouched. Both currentIds[optionListIndex] and defaultId
        // must be non-null once a type matches. If ids repeat, the last matching entry sets the
        // position; if none matches, the earlier positions stay.
        String[] labels = null;
        int labelIndex = -1;
        int optionIndex = -1;
        for (SubFrequencyOption opt : subFrequencyOptions) {
            optionIndex++;
            if (opt.getType().equalsIgnoreCase(type)) {
                optionIndexes[optionListIndex] = optionIndex;
                labels = new String[opt.getSubFrequencies().size()];
                for (SubFrequencyOption.SubFrequency sub : opt.getSubFrequencies()) {
                    labelIndex++;
                    labels[labelIndex] = sub.getLabel();
                    // set the defaultIndex
                    if (defaultId.equalsIgnoreCase(sub.getId())) {
                        defaultPositions[optionListIndex] = labelIndex;
                    }

                    if (currentIds[optionListIndex].equalsIgnoreCase(sub.getId())) {
                        selectedPositions[optionListIndex] = labelIndex;
                    }
                }
                break;
            }
        }
        return labels;
    }

}
