package com.braletec.mob.dmf.cax.domain;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * Defines the current size range of the screen
 * 
 *
 */
public class CurrentSizeRange extends AbstractBaseDomainObject {
	
    /**
     * For internal use. For requesting fields that are not listed in the schema
     */
    protected final static Object NOT_FOUND_VALUE = new Object();
    
	/**
	 * Length and contents are not checked, so any int[] is accepted, including null or empty.
	 */
	@SerializedName(value = "smallest" )
    @Expose
	private int[] smallest;
	
	@SerializedName(value = "largest" )
    @Expose
	private int[] largest;
	
	/**
	 * Arrays are stored by reference without copying. Later changes to a passed array show through
	 * the getters and in the JSON.
	 */
	public CurrentSizeRange(int[] smallest, int[] largest) {
		super();
		this.smallest = smallest;
		this.largest = largest;
	}
	
	/**
	 * @return the smallest
	 */
	public int[] getSmallest() {
		// Returns the internal array itself, so writes to it change this object.
		return smallest;
	}
	/**
	 * @param smallest the smallest to set
	 */
	public void setSmallest(int[] smallest) {
		this.smallest = smallest;
	}
	/**
	 * @return the largest
	 */
	public int[] getLargest() {
		return largest;
	}
	/**
	 * @param largest the largest to set
	 */
	public void setLargest(int[] largest) {
		this.largest = largest;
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
	if ("smallest".equals(propertyName)) {
	    // Only int[] passes; Integer[], long[] or a null value is rejected.
	    if (!(value instanceof int[])) {
		throw new IllegalArgumentException("property \"smallest\" is of type \"int[]\", but got " + (value == null ? "null" : value.getClass().toString()));
	    }
	    setSmallest(((int[]) value));
	    return true;
	}
	if ("largest".equals(propertyName)) {
	    if (!(value instanceof int[])) {
		throw new IllegalArgumentException("property \"largest\" is of type \"int[]\", but got " + (value == null ? "null" : value.getClass().toString()));
	    }
	    setLargest(((int[]) value));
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
	if ("smallest".equals(propertyName)) {
	    return getSmallest();
	}
	if ("largest".equals(propertyName)) {
	    return getLargest();
	}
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
	// The sentinel is compared by identity, so a null array is returned as null rather than
	// reported as undefined.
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
