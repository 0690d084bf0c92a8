/*
 * One email or phone contact of a quick pay recipient. Type and value each have two backing
 * fields: the getters prefer type over contactType and value over data. getLabel derives PRIMARY
 * or ADDITIONAL from defaultContact when no label is stored. The Email constructor fills value,
 * id, label and contactType directly.
 */
package com.braletec.sig.android.domain.quickpay;

import com.braletec.sig.android.domain.Email;

import java.io.Serializable;

public class QuickPayContact implements Serializable
{
    private String id;

    // type of the contact
    private String contactType;

    // type of the contact, optional
    private String type;

    // label, eg, PRIMARY, ADDITIONAL or SMS
    private String label;

    // data, phone/mail address
    private String value;

    /**
     * No setter exists for data; getValue returns it only when value is null.
     */
    private String data;

    // whether this is a default contact
    private boolean defaultContact = false;

    public QuickPayContact() {}

    /**
     * The default status is recorded only in the label, so defaultContact stays false here and
     * isDefaultContact returns false even for a primary email.
     */
    public QuickPayContact(Email email) {
        value = email.getEmail();
        id = email.getId();
        if (email.isDefault()) {
            label = "PRIMARY";
        } else {
            label = "ADDITIONAL";
        }
        contactType = "EMAIL";
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public void setContactType(String contactType)
    {
        this.contactType = contactType;
    }

    public String getContactType()
    {
        // A non-null type overrides whatever setContactType stored.
        if (type == null)
        {
            return contactType;
        }
        else
        {
            return type;
        }
    }

    public String getLabel()
    {
        // A stored label always wins, so the defaultContact flag matters only when label is null.
        if (label == null)
        {
            if (defaultContact)
            {
                return "PRIMARY";
            }
            else
            {
                return "ADDITIONAL";
            }
        }
        else
        {
            return label;
        }
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    public String getValue()
    {
        if (value == null)
        {
            return data;
        }
        else
        {
            return value;
        }
    }

    public boolean isDefaultContact()
    {
        return defaultContact;
    }

    public void setDefaultContact(boolean defaultContact)
    {
        this.defaultContact = defaultContact;
    }

}
