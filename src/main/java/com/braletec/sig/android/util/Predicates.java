/*
 * Static list helpers driven by a Predicate: remove matches in place, copy matches into a new
 * list, or return the first match's index or element.
 */
package com.braletec.sig.android.util;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Predicates<T> {
    public static <T> void removeIf(final CopyOnWriteArrayList<T> array, final Predicate<T> lambdaPredicate) {
        // The loop walks a snapshot of the array, so removing during it throws no
        // ConcurrentModificationException; remove drops the first equal element.
        for (T elem : array) {
            if (lambdaPredicate.test(elem)) {
                array.remove(elem);
            }
        }
    }

    public static <T> ArrayList<T> filter(List<T> list, Predicate<T> lambdaPredicate) {
        ArrayList<T> outputList = new ArrayList<T>();

        for (T elem : list) {
            if (lambdaPredicate.test(elem)) {
                outputList.add(elem);
            }
        }

        return outputList;
    }

    public static <T> int indexOf(List<T> array, Predicate<T> predicate) {
        for (int i = 0; i < array.size(); ++i) {
            if (predicate.test(array.get(i))) {
                return i;
            }
        }

        // Returns -1 when nothing matches, including for an empty list.
        return -1;
    }

    public static <T> T find(List<T> array, Predicate<T> predicate) {
        for (int i = 0; i < array.size(); ++i) {
            T element = array.get(i);
            if(predicate.test(element)){
                return element;
            }
        }

        // Returns null when nothing matches, which looks the same as a matched null element.
        return null;
    }
}
