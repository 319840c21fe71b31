/*
 * Turns an Event into display text by looking up its active state under a resource root named
 * after the event's object id, all through one shared instance. The one-argument format takes the
 * locale from the IPCBESettings data model and delegates to the two-argument form, which sets the
 * root before it does the lookup.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.Formatters;

import com.meldevo.datamodel.DataModelRegistry;
import com.meldevo.datamodel.IPCBESettings;
import com.meldevo.m11.arch.FormatterException;
import com.meldevo.m11.arch.IFormatter;
import com.meldevo.m11.arch.UnsupportedLocaleException;
import com.meldevo.m11.arch.event.Event;

import java.util.Locale;

public class EventFormatter extends BaseEventFormatter implements IFormatter
{
   /**
    * Created once when the class loads, and the private constructor keeps it the only instance
    * handed out by getEventFormatter.
    */
   private static IFormatter theOnlyEventFormatter = new EventFormatter();

   private EventFormatter()
   {
   }

   /**
    * returns the single event formatter instance
    */
   public static IFormatter getEventFormatter()
   {
      return theOnlyEventFormatter;
   }



      /*---------------------------------------------------------------------------------*
       * Implement the IFormatter - these methods calls the IFormatterMethods after      *
       * checking the arguments                                                          *
       *---------------------------------------------------------------------------------*/
   public String format(Object value )
         throws FormatterException, UnsupportedLocaleException
   {
      Locale defaultLocale = ((IPCBESettings)DataModelRegistry.getDataModel(IPCBESettings.class)).getLocale();
      return format(value,defaultLocale);
   }

   /**
    * Synchronized because every caller shares this one instance and the resource root it sets just
    * before the lookup; a null or non-Event argument throws FormatterException(1).
    */
   public synchronized String format(Object anEventId, Locale aLocale)
         throws FormatterException, UnsupportedLocaleException
   {
      String eventString = "";
      if(anEventId instanceof Event)
      {
         Event anEvent = (Event) anEventId;
         Boolean anEventIsActive = anEvent.isActive();
         setResourceRoot(anEvent.getObjectId().toString());
         // The lookup key is "true" or "false" under the event's own root; if that lookup returns
         // an empty string, the object id text is shown instead.
         eventString = lookupValue(anEventIsActive.toString(),aLocale);
         if(eventString.equals(""))
            eventString = anEvent.getObjectId().toString();
      }
      else
         throw new FormatterException(1);
      return eventString;
   }

}
