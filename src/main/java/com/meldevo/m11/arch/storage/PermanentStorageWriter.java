package com.meldevo.m11.arch.storage;

import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.VariableBinding;
import com.meldevo.m11.debug.M11Debug;
import com.meldevo.m11.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.Writer;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 *
 * This class writes out PermanentStorage files in xml format.
 *
 */
public class PermanentStorageWriter
{
	/**
	 * Used to formatting output when writing elements inside of elements.
	 */
	private static final String kIndentLevel = "   ";

	/**
	 * Used when encoding characters to formatted text less-than characters.
	 */
	static final String kLessThanEscape = "&lt;";

	/**
	 * Used when encoding characters to formatted text ampersand characters.
	 */
	static final String kAmpersandEscape = "&amp;";

	/**
	 * Used when obfuscating configuration data.
	 */
	static final int kCipher = 35;

	/**
	 * Writes the supplied Hashtable into an Mobile11 configuration file.
	 *
	 * @param table  Hashtable to write out.
	 * @param path   Path to write configuration file to.
	 * @param encode True to encode the file, false otherwise.
	 *
	 * @throws StorageEntryException Thrown when an internal helper method fails.
	 */
	public static void writeConfig(Hashtable table, String path, boolean encode)
			throws StorageEntryException
	{
		try
		{
			// Group entries by component ID
			Hashtable groups = new Hashtable();
			Iterator iter = table.keySet().iterator();
			while (iter.hasNext())
			{
				StorageEntry entry = (StorageEntry)iter.next();
				Vector vec = (Vector)groups.get(entry.getGroup());
				if (vec == null)
				{
					vec = new Vector();
					groups.put(entry.getGroup(), vec);
				}
				vec.add(entry);
			}


			Writer writer = new FileWriter(path);
			if (encode)
			{
				writer = new ObfuscateWriter(writer, kCipher);
			}

			PrintWriter out = new PrintWriter(writer);

			writeXMLTag(out);
			// Go through each Group
			iter = groups.keySet().iterator();
			while (iter.hasNext())
			{
				String group = (String)iter.next();

				writeOpenGroupTag(out, group);
				// Go through each entry in the group
				Iterator iter2 = ((Vector)groups.get(group)).iterator();
				while (iter2.hasNext())
				{
					StorageEntry entry = (StorageEntry)iter2.next();
					writeEntry(out, entry);
				}
				writeCloseGroupTag(out, group);
			}
			writeEndTag(out);
			out.close();
		}
		catch (IOException ex)
		{
			if (M11Debug.Critical) M11Debug.log(ex);
			throw new StorageEntryException();
		}
	}

	/**
	 * Writes a StorageEntry to the supplied stream.
	 *
	 * @param out PrintWriter to write the StorageEntry to.
	 * @param entry StorageEntry to write.
	 *
	 * @throws IOException Thrown if problems available in writing to output stream.
	 */
    static void writeEntry(PrintWriter out, StorageEntry entry) throws IOException
    {
        Object data = entry.getValue();

        if ( data == null )
        {
            writeNullTag( out, kIndentLevel, entry.getName(), data );
        }
        else
        {
            if ( data.getClass() == String.class)
            {
                writeStringTag( out, kIndentLevel, entry.getName(), (String)data );
            }
            else if ( data.getClass() == Boolean.class)
            {
                writeBooleanTag( out, kIndentLevel, entry.getName(), (Boolean)data );
            }
            else if ( data.getClass() == Integer.class )
            {
                writeIntegerTag( out, kIndentLevel, entry.getName(), (Integer)data );
            }
            else if ( data.getClass() == Float.class )
            {
                writeFloatTag( out, kIndentLevel, entry.getName(), (Float)data );
            }
            else if ( data.getClass() == ObjectId.class )
            {
                writeObjectIdTag( out, kIndentLevel, entry.getName(), (ObjectId)data );
            }
            else if ( data.getClass() == VariableBinding.class )
            {
                writeVariableBindingTag( out, kIndentLevel, entry.getName(), (VariableBinding)data );
            }
            else if ( data.getClass() == Vector.class )
            {
                writeVectorTag( out, kIndentLevel, entry.getName(), (Vector)data );
            }
            else if ( data.getClass() == Hashtable.class )
            {
                writeHashtableTag( out, kIndentLevel, entry.getName(), (Hashtable)data );
            }
            else if ( data.getClass() == HashMap.class )
            {
                writeHashMapTag( out, kIndentLevel, entry.getName(), (HashMap)data );
            }
            else if ( data.getClass() == Long.class )
            {
                writeSerializedObjectTag( out, kIndentLevel, entry.getName(), data );
            }
            else if ( canReflect( data ) )
            {
                writeReflectedObjectTag( out, kIndentLevel, entry.getName(), data );
            }
            else if ( canSerialize( data ) )
            {
                writeSerializedObjectTag( out, kIndentLevel, entry.getName(), data );
            }
            else
            {
                throw new NotSerializableException();
            }
        }
    }

	/**
	  * Prints the data inside of the supplied object.
	  *
	  * @param out PrintWriter to print data to
	  * @param indent String of whitespaces used to format xml tags
	  * @param data Object to write data for
	  *
	  * @throws IOException Thrown when io failure occurs
	  */
	static void writeObject( PrintWriter out, String indent, Object data )
	throws IOException
	{
		if ( data == null )
		{
			writeNullTag( out, kIndentLevel, data);
		}
		else
		{
			if ( data.getClass() == String.class)
			{
				writeStringTag( out, indent, (String)data );
			}
			else if ( data.getClass() == Boolean.class)
			{
				writeBooleanTag( out, indent, (Boolean)data );
			}
			else if ( data.getClass() == Integer.class )
			{
				writeIntegerTag( out, indent, (Integer)data );
			}
			else if ( data.getClass() == Float.class )
			{
				writeFloatTag( out, indent, (Float)data );
			}
			else if ( data.getClass() == ObjectId.class )
			{
				writeObjectIdTag( out, indent, (ObjectId)data );
			}
			else if ( data.getClass() == VariableBinding.class )
			{
				writeVariableBindingTag( out, indent, (VariableBinding)data );
			}
			else if ( data.getClass() == Vector.class )
			{
				writeVectorTag( out, indent, null, (Vector)data );
			}
			else if ( data.getClass() == Hashtable.class )
			{
				writeHashtableTag( out, indent, (Hashtable)data );
			}
			else if ( data.getClass() == HashMap.class )
			{
				writeHashMapTag( out, indent, (HashMap)data );
			}
			else if ( data.getClass() == Long.class )
			{
				writeSerializedObjectTag( out, indent, data );
			}
			else if ( canReflect( data ) )
			{
				writeReflectedObjectTag( out, indent, data );
			}
			else if ( canSerialize( data ) )
			{
				writeSerializedObjectTag( out, indent, data );
			}
			else
			{
				throw new NotSerializableException();
			}
		}
	}

   /**
	  * Writes out the xml tag at the top of every configuration file.
	  *
	  * @param out is the PrintWriter to print the tag.
	  */
	static void writeXMLTag( PrintWriter out )
	{
		out.println( "<?xml version='1.0'?>");
		out.println( "<M11Cfg>");
	}

	/**
	  * Writes out the xml tag at the bottom of every configuration file.
	  *
	  * @param out PrintWriter to print the tag.
	  */
	static void writeEndTag( PrintWriter out )
	{
		out.println( "</M11Cfg>" );
	}

	/**
	 * Writes out a tag separating different Component configuration information.
	 *
	 * @param out PrintWriter to print tag
	 * @param name String of Component ID
	 */
	static void writeOpenGroupTag( PrintWriter out, String name )
	{
		out.println( "<" + encode(name) + ">" );
	}

	static void writeCloseGroupTag( PrintWriter out, String name )
	{
		out.println( "</" + encode(name) + ">" );
	}

	/**
	  * Writes a null tag and sub tags.
	  *
	  * @param out PrintWriter to write the tag information to.
	  * @param indent String of white space formatting the xml tags.
	  * @param data Object to write null information for.
	  */
	 static void writeNullTag( PrintWriter out, String indent, String varName, Object data )
	 {
		out.println(indent + "<Null>");
		if ( varName != null )
		{
			out.println(indent+kIndentLevel + "<Name>" + encode(varName) + "</Name>" );
		}
		out.println(indent + "</Null>");
	 }

	 static void writeNullTag( PrintWriter out, String indent, Object data )
	 {
		 writeNullTag(out, indent, null, data);
	 }

   /**
	  * Prints a String inside of a String tag.
	  *
	  * @param out PrintWriter to print String to
	  * @param indent String of whitespaces to format xml tags
	  * @param value String to print
	  */
	static void writeStringTag( PrintWriter out, String indent, String varName, String value )
	{
		out.println(indent + "<String>");
		if ( varName != null )
		{
			out.println( indent+kIndentLevel + "<Name>" + encode( varName ) + "</Name>" );
		}
		out.println(indent+kIndentLevel + "<Value>" + encode( value ) + "</Value>");
		out.println(indent + "</String>");
	}

	static void writeStringTag( PrintWriter out, String indent, String value )
	{
		writeStringTag(out, indent, null, value);
	}

   /**
	  * Prints the boolean value inside of a boolean tag.
	  *
	  * @param out PrintWriter to print Boolean to
	  * @param indent String of whitespaces to format xml tags.
	  * @param value Boolean to print
	  */
	static void writeBooleanTag( PrintWriter out, String indent, String varName, Boolean value )
	{
		out.println(indent +"<Boolean>");
		if ( varName != null )
		{
			out.println(indent+kIndentLevel + "<Name>" + encode(varName) + "</Name>");
		}
		out.println(indent+kIndentLevel + "<Value>" + value + "</Value>");
		out.println(indent + "</Boolean>");
	}

	static void writeBooleanTag( PrintWriter out, String indent, Boolean value )
	{
		writeBooleanTag(out, indent, null, value);
	}

	/**
	 * Prints a Integer inside of an Integer tag.
	 *
	 * @param out PrintWriter to print value to
	 * @param indent String of whitespaces to format xml tags
	 * @param value Integer to print
	 */
	static void writeIntegerTag( PrintWriter out, String indent, String varName, Integer value )
	{
		out.println(indent + "<Integer>");
		if ( varName != null )
		{
			out.println(indent+kIndentLevel + "<Name>" + encode(varName) + "</Name>" );
		}
		out.println(indent + kIndentLevel + "<Value>" + value.toString() + "</Value>");
		out.println(indent + "</Integer>");
	}

	static void writeIntegerTag( PrintWriter out, String indent, Integer value )
	{
		writeIntegerTag(out, indent, null, value);
	}

   /**
	  * Prints a Float inside of a Float tag.
	  *
	  * @param out PrintWriter to print Float to
	  * @param indent String of whitespaces to format xml tags
	  * @param value Float to print
	  */
	static void writeFloatTag( PrintWriter out, String indent, String varName, Float value )
	{
		out.println(indent + "<Float>");
		if ( varName != null )
		{
			out.println(indent+kIndentLevel + "<Name>" + encode(varName) + "</Name>" );
		}
		out.println(indent+kIndentLevel + "<Value>" + value.toString() + "</Value>");
		out.println(indent + "</Float>");
	}

	static void writeFloatTag( PrintWriter out, String indent, Float value )
	{
		writeFloatTag(out, indent, null, value);
	}

   /**
	  * Prints an ObjectId in an ObjectId tag.
	  *
	  * @param out PrintWriter to print ObjectId to
	  * @param indent String of whitespaces to format xml tags
	  * @param value ObjectId to print
	  */
	static void writeObjectIdTag( PrintWriter out, String indent, String varName, ObjectId value )
	{
		out.println(indent + "<ObjectId>");
		if ( varName != null )
		{
			out.println(indent+kIndentLevel + "<Name>" + encode(varName) + "</Name>" );
		}
		out.println(indent+kIndentLevel + "<Value>" + value.toString() + "</Value>");
		out.println(indent + "</ObjectId>");
	}

	static void writeObjectIdTag( PrintWriter out, String indent, ObjectId value )
	{
		writeObjectIdTag(out, indent, null, value);
	}

  /**
	  * Prints the data inside of a Vector.
	  *
	  * @param out PrintWriter to print data to
	  * @param indent String of whitespaces to format xml tags
	  * @param data Vector to print data for
	  *
	  * @throws IOException Thrown when io failure occurs
	  */
	static void writeVectorTag( PrintWriter out, String indent, String varName, Vector data )
	throws IOException
	{
		out.println(indent + "<Vector>");
		if ( varName != null )
		{
			out.println(indent+kIndentLevel + "<Name>" + encode(varName) + "</Name>" );
		}
		out.println( indent+kIndentLevel + "<Value>" );
		Iterator iter = data.iterator();
		while ( iter.hasNext() )
		{
			writeObject(out, indent+kIndentLevel + kIndentLevel , iter.next() );
		}
		out.println( indent+kIndentLevel + "</Value>" );
		out.println(indent + "</Vector>");
	}

  /**
	  * Prints the data inside of a Hashtable tag.
	  *
	  * @param out PrintWriter to print data to
	  * @param indent String of whitespaces to format xml tags.
	  * @param data Hashtable to print data for
	  *
	  * @throws IOException Thrown when io failure occurs.
	  */

	static void writeHashtableTag( PrintWriter out, String indent, Hashtable data )
	throws IOException
	{
		writeHashtableTag(out, indent, null, data);
	}

	static void writeHashtableTag( PrintWriter out, String indent, String varName,
								   Hashtable data ) throws IOException
	{
		out.println(indent + "<Hashtable>");
		writeMap(out, indent, varName, data);
		out.println(indent + "</Hashtable>");
	}
	/**
	 * Writes a HashMap to file
	 * @param out PrintWriter to write map to
	 * @param indent String of whitespaces to format xml tags
	 * @param data HashMap to print data for
	 * @throws IOException Thrown when io failure occurs.
	 */
	static void writeHashMapTag( PrintWriter out, String indent, HashMap data )
		throws IOException
	{
		writeHashMapTag(out, indent, null, data);
	}

	static void writeHashMapTag( PrintWriter out, String indent,String varName,
								  HashMap data ) throws IOException
	{
		out.println(indent + "<HashMap>");
		writeMap(out, indent, varName, data);
		out.println(indent + "</HashMap>");
	}

	/**
	 * Writes a Map to a file
	 *
	 * @param out PrintWriter to write data to
	 * @param indent String of whitespaces to format xml tags
	 * @param data Map to write data for
	 * @throws IOException Thrown when io failure occurs
	 */
	static void writeMap( PrintWriter out, String indent, String varName, Map data )
		throws IOException
	{
		if ( varName != null )
		{
			out.println(indent+kIndentLevel + "<Name>" + encode(varName) + "</Name>" );
		}
		out.println(indent+kIndentLevel + "<Value>");
		Iterator iter = data.keySet().iterator();
		while ( iter.hasNext() )
		{
			out.println(indent+kIndentLevel + kIndentLevel + "<Entry>");
			Object key = iter.next();
			out.println(indent+kIndentLevel + kIndentLevel + kIndentLevel + "<Key>");
			writeObject(out, indent+kIndentLevel + kIndentLevel + kIndentLevel + kIndentLevel ,
						key );
			out.println(indent+kIndentLevel + kIndentLevel + kIndentLevel + "</Key>");
			Object value = data.get(key);
			out.println(indent+kIndentLevel + kIndentLevel + kIndentLevel + "<Value>");
			writeObject(out, indent+kIndentLevel + kIndentLevel + kIndentLevel + kIndentLevel,
						value );
			out.println(indent+kIndentLevel + kIndentLevel + kIndentLevel + "</Value>");
			out.println(indent+kIndentLevel + kIndentLevel + "</Entry>");
		}
			out.println(indent+kIndentLevel + "</Value>");
	}

	 /**
	 * Prints the data inside of a VariableBinding tag.
	 *
	 * @param out PrintWriter to print data to
	 * @param indent String of whitespaces to format xml tags
	 * @param data VariableBinding to print data for
	 *
	 * @throws IOException Thrown when io failure occurs
	 */
	static void writeVariableBindingTag( PrintWriter out, String indent, String varName,
										 VariableBinding data )
	throws IOException
	{
		out.println(indent + "<VariableBinding>");
		if ( varName != null )
		{
			out.println(indent+kIndentLevel + "<Name>" + encode(varName) + "</Name>" );
		}
		writeObjectIdTag(out, indent + kIndentLevel , data.getObjectId());
		out.println( indent+kIndentLevel + "<Value>");
		writeObject(out, indent+kIndentLevel + kIndentLevel , data.getValue());
		out.println( indent+kIndentLevel + "</Value>");
		out.println(indent + "</VariableBinding>");
	}

	static void writeVariableBindingTag( PrintWriter out, String indent, VariableBinding data )
		throws IOException
	{
		writeVariableBindingTag(out, indent, null, data);
	}

   /**
	  * Returns a String object with all illegal characters replaced with
	  * valid character sequences acceptable to an XML parser.
	  *
	  * @param data String object to encode.
	  *
	  * @return Returns a String object with all illegal characters replaced with
	  * valid character sequences acceptable to an XML parser.
	  */
	static String encode(String data)
	{
		StringBuffer result = new StringBuffer();
		for ( int i=0; i < data.length(); i++ )
		{
			switch ( data.charAt( i ) )
			{
			case '<':
				result.append( kLessThanEscape );
				break;
			case '&':
				result.append( kAmpersandEscape );
				break;
			default:
				result.append( data.charAt( i ) );
			}
		}
		return result.toString();
	}

   /**
	  * Utility method determines if the supplied object is a
	  * candidate for reflective persistence.
	  *
	  * @param data Object to be tested for reflectability.
	  *
	  * @return <b>true</b> if the class is directly supported by the M11
	  * storage service or passes all of the following criteria,
	  * and <b>false</b> in all other cases.
	  *
	  * <ul>
	  * <li> Class is not an array
	  * <li> Class is not an inner class
	  * <li> Class does not contain inner classes
	  * <li> Class has the ability to be instantiated using reflective
	  * techniques.
	  * <li> All fields of the class are reflectable or serializable
	  * <li> The superclass is reflectable.
	  * </ul>
	  */
	static boolean canReflect( Object data )
	{
		return canReflect(data.getClass());
	}

   /**
	  * Utility method determines if the supplied object is a
	  * candidate for reflective persistence.
	  *
	  * @param theClass Type of object to be tested for reflectability.
	  *
	  * @return <b>true</b> if the class is directly supported by the M11
	  * storage service or passes all of the following criteria,
	  * and <b>false</b> in all other cases.
	  *
	  * <ul>
	  * <li> Class is not an array
	  * <li> Class is not an inner class
	  * <li> Class does not contain inner classes
	  * <li> Class has the ability to be instantiated using reflective
	  * techniques.
	  * <li> All fields of the class are reflectable or serializable
	  * <li> The superclass is reflectable.
	  * </ul>
	  */
	static boolean canReflect( Class theClass )
	{
		boolean result = true;

		if ( theClass.isArray() )
		{
			result = false;
			if ( M11Debug.Development ) M11Debug.log(
				M11Debug.kSeverityDevelopment, theClass, "Not reflectable - array" );
		}
		else if ( theClass.isPrimitive() )
		{
			result = true;
			if ( M11Debug.Development ) M11Debug.log(
				M11Debug.kSeverityDevelopment, theClass, "Reflectable - primitive" );
		}
		else if (
			theClass == String.class ||
			theClass == Boolean.class ||
			theClass == Integer.class ||
			theClass == Long.class ||
			theClass == Float.class ||
			theClass == Vector.class ||
			theClass == Hashtable.class ||
			theClass == HashMap.class ||
			theClass == ObjectId.class ||
			theClass == VariableBinding.class
			)
		{
			result = true;
			if ( M11Debug.Development ) M11Debug.log(
				M11Debug.kSeverityDevelopment, theClass, "Reflectable - directly supported" );
		}
		else if ( theClass.getDeclaredClasses().length > 0 )
		{
			result = false;
			if ( M11Debug.Development ) M11Debug.log(
				M11Debug.kSeverityDevelopment, theClass, "Not reflectable - contains inner classes" );
		}
		else if ( theClass.getDeclaringClass() != null )
		{
			result = false;
			if ( M11Debug.Development ) M11Debug.log(
				M11Debug.kSeverityDevelopment, theClass, "Not reflectable - inner class" );
		}
		else
		{
			try
			{
				try
				{
					Constructor defConst = theClass.getDeclaredConstructor();
					if ( !defConst.isAccessible() )
					{
						defConst.setAccessible( true );

						defConst.newInstance();

						defConst.setAccessible( false );
					}
				}
				catch (NoSuchMethodException ex)
				{
					theClass.newInstance();
				}
			}
			catch ( Exception ex )
			{
				if ( M11Debug.Development ) M11Debug.log(
					M11Debug.kSeverityDevelopment, theClass, "Not reflectable - can't instantiate" );
				if ( M11Debug.Development ) M11Debug.log(
					M11Debug.kSeverityDevelopment, ex );

				result = false;
			}

			if ( result == true )
			{
				Field[] fields = theClass.getDeclaredFields();

				for ( int i=0 ; i < fields.length; i++ )
				{
					if (
						fields[i].getType() != theClass &&
						!canReflect( fields[i].getType() ) &&
						!canSerialize( fields[i].getType() )
						)
					{
						if ( M11Debug.Development ) M11Debug.log(
							M11Debug.kSeverityDevelopment, theClass,
							"Not reflectable - field not reflectable: " +
							fields[i].getName() );

						result = false;
						break;
					}
				}
			}

			if (
				(
					result == true &&
					theClass.getSuperclass() != null &&
					!canReflect( theClass.getSuperclass() )
					)
				)
			{
				if ( M11Debug.Development ) M11Debug.log(
					M11Debug.kSeverityDevelopment, theClass,
					"Not reflectable - superclass not reflectable: " +
					theClass.getSuperclass().getName() );

				result = false;
			}
		}

		if ( result == true && M11Debug.Development ) M11Debug.log(
			M11Debug.kSeverityDevelopment, theClass, "Reflectable - passes all tests" );

		return result;
	}

   /**
	  * Utility method determines if the supplied object is a
	  * candidate for serialization.
	  *
	  * @param data Object to be tested for serialization.
	  *
	  * @return <b>true</b> if the object can be serialized, and <b>false</b>
	  * in all other cases.
	  */
	static boolean canSerialize( Object data )
	{
		boolean result = false;

		if ( data instanceof Serializable )
		{
			result = true;
		}

		return result;
	}

  /**
	  * Utility method determines if the supplied object is a
	  * candidate for serialization.
	  *
	  * @param theClass Type of object to be tested for serialization.
	  *
	  * @return <b>true</b> if objects of this type can be serialized,
	  * and <b>false</b> in all other cases.
	  */
	static boolean canSerialize( Class theClass )
	{
		boolean result = false;

		try
		{
			Class serializableClass = Class.forName( "java.io.Serializable" );
			if ( serializableClass.isAssignableFrom( theClass ) == true )
			{
				result = true;
			}
		}
		catch ( Exception ex )
		{
		}

		return result;
	}

   /**
	  * Writes a Serializable object to the supplied stream.
	  *
	  * @param out PrintWriter to write the object to.
	  * @param indent String of white space to format xml tags.
	  * @param data Serializable object to write to the stream.
	  *
	  * @exception IOException Thrown if problems available in writing to output stream.
	  */
	static void writeSerializedObjectTag( PrintWriter out, String indent, Object data )
		throws IOException
	{
		writeSerializedObjectTag(out, indent, null, data);
	}

	static void writeSerializedObjectTag( PrintWriter out, String indent, String varName,
										  Object data )
		throws IOException
	{
		out.println(indent + "<SerializedObject>");
		if ( varName != null )
		{
			out.println(indent+kIndentLevel + "<Name>" + encode(varName) + "</Name>" );
		}

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream stream = new ObjectOutputStream(bytes);
		stream.writeObject( data );

		char[] binaryData = Base64.encode( bytes.toByteArray() );
		String text = new String( binaryData );

		out.println(indent+kIndentLevel + "<Value> " + text + " </Value>" );

		out.println(indent + "</SerializedObject>");
	}

   /**
	  * Uses a Java reflection techniques to obtain access to all of an object's
	  * declared fields.  The fields are written out to the supplied stream.
	  *
	  * @param out PrintWriter to write fields to.
	  * @param indent String of white space to format xml tags.
	  * @param theObject Object to write fields for.
	  *
	  */
	static void writeReflectedObjectTag( PrintWriter out, String indent, Object theObject )
		throws IOException
	{
		writeReflectedObjectTag(out, indent, null, theObject);
	}

	static void writeReflectedObjectTag( PrintWriter out, String indent, String varName,
										 Object theObject )
		throws IOException
	{
		out.println(indent + "<ReflectedObject>");
		if ( varName != null )
		{
			out.println(indent+kIndentLevel + "<Name>" + encode(varName) + "</Name>" );
		}
		out.println(indent+kIndentLevel + "<ClassName>" + encode(theObject.getClass().getName()) +
								"</ClassName>");
		if (
			theObject.getClass().getSuperclass() != null &&
			theObject.getClass().getSuperclass() != Object.class
			)
		{
			writeSuperclass(
				out, indent+kIndentLevel, theObject,
				theObject.getClass().getSuperclass() );
		}

		out.println(indent+kIndentLevel + "<Fields>");

		Field[] fields = theObject.getClass().getDeclaredFields();
		for ( int i=0; i < fields.length; i++ )
		{
			if ( fields[i].isAccessible() )
			{
				writeField( out, indent+kIndentLevel + kIndentLevel, theObject, fields[i] );
			}
			else
			{
				fields[i].setAccessible(true);
				writeField( out, indent+kIndentLevel + kIndentLevel, theObject, fields[i] );
				fields[i].setAccessible(false);
			}
		}

		out.println(indent+kIndentLevel + "</Fields>");

		out.println(indent + "</ReflectedObject>");
	}

   /**
	  * Uses a Java reflection techniques to obtain access to all of the
	  * fields declared by a superclass of an object.  The fields are written
	  * out to the supplied stream.
	  *
	  * @param out PrintWriter to write fields to.
	  * @param indent String of white space to format xml tags.
	  * @param theObject Object to write fields for.
	  * @param theClass Super class of object to write fields for.
	  */
	static void writeSuperclass( PrintWriter out, String indent,
								 Object theObject,
								 Class theClass )
		throws IOException
	{
		out.println(indent + "<Superclass>");

		out.println(indent+kIndentLevel + "<ClassName>" + encode(theClass.getName()) +
								"</ClassName>");
		if (
			theClass.getSuperclass() != null &&
			theClass.getSuperclass() != Object.class
			)
		{
			writeSuperclass(
				out, indent+kIndentLevel, theObject,
				theClass.getSuperclass() );
		}

		out.println(indent+kIndentLevel + "<Fields>");

		Field[] fields = theClass.getDeclaredFields();
		for ( int i=0; i < fields.length; i++ )
		{
			if ( fields[i].isAccessible() )
			{
				writeField( out, indent+kIndentLevel + kIndentLevel, theObject, fields[i] );
			}
			else
			{
				fields[i].setAccessible(true);
				writeField( out, indent+kIndentLevel + kIndentLevel, theObject, fields[i] );
				fields[i].setAccessible(false);
			}
		}

		out.println(indent+kIndentLevel + "</Fields>");

		out.println(indent + "</Superclass>");
	}

  /**
	  * Writes out a Field in xml format to the supplied PrintWriter.
	  *
	  * @param out PrintWriter to write the field to.
	  * @param indent String of white space to format xml tags.
	  * @param theObject Object field belongs to.
	  * @param theField Field to write.
	  */
	static void writeField( PrintWriter out, String indent,
							Object theObject,
							Field theField )
		throws IOException
	{
		out.println(indent + "<Field>");
		out.println(indent+kIndentLevel + "<FieldName>" + encode(theField.getName()) +
								"</FieldName>");

		try {

		   if ( !theField.getType().isPrimitive() && theField.get(theObject) == null )
		   {
			   writeNullTag( out, indent+kIndentLevel, null );
		   }
		   else if ( theField.getType().isPrimitive() )
		   {
			   writePrimitiveField( out, indent+kIndentLevel, theObject, theField );
		   }
		   else if ( theField.getType() == String.class  )
		   {
			   writeStringTag( out, indent+kIndentLevel, (String)theField.get(theObject) );
		   }
		   else if ( theField.getType() == Boolean.class  )
		   {
			   writeBooleanTag( out, indent+kIndentLevel, (Boolean)theField.get(theObject) );
		   }
		   else if ( theField.getType() == Integer.class  )
		   {
			   writeIntegerTag( out, indent+kIndentLevel, (Integer)theField.get(theObject) );
		   }
		   else if ( theField.getType() == Float.class  )
		   {
			   writeFloatTag( out, indent+kIndentLevel, (Float)theField.get(theObject) );
		   }
		   else if ( theField.getType() == ObjectId.class  )
		   {
			   writeObjectIdTag( out, indent+kIndentLevel, (ObjectId)theField.get(theObject) );
		   }
		   else if ( theField.getType() == VariableBinding.class  )
		   {
			   writeVariableBindingTag( out, indent+kIndentLevel,
						(VariableBinding)theField.get(theObject) );
		   }
		   else if ( theField.getType() == Vector.class  )
		   {
			   writeVectorTag( out, indent+kIndentLevel, null, (Vector)theField.get(theObject) );
		   }
		   else if ( theField.getType() == Hashtable.class  )
		   {
			   writeHashtableTag( out, indent+kIndentLevel, (Hashtable)theField.get(theObject) );
		   }
		   else if ( theField.getType() == HashMap.class  )
		   {
			   writeHashMapTag( out, indent+kIndentLevel, (HashMap)theField.get(theObject) );
		   }
		   else if ( theField.getType() == Long.class  )
		   {
			   writeSerializedObjectTag( out, indent+kIndentLevel, theField.get(theObject) );
		   }
		   else if ( canReflect( theField.getType() ) )
		   {
			   writeReflectedObjectTag( out, indent+kIndentLevel, theField.get(theObject) );
		   }
		   else if ( canSerialize( theField.getType() ) )
		   {
			   writeSerializedObjectTag( out, indent+kIndentLevel, theField.get(theObject) );
		   }

		} catch ( Exception ex ) {

		   if ( M11Debug.Critical )
			 M11Debug.log( ex );
		   throw new IOException( ex );
		}

		out.println(indent + "</Field>");
	}

  /**
	 * Writes out a primitive field such as an int, long, or char.
	 *
	 * @param out PrintWriter to write the field to.
	 * @param indent String of white space to format xml tags.
	 * @param theObject Object field belongs to.
	 * @param theField Field to write.
	 */
	static void writePrimitiveField( PrintWriter out, String indent,
									 Object theObject,
									 Field theField )
	   throws IllegalAccessException
	{
	  out.println(indent + "<primitive_" + theField.getType() +">");

	  out.println(indent+kIndentLevel + "<Value>" + encode(theField.get(theObject).toString()) +
								  "</Value>");

	  out.println(indent + "</primitive_" + theField.getType() +">");
	}
}
