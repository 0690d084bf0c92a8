/*
 * Describes a screen through ten fields: nested CurrentSizeRange and Metrics objects, two strings,
 * four ints, a double and an int array, each mapped by Gson to a key equal to its field name.
 * Typed getters and setters read and write the fields directly, and name-keyed get and set reach
 * them through declaredPropertyOrNotFound and declaredProperty. The constructor passes flags and
 * name through the inherited enforcer and can fail with DmfCaxException, while the setters and set
 * skip that step. The primitive fields make boxing part of the name-keyed path: get returns
 * wrapper objects and set accepts only the matching wrapper class.
 */
package com.braletec.mob.dmf.cax.domain;

import com.braletec.mob.dmf.cax.util.DmfCaxException;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class Display extends AbstractBaseDomainObject
{
  /**
   * Compared by identity; because the object fields can legitimately hold null, only a private
   * object that no field can hold can signal "no such property" to get.
   */
  protected final static Object            NOT_FOUND_VALUE          = new Object();
  @Expose  @SerializedName ( "currentSizeRange" )
  private CurrentSizeRange                 currentSizeRange;
  @Expose  @SerializedName ( "flags" )
  private String                           flags;
  @Expose  @SerializedName ( "height" )
  private int                              height;
  @Expose  @SerializedName ( "metrics" )
  private Metrics                          metrics;
  @Expose  @SerializedName ( "name" )
  private String                           name;
  @Expose  @SerializedName ( "pixelFormat" )
  private int                              pixelFormat;
  /**
   * The array reference is stored and handed out as is by the constructor, the setter and the
   * getter, so a change made to the array by any holder shows through this object.
   */
  @Expose  @SerializedName ( "rectSize" )
  private int[]                            rectSize;
  @Expose  @SerializedName ( "refreshRate" )
  private double                           refreshRate;
  @Expose  @SerializedName ( "rotation" )
  private int                              rotation;
  @Expose  @SerializedName ( "width" )
  private int                              width;

  public Display(CurrentSizeRange currentSizeRange, String flags, int height, Metrics metrics, String name,
                 int pixelFormat, int[] rectSize, double refreshRate, int rotation, int width)
                                                                                                          throws DmfCaxException
  {
    this.currentSizeRange = currentSizeRange;
    // Enforcement runs on flags first and name second, and the first failure aborts construction
    // with DmfCaxException; the numeric, array and nested-object arguments are stored without any
    // check, so a negative size or a null rectSize is accepted.
    this.flags = enforcer.enforceDpsRegExValue( flags );
    this.height = height;
    this.metrics = metrics;
    this.name = enforcer.enforceDpsRegExValue( name );
    this.pixelFormat = pixelFormat;
    this.rectSize = rectSize;
    this.refreshRate = refreshRate;
    this.rotation = rotation;
    this.width = width;
  }

  public CurrentSizeRange getCurrentSizeRange()
  {
    return currentSizeRange;
  }

  public void setCurrentSizeRange(CurrentSizeRange currentSizeRange)
  {
    this.currentSizeRange = currentSizeRange;
  }

  public String getFlags()
  {
    return flags;
  }

  public void setFlags(String flags)
  {
    this.flags = flags;
  }

  public int getHeight()
  {
    return height;
  }

  public void setHeight(int height)
  {
    this.height = height;
  }

  public Metrics getMetrics()
  {
    return metrics;
  }

  public void setMetrics(Metrics metrics)
  {
    this.metrics = metrics;
  }

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public int getPixelFormat()
  {
    return pixelFormat;
  }

  public void setPixelFormat(int pixelFormat)
  {
    this.pixelFormat = pixelFormat;
  }

  public int[] getRectSize()
  {
    return rectSize;
  }

  public void setRectSize(int[] rectSize)
  {
    this.rectSize = rectSize;
  }

  public double getRefreshRate()
  {
    return refreshRate;
  }

  public void setRefreshRate(double refreshRate)
  {
    this.refreshRate = refreshRate;
  }

  public int getRotation()
  {
    return rotation;
  }

  public void setRotation(int rotation)
  {
    this.rotation = rotation;
  }

  public int getWidth()
  {
    return width;
  }

  public void setWidth(int width)
  {
    this.width = width;
  }

  @Override
  public String toString()
  {
    return ToStringBuilder.reflectionToString( this );
  }

  /**
   * Type checks match the wrapper class exactly, so a Long for height or a Float for refreshRate
   * is rejected rather than converted. A null value is rejected the same way.
   */
  protected boolean declaredProperty(String propertyName, Object value)
  {
    // A name selects at most one branch of this chain, and a null name matches none of the
    // literals and falls through to return false.
    if ( "currentSizeRange".equals( propertyName ) )
    {
      if ( !( value instanceof CurrentSizeRange ) )
      {
        throw new IllegalArgumentException(
            "property \"currentSizeRange\" is of type \"com.braletec.mob.dmf.cax.domain.CurrentSizeRange\", but got "
                + (value == null ? "null" : value.getClass().toString()) );
      }
      setCurrentSizeRange( (CurrentSizeRange) value );
      return true;
    }
    else if ( "flags".equals( propertyName ) )
    {
      if ( !( value instanceof String ) )
      {
        throw new IllegalArgumentException(
            "property \"flags\" is of type \"java.lang.String\", but got " + (value == null ? "null" : value.getClass().toString()) );
      }
      setFlags( (java.lang.String) value );
      return true;
    }
    else if ( "height".equals( propertyName ) )
    {
      // After this check the cast to Integer unboxes into setHeight; pixelFormat, rotation and
      // width follow the same pattern.
      if ( !( value instanceof Integer ) )
      {
        throw new IllegalArgumentException(
            "property \"height\" is of type \"int\", but got " + (value == null ? "null" : value.getClass().toString()) );
      }
      setHeight( (java.lang.Integer) value );
      return true;
    }
    else if ( "metrics".equals( propertyName ) )
    {
      if ( !( value instanceof Metrics ) )
      {
        throw new IllegalArgumentException(
            "property \"metrics\" is of type \"com.braletec.mob.dmf.cax.domain.Metrics\", but got "
                + (value == null ? "null" : value.getClass().toString()) );
      }
      setMetrics( (com.braletec.mob.dmf.cax.domain.Metrics) value );
      return true;
    }
    else if ( "name".equals( propertyName ) )
    {
      if ( !( value instanceof String ) )
      {
        throw new IllegalArgumentException(
            "property \"name\" is of type \"java.lang.String\", but got " + (value == null ? "null" : value.getClass().toString()) );
      }
      setName( (java.lang.String) value );
      return true;
    }
    else if ( "pixelFormat".equals( propertyName ) )
    {
      if ( !( value instanceof Integer ) )
      {
        throw new IllegalArgumentException(
            "property \"pixelFormat\" is of type \"int\", but got " + (value == null ? "null" : value.getClass().toString()) );
      }
      setPixelFormat( (java.lang.Integer) value );
      return true;
    }
    else if ( "rectSize".equals( propertyName ) )
    {
      // int[] is its own runtime class, so an Integer[] or a List of Integer fails this check; an
      // accepted array is stored without copying.
      if ( !( value instanceof int[] ) )
      {
        throw new IllegalArgumentException(
            "property \"rectSize\" is of type \"int[]\", but got " + (value == null ? "null" : value.getClass().toString()) );
      }
      setRectSize( (int[]) value );
      return true;
    }
    else if ( "refreshRate".equals( propertyName ) )
    {
      // set("refreshRate", 60) is rejected because the literal boxes to Integer, not Double; a
      // caller must pass 60.0 or a Double.
      if ( !( value instanceof Double ) )
      {
        throw new IllegalArgumentException(
            "property \"refreshRate\" is of type \"double\", but got " + (value == null ? "null" : value.getClass().toString()) );
      }
      setRefreshRate( (java.lang.Double) value );
      return true;
    }
    else if ( "rotation".equals( propertyName ) )
    {
      if ( !( value instanceof Integer ) )
      {
        throw new IllegalArgumentException(
            "property \"rotation\" is of type \"int\", but got " + (value == null ? "null" : value.getClass().toString()) );
      }
      setRotation( (java.lang.Integer) value );
      return true;
    }
    else if ( "width".equals( propertyName ) )
    {
      if ( !( value instanceof Integer ) )
      {
        throw new IllegalArgumentException(
            "property \"width\" is of type \"int\", but got " + (value == null ? "null" : value.getClass().toString()) );
      }
      setWidth( (java.lang.Integer) value );
      return true;
    }
    return false;
  }

  /**
   * For the primitive fields the getter's value is autoboxed on return, so get("height") yields an
   * Integer and get("refreshRate") a Double, never null; the object fields and rectSize can return
   * null.
   */
  protected Object declaredPropertyOrNotFound(String propertyName, Object defaultValue)
  {
    if ( "currentSizeRange".equals( propertyName ) )
    {
      return getCurrentSizeRange();
    }
    else if ( "flags".equals( propertyName ) )
    {
      return getFlags();
    }
    else if ( "height".equals( propertyName ) )
    {
      return getHeight();
    }
    else if ( "metrics".equals( propertyName ) )
    {
      return getMetrics();
    }
    else if ( "name".equals( propertyName ) )
    {
      return getName();
    }
    else if ( "pixelFormat".equals( propertyName ) )
    {
      return getPixelFormat();
    }
    else if ( "rectSize".equals( propertyName ) )
    {
      return getRectSize();
    }
    else if ( "refreshRate".equals( propertyName ) )
    {
      return getRefreshRate();
    }
    else if ( "rotation".equals( propertyName ) )
    {
      return getRotation();
    }
    else if ( "width".equals( propertyName ) )
    {
      return getWidth();
    }
    return defaultValue;
  }

  /**
   * Because the cast to T is unchecked, Integer w = get("width") works, but Double d =
   * get("width") throws ClassCastException at the call site since the boxed value is an Integer.
   */
  @SuppressWarnings ( "unchecked" )
  public <T> T get(String propertyName)
  {
    Object result = declaredPropertyOrNotFound( propertyName, NOT_FOUND_VALUE );
    if ( NOT_FOUND_VALUE == result )
    {
      throw new IllegalArgumentException( "property \"" + propertyName + "\" is not defined" );
    }
    return (T) result;
  }

  public void set(String propertyName, Object value)
  {
    // An unknown name throws here with "is not defined"; a known name given the wrong value type
    // has already thrown inside declaredProperty with the received class in its message.
    if ( !declaredProperty( propertyName, value ) )
    {
      throw new IllegalArgumentException( "property \"" + propertyName + "\" is not defined" );
    }
  }
}
