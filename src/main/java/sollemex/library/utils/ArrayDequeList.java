package sollemex.library.utils;

import java.util.ArrayList;

/**
 * An indexable list that also adds at either end.
 */
public class ArrayDequeList<E> extends ArrayList<E> {

    public void addFirst(E e) {
        add(0, e);
    }

    public void addLast(E e) {
        add(e);
    }
}
