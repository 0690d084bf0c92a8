/*
 * Calls a smart endpoint described by an Action.Url and maps the reply to the nested
 * SmartResponse, SmartContent and SmartSection beans. getSmartResponse joins the environment's gwo
 * base URL with the action's URI and merges the action's parameters over the default ones. It then
 * parses through executeAndParse, and any failure yields a SmartResponse carrying a generic fatal
 * error.
 */
package com.braletec.sig.android.service;

import android.content.Context;

import com.braletec.android.mobilecorelib.util.properties.ApplicationProperties;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.domain.Item;
import com.braletec.sig.android.domain.ui.Action;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * Wrapper for smart REST service calls
 */
public class SmartService extends JPService {
	/**
	 * Constructor
	 * @param context
	 */
	public SmartService(final Context context, final ChaseApplication application) {
		super(context, application);
	}
	
	public final SmartResponse getSmartResponse(Action.Url url) {
		try {
			final String path = url.getUri();
			ApplicationProperties properties = ApplicationProperties.getInstance(context);
			String gwo = properties.getEnvironmentUrl(applicationInfo, "gwo");
			// The two parts are joined with no separator, so the URI must supply any slash that
			// the base lacks.
			String fullPath = String.format("%s%s", gwo, path);

			Hashtable<String, String> params = JPService.getDefaultParams(this.applicationInfo);
			// putAll runs after the defaults are loaded, so an action parameter with the same key
			// replaces the default value.
			params.putAll(url.getParameters());

			return executeAndParse(applicationInfo, fullPath, params, SmartResponse.class);
		} catch (Exception e) {
			// Errors come back inside a response rather than as an exception, the same way as in
			// the other services.
			return (SmartResponse) new SmartResponse().addGenericFatalError(e, "Service call failed", this.context, this.applicationInfo);
		}
	}

	/**
	 * This class represents an overall section in smart.
	 */
	public class SmartSection implements Serializable {
		private Action[] actions;
		private String id;
		private Item[] items;
		
		
		public String getId() {
			return id;
		}

		
		public void setId(String id) {
			this.id = id;
		}

		
		public Item[] getItems() {
			return items;
		}

		
		public void setItems(Item[] items) {
			this.items = items;
		}

		
		public Action[] getActions() {
			return actions;
		}

		
		public void setActions(Action[] actions) {
			this.actions = actions;
		}
	}
	
	/**
	 * This class represents the content in smart.
	 */
	public class SmartContent implements Serializable {
		private SmartSection[] sections;
		
		public SmartSection[] getSections() {
			return sections;
		}
		
		public void setSections(SmartSection[] sections) {
			this.sections = sections;
		}
	}

	/**
	 * This class represents the complete SMART response
	 */
	public class SmartResponse extends com.braletec.sig.android.service.JPResponse implements Serializable {
		private SmartContent content;


		public SmartContent getContent() {
			return content;
		}


		public void setContent(SmartContent content) {
			this.content = content;
		}
	}
}
