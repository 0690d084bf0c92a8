package com.braletec.sig.android.activity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Indicates Move Money flow is conditional.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface ConditionalMoveMoneyFlow
{}
