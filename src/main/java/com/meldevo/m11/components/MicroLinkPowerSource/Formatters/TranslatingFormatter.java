package com.meldevo.m11.components.MicroLinkPowerSource.Formatters;

import com.meldevo.datamodel.DataModelRegistry;
import com.meldevo.datamodel.IPCBESettings;
import com.meldevo.m11.arch.FormatterException;
import com.meldevo.m11.arch.UnsupportedLocaleException;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IDeviceSourceFormatter;

import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

/**
 * IFormatter implementation.  This class provides a basic formatting utility for
 * the MicroLink translation subsystem.  It performs a simple table lookup
 * of the translated strings below the resource root.  When a sub-key is
 * set it is combined with the value to build the lookup key.
 */

public class TranslatingFormatter extends BaseResourceFormatter implements IDeviceSourceFormatter
{
   /**
    * Null unless the data-object-and-sub-key constructor is used. A null or empty sub-key means
    * the String value alone is used as the lookup key.
    */
   private String theSubKey;
   private boolean forceEnglish = false;


   /**
    * The key initializes the formatter
    */
   public TranslatingFormatter(String aKey)
   {
      // The key is the resource root for every lookup this formatter makes.
      setResourceRoot(aKey);
   }

   /**
    * The DO initializes the formatter
    */
   public TranslatingFormatter(IDataObject aDO)
   {
      // The data object's name is the resource root, so formatters built from the same object
      // share one set of resource entries.
      setResourceRoot(aDO.getDataObjectName());
   }

   /**
    * The DO and the subkey specify the formatting info
    */
   public TranslatingFormatter(IDataObject aDO, String aSubKey)
   {
      setResourceRoot(aDO.getDataObjectName());
      theSubKey = aSubKey;
   }


   /*---------------------------------------------------------------------------------*
    * Implement the IFormatter - these methods perform the format                     *
    *---------------------------------------------------------------------------------*/

   /**
    * Implements the IFormatter method format()
    */
   public String format(Object attributeValue)
         throws FormatterException, UnsupportedLocaleException
   {

      // the format() method calls the format(Object, Locale) version
      // using the default locale.
      return format(attributeValue, getLocale());

   }


   /**
    * Implements the IFormatter method format()
    *  <p>
    * This formatter uses the attributeValue to lookup strings from
    * the static Resources table.  It can handle Integer, String, Boolean and
    * Vector values.  It handles the sub-keys that are used in the map table
    * by appending the subkey to the string value.
    * </p>
    * <p>
    * Any value that this method does not know how to handle
    * will cause an Exception to be thrown
    * </p>
    * @param   attributeValue a object that this method will attempt to
    * format into a string suitable for display.
    * @param   aLocale a locale object used for the lookup of String values.
    * @return  A String representing the attribute value.
    * @exception   FormatterException  Thrown by a method to indicate the
    * value could not be formatted correctly.
    * @exception   UnsupportedLocaleException  Thrown by format if the
    * implementation does not support the given locale.
    */
   public String format(Object attributeValue, Locale aLocale)
         throws FormatterException, UnsupportedLocaleException
   {
      // initialize toDisplay
      Vector toDisplay = new Vector();

      // build the key to use for the table lookup depending on the type
      // of the attributeValue arg.
      if (attributeValue instanceof Integer)
      {
         // look up the Integer value as a string
         toDisplay.addElement(lookupValue(((Integer)attributeValue).toString(), getLocale()));
      }
      else if (attributeValue instanceof String)
      {
         // build the resourceKey for the M11 Resources table.  This uses this
         // this objects resource root and the provided attributeValue
         // to generate the complete key.

         // if theSubKey is valid then create the token accordingly
         String theResourceKey = ((String)attributeValue);
         // An empty sub-key is treated the same as a null one, so the value is used unchanged as
         // the key.
         if ((theSubKey != null) && (! theSubKey.equals("")))
            theResourceKey += theSubKey +"."+ (String) attributeValue;

         // remove any whitespace from the resourceKey
         theResourceKey = theResourceKey.trim();
         // Only this branch looks up with the caller's locale. The Integer, Boolean and Vector
         // branches use the settings locale.
         toDisplay.addElement(lookupValue(theResourceKey, aLocale ));
      }
      else   // Boolean case
         if (attributeValue instanceof Boolean)
         {
            // The Boolean is looked up by its string form, "true" or "false", so the resource
            // table needs entries under those keys.
            toDisplay.addElement(lookupValue(((Boolean)attributeValue).toString(), getLocale()));
         }

         else   // Vector case
            if (attributeValue instanceof Vector)
            {
               // look up each element of the vector
               Enumeration toFormat = ((Vector)attributeValue).elements();
               // An empty Vector adds nothing, so an empty token list is passed to
               // getFormattedString.
               while(toFormat.hasMoreElements())
               {
                  // Every element must be a String. Any other element type throws
                  // ClassCastException rather than FormatterException.
                  toDisplay.addElement(lookupValue((String)toFormat.nextElement(), getLocale()));
               }
            }
            else
            {
               // this attributeValue type is not supported so throw an exception
               throw new FormatterException(1);
            }

      // construct the string to display from the String Vector
      // using the getFormattedString() method
      return getFormattedString(toDisplay,getLocale());

   }



   /**
    * Implements the IFormatter method format()
    *  <p>
    * This formatter uses the attributeValue to lookup strings from
    * the static Resources table.  It can handle String and
    * Vector values.  It handles the sub-keys that are used in the map table
    * by appending the subkey to the string value.
    * </p>
    * <p>
    * Any value that this method does not know how to handle
    * will cause an Exception to be thrown
    * </p>
    * @param   attributeValue a object that this method will attempt to
    * format into a string suitable for display.
    * @param   mandatoryArgs array of arguments used for the lookup
    * @param   aLocale not used; the locale of the settings is used instead.
    * @return  A String representing the attribute value.
    * @exception   FormatterException  Thrown by a method to indicate the
    * value could not be formatted correctly.
    * @exception   UnsupportedLocaleException  Thrown by format if the
    * implementation does not support the given locale.
    */
   public String format(Object attributeValue, Locale aLocale, Object[] mandatoryArgs)
         throws FormatterException, UnsupportedLocaleException
   {
      // The three-argument path needs both a value and arguments. If either is null, the call
      // falls through to the two-argument format. A null value then matches no type and ends in
      // FormatterException(1).
      String toDisplay = "";

      // check values of mandatoryArgs Object
      if ( mandatoryArgs != null && attributeValue != null)
      {
         // use the vector for lookup tokens
         Vector toFormat = new Vector();

         // build the key to use for the table lookup depending on the type
         // of the attributeValue arg.
         
         if (attributeValue instanceof Vector)
         {
            // iterate through the attributeValue vector and generate the
            // vector of tokens to be used by getFormattedString method
            Enumeration tmp = ((Vector)attributeValue).elements();
            // Vector elements are looked up without mandatoryArgs. Only a single String value gets
            // the arguments.
            while(tmp.hasMoreElements())
            {
               // add the looked up String to toFormat vector
               toFormat.addElement(lookupValue((String)tmp.nextElement(), getLocale()));
            }
         }
         else
         {
            // attributeValue is a String Type do a lookup
            String token = (String) attributeValue;
            // check for a sub key and if its valid then create the token accordingly
            if ((theSubKey != null) && (! theSubKey.equals("")))
               token += theSubKey +"."+ (String) attributeValue;

            // add the lookup(aString,mandatoryArgs) return String to toFormat vector
            toFormat.addElement(lookupValue(token, getLocale(), mandatoryArgs));
         }

         // create String from string vector
         toDisplay = getFormattedString(toFormat, getLocale());

      }
      else
         // no mandatoryArgs or no attributeValue so format without the args
         toDisplay = format(attributeValue, getLocale());


      // Every branch formats with the settings locale, whatever aLocale was passed in.
      return toDisplay ;

   }


   /**
    * forceEnglish
    *
    * @param aForceEnglishFlag
    */
   public void forceEnglish(boolean aForceEnglishFlag)
   {
      forceEnglish = aForceEnglishFlag;
   }


   /*---------------------------------------------------------------------------------*
    * These are the private methods                                                   *
    *---------------------------------------------------------------------------------*/
   /**
    *  Convenience method to get the locale.  The method just returns
    *  whatever the IPCBESettings locale is set to.
    */
   private Locale getLocale()
   {
      // The locale is read from the registry on every call, so a change to the settings applies to
      // the next format without rebuilding the formatter.
      return ((IPCBESettings)DataModelRegistry.getDataModel(IPCBESettings.class)).getLocale();
   }

}
