package com.meldevo.m11.components.MicroLinkPowerSource.utils;

import com.meldevo.m11.components.MicroLinkPowerSource.DataObjectUtils;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IValidator;

/**
 * Accepts a String made of exactly the configured number of alphanumeric segments separated by
 * '.'. For example, "1.2a.3" has three segments and passes only when the count is 3. Null and
 * non-String values are rejected.
 */
public class FWRevValidator extends BaseValidator implements IValidator
{
   private int theNumberOfSegments = 0;
   public FWRevValidator(int aNumberOfSegments)
   {
      theNumberOfSegments = aNumberOfSegments;
   }

   public boolean validateValue(Object value)
   {
      boolean valid = true;
      // The instanceof test already fails for null, so any non-String input goes to the rejecting
      // branch.
      if (value != null && value instanceof String)
      {
         String tmp = (String)value;
         int anIndex = 0;
         int previousIndex = 0;
         int segmentCount = 0;
         String segment = null;

         // find the index of the 1st '.' in the string
         anIndex = tmp.indexOf('.');

         // The loop stops at the first segment that fails, and valid stays false.
         while ((anIndex != -1) && (valid))
         {
            // extract the substring between the '.'s
            segment = tmp.substring(previousIndex, anIndex);
            // check if the segment is an alphanumeric string
            if (DataObjectUtils.isAlphaNumericString(segment))
            {
               segmentCount++;
               previousIndex = anIndex + 1;
               // find the index of the next '.' in the string
               anIndex = tmp.indexOf('.', previousIndex + 1);

            } // if alphanumeric string
            else
            {
               valid = false;
            } // if not alphanumeric

         } // while

         // The text after the last '.' is always a segment, even with no '.' at all. A string with
         // no '.' counts as one segment.
         if (valid)  // parse the last segment
         {
            // extract the substring after the last '.'s
            segment = tmp.substring(previousIndex);
            // check if the segment is an alphanumeric string
            if (DataObjectUtils.isAlphaNumericString(segment))
            {
               segmentCount++;
               // Too many and too few segments are both rejected.
               if (segmentCount != theNumberOfSegments)
                  valid = false;
            }
            else
            {
               valid = false;
            }
         } // if(valid)
      }
      else
      {
         valid = false;
      }
      return valid;
   }
}
