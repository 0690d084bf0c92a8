/*
 * Holds a list of Event objects under the Gson key "events", with methods to append events,
 * replace the list and reach it by name through get and set. It implements Serializable directly
 * instead of extending the base domain class, so it has no enforcer step and throws no checked
 * exception.
 */
package com.braletec.mob.dmf.cax.domain;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class DmfCrashReport implements Serializable 
{
  protected final static Object            NOT_FOUND_VALUE          = new Object();
  @Expose  @SerializedName ( "events" )
  private List<Event>                      events                   = new LinkedList<Event>();

  public DmfCrashReport()
  {
  }

  public DmfCrashReport(List<Event> events)
  {
    this();
    this.events = events;
  }

  public void addEvent(Event event)
  {
    this.events.add( event );
  }

  public void addEvents(List<Event> events)
  {
    this.events.addAll( events );
  }

  public List<Event> getEvents()
  {
    return events;
  }

  public void setEvents(List<Event> events)
  {
    this.events = events;
  }

  @Override
  public String toString()
  {
    return ToStringBuilder.reflectionToString( this );
  }

  @SuppressWarnings ( "unchecked" )
  protected boolean declaredProperty(String propertyName, Object value)
  {
    if ( "events".equals( propertyName ) )
    {
      // Generic types are erased at run time, so only the List check happens; a list with elements
      // of any type passes and is stored unchecked.
      if ( !( value instanceof List ) )
      {
        throw new IllegalArgumentException(
            "property \"events\" is of type \"java.util.List<com.braletec.mob.dmf.cax.domain.Event>\", but got "
                + (value == null ? "null" : value.getClass().toString()) );
      }
      setEvents( (java.util.List<com.braletec.mob.dmf.cax.domain.Event>) value );
      return true;
    }
    return false;
  }

  protected Object declaredPropertyOrNotFound(String propertyName, Object defaultValue)
  {
    if ( "events".equals( propertyName ) )
    {
      return getEvents();
    }
    return defaultValue;
  }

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
    if ( !declaredProperty( propertyName, value ) )
    {
      throw new IllegalArgumentException( "property \"" + propertyName + "\" is not defined" );
    }
  }
}
