/*
 * Carries a list-content reply: warning messages looked up by code, screen messages, and receipt
 * filters keyed by string, each with a label. Lookups are linear scans that return the first match
 * or null. The inner ScreenContent class turns the screen messages into an index keyed by
 * location.
 */
package com.braletec.sig.android.service;

import com.braletec.sig.android.domain.CacheActivityData;
import com.braletec.sig.android.domain.ScreenMessage;
import com.braletec.sig.android.domain.WarningMessage;
import com.braletec.sig.android.domain.receipt.ReceiptFilterList;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ListContentResponse extends JPResponse implements Serializable{
	
	private List<WarningMessage> contentList;
	private List<ScreenMessage> resources;
	private LinkedHashMap<String, ReceiptFilterList> filters;
	
	/**
	 * Iterates the LinkedHashMap's values in insertion order, so with duplicate labels the first
	 * inserted filter wins. Filters must be set first, because calling values() on a null map
	 * throws.
	 */
	public ReceiptFilterList findFilterByLabel(String label) {
        for(ReceiptFilterList value : this.filters.values())
        {
            if(value.getLabel().equals(label))
                return value;
        }
        return null;
    }

    public LinkedHashMap<String, ReceiptFilterList> getFilters()
    {
        return filters;
    }

    public void setFilters(LinkedHashMap<String, ReceiptFilterList> filters)
    {
        this.filters = filters;
    }

    public String findFilterKeyFromLabel(String label)
    {
        // Same scan as findFilterByLabel but returns the key, looking each value up again by that
        // key.
        for(String key : this.filters.keySet()){
            if(this.filters.get(key).getLabel().equals(label)){
                return key;
            }
        }
        return null;
    }

    /**
     * Builds a new CacheActivityData on every call with one code-to-content entry per warning;
     * with no content list it returns an empty one.
     */
    public CacheActivityData getWarningMessages()
	{
		CacheActivityData warningMessages = new CacheActivityData();
		if(this.getContentList() != null)
		{
			for(WarningMessage warningMessage : this.getContentList())
			{
				warningMessages.putCacheData(warningMessage.getCode(), warningMessage.getContent());
			}
		}
		return warningMessages;
	}
	public String findMessageByKey(String key)
	{
		// Returns the content of the first warning whose code equals key, or null when the list is
		// unset or nothing matches.
		if(this.getContentList() != null)
		{
			for(WarningMessage warningMessage : this.getContentList())
			{
				if(warningMessage.getCode().equals(key))
				{
					return warningMessage.getContent();
				}
			}
		}
		return null;
	}


    /**
     * Returns the resources list as set, not a ScreenContent index.
     */
    public List<ScreenMessage> getScreenContent() {
		return this.resources;
    }
	public void setResources(List<ScreenMessage> resources) {
		this.resources = resources;
	}

	public List<WarningMessage> getContentList() {
		return contentList;
	}

	public void setContentList(List<WarningMessage> contentList) {
		this.contentList = contentList;
	}
	public class ScreenContent implements Serializable {
		/**
		 * ConcurrentHashMap rejects null keys and values, which is why an entry is added only when
		 * both the location and the message are non-null. A later message for the same location
		 * replaces an earlier one.
		 */
		Map<String, ScreenMessage.Message> messages = new ConcurrentHashMap<String, ScreenMessage.Message>();
		
		public ScreenContent(List<ScreenMessage> screenMessages){
			if(screenMessages != null) indexMessages(screenMessages);
		}

		private void indexMessages(List<ScreenMessage> screenMessages)
		{
			for(int i =0; i<screenMessages.size(); i++)
			{
				ScreenMessage messageObject = screenMessages.get(i);				
				List<String> locations = messageObject.getLocations();
				for(int j =0;j< locations.size();j++)
				{
					String location = locations.get(j);
					if(messageObject.getMessage() != null)
					if(location != null)
					if(messageObject.getMessage() != null)
					{
						messages.put(location, messageObject.getMessage());
					}

				}
			}
		}
		
		public ScreenMessage.Message getMessage(String location){
			return messages.get(location);
		}
	}
}
