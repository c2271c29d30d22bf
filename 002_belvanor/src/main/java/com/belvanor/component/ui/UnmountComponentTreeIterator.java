/*
 * Walks a component tree depth-first, returning each parent before its children. A stack of
 * iterators holds the walk: the bottom one yields the root once, and every component returned
 * pushes an iterator over its BComponent-typed properties. For a root R with children A, which has
 * child A1, and B, the order is R, A, A1, B.
 */
package com.belvanor.component.ui;

import java.util.Iterator;

import javax.baja.sys.BComponent;
import javax.baja.util.Array;

import nhaystack.collection.CursorIterator;

public class UnmountComponentTreeIterator
        implements Iterator {

    public UnmountComponentTreeIterator(BComponent root) {
        stack.push(new RootIterator(root));
    }

    /**
     *  Check if there are more children.
     */
    public boolean hasNext() {
        // Scans the whole stack because an exhausted iterator on top may still sit above one with
        // remaining siblings.
        for (int i = stack.size() - 1; i >= 0; --i) {
            Iterator it = (Iterator)stack.get(i);
            if (it.hasNext()) return true;
        }
        return false;
    }

    /**
     *  Get the next BComponent in the tree in depth-first order.
     */
    public Object next() {
// get iterator for next child node
        Iterator it = (Iterator)stack.peek();
        // Pops exhausted iterators until one has items, which relies on hasNext having returned
        // true.
        while (!it.hasNext()) {
            stack.pop();
            it = (Iterator)stack.peek();
        }

// get next child
        BComponent curChild = (BComponent)it.next();
        // Slots are loaded before the properties are read so that the children can be found.
        curChild.loadSlots();

// add its iterator to stack
        stack.push(new CursorIterator(curChild.getProperties(), BComponent.class));

        return curChild;
    }

    /**
     *  Not supported.
     */
    public void remove() {
        throw new UnsupportedOperationException();
    }

    /**
     * Yields the root exactly once; a second next throws IllegalStateException.
     */
    private static class RootIterator
            implements Iterator {
        private RootIterator(BComponent root)
        {
            this.root = root;
            this.hasNext = true;
        }

        public boolean hasNext()
        {
            return hasNext;
        }

        public Object next()
        {
            if (!hasNext)
                throw new IllegalStateException();
            hasNext = false;
            return root;
        }

        public void remove()
        {
            throw new UnsupportedOperationException();
        }

        private BComponent root;
        private boolean hasNext;
    }

    private final Array stack = new Array(Iterator.class);

}
