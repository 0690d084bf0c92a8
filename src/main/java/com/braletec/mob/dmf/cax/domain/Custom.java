package com.braletec.mob.dmf.cax.domain;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * This is Custom Domain Object  following the CAX Schema.
 * Allows developers to store custom values in CAX.
 * 
 */
public class Custom extends AbstractBaseDomainObject {
	
   
    /**
     * For internal use. For requesting fields that are not listed in the schema
     */
    protected final static Object NOT_FOUND_VALUE = new Object();
	
    
    /** The key. */
	@SerializedName(value = "key" )
    @Expose
    private String key;
    

    /** The value. */
	@SerializedName(value = "value" )
    @Expose
    private String value;
	
    
    /**
     * Sets the key.
     *
     * @param key the new key
     */
    public void setKey(String key) {
	// There is no constructor, so key and value start null. Neither passes through the enforcer,
	// and any string is stored as given.
	this.key = key;
    }

    /**
     * Gets the key.
     *
     * @return the key
     */
    public String getKey() {
	return this.key;
    }
    
    /**
     * Sets the value.
     *
     * @param value the new value
     */
    public void setValue(String value) {
	this.value = value;
    }

    /**
     * Gets the value.
     *
     * @return the value
     */
    public String getValue() {
	return this.value;
    }
    
    
    /**
     * Object display.
     *
     * @return the string
     */
    @Override
    public String toString() {
		
        return ToStringBuilder.reflectionToString((this));
    }
    
    
    /**
     * Declared property.
     *
     * @param propertyName the property name
     * @param value the value
     * @return true, if successful
     */
    protected boolean declaredProperty(String propertyName, Object value) {
	if ("key".equals(propertyName)) {
	    // A null value is rejected with IllegalArgumentException too.
	    if (!(value instanceof String)) {
		throw new IllegalArgumentException("property \"key\" is of type \"java.lang.String\", but got " + (value == null ? "null" : value.getClass().toString()));
	    }
	    setKey(((String) value));
	    return true;
	}
	// Here value is the parameter, which hides the field; the field changes only through setValue.
	if ("value".equals(propertyName)) {
	    if (!(value instanceof String)) {
		throw new IllegalArgumentException("property \"value\" is of type \"java.lang.String\", but got " + (value == null ? "null" : value.getClass().toString()));
	    }
	    setValue(((String) value));
	    return true;
	}
	return false;
    }
    
    /**
     * Declared property or not found.
     *
     * @param propertyName the property name
     * @param notFoundValue returned when the name is not a property
     * @return the object
     */
    protected Object declaredPropertyOrNotFound(String propertyName, Object notFoundValue) {
	if ("key".equals(propertyName)) {
	    return getKey();
	}
	if ("value".equals(propertyName)) {
	    return getValue();
	}
	// Unknown names return the caller's sentinel.
	return notFoundValue;
    }
    
    /**
     * Gets the value of the named property.
     *
     * @param <T> the generic type
     * @param propertyName the property name
     * @return the property value
     */
    public<T >T get(String propertyName) {
	// A stored null is returned as null; only an unknown name is reported as undefined.
	Object value = declaredPropertyOrNotFound(propertyName, NOT_FOUND_VALUE);
	if (NOT_FOUND_VALUE == value) {
	    throw new IllegalArgumentException("property \"" + propertyName + "\" is not defined");
	}
	return ((T) value);
    }
    
    /**
     * Sets the value of the named property.
     *
     * @param propertyName the property name
     * @param value the value
     */
    public void set(String propertyName, Object value) {
	// An unknown name throws here, while a wrong type throws inside declaredProperty.
	if (!declaredProperty(propertyName, value)) {
	    throw new IllegalArgumentException("property \"" + propertyName + "\" is not defined");
	}
    }
    

}
