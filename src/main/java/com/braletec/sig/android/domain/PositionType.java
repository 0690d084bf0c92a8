/*
 * Maps each asset-class constant to a display label, and fromString turns a label back into its
 * constant by a linear scan over values().
 */
package com.braletec.sig.android.domain;

public enum PositionType {
   EQUITY("Equity"),
   FIXED_INCOME_AND_CASH("Fixed Income & Cash"),
   ALTERNATIVES("Alternative Assets"),
   DIVERSIFIED_STRATEGIES("Diversified Strategies"),
   OTHER("Other"),
   LIABILITIES("Liabilities"),
   SPECIALTY_ASSETS("Specialty Assets");

   private final String type;

   private PositionType(String type) {
      this.type = type;
   }

   /**
    * Matching is exact and case-sensitive on the label, not the constant name: "Fixed Income &
    * Cash" yields FIXED_INCOME_AND_CASH, while "FIXED_INCOME_AND_CASH" or null throws
    * IllegalArgumentException carrying the input.
    */
   public static PositionType fromString(String type) {
      PositionType[] allTypes;
      int length = (allTypes = values()).length;

      for(int i = 0; i < length; ++i) {
         PositionType v = allTypes[i];
         if(v.type.equals(type)) {
            return v;
         }
      }

      throw new IllegalArgumentException(type);
   }

   public final String getType() {
      return this.type;
   }
}
