/*
 * Holds one content subtopic parsed by Gson: a name, a title, a trythis string and its list of
 * questions read from the JSON key "questions". It overrides getLabel and getValue so that
 * wherever it is handled as a LabeledValue, the title serves as the label and the name as the
 * value.
 */
package com.braletec.sig.android.domain;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ContentSubTopic extends LabeledValue implements Serializable {
    private String name;
    private String title;

    private String trythis;

    @SerializedName(value = "questions")
    private ArrayList<ContentQuestion> contentQuestions;

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @param title the title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @return the contentQuestions
     */
    public List<ContentQuestion> getContentQuestions() {
        return contentQuestions;
    }

    /**
     * @param contentQuestions the contentQuestions to set
     */
    public void setContentQuestions(ArrayList<ContentQuestion> contentQuestions) {
        this.contentQuestions = contentQuestions;
    }

    /**
     * Reports the title as the label, so a null title gives a null label; getValue below reports
     * the name in the same way.
     */
    @Override
    public String getLabel() {
        return this.title;
    }

    @Override
    public String getValue() {
        return this.name;
    }

    public String getTrythis() {
        return trythis;
    }

    public void setTrythis(String trythis) {
        this.trythis = trythis;
    }

}
