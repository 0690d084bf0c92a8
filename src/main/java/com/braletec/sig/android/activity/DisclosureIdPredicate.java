/*
 * Matches list entries by disclosure ID: test casts each candidate to Disclosure and compares its
 * ID with the one given at construction, so a list search can find the entry an incoming intent
 * names.
 */
package com.braletec.sig.android.activity;

import com.braletec.sig.android.domain.Disclosure;
import com.braletec.sig.android.util.Predicate;

class DisclosureIdPredicate implements Predicate
{
    private final String disclosureId;
    private DisclosuresActivity activity;

    DisclosureIdPredicate(DisclosuresActivity activity, String disclosureId)
    {
        this.activity = activity;
        this.disclosureId = disclosureId;
    }

    @Override
    public final boolean test(final Object objectToCompare) {
        final Disclosure disclosure = (Disclosure)objectToCompare;
        // equals is called on the stored ID, so a null candidate ID simply fails to match.
        return this.disclosureId.equals(disclosure.getDisclosureId());
    }
}
