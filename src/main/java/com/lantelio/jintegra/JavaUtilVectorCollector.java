package com.lantelio.jintegra;

import java.lang.reflect.Array;
import java.util.Enumeration;
import java.util.Vector;

/**********************************************************************
 * Exposes a java.util.Vector as a COM collection whose positions
 * start at 1.
 **********************************************************************/
public class JavaUtilVectorCollector implements Collectionable {

	Vector vector;

	public boolean canHandle(Object collection) {
		if (collection instanceof Vector) {
			vector = (Vector) collection;
			return true;
		}
		return false;
	}

	/** Implement Collection.item(index) */
	public Object item(Object index) throws AutomationException {
		/** if the index is an array, its first element is used */
		if (index != null && index.getClass().isArray())
			index = Array.get(index, 0);
	
		/** if its a number the user wants a specific index */
		if (index != null && index instanceof Number) {
			int i = ((Number) index).intValue();
			if (i < 1 || i > vector.size())
				throw new AutomationException (2147614725L);
			/** -1 cos the collection starts at 1, not 0 */
			Object item = vector.elementAt(i-1);
			
			if (item == null) 
				throw new AutomationException (2147614725L);

			return item;

		} else {
			throw new AutomationException (2147614725L);
			
		}
		
	}

	/** Implement Collection.add(item, key, before, after)
	  * Numeric positions for before and after start at 1.
	  */
	public void add(Object item, Object key, Object before, Object after) throws AutomationException {
		/** a key is not supported */
		if (key != null) 
			throw new AutomationException(2147614725L, MessageStrings.KEY_CANNOT_BE_SPECIFIED);

		/* the user wishes to specify the index of where to insert it */
		if (before != null) {
			if (after != null) 
				throw new AutomationException(2147614725L,  MessageStrings.BEFORE_AND_AFTER_OBJECT_CANNOT_BE_SPECIFIED);

			int index = -1;
			if (before instanceof Number) {
				/** -1 cos the collection starts at 1, not 0 */
				index = ((Number) before).intValue()-1;
			} 
			else
			{
				/** search instead for the item to insert before; this
				  * relies on the object's equals method */
				index = vector.indexOf(before);
				if (index == -1)  
					throw new AutomationException(2147614725L,  MessageStrings.BEFORE_OBJECT_NOT_FOUND);
			}
			
			vector.insertElementAt(item,index);

			return;

		}
		
		if (after != null) {
			if (before != null) 
				throw new AutomationException(2147614725L,  MessageStrings.BEFORE_AND_AFTER_OBJECT_CANNOT_BE_SPECIFIED);
			
			/* the user wishes to specify the index of where to insert it */
			int index = -1;
			if (after instanceof Number) {
				/** -1 cos the collection starts at 1, not 0 */
				index = ((Number) after).intValue()-1;
				vector.insertElementAt(item,index+1);
				return;
			} else {
				/** search instead for the item to insert after; this
				  * relies on the object's equals method */
				index = vector.indexOf(after); 
				if (index == -1) 
					throw new AutomationException(2147614725L,  MessageStrings.AFTER_OBJECT_NOT_FOUND);
				vector.insertElementAt(item,index+1);
				return;
			}

		}
		
		vector.addElement(item);
		return;	
		
	}

	/** Implement Collection.count() */
	public int count() throws AutomationException {
		return vector.size();	
	}

	/** Implement Collection._NewEnum() */
	public Enumeration _NewEnum() throws AutomationException {
		return new EnumerationWrapper(vector.elements());
	}

	/** Implement Collection.remove(Object o) where o is an object or an
	  * integer index.
	  * If an index is used, it's in ole Collection terms, ie +1 offset.
	  */
	public void remove(Object toRemove) throws AutomationException {
		if (toRemove == null) 
			throw new AutomationException(2147614725L);

		int index = -1;
		if (toRemove instanceof Number) {
			index = ((Number) toRemove).intValue()-1;
			if (index < 0 || index >= vector.size())
				throw new AutomationException(2147614725L);
			vector.removeElementAt(index);
			return;
		}

		if (vector.removeElement(toRemove)) 
			/** If it gets here, it was removed ok */
			return;

		throw new AutomationException(2147614725L,  MessageStrings.OBJECT_NOT_FOUND);
	}
}
