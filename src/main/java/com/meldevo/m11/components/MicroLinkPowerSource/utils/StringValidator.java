/*
 * Validates a String against a bit mask of options chosen at construction: a length bound,
 * comparisons with a fixed test string, and character-class checks. validateValue runs these
 * groups in that order and returns false at the first failing check, so every selected test must
 * pass. A mask of 0 accepts any String, and non-String or null values always fail.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.utils;

import com.meldevo.m11.components.MicroLinkPowerSource.DataObjectUtils;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IValidator;

public class StringValidator extends BaseValidator implements IValidator
{
   /**
    * Each flag is a distinct bit and flags combine with |; for example kStartsWith | kIgnoreCase
    * (8 | 2 = 10) selects a case-insensitive prefix match.
    */
   public static final int kLength         = 1 << 0;
   /**
    * kIgnoreCase has no effect on its own; it only changes how the four comparison flags compare.
    */
   public static final int kIgnoreCase     = 1 << 1;
   public static final int kEquals         = 1 << 2;
   public static final int kStartsWith     = 1 << 3;
   public static final int kContains       = 1 << 4;
   public static final int kEndsWith       = 1 << 5;
   public static final int kIsAlpha        = 1 << 6;
   public static final int kIsHex          = 1 << 7;
   public static final int kIsNumeric      = 1 << 8;
   public static final int kIsAlphaNumeric = 1 << 9;
   public static final int kIsDecimal      = 1 << 10;


   /**
    * These group masks let validateValue skip a whole block when none of its flags is set.
    */
   private static final int kCompTest      = kEquals | kStartsWith | kContains | kEndsWith;
   private static final int kClassTest      = kIsAlpha | kIsHex | kIsNumeric | kIsAlphaNumeric | kIsDecimal;

   private int theOptMask   = 0;
   private int theMaxLength = 0;
   private int theMinLength = 0;
   private String theTestValue = null;

   /**
    * The maximum comes before the minimum in the argument list; the lengths are read only when
    * kLength is set, and aTestValue only when a comparison flag is set.
    */
   public StringValidator( int aOptMask, int aMaxLength, int aMinLength, String aTestValue )
   {
      theOptMask   = aOptMask;
      theMaxLength = aMaxLength;
      theMinLength = aMinLength;
      theTestValue = aTestValue;
   }

   public boolean validateValue(Object pValue)
   {
      if (pValue == null || (!(pValue instanceof String)))
         return false;

      int vTmpOptMask = theOptMask;
      String vValue = (String)pValue;

      if( (vTmpOptMask & kLength) != 0 )
      {
         // Both bounds are inclusive: with min 2 and max 4, "ab" and "abcd" pass while "a" and
         // "abcde" fail.
         if( (vValue.length() >= theMinLength) && (vValue.length() <= theMaxLength) )
            ;// Nothing -- 
         else
            return ( false );
      }

      if( (vTmpOptMask & kCompTest) != 0 )
      {
         String vTmpValue;
         String vTmpTestValue;
         // Both sides are lowered with the default locale's rules, so "ABC" matches a test value
         // of "abc" under kEquals.
         if( (vTmpOptMask & kIgnoreCase) != 0 )
         {
            vTmpValue = vValue.toLowerCase();   // Lower-case it
            vTmpTestValue = theTestValue.toLowerCase();
         }
         else
         {
            vTmpValue = vValue;
            vTmpTestValue = theTestValue;
         }

         // equal test
         if( (vTmpOptMask & kEquals) != 0 )
         {
            if( vTmpValue.equals( vTmpTestValue ) )
               ;// Nothing
            else
               return ( false );
         }

         if( (vTmpOptMask & kStartsWith) != 0 )
         {
            if( vTmpValue.startsWith( vTmpTestValue ) )
               ;// Nothing
            else
               return ( false );
         }

         if( (vTmpOptMask & kEndsWith) != 0 )
         {
            if( vTmpValue.endsWith( vTmpTestValue ) )
               ;// Nothing
            else
               return ( false );
         }

         if( (vTmpOptMask & kContains) != 0 )
         {
            // indexOf returns -1 only when the test string occurs nowhere in the value, so any
            // position counts as a match.
            if( vTmpValue.indexOf( vTmpTestValue ) != -1 )
               ;// Nothing
            else
               return ( false );
         }
      }


      // character class tests on the original value
      if( (vTmpOptMask & kClassTest) != 0 )
      {
         // Alpha only
         if( (vTmpOptMask & kIsAlpha) != 0 )
         {
            // The class checks use vValue, not the lowered copy, and each one delegates to
            // DataObjectUtils; when several class flags are set, all of them must hold.
            if( DataObjectUtils.isAlphaString(vValue) )
               ;//Nothing -- good
            else
               return ( false );
         }

         // number only
         if( (vTmpOptMask & kIsNumeric) != 0 )
         {
            if( DataObjectUtils.isNumericString(vValue) )
               ;//Nothing -- good
            else
               return ( false );
         }

         // Alpha Numeric only
         if( (vTmpOptMask & kIsAlphaNumeric) != 0 )
         {
            if( DataObjectUtils.isAlphaNumericString(vValue) )
               ;//Nothing -- good
            else
               return ( false );
         }

         // hex only
         if( (vTmpOptMask & kIsHex) != 0 )
         {
            if( DataObjectUtils.isHexString(vValue) )
               ;//Nothing -- good
            else
               return ( false );
         }

         // decimal only
         if( (vTmpOptMask & kIsDecimal) != 0 )
         {
            if( DataObjectUtils.isDecimalString(vValue) )
               ;//Nothing -- good
            else
               return ( false );
         }

      }

      // Reached only when every selected length, comparison and class check has passed.
      return ( true );

   }  // end validateValue()

}// end class StringValidator
