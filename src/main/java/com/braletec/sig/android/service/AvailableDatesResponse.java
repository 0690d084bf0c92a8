/*
 * Serializable response that carries a list of date strings; the list starts null, and this class
 * exposes it only through a getter.
 */
package com.braletec.sig.android.service;

import java.io.Serializable;
import java.util.List;

public class AvailableDatesResponse extends JPResponse implements Serializable
{
   private static final long serialVersionUID = 1L;

   /**
    * @return the serialVersionUID
    */
   public static long getSerialVersionUID()
   {
      return serialVersionUID;
   }

   private List<String> availableDates = null;

   /**
    * @return the availableDates
    */
   public List<String> getAvailableDates()
   {
      return availableDates;
   }

}
