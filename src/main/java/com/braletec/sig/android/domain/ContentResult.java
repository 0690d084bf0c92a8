/*
 * Gson target for a content reply holding a list of topics and one subtopic.
 */
package com.braletec.sig.android.domain;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ContentResult implements Serializable {

    /**
     * Gson fills this from the JSON key "topics" rather than the field name; the subtopic field
     * below likewise comes from "subtopic".
     */
    @SerializedName(value = "topics")
    private ArrayList<ContentTopic> contentTopic;

    public ArrayList<ContentTopic> getContentTopic() {
        return contentTopic;
    }

    public void setContentTopic(ArrayList<ContentTopic> contentTopic) {
        this.contentTopic = contentTopic;
    }

    @SerializedName(value = "subtopic")
    private ContentSubTopic contentSubTopic;

    public ContentSubTopic getContentSubTopic() {
        return contentSubTopic;
    }

    public void setContentSubTopic(ContentSubTopic contentSubTopic) {
        this.contentSubTopic = contentSubTopic;
    }

}
