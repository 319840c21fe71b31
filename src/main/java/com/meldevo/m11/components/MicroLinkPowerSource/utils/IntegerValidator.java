/*
 * Checks that a value is an Integer inside an inclusive range, either fixed at construction or
 * fetched lazily from a device translator for one object id. validateValue calls determineMinMax
 * before each comparison, and the query is retried on every call until it yields a two-element
 * range. After that the stored bounds are reused and the translator is not asked again.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.utils;

import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IDeviceTranslator;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IValidator;
import com.meldevo.m11.debug.M11Debug;

public class IntegerValidator extends BaseValidator implements IValidator
{
   private int theMax = 0;
   private int theMin = 0;
   private IDeviceTranslator theDT;
   private ObjectId theObjectId;
   private boolean theRangeSuccessfullyQuerriedFlag;

   public IntegerValidator(int aMin, int aMax)
   {
      theMax = aMax;
      theMin = aMin;
   }

   /**
    * With this constructor both bounds start at 0, so until a range query succeeds only the value
    * 0 passes.
    */
   public IntegerValidator(IDeviceTranslator aDT, ObjectId anOid)
   {
      theDT = aDT;
      theObjectId = anOid;
   }

   public boolean validateValue(Object value)
   {
      if (value == null || (!(value instanceof Integer)))
         return false;

      //if range has not been queried yet try now
      determineMinMax();

      int tmp = ((Integer) value).intValue();
      if ((tmp >= theMin) && (tmp <= theMax))
         return true;
      else
         return false;
   }

   private void determineMinMax()
   {
      if (!theRangeSuccessfullyQuerriedFlag && theDT != null && theObjectId != null)
      {
         Integer[] range = null;
         try
         {
            Object tmp = theDT.queryRange(theObjectId.toString());
            if (tmp instanceof Integer[])
            {
               range = (Integer[]) tmp;
            }
            else
            {
               // A Double[] pair is truncated toward zero by intValue, so a range of 0.5 to 9.9
               // becomes 0 to 9.
               if (tmp instanceof Double[])
               {
                  Double[] tmpDouble = (Double[])tmp;
                  if(tmpDouble != null && tmpDouble.length == 2)
                  {
                     range = new Integer[2];
                     range[0] = tmpDouble[0].intValue();
                     range[1] = tmpDouble[1].intValue();
                  }

               }

            }

         }
         catch (Exception e)
         {
            // A failed query is only logged in development builds; the bounds stay as they were
            // and the next validation tries again.
            if (M11Debug.Development)
               M11Debug.log("Exception: " + e.getMessage());
         }
         if (range != null && range.length == 2)
         {
            theMin = range[0];
            theMax = range[1];
            theRangeSuccessfullyQuerriedFlag = true;
         }
      }
   }
}
