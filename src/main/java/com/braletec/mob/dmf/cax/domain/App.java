package com.braletec.mob.dmf.cax.domain;

import com.braletec.mob.dmf.cax.util.DmfCaxException;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * This is App  Domain Object  following the CAX Schema.
 * Contains APP metadata information.
 * 
 */
public class App extends AbstractBaseDomainObject {
	
    
    /**
     * For internal use. For requesting fields that are not listed in the schema
     */
    protected final static Object NOT_FOUND_VALUE = new Object();
    
    
    /** The name. */
	@SerializedName(value = "name" )
    @Expose
    private String name;
    
    /** The language. */
	@SerializedName(value = "language" )
    @Expose
    private String language;
    
    /** The version. */
	@SerializedName(value = "version" )
    @Expose
    private String version;
    
    /** The platform. */
	@SerializedName(value = "platform" )
    @Expose
    private String platform;
    
    
    /**
     * Instantiates a new app.
     *
     * @param name the name (Note: DPS Compliant input value)
     * @param language the language (Note: DPS Compliant input value)
     * @param version the version (Note: DPS Compliant input value)
     * @param platform the platform (Note: DPS Compliant input value)
     * @throws DmfCaxException if a value is rejected by the DPS enforcer
     */
    public App(String name, String language, String version, String platform) throws DmfCaxException{
		// Values are enforced in this order. The first rejected value throws DmfCaxException, and
		// no object is created.
		this.name = this.enforcer.enforceDpsRegExValue(name);
		this.language = this.enforcer.enforceDpsRegExValue(language);
		this.version = this.enforcer.enforceDpsRegExValue(version);
		this.platform = this.enforcer.enforceDpsRegExValue(platform);
    }

    /**
     * Gets the name.
     *
     * @return the name
     */
    public String getName() {
        return this.name;
    }

    /**
     * Sets the name.
     *
     * @param name the new name
     */
    public void setName(String name) {
        // Setters, and set() which calls them, store values without passing them through the
        // enforcer.
        this.name = name;
    }

    /**
     * Gets the language.
     *
     * @return the language
     */
    public String getLanguage() {
        return this.language;
    }

    /**
     * Sets the language.
     *
     * @param language the new language
     */
    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * Gets the version.
     *
     * @return the version
     */
    public String getVersion() {
        return this.version;
    }

    /**
     * Sets the version.
     *
     * @param version the new version
     */
    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Gets the platform.
     *
     * @return the platform
     */
    public String getPlatform() {
        return this.platform;
    }

    /**
     * Sets the platform.
     *
     * @param platform the new platform
     */
    public void setPlatform(String platform) {
        this.platform = platform;
    }

    
    /**
     * Object display.
     *
     * @return the string
     */
    @Override
    public String toString() {
        // The reflection output skips the transient enforcer and the static sentinel, listing only
        // the four fields.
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
	// Property names are the JSON keys, matched exactly and case-sensitively.
	if ("name".equals(propertyName)) {
	    // A null value fails instanceof and is rejected, so set() never assigns null.
	    if (!(value instanceof String)) {
		throw new IllegalArgumentException("property \"name\" is of type \"java.lang.String\", but got " + (value == null ? "null" : value.getClass().toString()));
	    }
	    setName(((String) value));
	    return true;
	}
	if ("language".equals(propertyName)) {
	    if (!(value instanceof String)) {
		throw new IllegalArgumentException("property \"language\" is of type \"java.lang.String\", but got " + (value == null ? "null" : value.getClass().toString()));
	    }
	    setLanguage(((String) value));
	    return true;
	}
	if ("version".equals(propertyName)) {
	    if (!(value instanceof String)) {
		throw new IllegalArgumentException("property \"version\" is of type \"java.lang.String\", but got " + (value == null ? "null" : value.getClass().toString()));
	    }
	    setVersion(((String) value));
	    return true;
	}
	if ("platform".equals(propertyName)) {
	    if (!(value instanceof String)) {
		throw new IllegalArgumentException("property \"platform\" is of type \"java.lang.String\", but got " + (value == null ? "null" : value.getClass().toString()));
	    }
	    setPlatform(((String) value));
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
	if ("name".equals(propertyName)) {
	    return getName();
	}
	if ("language".equals(propertyName)) {
	    return getLanguage();
	}
	if ("version".equals(propertyName)) {
	    return getVersion();
	}
	if ("platform".equals(propertyName)) {
	    return getPlatform();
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
	// The sentinel is compared by identity, so a property whose value is null is still told apart
	// from an unknown name.
	Object value = declaredPropertyOrNotFound(propertyName, NOT_FOUND_VALUE);
	if (NOT_FOUND_VALUE == value) {
	    throw new IllegalArgumentException("property \"" + propertyName + "\" is not defined");
	}
	// The cast is unchecked. A wrong T surfaces as a ClassCastException at the caller's
	// assignment, not here.
	return ((T) value);
    }
    
    /**
     * Sets the value of the named property.
     *
     * @param propertyName the property name
     * @param value the value
     */
    public void set(String propertyName, Object value) {
	// An unknown name throws here, while a known name with a wrong type throws inside
	// declaredProperty.
	if (!declaredProperty(propertyName, value)) {
	    throw new IllegalArgumentException("property \"" + propertyName + "\" is not defined");
	}
    }

}
