/*
 * Keeps an EditText's content as a currency symbol followed by up to ten digits and at most two
 * decimal digits, rewriting the text after every edit. The watcher attached by each constructor
 * strips the symbol and checks the remaining digits. It then either puts the symbol back or drops
 * the last character, and moves the cursor to the end. It detaches itself while rewriting, so its
 * own rewrite does not run it again. An optional external watcher hears every change and gets the
 * rewritten text last. isValidAmount and onEditorAction parse the text with Dollar for validation
 * and final two-decimal formatting.
 */
package com.braletec.sig.android.uicore.view;

import android.content.Context;
import android.os.Parcelable;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.braletec.sig.android.util.Dollar;
import com.braletec.sig.android.util.StringUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A custom EditText view that sets formatting rules for a dollar amount: - Format
 * the given amount to 2 decimal points - Only allow 10 numeric digits
 * with 2 decimal points
 */
public class AmountView extends EditText {
    /**
     * Optional listener set by callers: it gets the before and on-change events as they arrive,
     * and the after event only once the rewrite has been done.
     */
    public AmountViewTextWatcher externalWatcher;
    /**
     * Put in front of the digits on each rewrite and removed before the digit pattern is applied;
     * the quick-accept pattern in afterTextChanged spells the dollar sign literally.
     */
    private String currencySymbol = "$";
    private String symbolReplacement = "";

    public TextWatcher textWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            if (externalWatcher != null)
                externalWatcher.beforeTextChanged(s, start, count, after);
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

            if (externalWatcher != null)
                externalWatcher.onTextChanged(s, start, before, count);
        }

        public void afterTextChanged(Editable editable) {

            String enteredText = editable.toString();
            // Works on a copy without the symbol, e.g. "$12.3" becomes "12.3", while the editable
            // itself still holds the symbol.
            enteredText = enteredText.replace(currencySymbol, symbolReplacement);

            // Text already of the form "$" plus up to ten digits plus exactly two decimals, e.g.
            // "$12.34" or "$5", is left alone; anything else, such as "$5." while typing or text
            // with no symbol, is checked and rewritten.
            if (!editable.toString().matches("^\\$(\\d{0,10})(\\.\\d{2})?$")) {
                // Accepts a partly typed decimal: "12", "12." and "12.3" all match, as does the
                // empty string, while eleven digits or a third decimal place do not.
                String regex = "[0-9]{0,10}(\\.[0-9]{0,2})?";
                Pattern pattern = Pattern.compile(regex);
                Matcher matcher = pattern.matcher(enteredText);
                if (matcher.matches()) {

                    // When the field is blank because all text was deleted, nothing is rewritten,
                    // so no lone symbol is put back.
                    if (amountField.getText().toString().trim().length() > 0) {
                        // Detaching first stops setText from calling this method again and
                        // recursing.
                        amountField.removeTextChangedListener(this);
                        amountField.setText(enteredText);
                        // e.g. typed "5" becomes "$5"; the second set keeps cursor state, and the
                        // cursor is then moved to the end.
                        if (enteredText.length() > 0) {
                            amountField.setTextKeepState(currencySymbol + enteredText);
                        } 
                        Selection.setSelection(amountField.getText(), amountField.getText()
                            .toString().length());
                        amountField.addTextChangedListener(this);
                    }

                } else {

                    // enteredText is never empty here, because the empty string matches the
                    // pattern, so there is always a character to remove. Only the last one goes,
                    // e.g. "12.345" becomes "12.34", shown as "$12.34", and the result is not
                    // checked again since the watcher is detached.
                    StringBuilder sb = new StringBuilder(enteredText);
                    sb.deleteCharAt(enteredText.length() - 1);

                    // set the text
                    amountField.removeTextChangedListener(this);
                    amountField.setText(sb);
                            
                    if (sb.length() > 0) {
                        
                        amountField.setTextKeepState(currencySymbol + sb);
                    }
                    
                    Selection.setSelection(amountField.getText(), amountField.getText()
                        .toString().length());
                    amountField.addTextChangedListener(this);
                }
            }

            // Receives the current Editable after any rewrite above.
            if (externalWatcher != null)
                externalWatcher.afterTextChanged(amountField.getText());

        }

    };

    /**
     * Always this view, assigned in every constructor; the watcher reaches the field through it.
     */
    private AmountView amountField;

    /**
     * Each constructor sets amountField and attaches the formatting watcher, so every way of
     * creating the view gets the same rules.
     */
    public AmountView(Context context) {

        super(context);
        amountField = this;
        amountField.addTextChangedListener(textWatcher);
    }

    public AmountView(Context context, AttributeSet attrs) {

        super(context, attrs);
        amountField = this;
        amountField.addTextChangedListener(textWatcher);
    }

    public AmountView(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);
        amountField = this;
        amountField.addTextChangedListener(textWatcher);
    }

    /**
     * External TextWatcher that is notified of text changes in the AmountView.
     */
    public interface AmountViewTextWatcher extends TextWatcher {
        @Override
        void afterTextChanged(Editable editable);

        @Override
        void beforeTextChanged(CharSequence s, int start, int count, int after);

        @Override
        void onTextChanged(CharSequence s, int start, int before, int count);
    }


    /**
     * Returns true if the value in the field is a valid USD amount. The value should
     * be valid being greater than zero and not longer than 13 characters.
     * 
     * @return true if valid amount in field
     */
    public final boolean isValidAmount() {

        // The text is handed to Dollar as shown, currency symbol included.
        String amount = this.getText().toString();

        if (StringUtil.isBlank(amount)) {
            return false;
        }

        Dollar dollar = new Dollar(amount);
        
        if (dollar.getAmount() == null) {
            return false;
        }
        
        // Rejects more than two decimal places, e.g. a scale of 3 for 1.005.
        if (dollar.getAmount().scale() > 2) {
            return false;
        }
        if (dollar.isNegative()) {   // Value is less than zero.
            return false;
        } else if (dollar.isZero()) {
            return false;
        }

        // Ten integer digits, the point and two decimals give 13 characters, e.g. "1234567890.00",
        // the longest form accepted.
        return dollar.toPlainStringWithTwoDecimals().length() <= 13;
    }

    public void onEditorAction(int actionCode) {

        // Only the Done and Next actions reformat; the text is replaced with Dollar's two-decimal
        // form before the default handling runs.
        if (actionCode == EditorInfo.IME_ACTION_DONE || actionCode == EditorInfo.IME_ACTION_NEXT) {
            if (StringUtil.isNotBlank(getText().toString())) {
                Dollar dollar = new Dollar(getText());
                // This setText goes through the watcher, which adds the currency symbol again when
                // the result is digits and decimals without it.
                amountField.setText(dollar.toPlainStringWithTwoDecimals());
            }
        }

        super.onEditorAction(actionCode);
    }
    
    @Override
    public void onRestoreInstanceState(Parcelable state) {
    
        // Remove the listener while we restore state so the restored text is not
        // reformatted by the amount field's watcher
        removeTextChangedListener(textWatcher);
        super.onRestoreInstanceState(state);
        // Re-attached afterwards so edits made after restoring are formatted again.
        addTextChangedListener(textWatcher);
    }
}
