/*
 * Comparators that order rows of a message list Cursor by fixed column positions, reading the row
 * each cursor currently points at. Callers must move both cursors to the rows being compared
 * before each call. ComparatorChain tries a list of comparators in turn so later ones break ties,
 * and ReverseComparator flips any of them for descending order. SenderComparator gets its value
 * through MessageListFragment rather than from a column index.
 */
package com.melletix.k9.fragment;

import android.database.Cursor;

import java.util.Comparator;
import java.util.List;

public class MessageListFragmentComparators {

    public static class SenderComparator implements Comparator<Cursor> {
        @Override
        public int compare(Cursor cursor1, Cursor cursor2) {
            // Null senders sort after every non-null one, two nulls tie, and otherwise case is
            // ignored.
            String sender1 = MessageListFragment.getSenderAddressFromCursor(cursor1);
            String sender2 = MessageListFragment.getSenderAddressFromCursor(cursor2);
            return (sender1 == null ? (sender2 == null ? 0 : 1) : (sender2 == null ? -1 : sender1.compareToIgnoreCase(sender2)));
        }
    }

    public static class SubjectComparator implements Comparator<Cursor> {
        @Override
        public int compare(Cursor cursor1, Cursor cursor2) {
            // Unlike senders, a null string in column 3 sorts before any non-null value.
            String subject1 = cursor1.getString(3);
            String subject2 = cursor2.getString(3);
            return (subject1 == null ? (subject2 == null ? 0 : -1) :
                    (subject2 == null ? 1 : subject1.compareToIgnoreCase(subject2)));
        }
    }

    public static class ArrivalComparator implements Comparator<Cursor> {
        @Override
        public int compare(Cursor cursor1, Cursor cursor2) {
            // This uses an explicit comparison rather than subtraction, so large long values
            // cannot overflow. The row with the smaller value comes first.
            final long date1 = cursor1.getLong(2);
            final long date2 = cursor2.getLong(2);
            return (date1 == date2 ? 0 : (date1 < date2 ? -1 : 1));
        }
    }

    public static class DateComparator implements Comparator<Cursor> {
        @Override
        public int compare(Cursor cursor1, Cursor cursor2) {
            // This gives the same ascending order as ArrivalComparator, but on column 4.
            final long date1 = cursor1.getLong(4);
            final long date2 = cursor2.getLong(4);
            return (date1 < date2 ? -1 : (date1 == date2 ? 0 : 1));
        }
    }

    public static class UnreadComparator implements Comparator<Cursor> {
        @Override
        public int compare(Cursor cursor1, Cursor cursor2) {
            // Rows are ordered ascending by the int in column 8. For example, 0 against 1 gives
            // -1, so the row with 0 comes first.
            return cursor1.getInt(8) -
                    cursor2.getInt(8);
        }
    }

    public static class FlaggedComparator implements Comparator<Cursor> {
        @Override
        public int compare(Cursor cursor1, Cursor cursor2) {
            // Only a value of exactly 1 maps to 0, so those rows sort first and every other value
            // ties. For example, 1 against 0 gives 0 - 1 = -1.
            return (cursor1.getInt(9) == 1 ? 0 : 1) -
                    (cursor2.getInt(9) == 1 ? 0 : 1);
        }
    }

    public static class AttachmentComparator implements Comparator<Cursor> {
        @Override
        public int compare(Cursor cursor1, Cursor cursor2) {
            // Any positive value in column 12 maps to 0 and sorts ahead of rows holding 0 or a
            // negative value.
            return (cursor1.getInt(12) > 0 ? 0 : 1) -
                    (cursor2.getInt(12) > 0 ? 0 : 1);
        }
    }

    public static class ReverseIdComparator implements Comparator<Cursor> {
        /**
         * The column index is cached from the first cursor compared, so every cursor passed later
         * must share that column layout.
         */
        private int mIdColumn = -1;

        @Override
        public int compare(Cursor cursor1, Cursor cursor2) {
            if (mIdColumn == -1) {
                mIdColumn = cursor1.getColumnIndex("_id");
            }

            // This returns 1 when the first id is smaller or equal, which puts larger ids first.
            // For example, ids 5 and 9 give 1, so the row with 9 sorts ahead.
            return cursor1.getLong(mIdColumn) <= cursor2.getLong(mIdColumn) ? 1 : -1;
        }
    }

    public static class ComparatorChain<T> implements Comparator<T> {
        /**
         * The list is held as passed, not copied, so later changes to it change the ordering.
         */
        private List<Comparator<T>> mChain;

        public ComparatorChain(List<Comparator<T>> chain) {
            mChain = chain;
        }

        @Override
        public int compare(T object1, T object2) {
            // Comparison stops at the first non-zero result. An empty chain, or one where every
            // comparator ties, yields 0.
            int result = 0;
            for (Comparator<T> comparator : mChain) {
                result = comparator.compare(object1, object2);
                if (result != 0) {
                    break;
                }
            }
            return result;
        }
    }

    public static class ReverseComparator<T> implements Comparator<T> {
        private Comparator<T> mDelegate;

        public ReverseComparator(Comparator<T> delegate) {
            mDelegate = delegate;
        }

        @Override
        public int compare(T object1, T object2) {
            // arg1 & 2 are mixed up, this is done on purpose
            return mDelegate.compare(object2, object1);
        }

    }
}
