package com.meldevo.m11.arch;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Dotted sequence of integer segments, e.g. "1.3.6" holds [1, 3, 6]. Segments are not changed
 * after construction, so the cached string and hash stay valid.
 */
public class ObjectId implements Serializable
{
	private static final long serialVersionUID = 8701988751690390710L;
	private static final String kObjectIdDelimiter = ".";
	private static final int kHashcodeSeed = 31;

	// ObjectId segments, in order.
	private Integer[] theObjectIds;

	// Used for serialization. Do not touch otherwise.
	private Vector theObjectId;

	// Cached string representation for ObjectId
	private transient String theCachedString = null;

	// Cached hashcode for ObjectId
	private transient int theCachedHashcode = -1;

	public ObjectId()
	{
		theObjectIds = new Integer[0];

		// For serialization. Do not touch.
		theObjectId = new Vector();
	}

	/**
	 * StringTokenizer drops empty tokens, so ".1.2", "1.2" and "1..2" all give [1, 2]. A
	 * non-numeric segment throws NumberFormatException.
	 */
	public ObjectId(String aString)
	{
		StringTokenizer tokenizer = new StringTokenizer(aString, ObjectId.kObjectIdDelimiter);
		int i = 0;
		Integer token;

		theObjectIds = new Integer[tokenizer.countTokens()];

		// For serialization. Do not touch.
		theObjectId = new Vector();

		while (tokenizer.hasMoreTokens())
		{
			token = IntegerPool.valueOf(tokenizer.nextToken());

			theObjectIds[i++] = token;

			// For serialization. Do not touch.
			theObjectId.add(token);
		}
	}

	public ObjectId(Enumeration someValue)
	{
		setValue(someValue);
	}
	
	public ObjectId(ObjectId anOther)
	{
		setValue(anOther.getValue());
	}

	public ObjectId(ObjectId aBaseOid, int aSubId)
	{
		// Go up the size, add a segment.
		theObjectIds = new Integer[aBaseOid.theObjectIds.length+1];
		
		// Copy the base segments
		System.arraycopy(aBaseOid.theObjectIds, 0, theObjectIds, 0, aBaseOid.theObjectIds.length);
		
		// Add the sub id as the last segment and we're done.
		theObjectIds[theObjectIds.length - 1] = IntegerPool.getInteger(aSubId);
	}

	/**
	 * An empty someSubIds gives a copy of the base segments.
	 */
	public ObjectId(ObjectId aBaseOid, int[] someSubIds)
	{
		// Go up the size, add a segment per sub id.
		theObjectIds = new Integer[aBaseOid.theObjectIds.length + someSubIds.length];
		
		// Copy the base segments
		System.arraycopy(aBaseOid.theObjectIds, 0, theObjectIds, 0, aBaseOid.theObjectIds.length);
		
		// Add the sub ids as the last segments.
		int someSubIdsIndex = 0;
		for (int i = aBaseOid.theObjectIds.length; i < theObjectIds.length; i++)
		{
			theObjectIds[i] = IntegerPool.getInteger(someSubIds[someSubIdsIndex++]);
		}
	}

	/**
	 * The enumeration reads this id's own array and throws NoSuchElementException past the end.
	 */
	public Enumeration getValue()
	{
		Enumeration result;

		// Enumerates the segments in order.
		result = new Enumeration()
		{
			int count = 0;

			public boolean hasMoreElements()
			{
				return count < theObjectIds.length;
			}

			public Object nextElement()
			{
				if (count < theObjectIds.length)
				{
					return theObjectIds[count++];
				}
				else
				{
					throw new NoSuchElementException("Array Enumeration");
				}
			}
		};
		
		return result;

	}

	public boolean equals(Object anObject)
	{
		boolean result;

		result = false;
		if (anObject instanceof ObjectId)
		{
			ObjectId other = (ObjectId) anObject;

			// Arrays.equals compares segments with Integer.equals, so ids are equal by value, not
			// by pooled identity.
			result = Arrays.equals(theObjectIds, other.theObjectIds);
		}

		return result;
	}

	/**
	 * Lexicographic by numeric segment, e.g. 1.2 < 1.2.3 and 1.2 < 1.10. Equal ids give false, and
	 * the empty id is less than any non-empty one.
	 */
	public boolean isLessThan(ObjectId other)
	{
		boolean result = false;
		int id1 = 0;
		int id2 = 0;
		int i = 0;

		while ((id1 == id2) && (i < theObjectIds.length) && (i < other.theObjectIds.length))
		{
			id1 = theObjectIds[i];
			id2 = other.theObjectIds[i];
			i++;
		}

		// If this id ran out first and other is longer, it is less unless the last
		// compared segment was greater.
		if ((i >= theObjectIds.length) && (i < other.theObjectIds.length))
		{
			result = (id1 <= id2);
		}
		else if (id1 < id2)
		{
			result = true;
		}

		return result;
	}

	/**
	 * Mirror of isLessThan, e.g. 1.2.3 > 1.2 and 1.10 > 1.9. Equal ids give false.
	 */
	public boolean isGreaterThan(ObjectId other)
	{
		boolean result = false;
		int id1 = 0;
		int id2 = 0;
		int i = 0;

		while ((id1 == id2) && (i < theObjectIds.length) && (i < other.theObjectIds.length))
		{
			id1 = theObjectIds[i];
			id2 = other.theObjectIds[i];
			i++;
		}

		// If other ran out first and this id is longer, it is greater unless the last
		// compared segment was less.
		if ((i < theObjectIds.length) && (i >= other.theObjectIds.length))
		{
			result = (id1 >= id2);
		}
		else if (id1 > id2)
		{
			result = true;
		}

		return result;
	}

	// Return true if this ObjectId is a proper prefix of aWholeId.
	public boolean isPrefixOf(ObjectId aWholeId)
	{
		// Example: 1.2 is a prefix of 1.2.3, but not of 1.2 itself or of 1.3. The empty id is a
		// prefix of any non-empty id.
		boolean result = true;
		boolean done = false;
		int i = 0;

		while ((!done) && (i < theObjectIds.length) && (i < aWholeId.theObjectIds.length))
		{
			if (theObjectIds[i].intValue() != aWholeId.theObjectIds[i].intValue())
			{
				result = false;
				done = true;
			}
			i++;
		}

		// If this did not finish before aWholeId, it's not a prefix.
		// Already know that they are the same up to i.
		if (result && ((i < theObjectIds.length) || (i >= aWholeId.theObjectIds.length)))
		{
			result = false;
		}

		return result;
	}

	// Return true if aWholeOid is a proper prefix of this ObjectId.
	public boolean hasPrefixOf(ObjectId aWholeOid)
	{
		return aWholeOid.isPrefixOf(this);
	}

	public String toString()
	{
		if (theCachedString == null)
		{
			// Only compute this thing once.
			StringBuffer buff = new StringBuffer(theObjectIds.length * 2);
			
			// Each segment is preceded by the delimiter, so [1, 2, 3] gives ".1.2.3" and the empty
			// id gives "". The String constructor drops the leading dot again.
			for (int i = 0; i < theObjectIds.length; i++)
			{
				buff.append(ObjectId.kObjectIdDelimiter);
				buff.append(theObjectIds[i].toString());
			}
			
			theCachedString = buff.toString();
		}

		return theCachedString;
	}

	public int hashCode()
	{
		// A hash that really is -1 looks uncomputed and is recomputed on each call, with the same
		// result.
		if (theCachedHashcode == -1)
		{
			// Only compute hashcode once.
			int hashcode = 0;
			
			// Runs from the last segment down. For [1, 2]: 0*31+2 = 2, then 2*31+1 = 63.
			for (int i = theObjectIds.length-1; i >= 0; i--)
			{
				// hashcode = (31 * hashcode) + oidinteger
				if (theObjectIds[i] != null)
				{
					hashcode = (ObjectId.kHashcodeSeed * hashcode) + theObjectIds[i].intValue();
				}
			}
			
			theCachedHashcode = hashcode;
		}

		return theCachedHashcode;
	}

	/**
	 * A null enumeration yields the empty id. Every element must be an Integer, else
	 * ClassCastException.
	 */
	private void setValue(Enumeration someValue)
	{
		theCachedString = null;
		theCachedHashcode = -1;
		ArrayList oidIntegerList = new ArrayList();

		if (someValue != null)
		{
			// For serialization. Do not touch.
			theObjectId = new Vector();

			while (someValue.hasMoreElements())
			{
				Integer current = (Integer) someValue.nextElement();

				oidIntegerList.add(IntegerPool.getInteger(current));

				// For serialization. Do not touch.
				theObjectId.add(IntegerPool.getInteger(current));
			}

			theObjectIds = (Integer[]) oidIntegerList.toArray(new Integer[oidIntegerList.size()]);
		}
		else
		{
			// For serialization. Do not touch.
			theObjectId = new Vector();

			theObjectIds = new Integer[0];
		}
	}

	/**
	 * Runs after readObject. The returned copy holds pooled Integers and fresh caches.
	 */
	private Object readResolve() throws ObjectStreamException
	{
		// Replace the deserialized object with a rebuilt one using pooled Integers.
		return new ObjectId(this.getValue());
	}

	private void readObject(ObjectInputStream reader) throws IOException, ClassNotFoundException
	{
		// A stream that carried only the Vector leaves the array null, so it is rebuilt from the
		// Vector below.
		reader.defaultReadObject();

		// Rebuild the array from the Vector if only the Vector was stored.
		if (theObjectIds == null)
		{
			if (theObjectId != null)
			{
				this.setValue(theObjectId.elements());
			}
		}
	}
}
