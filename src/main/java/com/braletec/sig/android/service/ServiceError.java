package com.braletec.sig.android.service;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents an error with a response from a REST service call. The error
 * provides an error code and description.
 */
public class ServiceError implements IServiceError 
{	
	private static final long serialVersionUID = 1L;
	private String title;
	/**
	 * Starts empty and mutable. The attribute constructor replaces it with the caller's list,
	 * which may be null.
	 */
	private List<ServiceErrorAttribute> errorAttributes = new ArrayList<ServiceErrorAttribute>();
	/**
	 * Fatal is the default, but every constructor overwrites it with its own argument.
	 */
	private boolean isFatal = true;
	private String code;
	private String message;

	public ServiceError(String serviceErrorCode, String description,
			boolean isFatal) {
		this.code = serviceErrorCode;
		this.message = description;
		this.isFatal = isFatal;
	}

	/**
	 * Returns a service error with a non-service "local" error code.
	 */
	public ServiceError(String description, boolean isFatal) {
		this.code = "LOCAL";
		this.message = description;
		this.isFatal = isFatal;
	}
	
	public ServiceError(String serviceErrorCode, String description, List<ServiceErrorAttribute> errorAttributes, boolean isFatal) {
		
		this(serviceErrorCode, description, isFatal);
		
		// The passed list is kept, not copied, so later changes to it show up here.
		this.errorAttributes = errorAttributes;
	}
	
	@Override
	public String getCode() {
		return code;
	}

	@Override
	public String getMessage() {
		return message;
	}
	
	/**
	 * Certain error codes are never treated as fatal.
	 */
	@Override
	public boolean isFatal() {
		String code = getCode().trim();
		if (code == null) {
			return isFatal;
		}

		// These codes always report non-fatal, whatever flag was stored. The code is trimmed
		// first, so " 6204" also matches. Any other code falls back to the stored flag.
		if(code.equals("10047") || code.equals("90082")
				|| code.equals("70033") || code.equals("50501") || code.equals("50505")
				|| code.equals("50506") || code.equals("50532") || code.equals("51213")
				|| code.equals("11046") || code.equals("50500") || code.equals("50508")
				|| code.equals("50502")
				|| code.equals("51467") || code.equals("51475")
				|| code.equals("51214") || code.equals("51217")
				|| code.equals("6204")) {
			return false;
		}

		return isFatal;
	}
	
	/**
	 * @return the attributes
	 */
	@Override
	public List<ServiceErrorAttribute> getAttributes() {
		return errorAttributes;
	}	
	
	/**
	 * The title is only set here and stays null until this is called.
	 */
	public void setTitle(String title) {
		this.title = title;
	}
	
	@Override
	public String getTitle() {
		return title;
	}
}
