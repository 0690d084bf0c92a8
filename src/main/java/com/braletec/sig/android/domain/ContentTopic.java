package com.braletec.sig.android.domain;

import java.io.Serializable;

/**
 * A content topic. Gson fills it; no field is read by the app.
 */
public class ContentTopic implements Serializable {
}
