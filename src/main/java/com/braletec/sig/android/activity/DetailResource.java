package com.braletec.sig.android.activity;

/**
 * The texts of a transaction detail screen's cancel and edit dialogs; each detail screen maps them
 * to its own string resources in getButtonText.
 */
public enum DetailResource {
    CANCEL_BUTTON_TEXT,
    DO_NOT_CANCEL_BUTTON_TEXT,
    CANCEL_DIALOG_POSITIVE_BUTTON_TEXT,
    CANCEL_SINGLE_WARNING,
    CANCEL_REOCURRING_WARNING,
    SKIP_BUTTON_TEXT,
    CANCEL_ALL_BUTTON_TEXT,
    MAKE_NO_CHANGES_BUTTON_TEXT,
    EDIT_BUTTON_TEXT,
    EDIT_ONE,
    EDIT_ALL,
    EDIT_REPEATING_MESSAGE
}
