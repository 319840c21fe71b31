/*
 * Defines the tag vocabulary of a tag-delimited text format for stored values, along with the
 * tokens that stand for tags and the text between them. The static keyword table maps each
 * upper-case tag name to a start token. Each start token's endTag() gives the end token that
 * closes it, and EndTagToken.matches pairs the two by tag name alone. For basic and primitive
 * types, the end token's constructValue turns the enclosed text into a value. For Vector,
 * Hashtable and HashMap, the start token's getContainer supplies a fresh
 * PermanentStorageParserUtilities container to collect the nested items.
 */
package com.meldevo.m11.arch.storage;

import com.meldevo.m11.arch.ObjectId;

import java.util.Hashtable;

/**
 * Tokens provides the concrete tokens (start tags, end tags) that
 * are used for permanent storage.
 * <P>
 * The table below details the actual string names for each tag that will
 * appear in the permanent storage file.
 *
 * <UL>
 * <LI><U>Basic types</U> (types which do not need any sub-tags to recreate them)
 * <BR>
 * <BR><B>String</B><BR>
 * <LI><BR>Boolean
 * <LI><BR>Integer
 * <LI><BR>Float
 * <LI><BR>NULL
 * <LI><BR>ObjectId
 * <LI><BR>SerializedObject
 * </UL>
 * <BR><U>Composite types</U> (types which need sub-items for completeness)
 * <UL>
 * <LI><BR>Vector
 * <LI><BR>Hashtable
 * <LI><BR>HashMap
 * <LI><BR>ReflectedObject
 *   <UL>
 *      <LI><BR>ClassName
 *      <LI><BR>Fields
 *         <UL>
 *            <LI><BR>Field
 *            <LI>   FieldName
 *            <LI>   Primitive (for primitive fields)
 *         </UL>
 *   </UL>
 * </UL>
 */
class Tokens 
{
   /**
    * The constructor is package-private and empty, and every member of the class is static, so an
    * instance carries no state of its own.
    */
   Tokens() {}
  
  /* A hash table mapping each keyword string to its start token */
  static Hashtable theKeywordTable;

  // Register the start token for each keyword
  static 
  {
	  // The static initializer runs once, when the class is loaded. The table is therefore filled
	  // before any static member of Tokens can be reached, and each keyword maps to a single
	  // shared start-token instance.
	  theKeywordTable                 = new Hashtable();

	  // Keys are the exact upper-case tag names and Hashtable lookups are case-sensitive, so a
	  // lookup for "string" finds nothing while "STRING" finds this token.
	  theKeywordTable.put("STRING", new StringStartToken());  
	  theKeywordTable.put("INTEGER", new IntegerStartToken());  
	  theKeywordTable.put("FLOAT", new FloatStartToken());  
	  theKeywordTable.put("BOOLEAN", new BooleanStartToken());  
	  theKeywordTable.put("OBJECTID", new ObjectIdStartToken());  
	  theKeywordTable.put("NULL", new NullStartToken());  

	  // These three tags open containers: their start tokens are ContainerTypeStartTagTokens,
	  // whose getContainer returns a new collection object to hold the nested items.
	  theKeywordTable.put("VECTOR", new VectorStartToken());  
	  theKeywordTable.put("HASHTABLE", new HashtableStartToken());  
	  theKeywordTable.put("HASHMAP", new HashMapStartToken());  

	  // VARIABLEBINDING, NAME and VALUE are plain StartTagTokens. Their end tokens carry no
	  // constructValue, so the tags only delimit structure and never convert text themselves.
	  theKeywordTable.put("VARIABLEBINDING",
                        new VariableBindingStartToken());  
	  theKeywordTable.put("NAME", new NameStartToken());  
	  theKeywordTable.put("VALUE", new ValueStartToken());  

	  // ENTRY and KEY are plain start tags, listed with the container utilities further down this
	  // class.
	  theKeywordTable.put("ENTRY", new EntryStartToken());  
	  theKeywordTable.put("KEY", new KeyStartToken());  

    // SERIALIZEDOBJECT is registered as a basic type: its whole value comes from the enclosed
    // text, which its end token hands to PermanentStorageParserUtilities.deSerialize.
    theKeywordTable.put("SERIALIZEDOBJECT", new SerializedObjectStartToken());  

    // REFLECTEDOBJECT is a plain start tag whose content is built from the CLASSNAME, SUPERCLASS,
    // FIELDS, FIELD and FIELDNAME tags registered below.
    theKeywordTable.put("REFLECTEDOBJECT", new ReflectedObjectStartToken());  

    theKeywordTable.put("CLASSNAME", new ClassNameStartToken());
    theKeywordTable.put("SUPERCLASS", new SuperclassStartToken());  
    theKeywordTable.put("FIELDS", new FieldsStartToken());
    theKeywordTable.put("FIELDNAME", new FieldNameStartToken());
    theKeywordTable.put("FIELD", new FieldStartToken());  
    // Hashtable.put with an existing key replaces the earlier mapping, so the table still holds
    // one FIELDS entry, now pointing at this newer instance.
    theKeywordTable.put("FIELDS", new FieldsStartToken());

    // Each primitive tag uses a PrimitiveTypeStartTagToken. Its end token returns a zero value
    // when the text cannot be parsed, where the non-primitive INTEGER and FLOAT end tokens return
    // null.
    theKeywordTable.put("PRIMITIVE_INT", new PrimitiveIntStartToken());  
    theKeywordTable.put("PRIMITIVE_BOOLEAN",
                        new PrimitiveBooleanStartToken());
    theKeywordTable.put("PRIMITIVE_BYTE", new PrimitiveByteStartToken());
    theKeywordTable.put("PRIMITIVE_CHAR", new PrimitiveCharStartToken());
    theKeywordTable.put("PRIMITIVE_LONG", new PrimitiveLongStartToken());
    theKeywordTable.put("PRIMITIVE_FLOAT",
                        new PrimitiveFloatStartToken());
    theKeywordTable.put("PRIMITIVE_DOUBLE",
                        new PrimitiveDoubleStartToken());
  }

  /*
   * The following are the tags for basic storage tokens
   */
  static class Token
  {
  }

  /**
   * Holds the raw text found between tags; it is a Token but not a TagToken, so it has no tag name
   * and no matching end token.
   */
  static class TextToken extends Token
  {
    /**
	 * Construct the string token.
     */
    TextToken(String theText)
    {
	  this.theText = theText;
    }

    /**
	 * Get the text in the token.
     */
    String getText()
    {
	  return theText;
    }

    /*
	 * Return a description of the string token
     */
    public String toString()
    {
	  // Produces the text wrapped in quotes, for example TextToken: "42", which makes leading or
	  // trailing spaces in the stored text visible.
	  StringBuffer result;

	  result = new StringBuffer();

      result.append("TextToken: \"");
	  result.append(theText);
	  result.append("\"");

	  return result.toString();
    }

    String theText;
  }

  /**
   * A token that carries the name of a tag.
   */
  static class TagToken extends Token
  {
    /**
     * Stores the tag name that every start and end token subclass passes up through super(tag).
     */
    TagToken(String theTag)
    {
      this.theTag = theTag;
    }

    String getTag()
    {
      return theTag;
    }

    public String toString()
    {
      StringBuffer result;

      result = new StringBuffer();

      result.append("TagToken: \"");
      result.append(theTag);
      result.append("\"");

      return result.toString();
    }

    String theTag;
  }

  /**
   * The base for every opening tag. Subclasses override endTag so that each start token can say
   * which end token should close it.
   */
  static class StartTagToken extends TagToken
  {
    StartTagToken(String tag)
    {
      super(tag);
    }

    /**
     * By default this returns a generic EndTagToken with the same tag name. Typed subclasses
     * override it to return their own end-token class, which carries type-specific behavior such
     * as constructValue.
     */
    EndTagToken endTag()
    {
      return new EndTagToken(theTag);
    }

    public String toString()
    {
      StringBuffer result;

      result = new StringBuffer();

      result.append("StartTagToken: \"");
      result.append(theTag);
      result.append("\"");

      return result.toString();
    }
  }

  static class EndTagToken extends TagToken
  {
    EndTagToken(String tag)
    {
      super(tag);
    }

    /**
     * Compares tag names only, not token classes. A generic EndTagToken("VECTOR") therefore
     * matches a VectorStartToken, just as a VectorEndToken would.
     */
    boolean matches(StartTagToken token)
    {
      return getTag().equals(token.getTag());
    }

    public String toString()
    {
      StringBuffer result;

      result = new StringBuffer();

      result.append("EndTagToken: \"");
      result.append(theTag);
      result.append("\"");

      return result.toString();
    }
  }

  /**
   * The base for tags whose value is built from a single piece of enclosed text, with no nested
   * tags.
   */
  static class BasicTypeStartTagToken extends StartTagToken
  {
    BasicTypeStartTagToken(String tag)
    {
      super(tag);
    }

    /**
     * Returns an untyped BasicTypeEndTagToken, whose constructValue yields null. Concrete basic
     * types override this to return an end token that converts the text.
     */
    EndTagToken endTag()
    {
      return new BasicTypeEndTagToken(theTag);
    }

    public String toString()
    {
      StringBuffer result;

      result = new StringBuffer();

      result.append("BasicTypeStartTagToken: \"");
      result.append(theTag);
      result.append("\"");

      return result.toString();
    }
  }

 
  static class BasicTypeEndTagToken extends EndTagToken
  {
    BasicTypeEndTagToken(String tag)
    {
      super(tag);
    }

    /**
     * The default conversion yields null for any text. Subclasses such as IntegerEndToken or
     * StringEndToken override it with a real conversion.
     */
    Object constructValue(String value)
    {
      return null;
    }

    public String toString()
    {
      StringBuffer result;

      result = new StringBuffer();

      result.append("BasicTypeEndTagToken: \"");
      result.append(theTag);
      result.append("\"");

      return result.toString();
    }
  }


  /**
   * Marks primitive field values. Subclassing BasicTypeStartTagToken makes a primitive tag also
   * count as a basic type wherever that class is tested.
   */
  static class PrimitiveTypeStartTagToken extends BasicTypeStartTagToken
  {
    PrimitiveTypeStartTagToken(String tag)
    {
      super(tag);
    }

    EndTagToken endTag()
    {
      return new PrimitiveTypeEndTagToken(theTag);
    }

    public String toString()
    {
      StringBuffer result;

      result = new StringBuffer();

      result.append("PrimitiveTypeStartTagToken: \"");
      result.append(theTag);
      result.append("\"");

      return result.toString();
    }
  }

  static class PrimitiveTypeEndTagToken extends BasicTypeEndTagToken
  {
    PrimitiveTypeEndTagToken(String tag)
    {
      super(tag);
    }

    /**
     * Yields null here as well; each concrete primitive end token overrides this and falls back to
     * zero on unparseable text.
     */
    Object constructValue(String value)
    {
      return null;
    }

    public String toString()
    {
      StringBuffer result;

      result = new StringBuffer();

      result.append("PrimitiveTypeEndTagToken: \"");
      result.append(theTag);
      result.append("\"");

      return result.toString();
    }
  }


  /**
   * The base for tags whose content is a sequence of nested items rather than text.
   */
  static class ContainerTypeStartTagToken extends StartTagToken
  {
    ContainerTypeStartTagToken(String tag)
    {
      super(tag);
    }

    EndTagToken endTag()
    {
      return new ContainerTypeEndTagToken(theTag);
    }

    public String toString()
    {
      StringBuffer result;

      result = new StringBuffer();

      result.append("ContainerTypeStartTagToken: \"");
      result.append(theTag);
      result.append("\"");

      return result.toString();
    }


    /**
     * The default yields no container. The Hashtable, Vector and HashMap start tokens override it
     * to return a new container.
     */
    PermanentStorageParserUtilities.Container getContainer()
    {
      return null;
    }
  }

  static class ContainerTypeEndTagToken extends EndTagToken
  {
    ContainerTypeEndTagToken(String tag)
    {
      super(tag);
    }

    public String toString()
    {
      StringBuffer result;

      result = new StringBuffer();

      result.append("ContainerTypeEndTagToken: \"");
      result.append(theTag);
      result.append("\"");

      return result.toString();
    }
  }

  // =====================================
  // Container handlers
  // =====================================
  static class HashtableStartToken extends ContainerTypeStartTagToken
  {
    HashtableStartToken()
    {
      super("HASHTABLE");
    }

    EndTagToken endTag()
    {
      return new HashtableEndToken();
    }

    PermanentStorageParserUtilities.Container getContainer()
    {
      // A new container is created on each call, so two HASHTABLE elements never share a
      // collection even though they share this one start-token instance.
      return new PermanentStorageParserUtilities.HashtableContainer();
    }
  }

  static class HashtableEndToken extends ContainerTypeEndTagToken
  {
    HashtableEndToken()
    {
      super("HASHTABLE");
    }
  }

  static class VectorStartToken extends ContainerTypeStartTagToken
  {
    VectorStartToken()
    {
      super("VECTOR");
    }

    EndTagToken endTag()
    {
      return new VectorEndToken();
    }

    PermanentStorageParserUtilities.Container getContainer()
    {
      // A new VectorContainer is returned on each call, for the same reason as the Hashtable case
      // above.
      return new PermanentStorageParserUtilities.VectorContainer();
    }
  }

  static class VectorEndToken extends ContainerTypeEndTagToken
  {
    VectorEndToken()
    {
      super("VECTOR");
    }
  }

  static class HashMapStartToken extends ContainerTypeStartTagToken
  {
    HashMapStartToken()
    {
      super("HASHMAP");
    }

    EndTagToken endTag()
    {
      return new HashMapEndToken();
    }

    PermanentStorageParserUtilities.Container getContainer()
    {
      // A new HashMapContainer is returned on each call.
      return new PermanentStorageParserUtilities.HashMapContainer();
    }
  }

  static class HashMapEndToken extends ContainerTypeEndTagToken
  {
    HashMapEndToken()
    {
      super("HASHMAP");
    }
  }

  // =====================================
  // Variable binding handler
  // =====================================

  // Variable bindings of the form:
  //   <VARIABLEBINDING>
  //       <NAME> *string* </NAME>
  //       <VALUE>
  //          *DV*
  //       </VALUE>
  //   </VARIABLEBINDING>
  static class VariableBindingStartToken extends StartTagToken
  {
    /**
     * Opens a binding whose body is a NAME holding a string and a VALUE holding one stored value,
     * as laid out in the comment above.
     */
    VariableBindingStartToken()
    {
      super("VARIABLEBINDING");
    }

    EndTagToken endTag()
    {
      return new VariableBindingEndToken();
    }
  }

  static class VariableBindingEndToken extends EndTagToken
  {
    VariableBindingEndToken()
    {
      super("VARIABLEBINDING");
    }
  }


  // =====================================
  // Basic type handlers
  // =====================================

  // String 
  static class StringStartToken extends BasicTypeStartTagToken
  {
    // Constructor for the StringStartToken
    StringStartToken()
    {
      super("STRING");
    }

    EndTagToken endTag()
    {
      return new StringEndToken();
    }
  }

  static class StringEndToken extends BasicTypeEndTagToken
  {
    // Constructor for the StringEndToken
    StringEndToken()
    {
      super("STRING");
    }

    /**
     * Returns the enclosed text unchanged, so an empty STRING element yields the empty string
     * rather than null.
     */
    Object constructValue(String value)
    {
      return value;
    }
  }


  // Boolean
  static class BooleanStartToken extends BasicTypeStartTagToken
  {
    // Constructor for the BooleanStartToken
    BooleanStartToken()
    {
      super("BOOLEAN");
    }

    EndTagToken endTag()
    {
      return new BooleanEndToken();
    }
  }

  static class BooleanEndToken extends BasicTypeEndTagToken
  {
    // Constructor for the BooleanEndToken
    BooleanEndToken()
    {
      super("BOOLEAN");
    }

    Object constructValue(String value)
    {
      // new Boolean(String) yields true only for "true", ignoring case: "TRUE" gives true, while
      // "yes", "1", "" or null give false.
      return new Boolean(value);
    }
  }


  // Integer
  static class IntegerStartToken extends BasicTypeStartTagToken
  {
    // Constructor for the IntegerStartToken
    IntegerStartToken()
    {
      super("INTEGER");
    }

    EndTagToken endTag()
    {
      return new IntegerEndToken();
    }
  }

  static class IntegerEndToken extends BasicTypeEndTagToken
  {
    // Constructor for the IntegerEndToken
    IntegerEndToken()
    {
      super("INTEGER");
    }

    Object constructValue(String value)
    {
      try
      {
        // Text such as "42" yields Integer 42. Text such as "4.2", "abc" or "" throws
        // NumberFormatException, and the caught exception gives null instead of a value.
        return new Integer(value);
      }
      catch(NumberFormatException e)
      {
        return null;
      }
    }
  }

  // Float
  static class FloatStartToken extends BasicTypeStartTagToken
  {
    // Constructor for the FloatStartToken
    FloatStartToken()
    {
      super("FLOAT");
    }

    EndTagToken endTag()
    {
      return new FloatEndToken();
    }
  }

  static class FloatEndToken extends BasicTypeEndTagToken
  {
    // Constructor for the FloatEndToken
    FloatEndToken()
    {
      super("FLOAT");
    }

    Object constructValue(String value)
    {
      try
      {
        // Text such as "1e3" yields 1000.0f. Unparseable text such as "abc" gives null through the
        // caught NumberFormatException.
        return new Float(value);
      }
      catch(NumberFormatException e)
      {
        return null;
      }
    }
  }

  // ObjectId
  static class ObjectIdStartToken extends BasicTypeStartTagToken
  {
    // Constructor for the ObjectIdStartToken
    ObjectIdStartToken()
    {
      super("OBJECTID");
    }

    EndTagToken endTag()
    {
      return new ObjectIdEndToken();
    }
  }

  static class ObjectIdEndToken extends BasicTypeEndTagToken
  {
    // Constructor for the ObjectIdEndToken
    ObjectIdEndToken()
    {
      super("OBJECTID");
    }

    Object constructValue(String value)
    {
      // The whole enclosed text is passed to the ObjectId constructor, with no parsing or checks
      // here.
      return new ObjectId(value);
    }
  }

  // NULL
  static class NullStartToken extends BasicTypeStartTagToken
  {
    // Constructor for the NullStartToken
    NullStartToken()
    {
      super("NULL");
    }

    EndTagToken endTag()
    {
      return new NullEndToken();
    }
  }

  static class NullEndToken extends BasicTypeEndTagToken
  {
    // Constructor for the NullEndToken
    NullEndToken()
    {
      super("NULL");
    }

    // Always return nothing since its NULL
    Object constructValue(String value)
    {
      // The text between the NULL tags is ignored, so any content at all yields null.
      return null;
    }
  }

  /**
   * SerializedObject
   * The SerializedObject is the serialized instance of a java Object.
   * Such storage is sensitive to changes in the stored class.
   */
  static class SerializedObjectStartToken extends BasicTypeStartTagToken
  {
    // Constructor for the SerializedObjectStartToken
    SerializedObjectStartToken()
    {
      super("SERIALIZEDOBJECT");
    }

    EndTagToken endTag()
    {
      return new SerializedObjectEndToken();
    }
  }

  static class SerializedObjectEndToken extends BasicTypeEndTagToken
  {
    // Constructor for the SerializedObjectEndToken
    SerializedObjectEndToken()
    {
      super("SERIALIZEDOBJECT");
    }

    // Rebuild the object from its serialized text
    Object constructValue(String value)
    {
      // The enclosed text is handed as-is to PermanentStorageParserUtilities.deSerialize, and its
      // result becomes the value.
      return PermanentStorageParserUtilities.deSerialize(value);
    }
  }

  /**
   * ReflectedObject
   * The ReflectedObject token tag is used when the object is stored by
   * its class name and fields rather than in serialized form.
   */
  static class ReflectedObjectStartToken extends StartTagToken
  {
    // Constructor for the ReflectedObjectStartToken
    ReflectedObjectStartToken()
    {
      // Opens an object stored by class name and fields rather than in serialized form. It has no
      // constructValue, so the object is not built from this token's text.
      super("REFLECTEDOBJECT");
    }

    EndTagToken endTag()
    {
      return new ReflectedObjectEndToken();
    }
  }

  static class ReflectedObjectEndToken extends EndTagToken
  {
    // Constructor for the ReflectedObjectEndToken
    ReflectedObjectEndToken()
    {
      super("REFLECTEDOBJECT");
    }

  }

  static class NameStartToken extends StartTagToken
  {
    // Constructor for the NameStartToken
    NameStartToken()
    {
      // NAME is the start tag for the name part of a VARIABLEBINDING.
      super("NAME");
    }

    EndTagToken endTag()
    {
      return new NameEndToken();
    }
  }

  static class NameEndToken extends EndTagToken
  {
    // Constructor for the NameEndToken
    NameEndToken()
    {
      super("NAME");
    }
  }

  static class ClassNameStartToken extends StartTagToken
  {
    // Constructor for the ClassNameStartToken
    ClassNameStartToken()
    {
      // CLASSNAME gives the name of the class of a reflected object.
      super("CLASSNAME");
    }

    EndTagToken endTag()
    {
      return new ClassNameEndToken();
    }
  }

  static class ClassNameEndToken extends EndTagToken
  {
    // Constructor for the ClassNameEndToken
    ClassNameEndToken()
    {
      super("CLASSNAME");
    }
  }

  static class ValueStartToken extends StartTagToken
  {
    // Constructor for the ValueStartToken
    ValueStartToken()
    {
      // VALUE wraps the stored value of a VARIABLEBINDING.
      super("VALUE");
    }

    EndTagToken endTag()
    {
      return new ValueEndToken();
    }
  }

  static class ValueEndToken extends EndTagToken
  {
    // Constructor for the ValueEndToken
    ValueEndToken()
    {
      super("VALUE");
    }
  }

  static class SuperclassStartToken extends StartTagToken
  {
    // Constructor for the SuperclassStartToken
    SuperclassStartToken()
    {
      // SUPERCLASS is a plain start tag with no value conversion of its own.
      super("SUPERCLASS");
    }

    EndTagToken endTag()
    {
      return new SuperclassEndToken();
    }
  }

  static class SuperclassEndToken extends EndTagToken
  {
    // Constructor for the SuperclassEndToken
    SuperclassEndToken()
    {
      super("SUPERCLASS");
    }
  }

  static class FieldsStartToken extends StartTagToken
  {
    // Constructor for the FieldsStartToken
    FieldsStartToken()
    {
      // FIELDS is a plain start tag; this class is the one registered twice in the keyword table.
      super("FIELDS");
    }

    EndTagToken endTag()
    {
      return new FieldsEndToken();
    }
  }

  static class FieldsEndToken extends EndTagToken
  {
    // Constructor for the FieldsEndToken
    FieldsEndToken()
    {
      super("FIELDS");
    }
  }

  static class FieldStartToken extends StartTagToken
  {
    // Constructor for the FieldStartToken
    FieldStartToken()
    {
      // FIELD is a plain start tag with no value conversion of its own.
      super("FIELD");
    }

    EndTagToken endTag()
    {
      return new FieldEndToken();
    }
  }

  static class FieldEndToken extends EndTagToken
  {
    // Constructor for the FieldEndToken
    FieldEndToken()
    {
      super("FIELD");
    }
  }

  static class FieldNameStartToken extends StartTagToken
  {
    // Constructor for the FieldNameStartToken
    FieldNameStartToken()
    {
      // FIELDNAME carries a field's name as text; its end token is a plain EndTagToken.
      super("FIELDNAME");
    }

    EndTagToken endTag()
    {
      return new FieldNameEndToken();
    }
  }

  static class FieldNameEndToken extends EndTagToken
  {
    // Constructor for the FieldNameEndToken
    FieldNameEndToken()
    {
      super("FIELDNAME");
    }
  }

  // Primitive Types
  // The primitive types are those types of the form
  //     <PRIMITIVE_INT> *int* </PRIMITIVE_INT>

  static class PrimitiveIntStartToken extends PrimitiveTypeStartTagToken
  {

    /**
     * PRIMITIVE_INT marks an int field's value, as in <PRIMITIVE_INT> 7 </PRIMITIVE_INT>.
     */
    PrimitiveIntStartToken()
    {
      super("PRIMITIVE_INT");
    }

    EndTagToken endTag()
    {
      return new PrimitiveIntEndToken();
    }
  }

  static class PrimitiveIntEndToken extends PrimitiveTypeEndTagToken
  {
    PrimitiveIntEndToken()
    {
      super("PRIMITIVE_INT");
    }

    Object constructValue(String value)
    {
      // "7" yields Integer 7. "abc", "" or an out-of-range value such as "3000000000" yields
      // Integer 0 instead of null.
      try { return new Integer(value);} catch(NumberFormatException e) { return new Integer(0);}
    }
  }


  static class PrimitiveBooleanStartToken extends PrimitiveTypeStartTagToken
  {

    /**
     * PRIMITIVE_BOOLEAN marks a boolean field's value.
     */
    PrimitiveBooleanStartToken()
    {
      super("PRIMITIVE_BOOLEAN");
    }

    EndTagToken endTag()
    {
      return new PrimitiveBooleanEndToken();
    }
  }

  static class PrimitiveBooleanEndToken extends PrimitiveTypeEndTagToken
  {
    PrimitiveBooleanEndToken()
    {
      super("PRIMITIVE_BOOLEAN");
    }

    Object constructValue(String value)
    {
      // Parsed the same way as BOOLEAN: only "true", in any case, gives true, and every other text
      // gives false.
      return new Boolean(value);
    }
  }

  static class PrimitiveByteStartToken extends PrimitiveTypeStartTagToken
  {

    /**
     * PRIMITIVE_BYTE marks a byte field's value.
     */
    PrimitiveByteStartToken()
    {
      super("PRIMITIVE_BYTE");
    }

    EndTagToken endTag()
    {
      return new PrimitiveByteEndToken();
    }
  }

  static class PrimitiveByteEndToken extends PrimitiveTypeEndTagToken
  {
    PrimitiveByteEndToken()
    {
      super("PRIMITIVE_BYTE");
    }

    Object constructValue(String value)
    {
      // new Byte accepts -128 to 127. For example, "100" yields 100, while "300" throws
      // NumberFormatException and falls back to byte 0.
      try { return new Byte(value);} catch(NumberFormatException e) { return new Byte((byte)0);}
    }
  }


  static class PrimitiveCharStartToken extends PrimitiveTypeStartTagToken
  {

    /**
     * PRIMITIVE_CHAR marks a char field's value.
     */
    PrimitiveCharStartToken()
    {
      super("PRIMITIVE_CHAR");
    }

    EndTagToken endTag()
    {
      return new PrimitiveCharEndToken();
    }
  }

  static class PrimitiveCharEndToken extends PrimitiveTypeEndTagToken
  {
    PrimitiveCharEndToken()
    {
      super("PRIMITIVE_CHAR");
    }

    Object constructValue(String value)
    {
      // Only the first character of the text is kept, so "xyz" yields 'x'. An empty string throws
      // StringIndexOutOfBoundsException and null throws NullPointerException; the broad catch
      // turns both into char 0.
      try { return new Character(value.charAt(0));} catch(Exception e) { return new Character((char)0);}
    }
  }


  static class PrimitiveLongStartToken extends PrimitiveTypeStartTagToken
  {

    /**
     * PRIMITIVE_LONG marks a long field's value.
     */
    PrimitiveLongStartToken()
    {
      super("PRIMITIVE_LONG");
    }

    EndTagToken endTag()
    {
      return new PrimitiveLongEndToken();
    }
  }

  static class PrimitiveLongEndToken extends PrimitiveTypeEndTagToken
  {
    PrimitiveLongEndToken()
    {
      super("PRIMITIVE_LONG");
    }

    Object constructValue(String value)
    {
      // "3000000000" fits a long and yields that value; unparseable text such as "abc" falls back
      // to 0L.
      try { return new Long(value);} catch(NumberFormatException e) { return new Long(0);}
    }
  }


  static class PrimitiveFloatStartToken extends PrimitiveTypeStartTagToken
  {

    /**
     * PRIMITIVE_FLOAT marks a float field's value.
     */
    PrimitiveFloatStartToken()
    {
      super("PRIMITIVE_FLOAT");
    }

    EndTagToken endTag()
    {
      return new PrimitiveFloatEndToken();
    }
  }

  static class PrimitiveFloatEndToken extends PrimitiveTypeEndTagToken
  {
    PrimitiveFloatEndToken()
    {
      super("PRIMITIVE_FLOAT");
    }

    Object constructValue(String value)
    {
      // "2.5" yields 2.5f; unparseable text such as "abc" falls back to 0.0f through the caught
      // NumberFormatException.
      try { return new Float(value);} catch(NumberFormatException e) { return new Float(0);}
    }
  }

  static class PrimitiveDoubleStartToken extends PrimitiveTypeStartTagToken
  {

    /**
     * PRIMITIVE_DOUBLE marks a double field's value.
     */
    PrimitiveDoubleStartToken()
    {
      super("PRIMITIVE_DOUBLE");
    }

    EndTagToken endTag()
    {
      return new PrimitiveDoubleEndToken();
    }
  }

  static class PrimitiveDoubleEndToken extends PrimitiveTypeEndTagToken
  {
    PrimitiveDoubleEndToken()
    {
      super("PRIMITIVE_DOUBLE");
    }

    Object constructValue(String value)
    {
      // "2.5" yields 2.5d; unparseable text such as "abc" falls back to 0.0d through the caught
      // NumberFormatException.
      try { return new Double(value);} catch(NumberFormatException e) { return new Double(0);}
    }
  }


  // ============================================
  // Container Utilities
  // ============================================

  // The entry starts
  static class EntryStartToken extends StartTagToken
  {
    // Constructor for the EntryStartToken
    EntryStartToken()
    {
      // ENTRY is a plain start tag with its own end token and toString; it has no container or
      // value logic.
      super("ENTRY");
    }

    EndTagToken endTag()
    {
      return new EntryEndToken();
    }

    public String toString()
    {
      // Formats the tag name in quotes, as EntryStartToken: "ENTRY", in the same way as the other
      // toString methods.
      StringBuffer result = new StringBuffer();

      result.append("EntryStartToken: \"");
      result.append(theTag);
      result.append("\"");

      return result.toString();
    }
  }

  static class EntryEndToken extends EndTagToken
  {
    // Constructor for the EntryEndToken
    EntryEndToken()
    {
      // Closes an ENTRY; matches accepts any start token whose tag is "ENTRY".
      super("ENTRY");
    }

    public String toString()
    {
      StringBuffer result = new StringBuffer();

      result.append("EntryEndToken: \"");
      result.append(theTag);
      result.append("\"");

      return result.toString();
    }
  }


  // The key of an entry
  static class KeyStartToken extends StartTagToken
  {
    // Constructor for the KeyStartToken
    KeyStartToken()
    {
      // KEY is a plain start tag, paired with KeyEndToken through endTag.
      super("KEY");
    }

    EndTagToken endTag()
    {
      return new KeyEndToken();
    }

    public String toString()
    {
      StringBuffer result = new StringBuffer();

      result.append("KeyStartToken: \"");
      result.append(theTag);
      result.append("\"");

      return result.toString();
    }
  }

  static class KeyEndToken extends EndTagToken
  {
    // Constructor for the KeyEndToken
    KeyEndToken()
    {
      // Closes a KEY; like every end token, it matches by tag-name equality only.
      super("KEY");
    }

    public String toString()
    {
      StringBuffer result = new StringBuffer();

      result.append("KeyEndToken: \"");
      result.append(theTag);
      result.append("\"");

      return result.toString();
    }
  }

  /**
   * This token has no tag or text, is not registered in the keyword table, and its toString is the
   * fixed string "EOFToken".
   */
  static class EOFToken extends Token
  {
    public String toString()
    {
      return "EOFToken";
    }
  }

}
