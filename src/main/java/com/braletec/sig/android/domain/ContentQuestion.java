package com.braletec.sig.android.domain;

import java.io.Serializable;

/**
 * A question of a content subtopic. Gson fills it; no field is read by the app.
 */
public class ContentQuestion implements Serializable {
}
