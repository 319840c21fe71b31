package com.meldevo.m11.components.SmartEventHandler;

import com.meldevo.m11.debug.M11Debug;

import java.util.Enumeration;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

/** A class that handles the basic template and
 * resource bundle related formatting.
 * The main function of this class and its sub-classes is to build 
 * human-understandable text from the name of the event.
 */
public class BaseFormatter
{
  /** The translation tag indicating where to substitute values */
  private static final String theTranslationTag = "##";
  /** The default template: no translation, three ##s */
  private static final String kDefaultTemplate = theTranslationTag
							+ " "
							+ theTranslationTag
							+ " "
							+ theTranslationTag;
  /** The name of the resource bundle */
  private String theResourceBundle = null;
  /** The root magic word */
  private String theResourceRoot = null;
  /** Sets the name of the resource bundle.
   * @param resourceBundle The bundle name
   */
  public void setResourceBundle( String resourceBundle )
  {
    theResourceBundle = resourceBundle;
  }
  /** Sets the "magic word" used as the prefix of the lookup keys.
   * @param resourceRoot The magic word
   */
  public void setResourceRoot( String resourceRoot )
  {
    theResourceRoot = resourceRoot;
  }
  /** This method fills the template with the given values.
   * @param Value The template to use when the bundle does not provide one
   * @param ValueList The values to substitute, in order
   * @param locale A java.util.Locale object representing the language of the translations
   * @return the formatted string
   */  
  public String getFormattedString( String Value, Vector ValueList, Locale locale )
  {
    //get template;
    String iTemplate = getTemplate( Value, locale );
    return templateReplace( iTemplate, ValueList );
 }

  /** This method fills the template (or the default template) with the given values.
   * @param ValueList The values to substitute, in order
   * @param locale A java.util.Locale object representing the language of the translations
   * @return the formatted string
   */  
  public String getFormattedString( Vector ValueList, Locale locale )
  {
    //get template;
    String iTemplate = getTemplate( locale );
    return templateReplace( iTemplate, ValueList );

  }
  /** This method returns the template of the event formatter.
   * @param locale The Locale object that represents the particular language
   * @return the template
   */ 
  public String getTemplate( Locale locale )
  {
      // The default template is three tags separated by single spaces, so up to three values are
      // shown.
      return getTemplate( kDefaultTemplate, locale );
  }
  
  /** This method returns the template of the event formatter.
   * @param value The template to use when the bundle does not provide one
   * @param locale The Locale object that represents the particular language
   * @return the template
   */ 
  public String getTemplate( String value, Locale locale )
  {
	  // The lookup key is the resource root followed by ".template".
	  String iValue = lookupValue( "template", locale );
	  		
	  	// A failed lookup returns "", and an empty bundle entry is treated the same way, so both
	  	// fall back to the supplied template.
	  	if( ( iValue == null ) || ( iValue.equals( "" ) ) )
	  	{
	  		iValue = value;
	  	}
	  	return iValue;
  }

  /** This method does the actual translation for this resource
   * @param template The template to do the search/replace operation upon
   * @param ValueList The texts that replace the instances of ##, in order
   * @return the resulting translation 
   */
  public String templateReplace( String template, Vector ValueList )
  {
    // Each value replaces the first remaining tag, left to right. For example, "## ## ##" with [A,
    // B] gives "A B ##". Extra values are dropped and extra tags stay as literal text.
    String context = template;
    
    // A null list throws NullPointerException here.
    Enumeration iValueList = ValueList.elements(); //NOTE: This assumes order of insertion.
    
    while ( iValueList.hasMoreElements())
    {
    	// Every element must be a String, or this cast throws ClassCastException.
    	String iValue = ( String ) iValueList.nextElement();
    	// The search restarts from the beginning each time, so a substituted value that itself
    	// contains "##" is filled by the next value.
    	int indexOfTrans = context.indexOf( theTranslationTag );
    	if ( indexOfTrans == -1 )
    	{
    		break;
    	}
        context = context.substring( 0, indexOfTrans )
                            + iValue
                            + context.substring( indexOfTrans + theTranslationTag.length() );
    }
    return context;
  }

  /** This method gets a translation string from the resource bundle.
   * @param key The lookup key, appended to the resource root
   * @param locale The Locale object that represents the particular language
   * @return the translated string, or an empty string if the lookup fails
   */
  public String lookupValue( String key, Locale locale )
  {
	  String iValue = ""; 
	  
      try 
      {
    	  // Only .properties bundles are read. There is no fallback to the JVM default locale, but
    	  // parent bundles of the requested locale still apply.
    	  iValue = ResourceBundle.getBundle( theResourceBundle, 
	                      locale,
	                      ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES ) )
	                      .getString( new String( theResourceRoot + "." + key ) );

          
      } catch ( Exception e )
      {
          // Any failure, such as a missing bundle, a missing key or a null locale, is logged and
          // swallowed, and "" is returned.
          M11Debug.log("Failed to lookup theResourceBundle: " + theResourceBundle + ", value: " + theResourceRoot + "." + key + ", Exception e:" + e);
      }
      return iValue;
  }
}
