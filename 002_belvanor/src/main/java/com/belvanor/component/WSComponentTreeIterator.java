/*
 * Walks a component and all its BComponent descendants depth-first, visiting each parent before
 * its children. A stack holds one iterator per open level. The root iterator yields the starting
 * component once. Every component returned by next pushes an iterator over its BComponent
 * properties, so its children are visited before its siblings.
 */
package com.belvanor.component;

import java.util.Iterator;

import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.Cursor;
import javax.baja.util.Array;

public class WSComponentTreeIterator implements Iterator
{
	public WSComponentTreeIterator(BComponent component)
	{
		stack.push(new RootIterator(component));
	}

	public boolean hasNext()
	{
		// Lower levels may still hold siblings after the upper levels run dry, so every level is
		// checked.
		for(int i = stack.size() - 1; i >= 0; i--)
			if(((Iterator)stack.get(i)).hasNext())
				return true;

		return false;
	}

	public Object next()
	{
		// Pops exhausted levels until one has an item. Callers must check hasNext first, because
		// the loop assumes an item remains.
		for(Iterator top = (Iterator)stack.peek(); !top.hasNext();)
		{
			stack.pop();
			top = (Iterator)stack.peek();
		}

		Iterator top = (Iterator)stack.peek();
		BComponent next = (BComponent)top.next();
		stack.push(new CursorIterator(next.getProperties(), BComponent.class));
		return next;
	}

	public void remove()
	{
		throw new UnsupportedOperationException();
	}

	private static class RootIterator
		implements Iterator
	{

		public boolean hasNext()
		{
			return hasNext;
		}

		public Object next()
		{
			if(!hasNext)
			{
				throw new IllegalStateException();
			} else
			{
				hasNext = false;
				return root;
			}
		}

		public void remove()
		{
			throw new UnsupportedOperationException();
		}

		private BComponent root;
		private boolean hasNext;

		private RootIterator(BComponent root)
		{
			this.root = root;
			hasNext = true;
		}
	}

	private static class CursorIterator
		implements Iterator
	{

		public CursorIterator(Cursor cursor)
		{
			this(cursor, null);
		}

		public CursorIterator(Cursor cursor, Class cls)
		{
			this.cursor = cursor;
			this.cls = cls;
			// The cursor is advanced on construction so that hasNext is known before the first
			// next. next then returns the current item and advances again.
			hasNext = cls != null ? cursor.next(cls) : cursor.next();
		}

		public boolean hasNext()
		{
			return hasNext;
		}

		public Object next()
		{
			BObject retVal = cursor.get();
			hasNext = cls != null ? cursor.next(cls) : cursor.next();
			return retVal;
		}

		public void remove()
		{
			throw new UnsupportedOperationException();
		}

		private final Cursor cursor;
		private final Class cls;
		private boolean hasNext;
	}


	private Class cls;
	private final Array stack = new Array(Iterator.class);
}
