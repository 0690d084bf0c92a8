/*
 * Describes a display's density, scaled density, DPI values and pixel size as seven primitive
 * fields, which Gson writes under their @SerializedName keys. Unlike the string-carrying classes
 * beside it, the constructor stores every argument as given with no enforcer pass. Besides plain
 * getters and setters, name-based get, set and with dispatch through declaredProperty and
 * declaredPropertyOrNotFound. Width and height also have fluent setters that return the same
 * instance for chaining.
 */
package com.braletec.mob.dmf.cax.domain;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class Metrics extends AbstractBaseDomainObject {

    /**
     * Identity marker returned for unknown names. Every property here is a primitive that is boxed
     * on read, so no property value can be null or equal this object.
     */
    protected final static java.lang.Object NOT_FOUND_VALUE = new java.lang.Object();
    @SerializedName("density")
    @Expose
    private float density;
    @SerializedName("densityDpi")
    @Expose
    private int densityDpi;
    @SerializedName("scaledDensity")
    @Expose
    private float scaledDensity;
    @SerializedName("widthPixels")
    @Expose
    private int widthPixels;
    @SerializedName("heightPixels")
    @Expose
    private int heightPixels;
    @SerializedName("xdpi")
    @Expose
    private float xdpi;
    @SerializedName("ydpi")
    @Expose
    private float ydpi;

    /**
     * Arguments are positional, with floats and ints interleaved, for example new Metrics(2.0f,
     * 320, 2.0f, 720, 1280, 320.0f, 320.0f). Swapping width and height still compiles, since both
     * are int.
     */
    public Metrics(float density, int densityDpi, float scaledDensity, int widthPixels, int heightPixels, float xdpi, float ydpi) {
        this.density = density;
        this.densityDpi = densityDpi;
        this.scaledDensity = scaledDensity;
        this.widthPixels = widthPixels;
        this.heightPixels = heightPixels;
        this.xdpi = xdpi;
        this.ydpi = ydpi;
    }

    /**
     * 
     * @return
     *     The density
     */
    public float getDensity() {
        return density;
    }

    /**
     * 
     * @param density
     *     The density
     */
    public void setDensity(float density) {
        this.density = density;
    }

    /**
     * 
     * @return
     *     The densityDpi
     */
    public int getDensityDpi() {
        return densityDpi;
    }

    /**
     * 
     * @param densityDpi
     *     The densityDpi
     */
    public void setDensityDpi(int densityDpi) {
        this.densityDpi = densityDpi;
    }

    /**
     * 
     * @return
     *     The scaledDensity
     */
    public float getScaledDensity() {
        return scaledDensity;
    }

    /**
     * 
     * @param scaledDensity
     *     The scaledDensity
     */
    public void setScaledDensity(float scaledDensity) {
        this.scaledDensity = scaledDensity;
    }

    /**
     * 
     * @return
     *     The widthPixels
     */
    public int getWidthPixels() {
        return widthPixels;
    }

    /**
     * 
     * @param widthPixels
     *     The widthPixels
     */
    public void setWidthPixels(int widthPixels) {
        this.widthPixels = widthPixels;
    }

    /**
     * Makes the same assignment as setWidthPixels but returns this, so new
     * Metrics(...).withWidthPixels(1080).withHeightPixels(1920) chains on one object.
     */
    public Metrics withWidthPixels(int widthPixels) {
        this.widthPixels = widthPixels;
        return this;
    }

    /**
     * 
     * @return
     *     The heightPixels
     */
    public int getHeightPixels() {
        return heightPixels;
    }

    /**
     * 
     * @param heightPixels
     *     The heightPixels
     */
    public void setHeightPixels(int heightPixels) {
        this.heightPixels = heightPixels;
    }

    /**
     * Height counterpart of withWidthPixels; it returns the same instance, not a copy.
     */
    public Metrics withHeightPixels(int heightPixels) {
        this.heightPixels = heightPixels;
        return this;
    }

    /**
     * 
     * @return
     *     The xdpi
     */
    public float getXdpi() {
        return xdpi;
    }

    /**
     * 
     * @param xdpi
     *     The xdpi
     */
    public void setXdpi(float xdpi) {
        this.xdpi = xdpi;
    }

    /**
     * 
     * @return
     *     The ydpi
     */
    public float getYdpi() {
        return ydpi;
    }

    /**
     * 
     * @param ydpi
     *     The ydpi
     */
    public void setYdpi(float ydpi) {
        this.ydpi = ydpi;
    }

    @Override
    public String toString() {
        // Reflection lists all seven primitive fields with their current values.
        return ToStringBuilder.reflectionToString(this);
    } 
   
    /**
     * Each field accepts only its exact wrapper class: a float property needs a Float and an int
     * property needs an Integer. For example, set("density", 2.0f) succeeds, but set("density",
     * 2.0) passes a Double and set("density", 2) passes an Integer, and both throw
     * IllegalArgumentException because there is no widening. A null value also throws.
     */
    protected boolean declaredProperty(java.lang.String name, java.lang.Object value) {
        if ("density".equals(name)) {
            if (value instanceof Float) {
                // Casting the Object to float unboxes the Float; the instanceof check above keeps
                // this from failing.
                setDensity(((float) value));
                return true;
            } else {
                throw new IllegalArgumentException("property \"density\" is of type \"float\", but got " + (value == null ? "null" : value.getClass().toString()));
            }
        } else {
            if ("densityDpi".equals(name)) {
                if (value instanceof Integer) {
                    // Unboxes the Integer that the instanceof test confirmed.
                    setDensityDpi(((int) value));
                    return true;
                } else {
                    throw new IllegalArgumentException("property \"densityDpi\" is of type \"int\", but got " + (value == null ? "null" : value.getClass().toString()));
                }
            } else {
                if ("scaledDensity".equals(name)) {
                    if (value instanceof Float) {
                        setScaledDensity(((float) value));
                        return true;
                    } else {
                        throw new IllegalArgumentException("property \"scaledDensity\" is of type \"float\", but got " + (value == null ? "null" : value.getClass().toString()));
                    }
                } else {
                    if ("widthPixels".equals(name)) {
                        if (value instanceof Integer) {
                            setWidthPixels(((int) value));
                            return true;
                        } else {
                            throw new IllegalArgumentException("property \"widthPixels\" is of type \"int\", but got " + (value == null ? "null" : value.getClass().toString()));
                        }
                    } else {
                        if ("heightPixels".equals(name)) {
                            if (value instanceof Integer) {
                                setHeightPixels(((int) value));
                                return true;
                            } else {
                                throw new IllegalArgumentException("property \"heightPixels\" is of type \"int\", but got " + (value == null ? "null" : value.getClass().toString()));
                            }
                        } else {
                            if ("xdpi".equals(name)) {
                                if (value instanceof Float) {
                                    setXdpi(((float) value));
                                    return true;
                                } else {
                                    throw new IllegalArgumentException("property \"xdpi\" is of type \"float\", but got " + (value == null ? "null" : value.getClass().toString()));
                                }
                            } else {
                                if ("ydpi".equals(name)) {
                                    if (value instanceof Float) {
                                        setYdpi(((float) value));
                                        return true;
                                    } else {
                                        throw new IllegalArgumentException("property \"ydpi\" is of type \"float\", but got " + (value == null ? "null" : value.getClass().toString()));
                                    }
                                } else {
                                    // An unknown name returns false and leaves every field
                                    // unchanged.
                                    return false;
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Each getter result is autoboxed, so callers receive a Float or an Integer. For example,
     * get("densityDpi") yields an Integer such as 320.
     */
    protected java.lang.Object declaredPropertyOrNotFound(java.lang.String name, java.lang.Object notFoundValue) {
        if ("density".equals(name)) {
            return getDensity();
        } else {
            if ("densityDpi".equals(name)) {
                return getDensityDpi();
            } else {
                if ("scaledDensity".equals(name)) {
                    return getScaledDensity();
                } else {
                    if ("widthPixels".equals(name)) {
                        return getWidthPixels();
                    } else {
                        if ("heightPixels".equals(name)) {
                            return getHeightPixels();
                        } else {
                            if ("xdpi".equals(name)) {
                                return getXdpi();
                            } else {
                                if ("ydpi".equals(name)) {
                                    return getYdpi();
                                } else {
                                    return notFoundValue;
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Values arrive boxed, so the requested type must be the matching wrapper. Integer w =
     * m.get("widthPixels") works, while Float w = m.get("widthPixels") throws ClassCastException
     * at the call site.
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
    
    /**
     * Discards the instance, unlike with below; both share the same type and name checks.
     */
    public void set(java.lang.String name, java.lang.Object value) {
        if (declaredProperty(name, value)) {
            ;
        } else {
            throw new IllegalArgumentException("property \"" + name + "\" is not defined");
        }
    }
    
    /**
     * Uses the same dispatch as set but returns this, so m.with("xdpi", 400f).with("ydpi", 400f)
     * chains. If a later call in a chain throws, the earlier changes stay in place.
     */
    public Metrics with(java.lang.String name, java.lang.Object value) {
        if (declaredProperty(name, value)) {
            return this;
        } else {
            throw new IllegalArgumentException("property \"" + name + "\" is not defined");
        }
    }

}
