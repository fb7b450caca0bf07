/*
 * Builds comparators that order FileItem lists by modification time, name, duration or file size,
 * chosen by an integer id. Each comparator gets a direction flag from the shared base class: 1
 * swaps the operands so larger values come first, and any other value gives ascending order. Size
 * and modification time are read from the file system through the item's path on every comparison,
 * so they reflect the disk at sort time rather than a stored value.
 */
package app.filecache;

import java.io.File;
import java.util.Comparator;

import model.FileItem;

public class ComparatorFactory {
    /**
     * Holds the direction flag used by every comparator here; only the value 1 means descending,
     * and 0 and every other value mean ascending.
     */
    private static abstract class BaseComparator<T extends FileItem> implements Comparator<T> {
        int direction;

        public BaseComparator( int direction ) {
            this.direction = direction;
        }
    }

    public static class DurationComparator<T extends FileItem> extends BaseComparator<T> {
        public DurationComparator(int direction) {
            super(direction);
        }

        @Override
        public int compare(T lhs, T rhs) {
            // Identical references, including two nulls, compare equal; otherwise a null item
            // sorts before any non-null one in both directions, because the null checks run before
            // the direction is applied.
            if( lhs == rhs )
                return 0;

            if( lhs == null )
                return -1;

            if( rhs == null )
                return 1;

            long lhsDuration = lhs.duration;
            long rhsDuration = rhs.duration;

            // With direction 1 the operands are swapped: durations 10 and 20 give Long.compare(20,
            // 10) = 1, so the longer item sorts first.
            return direction == 1
                    ? Long.compare(rhsDuration, lhsDuration)
                    : Long.compare(lhsDuration, rhsDuration);
        }
    }

    public static class SizeComparator<T extends FileItem> extends BaseComparator<T> {
        SizeComparator(int direction) {
            super( direction );
        }

        @Override
        public int compare( T lhs, T rhs ) {
            if( lhs == rhs )
                return 0;

            if( lhs == null )
                return -1;

            if( rhs == null )
                return 1;

            // File.length() returns 0 for a path that does not exist, so such items sort like
            // empty files; each call reads the disk, so one sort reads every path many times.
            long lhsSize = new File(lhs.path).length();
            long rhsSize = new File(rhs.path).length();

            return direction == 1
                    ? Long.compare(rhsSize, lhsSize)
                    : Long.compare(lhsSize, rhsSize);
        }
    }

    public static class NameComparator<T extends FileItem> extends BaseComparator<T> {
        NameComparator( int direction ) {
            super( direction );
        }

        @Override
        public int compare( T lhs, T rhs ) {
            if( lhs == rhs )
                return 0;

            if( lhs == null )
                return -1;

            if( rhs == null )
                return 1;

            // String.compareTo is case-sensitive and orders by UTF-16 code unit, so in ascending
            // order "Zebra" comes before "apple".
            return direction == 1
                    ? rhs.name.compareTo(lhs.name)
                    : lhs.name.compareTo(rhs.name);
        }
    }

    public static class ModifiedComparator<T extends FileItem> extends BaseComparator<T> {
        ModifiedComparator( int direction ) {
            super( direction );
        }

        @Override
        public int compare( T lhs, T rhs ) {
            if( lhs == rhs )
                return 0;

            if( lhs == null )
                return -1;

            if( rhs == null )
                return 1;

            // lastModified() returns 0 for a path that does not exist, so such items sort as the
            // oldest.
            File lhsFile = new File(lhs.path);
            File rhsFile = new File(rhs.path);

            return direction == 1
                    ? Long.compare(rhsFile.lastModified(), lhsFile.lastModified())
                    : Long.compare(lhsFile.lastModified(), rhsFile.lastModified());
        }
    }

    /**
     * Ids map as follows: 1 is modified ascending, 2 and 3 are name descending and ascending, 4
     * and 5 are duration descending and ascending, 6 and 7 are size descending and ascending. Any
     * other id falls back to modified descending.
     */
    public static <T extends FileItem> Comparator<T> createComparator(int id ) {
        // Example: id 6 yields SizeComparator(1), largest file first, while id 0 or 8 matches no
        // case and reaches the fallback below.
        switch( id ) {
            case 1:
                return new ModifiedComparator<>(0);
            case 2:
                return new NameComparator<>(1);
            case 3:
                return new NameComparator<>(0);
            case 4:
                return new DurationComparator<>(1);
            case 5:
                return new DurationComparator<>(0);
            case 6:
                return new SizeComparator<>(1);
            case 7:
                return new SizeComparator<>(0);
        }
        return new ModifiedComparator<>(1);
    }
}
