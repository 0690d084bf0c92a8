package com.braletec.mob.dmf.cax.domain;

import com.braletec.mob.dmf.cax.util.DmfCaxException;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * Device configuration and application state properties, serialized through Gson.
 * String properties passed to the constructor are checked by the enforcer.
 */
public  class State
    extends AbstractBaseDomainObject
{

    /**
     * property "compatScreenHeightDp" of this object
     * 
     */
    @Expose
    @SerializedName(value = "compatScreenHeightDp")
    private int compatScreenHeightDp;
    /**
     * property "compatScreenWidthDp" of this object
     * 
     */
    @Expose
    @SerializedName(value = "compatScreenWidthDp")
    private int compatScreenWidthDp;
    /**
     * property "compatSmallestScreenWidthDp" of this object
     * 
     */
    @Expose
    @SerializedName(value = "compatSmallestScreenWidthDp")
    private int compatSmallestScreenWidthDp;
    /**
     * property "densityDpi" of this object
     * 
     */
    @Expose
    @SerializedName(value = "densityDpi")
    private int densityDpi;
    /**
     * property "fontScale" of this object
     * 
     */
    @Expose
    @SerializedName(value = "fontScale")
    private float fontScale;
    /**
     * property "hardKeyboardHidden" of this object
     * 
     */
    @Expose
    @SerializedName(value = "hardKeyboardHidden")
    private int hardKeyboardHidden;
    /**
     * property "keyboard" of this object
     * 
     */
    @Expose
    @SerializedName(value = "keyboard")
    private int keyboard;
    /**
     * property "keyboardHidden" of this object
     * 
     */
    @Expose
    @SerializedName(value = "keyboardHidden")
    private int keyboardHidden;
    /**
     * property "locale" of this object
     * 
     */
    @Expose
    @SerializedName(value = "locale")
    private String locale;
    /**
     * property "mcc" of this object
     * 
     */
    @Expose
    @SerializedName(value = "mcc")
    private int mcc;
    /**
     * property "mnc" of this object
     * 
     */
    @Expose
    @SerializedName(value = "mnc")
    private int mnc;
    /**
     * property "navigation" of this object
     * 
     */
    @Expose
    @SerializedName(value = "navigation")
    private int navigation;
    /**
     * property "navigationHidden" of this object
     * 
     */
    @Expose
    @SerializedName(value = "navigationHidden")
    private int navigationHidden;
    /**
     * property "orientation" of this object
     * 
     */
    @Expose
    @SerializedName(value = "orientation")
    private int orientation;
    /**
     * property "screenHeightDp" of this object
     * 
     */
    @Expose
    @SerializedName(value = "screenHeightDp")
    private int screenHeightDp;
    /**
     * property "screenLayout" of this object
     * 
     */
    @Expose
    @SerializedName(value = "screenLayout")
    private int screenLayout;
    /**
     * property "screenWidthDp" of this object
     * 
     */
    @Expose
    @SerializedName(value = "screenWidthDp")
    private int screenWidthDp;
    /**
     * property "smallestScreenWidthDp" of this object
     * 
     */
    @Expose
    @SerializedName(value = "smallestScreenWidthDp")
    private int smallestScreenWidthDp;
    /**
     * property "touchscreen" of this object
     * 
     */
    @Expose
    @SerializedName(value = "touchscreen")
    private int touchscreen;
    /**
     * property "uiMode" of this object
     * 
     */
    @Expose
    @SerializedName(value = "uiMode")
    private int uiMode;
    /**
     * property "gpsStatus" of this object
     * 
     */
    @Expose
    @SerializedName(value = "gpsStatus")
    private boolean gpsStatus;
    /**
     * property "connection" of this object
     * 
     */
    @Expose
    @SerializedName(value = "connection")
    private String connection;
    /**
     * property "threadCrashed" of this object
     * 
     */
    @Expose
    @SerializedName(value = "threadCrashed")
    private String threadCrashed;
    
    
    @Expose
    @SerializedName(value = "appRunningState")
    private String appRunningState;
    
    /**
     * Held as a String, not a number, so set("batteryLevel", 80) is rejected; pass "80".
     */
    @Expose
    @SerializedName(value = "batteryLevel")
    private String batteryLevel;
    

	

    /**
                * all args constructor adapter 
     * 
     */
    public State(int compatScreenHeightDp, int compatScreenWidthDp, int compatSmallestScreenWidthDp, int densityDpi, float fontScale, int hardKeyboardHidden, int keyboard, int keyboardHidden, String locale, int mcc, int mnc, int navigation, int navigationHidden, int orientation, int screenHeightDp, int screenLayout, int screenWidthDp, int smallestScreenWidthDp, int touchscreen, int uiMode, boolean gpsStatus, String connection, String threadCrashed, String appRunningState, String batteryLevel)
        throws DmfCaxException
    {
        super();
        this.compatScreenHeightDp = compatScreenHeightDp;
        this.compatScreenWidthDp = compatScreenWidthDp;
        this.compatSmallestScreenWidthDp = compatSmallestScreenWidthDp;
        this.densityDpi = densityDpi;
        this.fontScale = fontScale;
        this.hardKeyboardHidden = hardKeyboardHidden;
        this.keyboard = keyboard;
        this.keyboardHidden = keyboardHidden;
        // Only the five String arguments go through the enforcer; the ints, the float and the
        // boolean are stored as passed. If any check throws DmfCaxException, construction stops
        // and no instance is returned to the caller.
        this.locale = enforcer.enforceDpsRegExValue(locale);
        this.mcc = mcc;
        this.mnc = mnc;
        this.navigation = navigation;
        this.navigationHidden = navigationHidden;
        this.orientation = orientation;
        this.screenHeightDp = screenHeightDp;
        this.screenLayout = screenLayout;
        this.screenWidthDp = screenWidthDp;
        this.smallestScreenWidthDp = smallestScreenWidthDp;
        this.touchscreen = touchscreen;
        this.uiMode = uiMode;
        this.gpsStatus = gpsStatus;
        this.connection = enforcer.enforceDpsRegExValue(connection);
        this.threadCrashed = enforcer.enforceDpsRegExValue(threadCrashed);
        this.appRunningState = enforcer.enforceDpsRegExValue(appRunningState);
        // When the class has no no-argument constructor and no instance creator is registered,
        // Gson builds instances without calling this constructor. Strings read from JSON are then
        // stored without going through the enforcer.
        this.batteryLevel = enforcer.enforceDpsRegExValue(batteryLevel);        
    }


    /**
     * getter of property "compatScreenHeightDp" of this object
     * 
     */
    public int getCompatScreenHeightDp() {
		return compatScreenHeightDp;
	}

    /**
     * setter of property "compatScreenHeightDp" of this object
     * 
     *
     */
    public void setCompatScreenHeightDp(int compatScreenHeightDp) {
		this.compatScreenHeightDp = compatScreenHeightDp;
	}

    /**
     * accessor function with self return for property "compatScreenHeightDp" of this object
     * 
     *We use property or accessor prefixed with "with" convention.
     */
    public State withCompatScreenHeightDp(int compatScreenHeightDp) {
		// Changes this instance and returns the same reference, not a copy, so every holder of the
		// object sees the change.
		this.compatScreenHeightDp = compatScreenHeightDp;
		return this;
	}


    /**
     * getter of property "compatScreenWidthDp" of this object
     * 
     */
    public int getCompatScreenWidthDp() {
		return compatScreenWidthDp;
	}

    /**
     * setter of property "compatScreenWidthDp" of this object
     * 
     *
     */
    public void setCompatScreenWidthDp(int compatScreenWidthDp) {
		this.compatScreenWidthDp = compatScreenWidthDp;
	}

    /**
     * accessor function with self return for property "compatScreenWidthDp" of this object
     * 
     *We use property or accessor prefixed with "with" convention.
     */
    public State withCompatScreenWidthDp(int compatScreenWidthDp) {
		this.compatScreenWidthDp = compatScreenWidthDp;
		return this;
	}


    /**
     * getter of property "compatSmallestScreenWidthDp" of this object
     * 
     */
    public int getCompatSmallestScreenWidthDp() {
		return compatSmallestScreenWidthDp;
	}

    /**
     * setter of property "compatSmallestScreenWidthDp" of this object
     * 
     *
     */
    public void setCompatSmallestScreenWidthDp(int compatSmallestScreenWidthDp) {
		this.compatSmallestScreenWidthDp = compatSmallestScreenWidthDp;
	}

    /**
     * accessor function with self return for property "compatSmallestScreenWidthDp" of this object
     * 
     *We use property or accessor prefixed with "with" convention.
     */
    public State withCompatSmallestScreenWidthDp(int compatSmallestScreenWidthDp) {
		this.compatSmallestScreenWidthDp = compatSmallestScreenWidthDp;
		return this;
	}


    /**
     * getter of property "densityDpi" of this object
     * 
     */
    public int getDensityDpi() {
		return densityDpi;
	}

    /**
     * setter of property "densityDpi" of this object
     * 
     *
     */
    public void setDensityDpi(int densityDpi) {
		this.densityDpi = densityDpi;
	}

    /**
     * accessor function with self return for property "densityDpi" of this object
     * 
     *We use property or accessor prefixed with "with" convention.
     */
    public State withDensityDpi(int densityDpi) {
		this.densityDpi = densityDpi;
		return this;
	}


    /**
     * getter of property "fontScale" of this object
     * 
     */
    public float getFontScale() {
		return fontScale;
	}

    /**
     * setter of property "fontScale" of this object
     * 
     *
     */
    public void setFontScale(float fontScale) {
		// To set fontScale in a chain, use with("fontScale", 1.5f); the value must be a Float.
		this.fontScale = fontScale;
	}


    /**
     * getter of property "hardKeyboardHidden" of this object
     * 
     */
    public int getHardKeyboardHidden() {
		return hardKeyboardHidden;
	}

    /**
     * setter of property "hardKeyboardHidden" of this object
     * 
     *
     */
    public void setHardKeyboardHidden(int hardKeyboardHidden) {
		this.hardKeyboardHidden = hardKeyboardHidden;
	}

    /**
     * accessor function with self return for property "hardKeyboardHidden" of this object
     * 
     *We use property or accessor prefixed with "with" convention.
     */
    public State withHardKeyboardHidden(int hardKeyboardHidden) {
		this.hardKeyboardHidden = hardKeyboardHidden;
		return this;
	}


    /**
     * getter of property "keyboard" of this object
     * 
     */
    public int getKeyboard() {
		return keyboard;
	}

    /**
     * setter of property "keyboard" of this object
     * 
     *
     */
    public void setKeyboard(int keyboard) {
		this.keyboard = keyboard;
	}

    /**
     * accessor function with self return for property "keyboard" of this object
     * 
     *We use property or accessor prefixed with "with" convention.
     */
    public State withKeyboard(int keyboard) {
		this.keyboard = keyboard;
		return this;
	}


    /**
     * getter of property "keyboardHidden" of this object
     * 
     */
    public int getKeyboardHidden() {
		return keyboardHidden;
	}

    /**
     * setter of property "keyboardHidden" of this object
     * 
     *
     */
    public void setKeyboardHidden(int keyboardHidden) {
		this.keyboardHidden = keyboardHidden;
	}

    /**
     * accessor function with self return for property "keyboardHidden" of this object
     * 
     *We use property or accessor prefixed with "with" convention.
     */
    public State withKeyboardHidden(int keyboardHidden) {
		this.keyboardHidden = keyboardHidden;
		return this;
	}


    /**
     * getter of property "locale" of this object
     * 
     */
    public String getLocale() {
		return locale;
	}

    /**
     * setter of property "locale" of this object
     * 
     *
     */
    public void setLocale(String locale) {
		// Stored as given; the constructor is the only place where locale passes through the
		// enforcer. Null is accepted here, unlike set("locale", null).
		this.locale = locale;
	}

    /**
     * accessor function with self return for property "locale" of this object
     * 
     *We use property or accessor prefixed with "with" convention.
     */
    public State withLocale(String locale) {
		this.locale = locale;
		return this;
	}


    /**
     * getter of property "mcc" of this object
     * 
     */
    public int getMcc() {
		return mcc;
	}

    /**
     * setter of property "mcc" of this object
     * 
     *
     */
    public void setMcc(int mcc) {
		this.mcc = mcc;
	}

    /**
     * accessor function with self return for property "mcc" of this object
     * 
     *We use property or accessor prefixed with "with" convention.
     */
    public State withMcc(int mcc) {
		this.mcc = mcc;
		return this;
	}


    /**
     * getter of property "mnc" of this object
     * 
     */
    public int getMnc() {
		return mnc;
	}

    /**
     * setter of property "mnc" of this object
     * 
     *
     */
    public void setMnc(int mnc) {
		this.mnc = mnc;
	}

    /**
     * accessor function with self return for property "mnc" of this object
     * 
     *We use property or accessor prefixed with "with" convention.
     */
    public State withMnc(int mnc) {
		this.mnc = mnc;
		return this;
	}


    /**
     * getter of property "navigation" of this object
     * 
     */
    public int getNavigation() {
		return navigation;
	}

    /**
     * setter of property "navigation" of this object
     * 
     *
     */
    public void setNavigation(int navigation) {
		this.navigation = navigation;
	}

    /**
     * accessor function with self return for property "navigation" of this object
     * 
     *We use property or accessor prefixed with "with" convention.
     */
    public State withNavigation(int navigation) {
		this.navigation = navigation;
		return this;
	}


    /**
     * getter of property "navigationHidden" of this object
     * 
     */
    public int getNavigationHidden() {
		return navigationHidden;
	}

    /**
     * setter of property "navigationHidden" of this object
     * 
     *
     */
    public void setNavigationHidden(int navigationHidden) {
		this.navigationHidden = navigationHidden;
	}

    /**
     * accessor function with self return for property "navigationHidden" of this object
     * 
     *We use property or accessor prefixed with "with" convention.
     */
    public State withNavigationHidden(int navigationHidden) {
		this.navigationHidden = navigationHidden;
		return this;
	}


    /**
     * getter of property "orientation" of this object
     * 
     */
    public int getOrientation() {
		return orientation;
	}

    /**
     * setter of property "orientation" of this object
     * 
     *
     */
    public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

    /**
     * accessor function with self return for property "orientation" of this object
     * 
     *We use property or accessor prefixed with "with" convention.
     */
    public State withOrientation(int orientation) {
		this.orientation = orientation;
		return this;
	}


    /**
     * getter of property "screenHeightDp" of this object
     * 
     */
    public int getScreenHeightDp() {
		return screenHeightDp;
	}

    /**
     * setter of property "screenHeightDp" of this object
     * 
     *
     */
    public void setScreenHeightDp(int screenHeightDp) {
		this.screenHeightDp = screenHeightDp;
	}

    /**
     * accessor function with self return for property "screenHeightDp" of this object
     * 
     *We use property or accessor prefixed with "with" convention.
     */
    public State withScreenHeightDp(int screenHeightDp) {
		this.screenHeightDp = screenHeightDp;
		return this;
	}


    /**
     * getter of property "screenLayout" of this object
     * 
     */
    public int getScreenLayout() {
		return screenLayout;
	}

    /**
     * setter of property "screenLayout" of this object
     * 
     *
     */
    public void setScreenLayout(int screenLayout) {
		this.screenLayout = screenLayout;
	}

    /**
     * accessor function with self return for property "screenLayout" of this object
     * 
     *We use property or accessor prefixed with "with" convention.
     */
    public State withScreenLayout(int screenLayout) {
		this.screenLayout = screenLayout;
		return this;
	}


    /**
     * getter of property "screenWidthDp" of this object
     * 
     */
    public int getScreenWidthDp() {
		return screenWidthDp;
	}

    /**
     * setter of property "screenWidthDp" of this object
     * 
     *
     */
    public void setScreenWidthDp(int screenWidthDp) {
		this.screenWidthDp = screenWidthDp;
	}

    /**
     * accessor function with self return for property "screenWidthDp" of this object
     * 
     *We use property or accessor prefixed with "with" convention.
     */
    public State withScreenWidthDp(int screenWidthDp) {
		this.screenWidthDp = screenWidthDp;
		return this;
	}


    /**
     * getter of property "smallestScreenWidthDp" of this object
     * 
     */
    public int getSmallestScreenWidthDp() {
		return smallestScreenWidthDp;
	}

    /**
     * setter of property "smallestScreenWidthDp" of this object
     * 
     *
     */
    public void setSmallestScreenWidthDp(int smallestScreenWidthDp) {
		this.smallestScreenWidthDp = smallestScreenWidthDp;
	}

    /**
     * accessor function with self return for property "smallestScreenWidthDp" of this object
     * 
     *We use property or accessor prefixed with "with" convention.
     */
    public State withSmallestScreenWidthDp(int smallestScreenWidthDp) {
		this.smallestScreenWidthDp = smallestScreenWidthDp;
		return this;
	}


    /**
     * getter of property "touchscreen" of this object
     * 
     */
    public int getTouchscreen() {
		return touchscreen;
	}

    /**
     * setter of property "touchscreen" of this object
     * 
     *
     */
    public void setTouchscreen(int touchscreen) {
		this.touchscreen = touchscreen;
	}

    /**
     * accessor function with self return for property "touchscreen" of this object
     * 
     *We use property or accessor prefixed with "with" convention.
     */
    public State withTouchscreen(int touchscreen) {
		this.touchscreen = touchscreen;
		return this;
	}


    /**
     * getter of property "uiMode" of this object
     * 
     */
    public int getUiMode() {
		return uiMode;
	}

    /**
     * setter of property "uiMode" of this object
     * 
     *
     */
    public void setUiMode(int uiMode) {
		this.uiMode = uiMode;
	}

    /**
     * accessor function with self return for property "uiMode" of this object
     * 
     *We use property or accessor prefixed with "with" convention.
     */
    public State withUiMode(int uiMode) {
		this.uiMode = uiMode;
		return this;
	}


    /**
     * getter of property "gpsStatus" of this object
     * 
     */
    public boolean isGpsStatus() {
		return gpsStatus;
	}

    /**
     * setter of property "gpsStatus" of this object
     * 
     *
     */
    public void setGpsStatus(boolean gpsStatus) {
		this.gpsStatus = gpsStatus;
	}

    /**
     * accessor function with self return for property "gpsStatus" of this object
     * 
     *We use property or accessor prefixed with "with" convention.
     */
    public State withGpsStatus(boolean gpsStatus) {
		this.gpsStatus = gpsStatus;
		return this;
	}


    /**
     * getter of property "connection" of this object
     * 
     */
    public String getConnection() {
		return connection;
	}

    /**
     * setter of property "connection" of this object
     * 
     *
     */
    public void setConnection(String connection) {
		// Stored as given, without the enforcer check applied in the constructor.
		this.connection = connection;
	}

    /**
     * accessor function with self return for property "connection" of this object
     * 
     *We use property or accessor prefixed with "with" convention.
     */
    public State withConnection(String connection) {
		this.connection = connection;
		return this;
	}


    /**
     * getter of property "threadCrashed" of this object
     * 
     */
    public String getThreadCrashed() {
		return threadCrashed;
	}

    /**
     * setter of property "threadCrashed" of this object
     * 
     *
     */
    public void setThreadCrashed(String threadCrashed) {
		// Stored as given, without the enforcer check applied in the constructor.
		this.threadCrashed = threadCrashed;
	}

    /**
     * accessor function with self return for property "threadCrashed" of this object
     * 
     *We use property or accessor prefixed with "with" convention.
     */
    public State withThreadCrashed(String threadCrashed) {
		this.threadCrashed = threadCrashed;
		return this;
	}


	public String getAppRunningState() {
		return appRunningState;
	}


	/**
	 * Stored as given, without the enforcer check applied in the constructor.
	 */
	public void setAppRunningState(String appRunningState) {
		this.appRunningState = appRunningState;
	}


	/**
	 * Changes this instance and returns it; the value is not passed through the enforcer.
	 */
	public State  withAppRunningState(String appRunningState) {
		this.appRunningState = appRunningState;
		return this;
	}


	public String getBatteryLevel() {
		return batteryLevel;
	}


	/**
	 * Stored as given, without the enforcer check applied in the constructor.
	 */
	public void setBatteryLevel(String batteryLevel) {
		this.batteryLevel = batteryLevel;
	}


	/**
	 * Changes this instance and returns it; the value is not passed through the enforcer.
	 */
	public State withBatteryLevel(String batteryLevel) {
		this.batteryLevel = batteryLevel;
		return this;
	}    
    

    /**
     * reflectionToString reads the fields reflectively. It lists every non-static, non-transient
     * field of this class and its superclasses, and needs no change when a field is added. String
     * values such as locale and connection appear verbatim in the output.
     */
    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

    /**
     * Applies value to the property whose name equals name exactly, case included, and returns
     * true. Any other name, null included, returns false so that set and with can report it. The
     * value must already be the matching wrapper type: int properties accept only Integer,
     * fontScale only Float, gpsStatus only Boolean and String properties only String. A Long,
     * Double, Short or numeric String is rejected even when its value would fit. Values are stored
     * through the plain setters, so they are not passed through the enforcer.
     */
    protected boolean declaredProperty(String name, Object value) {
        if ("compatScreenHeightDp".equals(name)) {
            if (value instanceof Integer) {
                // Casting an Object to int casts to Integer and then unboxes; the instanceof test
                // above guarantees that both steps succeed.
                setCompatScreenHeightDp(((int) value));
            } else {
                // This branch is also reached when value is null. So no property can be set to
                // null through set or with, although setLocale(null) and the other String setters
                // accept it.
                throw new IllegalArgumentException("property \"compatScreenHeightDp\" is of type \"int\", but got "+ (value == null ? "null" : value.getClass().toString()));
            }
            return true;
        }
        if ("compatScreenWidthDp".equals(name)) {
            if (value instanceof Integer) {
                setCompatScreenWidthDp(((int) value));
            } else {
                throw new IllegalArgumentException("property \"compatScreenWidthDp\" is of type \"int\", but got "+ (value == null ? "null" : value.getClass().toString()));
            }
            return true;
        }
        if ("compatSmallestScreenWidthDp".equals(name)) {
            if (value instanceof Integer) {
                setCompatSmallestScreenWidthDp(((int) value));
            } else {
                throw new IllegalArgumentException("property \"compatSmallestScreenWidthDp\" is of type \"int\", but got "+ (value == null ? "null" : value.getClass().toString()));
            }
            return true;
        }
        if ("densityDpi".equals(name)) {
            if (value instanceof Integer) {
                setDensityDpi(((int) value));
            } else {
                throw new IllegalArgumentException("property \"densityDpi\" is of type \"int\", but got "+ (value == null ? "null" : value.getClass().toString()));
            }
            return true;
        }
        if ("fontScale".equals(name)) {
            // Only Float passes this test. A plain decimal literal such as 1.5 boxes to Double and
            // is rejected; 1.5f is accepted.
            if (value instanceof Float) {
                setFontScale(((float) value));
            } else {
                throw new IllegalArgumentException("property \"fontScale\" is of type \"java.lang.String\", but got "+ (value == null ? "null" : value.getClass().toString()));
            }
            return true;
        }
        if ("hardKeyboardHidden".equals(name)) {
            if (value instanceof Integer) {
                setHardKeyboardHidden(((int) value));
            } else {
                throw new IllegalArgumentException("property \"hardKeyboardHidden\" is of type \"java.lang.String\", but got "+ (value == null ? "null" : value.getClass().toString()));
            }
            return true;
        }
        if ("keyboard".equals(name)) {
            if (value instanceof Integer) {
                setKeyboard(((int) value));
            } else {
                throw new IllegalArgumentException("property \"keyboard\" is of type \"java.lang.String\", but got "+ (value == null ? "null" : value.getClass().toString()));
            }
            return true;
        }
        if ("keyboardHidden".equals(name)) {
            if (value instanceof Integer) {
                setKeyboardHidden(((int) value));
            } else {
                throw new IllegalArgumentException("property \"keyboardHidden\" is of type \"java.lang.String\", but got "+ (value == null ? "null" : value.getClass().toString()));
            }
            return true;
        }
        if ("locale".equals(name)) {
            // Only String is accepted here; the value is stored without the enforcer check the
            // constructor applies.
            if (value instanceof String) {
                setLocale(((String) value));
            } else {
                throw new IllegalArgumentException("property \"locale\" is of type \"java.lang.String\", but got "+ (value == null ? "null" : value.getClass().toString()));
            }
            return true;
        }
        if ("mcc".equals(name)) {
            if (value instanceof Integer) {
                setMcc(((int) value));
            } else {
                throw new IllegalArgumentException("property \"mcc\" is of type \"int\", but got "+ (value == null ? "null" : value.getClass().toString()));
            }
            return true;
        }
        if ("mnc".equals(name)) {
            if (value instanceof Integer) {
                setMnc(((int) value));
            } else {
                throw new IllegalArgumentException("property \"mnc\" is of type \"int\", but got "+ (value == null ? "null" : value.getClass().toString()));
            }
            return true;
        }
        if ("navigation".equals(name)) {
            if (value instanceof Integer) {
                setNavigation(((int) value));
            } else {
                throw new IllegalArgumentException("property \"navigation\" is of type \"java.lang.String\", but got "+ (value == null ? "null" : value.getClass().toString()));
            }
            return true;
        }
        if ("navigationHidden".equals(name)) {
            if (value instanceof Integer) {
                setNavigationHidden(((int) value));
            } else {
                throw new IllegalArgumentException("property \"navigationHidden\" is of type \"java.lang.String\", but got "+ (value == null ? "null" : value.getClass().toString()));
            }
            return true;
        }
        if ("orientation".equals(name)) {
            if (value instanceof Integer) {
                setOrientation(((int) value));
            } else {
                throw new IllegalArgumentException("property \"orientation\" is of type \"java.lang.String\", but got "+ (value == null ? "null" : value.getClass().toString()));
            }
            return true;
        }
        if ("screenHeightDp".equals(name)) {
            if (value instanceof Integer) {
                setScreenHeightDp(((int) value));
            } else {
                throw new IllegalArgumentException("property \"screenHeightDp\" is of type \"int\", but got "+ (value == null ? "null" : value.getClass().toString()));
            }
            return true;
        }
        if ("screenLayout".equals(name)) {
            if (value instanceof Integer) {
                setScreenLayout(((int) value));
            } else {
                throw new IllegalArgumentException("property \"screenLayout\" is of type \"java.lang.String\", but got "+ (value == null ? "null" : value.getClass().toString()));
            }
            return true;
        }
        if ("screenWidthDp".equals(name)) {
            if (value instanceof Integer) {
                setScreenWidthDp(((int) value));
            } else {
                throw new IllegalArgumentException("property \"screenWidthDp\" is of type \"int\", but got "+ (value == null ? "null" : value.getClass().toString()));
            }
            return true;
        }
        if ("smallestScreenWidthDp".equals(name)) {
            if (value instanceof Integer) {
                setSmallestScreenWidthDp(((int) value));
            } else {
                throw new IllegalArgumentException("property \"smallestScreenWidthDp\" is of type \"int\", but got "+ (value == null ? "null" : value.getClass().toString()));
            }
            return true;
        }
        if ("touchscreen".equals(name)) {
            if (value instanceof Integer) {
                setTouchscreen(((int) value));
            } else {
                throw new IllegalArgumentException("property \"touchscreen\" is of type \"java.lang.String\", but got "+ (value == null ? "null" : value.getClass().toString()));
            }
            return true;
        }
        if ("uiMode".equals(name)) {
            if (value instanceof Integer) {
                setUiMode(((int) value));
            } else {
                throw new IllegalArgumentException("property \"uiMode\" is of type \"java.lang.String\", but got "+ (value == null ? "null" : value.getClass().toString()));
            }
            return true;
        }
        if ("gpsStatus".equals(name)) {
            // Only Boolean passes; the String "true" is rejected, not parsed.
            if (value instanceof Boolean) {
                setGpsStatus(((boolean) value));
            } else {
                throw new IllegalArgumentException("property \"gpsStatus\" is of type \"boolean\", but got "+ (value == null ? "null" : value.getClass().toString()));
            }
            return true;
        }
        if ("connection".equals(name)) {
            if (value instanceof String) {
                setConnection(((String) value));
            } else {
                throw new IllegalArgumentException("property \"connection\" is of type \"java.lang.String\", but got "+ (value == null ? "null" : value.getClass().toString()));
            }
            return true;
        }
        if ("threadCrashed".equals(name)) {
            if (value instanceof String) {
                setThreadCrashed(((String) value));
            } else {
                throw new IllegalArgumentException("property \"threadCrashed\" is of type \"java.lang.String\", but got "+ (value == null ? "null" : value.getClass().toString()));
            }
            return true;
        }
        if ("appRunningState".equals(name)) {
            if (value instanceof String) {
                setAppRunningState(((String) value));
            } else {
                throw new IllegalArgumentException("property \"appRunningState\" is of type \"java.lang.String\", but got "+ (value == null ? "null" : value.getClass().toString()));
            }
            return true;
        }
        if ("batteryLevel".equals(name)) {
            if (value instanceof String) {
                setBatteryLevel(((String) value));
            } else {
                throw new IllegalArgumentException("property \"batteryLevel\" is of type \"java.lang.String\", but got "+ (value == null ? "null" : value.getClass().toString()));
            }
            return true;
        }        
        
        // Reached only when no name above matched; set and with turn this false into
        // IllegalArgumentException.
        return false;
    }

    /**
     * <ul>
     * <li> if property "${name}" is defined in this class, return its value,</li>
     * <li> otherwise return ${defaultValue}.</li>
     * </ul>
     * 
     * 
     */
    protected Object declaredPropertyOrNotFound(String name, Object defaultValue) {
        // Primitive properties are returned boxed: Integer for the int fields, Float for fontScale
        // and Boolean for gpsStatus.
        if ("compatScreenHeightDp".equals(name)) {
            return getCompatScreenHeightDp();
        }
        if ("compatScreenWidthDp".equals(name)) {
            return getCompatScreenWidthDp();
        }
        if ("compatSmallestScreenWidthDp".equals(name)) {
            return getCompatSmallestScreenWidthDp();
        }
        if ("densityDpi".equals(name)) {
            return getDensityDpi();
        }
        if ("fontScale".equals(name)) {
            return getFontScale();
        }
        if ("hardKeyboardHidden".equals(name)) {
            return getHardKeyboardHidden();
        }
        if ("keyboard".equals(name)) {
            return getKeyboard();
        }
        if ("keyboardHidden".equals(name)) {
            return getKeyboardHidden();
        }
        if ("locale".equals(name)) {
            return getLocale();
        }
        if ("mcc".equals(name)) {
            return getMcc();
        }
        if ("mnc".equals(name)) {
            return getMnc();
        }
        if ("navigation".equals(name)) {
            return getNavigation();
        }
        if ("navigationHidden".equals(name)) {
            return getNavigationHidden();
        }
        if ("orientation".equals(name)) {
            return getOrientation();
        }
        if ("screenHeightDp".equals(name)) {
            return getScreenHeightDp();
        }
        if ("screenLayout".equals(name)) {
            return getScreenLayout();
        }
        if ("screenWidthDp".equals(name)) {
            return getScreenWidthDp();
        }
        if ("smallestScreenWidthDp".equals(name)) {
            return getSmallestScreenWidthDp();
        }
        if ("touchscreen".equals(name)) {
            return getTouchscreen();
        }
        if ("uiMode".equals(name)) {
            return getUiMode();
        }
        if ("gpsStatus".equals(name)) {
            // Returned as Boolean; get with T as String fails at the caller's assignment.
            return isGpsStatus();
        }
        if ("connection".equals(name)) {
            return getConnection();
        }
        if ("threadCrashed".equals(name)) {
            return getThreadCrashed();
        }
        if ("appRunningState".equals(name)) {
            return getAppRunningState();
        }
        if ("batteryLevel".equals(name)) {
            return getBatteryLevel();
        }          
        // Also returned for a null name, since every equals call above is made on the literal,
        // never on name.
        return defaultValue;
    }

    /**
     * <ul>
     * <li> if property "{@code name}" is defined in this class, return its value,</li>
     * <li> otherwise throw {@link IllegalArgumentException}.</li>
     * </ul>
     * 
     * 
     */
    @SuppressWarnings("unchecked")
    public<T >T get(String name) {
        // The sentinel is compared by identity. No property can ever hold that private Object, so
        // a String property whose value is null comes back as null here instead of being taken for
        // an unknown name.
        Object value = declaredPropertyOrNotFound(name, NOT_FOUND_VALUE);
        if (NOT_FOUND_VALUE == value) {
            throw new IllegalArgumentException("property \""+ name +"\" is not defined");
        } else {
            // Because of erasure this cast is not checked. A wrong T surfaces as
            // ClassCastException where the caller assigns the result: String s = get("mcc") fails
            // on the Integer that comes back.
            return ((T) value);
        }
    }

    /**
     * <ul>
     * <li> if property "{@code name}" is defined in this class, assign {@code value} to property "{@code name}",</li>
     * <li> otherwise throw {@link IllegalArgumentException}.</li>
     * </ul>
     * 
     * 
     * @param value
     *   assign this value to property "{@code name}".
     */
    public void set(String name, Object value) {
        // Unknown and null names end here with IllegalArgumentException. A known name with a value
        // of the wrong type, or a null value, throws earlier from inside declaredProperty:
        // IllegalArgumentException.
        if (!declaredProperty(name, value)) {
            throw new IllegalArgumentException("property \""+ name +"\" is not defined");
        }
    }

    /**
     * <ul>
     * <li> if property "{@code name}" is defined in this class, assign {@code value} to property "{@code name}",</li>
     * <li> otherwise throw {@link IllegalArgumentException}.</li>
     * </ul>
     * 
     * 
     * @param value
     *   assign this value to property "{@code name}".
     */
    public State with(String name, Object value) {
        // Same checks and exceptions as set, but returns this so calls can be chained, e.g.
        // state.with("mcc", 1).with("mnc", 2). A literal such as 1L or 1.0 is rejected because it
        // boxes to Long or Double.
        if (!declaredProperty(name, value)) {
            throw new IllegalArgumentException("property \""+ name +"\" is not defined");
        }
        return this;
    }
    

	/**
	 * Shared sentinel meaning "no such property". Being static, it is skipped by ToStringBuilder's
	 * reflection and by Gson's default field rules. Subclasses can pass it to
	 * declaredPropertyOrNotFound in the same way get does.
	 */
	protected static final Object NOT_FOUND_VALUE = new Object();

}
