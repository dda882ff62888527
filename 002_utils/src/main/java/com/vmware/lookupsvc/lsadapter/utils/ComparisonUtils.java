package com.vmware.lookupsvc.lsadapter.utils;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Utility methods related to comparing Java collections and objects.
 */
public class ComparisonUtils {

    /**
     * Represents the result of a comparison between two collections.
     *
     * @param <T> type of the data being compared.
     */
    public static class ComparisonResult<T> {

        /**
         * Represents a changed object.
         *
         * @param <T> type of the data being compared.
         */
        public static class Change<T> {

            /**
             * object from the left collection.
             */
            public final T left;

            /**
             * object from the right collection.
             */
            public final T right;

            /**
             * Only compare creates these. It pairs each CHANGED left item with the right item it
             * was compared to.
             */
            protected Change(T left, T right) {
                this.left = left;
                this.right = right;
            }
        }

        /**
         * objects from the left collection with an equal object in the right
         * collection.
         */
        public final Set<T> equalObjects;

        /**
         * objects from the left collection that are missing from the right
         * collection.
         */
        public final Set<T> leftOnlyObjects;

        /**
         * objects that are present in both collections but have changed.
         */
        public final Set<Change<T>> changedObjects;

        /**
         * objects missing from the left collection and appearing in the right
         * collection.
         */
        public final Set<T> rightOnlyObjects;

        /**
         * compare builds all four sets as LinkedHashSets, so iteration follows the order in which
         * items were met.
         */
        protected ComparisonResult(Set<T> equalObjects, Set<T> leftOnlyObjects, Set<Change<T>> changedObjects,
                                   Set<T> rightOnlyObjects) {
            this.equalObjects = equalObjects;
            this.leftOnlyObjects = leftOnlyObjects;
            this.changedObjects = changedObjects;
            this.rightOnlyObjects = rightOnlyObjects;
        }
    }

    /**
     * Compares two objects and produces compare result.
     *
     * @param <T>
     */
    public interface ObjectsComparator<T> {

        /**
         * Enumeration of the availible results of a comparison
         */
        public enum Result {
            /**
             * EQUAL and CHANGED both consume the right item. DIFFERENT leaves it for later left
             * items or for the right-only set.
             */
            EQUAL, CHANGED, DIFFERENT
        }

        /**
         * Compares two objects and returns the result of the comparison.
         *
         * @param left The first object.
         * @param right The second object.
         * @return The result of the comparison, either
         * {@link com.vmware.lookupsvc.lsadapter.utils.ComparisonUtils.ObjectsComparator.Result#EQUAL}
         * ,
         * {@link com.vmware.lookupsvc.lsadapter.utils.ComparisonUtils.ObjectsComparator.Result#DIFFERENT}
         * , or
         * {@link com.vmware.lookupsvc.lsadapter.utils.ComparisonUtils.ObjectsComparator.Result#CHANGED}
         * .
         */
        Result compare(T left, T right);
    }

    /**
     * Performs a comparison between two collections.
     *
     * @param <T> The type of the data being compared.
     * @param left The first collection.
     * @param right The second collection.
     * @param comparator Implementation of {@link ObjectsComparator} used to
     * perform the comparison.
     * @return The result of the comparison.
     */
    public static <T> ComparisonResult<T> compare(Collection<T> left, Collection<T> right,
            ObjectsComparator<T> comparator) {

        // Copy into new collections to prevent modification of the original
        // collection.
        Collection<T> leftList = left == null ? new LinkedHashSet<T>() : new LinkedHashSet<T>(left);
        // Copying into LinkedHashSets keeps input order but merges items that are equal(). A null
        // collection counts as empty, and the inputs are never modified.
        Collection<T> rightList = right == null ? new LinkedHashSet<T>() : new LinkedHashSet<T>(right);

        Set<T> equalObjects = new LinkedHashSet<T>();
        Set<T> leftOnlyObjects = new LinkedHashSet<T>();
        Set<ComparisonResult.Change<T>> changedObjects = new LinkedHashSet<ComparisonResult.Change<T>>();
        Set<T> rightOnlyObjects = new LinkedHashSet<T>();

        // Each left item is compared against every remaining right item, so the comparator can be
        // called up to left size times right size.
        for (T leftItem : leftList) {
            boolean foundInRightList = false;
            // The scan continues after a match, so one left item can consume several right items.
            // Several CHANGED matches give several Change entries.
            for (Iterator<T> it = rightList.iterator(); it.hasNext();) {
                T rightItem = it.next();

                ObjectsComparator.Result result = comparator.compare(leftItem, rightItem);

                if (result == ObjectsComparator.Result.EQUAL) {
                    equalObjects.add(leftItem);
                    it.remove(); // To minimize the list it is traversing remove
                                 // the item.
                    foundInRightList = true;
                } else if (result == ObjectsComparator.Result.CHANGED) {
                    changedObjects.add(new ComparisonResult.Change<T>(leftItem, rightItem));
                    it.remove();
                    foundInRightList = true;
                }
            }

            // No right item matched as EQUAL or CHANGED, which includes the case where right is
            // empty.
            if (!foundInRightList) {
                leftOnlyObjects.add(leftItem);
            }
        }

        // These are the right items that no left item consumed.
        for (T rightItem : rightList) {
            rightOnlyObjects.add(rightItem);
        }

        return new ComparisonResult<T>(equalObjects, leftOnlyObjects, changedObjects, rightOnlyObjects);
    }
}
