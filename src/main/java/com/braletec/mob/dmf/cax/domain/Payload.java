/*
 * Wraps a logger name, a timestamp string and a Data object for Gson, each written under its
 * @SerializedName key. Only logger goes through the inherited enforcer in the constructor.
 * timestamp and data are stored unchecked, and the setters and name-based set store any value as
 * given. Name-based get and set follow the same marker and type-check scheme as the sibling domain
 * classes.
 */
package com.braletec.mob.dmf.cax.domain;

import com.braletec.mob.dmf.cax.util.DmfCaxException;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class Payload extends AbstractBaseDomainObject {

    protected final static java.lang.Object NOT_FOUND_VALUE = new java.lang.Object();
    @SerializedName("logger")
    @Expose
    private String logger;
    @SerializedName("timestamp")
    @Expose
    private String timestamp;
    @SerializedName("data")
    @Expose
    private Data data;

    /**
     * A DmfCaxException from the enforcer ends construction before timestamp and data are
     * assigned.
     */
    public Payload(String logger, String timestamp, Data data) throws DmfCaxException {
        this.logger = enforcer.enforceDpsRegExValue(logger);
        // Kept as the caller's string, with no parsing or format check.
        this.timestamp = timestamp;
        this.data = data;
    }

    /**
     * 
     * @return
     *     The logger
     */
    public String getLogger() {
        return logger;
    }

    /**
     * 
     * @param logger
     *     The logger
     */
    public void setLogger(String logger) {
        // Stores the value as given, skipping the enforcer the constructor applies.
        this.logger = logger;
    }

    /**
     * 
     * @return
     *     The timestamp
     */
    public String getTimestamp() {
        return timestamp;
    }

    /**
     * 
     * @param timestamp
     *     The timestamp
     */
    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * 
     * @return
     *     The data
     */
    public Data getData() {
        return data;
    }

    /**
     * 
     * @param data
     *     The data
     */
    public void setData(Data data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    } 
   
    /**
     * Accepts three names. A wrong or null value for a known name throws IllegalArgumentException,
     * and an unknown name returns false. For example, set("timestamp", 0L) throws because a Long
     * is not a String.
     */
    protected boolean declaredProperty(java.lang.String name, java.lang.Object value) {
        if ("logger".equals(name)) {
            if (value instanceof String) {
                setLogger(((String) value));
                return true;
            } else {
                throw new IllegalArgumentException("property \"logger\" is of type \"java.lang.String\", but got " + (value == null ? "null" : value.getClass().toString()));
            }
        } else {
            if ("timestamp".equals(name)) {
                if (value instanceof String) {
                    setTimestamp(((String) value));
                    return true;
                } else {
                    throw new IllegalArgumentException("property \"timestamp\" is of type \"java.lang.String\", but got " + (value == null ? "null" : value.getClass().toString()));
                }
            } else {
                if ("data".equals(name)) {
                    if (value instanceof Data) {
                        setData(((Data) value));
                        return true;
                    } else {
                        throw new IllegalArgumentException("property \"data\" is of type \"com.braletec.mob.dmf.cax.domain.Data\", but got " + (value == null ? "null" : value.getClass().toString()));
                    }
                } else {
                    return false;
                }
            }
        }
    }
    
    /**
     * A property holding null is returned as null, which get passes through because it is not the
     * marker.
     */
    protected java.lang.Object declaredPropertyOrNotFound(java.lang.String name, java.lang.Object notFoundValue) {
        if ("logger".equals(name)) {
            return getLogger();
        } else {
            if ("timestamp".equals(name)) {
                return getTimestamp();
            } else {
                if ("data".equals(name)) {
                    return getData();
                } else {
                    return notFoundValue;
                }
            }
        }
    }
    
    /**
     * The unchecked cast lets Data d = p.get("data") compile without a cast; a mismatched target
     * type fails at the caller's assignment.
     */
    @java.lang.SuppressWarnings(value = "unchecked")
    public<T >T get(java.lang.String name) {
        java.lang.Object value = declaredPropertyOrNotFound(name, NOT_FOUND_VALUE);
        if (NOT_FOUND_VALUE == value) {
            throw new IllegalArgumentException("property \"" + name + "\" is not defined");
        } else {
            return ((T) value);
        }
    }
    
    public void set(java.lang.String name, java.lang.Object value) {
        if (declaredProperty(name, value)) {
            ;
        } else {
            throw new IllegalArgumentException("property \"" + name + "\" is not defined");
        }
    }

}
