package com.meldevo.m11.arch;

import com.meldevo.m11.debug.M11Debug;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Trie keyed by ObjectId segments, where each node may hold one value. The root stands for the
 * empty id.
 */
public class ObjectIdTree
{
	private static final int kInitialHashtableCapacity = 3;
	private static final float kHashtableLoadFactor = (float) 0.9;

	private ObjectIdTreeNode theRoot;

	public ObjectIdTree()
	{
		theRoot = new ObjectIdTreeNode();
	}

	/**
	 * Missing intermediate nodes are created with no value. An existing value at anOid is
	 * replaced, and the empty id sets the root value.
	 */
	public void addNode(ObjectId anOid, Object anObject)
	{
		ObjectIdTreeNode current = theRoot;
		ObjectIdTreeNode temp;
		Enumeration subIds = anOid.getValue();
		Integer subId;

		while (subIds.hasMoreElements())
		{
			subId = (Integer) subIds.nextElement();

			// Get either the node or null.
			temp = (ObjectIdTreeNode) current.getChild(subId);

			if (temp == null)
			{
				// No node for sub-id, create new node
				temp = new ObjectIdTreeNode(current);

				current.addChild(subId, temp);
			}

			// So we don't have to re-lookup next time.
			current = temp;
		}

		// We've final node. Set Object.
		current.setNodeValue(anObject);
	}

	public void deleteNode(ObjectId anOid) throws RegistrationException
	{
		deleteNode(anOid, true);
	}

	/**
	 * Throws RegistrationException(2) when the path does not exist. A node that exists but holds
	 * no value is still deleted.
	 */
	public void deleteNode(ObjectId anOid, boolean deleteChildren) throws RegistrationException
	{
		ObjectIdTreeNode current = theRoot;
		ObjectIdTreeNode temp;
		Enumeration subIds = anOid.getValue();
		Integer subId;
		boolean done = false;

		// Find the node pointed to by anOid
		while (subIds.hasMoreElements() && !done)
		{
			subId = (Integer) subIds.nextElement();

			temp = (ObjectIdTreeNode) current.getChild(subId);

			if (temp == null)
			{
				// Couldn't find.
				done = true;
			}
			else
			{
				current = temp;
			}
		}

		if (!done)
		{
			// With deleteChildren the whole subtree under anOid goes, values included. Otherwise a
			// node with children only loses its value.
			if ((current.numberOfChildren() == 0) || (deleteChildren))
			{
				if (M11Debug.Verbose) M11Debug.log(M11Debug.kSeverityVerbose, "Deleting node");
				// Remove all of the node in issue.
				ObjectIdTreeNode parent = current.getParent();
				parent.removeChild(current.getPosition());

				// Remove rest of tree walking up from an empty node with no value.
				current = parent;
				// Prunes ancestors left with no children and no value. The root has no parent, so
				// it is never removed.
				while ((current.numberOfChildren() == 0) && (current.getNodeValue() == null) && (current.getParent() != null))
				{
					parent = current.getParent();
					parent.removeChild(current.getPosition());
					current = parent;
				}
			}
			else
			{
				// Remove just the value. Node has children.
				current.setNodeValue(null);
				if (M11Debug.Verbose) M11Debug.log(M11Debug.kSeverityVerbose, "Leaving node with child count: " + current.numberOfChildren());
			}
		}
		else
		{
			throw new RegistrationException(2);
		}
	}

	// Retrieves objects registered to exactly the OID specified.
	public Object findNode(ObjectId anOid)
	{
		// Returns null both when the path is missing and when the node holds no value.
		ObjectIdTreeNode current = theRoot;
		ObjectIdTreeNode temp;
		Object result = null;
		Enumeration subIds = anOid.getValue();
		Integer subId;
		boolean done = false;

		// Find the node pointed to by anOid
		while (subIds.hasMoreElements() && !done)
		{
			subId = (Integer) subIds.nextElement();

			temp = (ObjectIdTreeNode) current.getChild(subId);

			if (temp == null)
			{
				// Couldn't find.
				done = true;
			}
			else
			{
				current = temp;
			}
		}

		if (!done)
		{
			result = current.getNodeValue();
		}

		return result;
	}

	// Retrieves deepest node registered to anOid. For example,
	// given 3 registered OIDs 1.2.3.4, 1.2.3.5, 1.2.3, asking for 1.2.3.6
	// or 1.2.3.3 returns 1.2.3 object. Asking for 1.2.3.5 returns 1.2.3.5 object
	public Object findClosestMatch(ObjectId anOid)
	{
		ObjectIdTreeNode current = theRoot;
		ObjectIdTreeNode temp;
		Object result = null;
		Enumeration subIds;
		Integer subId;
		boolean done = false;
		Object temp2;

		if (anOid != null)
		{
			subIds = anOid.getValue();
		}
		else
		{
			subIds = null;
		}

		// We tolerate a null query; it has no value.
		if (anOid != null)
		{
			// Find the node pointed to by anOid
			while (subIds.hasMoreElements() && !done)
			{
				subId = (Integer) subIds.nextElement();
	
				temp = (ObjectIdTreeNode) current.getChild(subId);
	
				if (temp == null)
				{
					// Couldn't find. No more children at this level of the tree so deepest
					// registered node has been reached.
					done = true;
				}
				else
				{
					// Interior node, there may be objects registered there...
					temp2 = temp.getNodeValue();
					if (temp2 != null)
					{
						result = temp2;
					}
					current = temp;
				}
			}
		}

		return result;
	}

	// Find groups... Starting at the root, gets a vector of any 
	// object registered along the search tree. Goes as far as it can,
	// even if it can't find object registered to leaf node. A group
	// of rows 1.2.3.4.0, 1.2.3.4.1, 1.2.3.4.2, 1.2.3.4, 1.2.3, 1.2
	// 1.2.7 would be found by asking for any OID in the subtree.
	public Enumeration findAllMatches(ObjectId anOid)
	{
		ObjectIdTreeNode current = theRoot;
		ObjectIdTreeNode temp;
		Vector result = new Vector();
		Enumeration subIds;
		Integer subId;
		boolean done = false;
		Object temp2;

		if (anOid != null)
		{
			subIds = anOid.getValue();
		}
		else
		{
			subIds = null;
		}

		// Include the root's value, but only if anOid is not null.
		// A null query returns nothing, not everything.
		if (anOid != null)
		{
			temp2 = current.getNodeValue();
			if (temp2 != null)
			{
				result.addElement(temp2);
			}

			// Walk down the path pointed to by anOid
			while (subIds.hasMoreElements() && !done)
			{
				subId = (Integer) subIds.nextElement();
	
				temp = (ObjectIdTreeNode) current.getChild(subId);
	
				if (temp == null)
				{
					// Couldn't find the rest of the subtree that anOid is pointing to
					// but we found other objects along the way.
					done = true;
				}
				else
				{
					// add only if non-null.
					temp2 = temp.getNodeValue();
					if (temp2 != null)
					{
						result.addElement(temp2);
					}
					
					current = temp;
				}
			}
		}

		return result.elements();
	}

	// Return the number of children at anOid's node.
	public int getNumberOfChildren(ObjectId anOid)
	{
		// Counts direct children only. Returns 0 when the path is missing or the node is a leaf.
		ObjectIdTreeNode current = theRoot;
		ObjectIdTreeNode temp;
		int result = 0;
		Enumeration subIds = anOid.getValue();
		Integer subId;
		boolean done = false;

		// Find the node pointed to by anOid
		while (subIds.hasMoreElements() && !done)
		{
			subId = (Integer) subIds.nextElement();

			temp = (ObjectIdTreeNode) current.getChild(subId);

			if (temp == null)
			{
				// Couldn't find.
				done = true;
			}
			else
			{
				current = temp;
			}
		}

		if (!done)
		{
			result = current.numberOfChildren();
		}

		return result;
	}

	/**
	 * Inner class, so it can use the outer capacity constants. Hashtable rejects null keys and
	 * values, so segments and children must be non-null.
	 */
	class ObjectIdTreeNode
	{
		private ObjectIdTreeNode theParent;
		/**
		 * Key under which the parent holds this node, set only by addChild. It is null for the
		 * root, and deleteNode removes nodes by it.
		 */
		private Integer thePosition;
		private Hashtable theChildren;
		private Object theNodeValue;

		// Create new node
		public ObjectIdTreeNode()
		{
			// This is root node in tree... no parent
			theParent = null;

			theChildren = new Hashtable(kInitialHashtableCapacity, kHashtableLoadFactor);
			theNodeValue = null;
		}

		// Create new node
		public ObjectIdTreeNode(ObjectIdTreeNode aParent)
		{
			theParent = aParent;

			theChildren = new Hashtable(kInitialHashtableCapacity, kHashtableLoadFactor);
			theNodeValue = null;
		}

		// Create new node
		public ObjectIdTreeNode(ObjectIdTreeNode aParent, Object anObject)
		{
			theParent = aParent;

			theChildren = new Hashtable(kInitialHashtableCapacity, kHashtableLoadFactor);
			theNodeValue = anObject;
		}

		public void setParent(ObjectIdTreeNode aParent)
		{
			theParent = aParent;
		}

		public ObjectIdTreeNode getParent()
		{
			return theParent;
		}

		public void setPosition(Integer aPosition)
		{
			thePosition = aPosition;
		}

		public Integer getPosition()
		{
			return thePosition;
		}

		/**
		 * The key is recorded on the child so that it can later be removed from this parent by
		 * position.
		 */
		public void addChild(Integer key, ObjectIdTreeNode aNode)
		{
			aNode.setPosition(key);

			theChildren.put(key, aNode);
		}

		public void removeChild(Integer key)
		{
			theChildren.remove(key);
		}

		// Returns a node or null for key.
		public ObjectIdTreeNode getChild(Integer key)
		{
			return (ObjectIdTreeNode) theChildren.get(key);
		}

		public int numberOfChildren()
		{
			return theChildren.size();
		}

		public void setNodeValue(Object anObject)
		{
			theNodeValue = anObject;
		}

		public Object getNodeValue()
		{
			return theNodeValue;
		}

	}
}
