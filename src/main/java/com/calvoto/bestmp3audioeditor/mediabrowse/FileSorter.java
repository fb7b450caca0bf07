/*
 * Supplies the comparators used to sort the browse list, chosen by a sort menu id. A name or type
 * id picks the matching comparator, and any other id falls back to date order.
 */
package com.calvoto.bestmp3audioeditor.mediabrowse;

import com.calvoto.bestmp3audioeditor.R;

import java.io.File;
import java.util.Comparator;
import java.util.Date;

class FileSorter {

    /**
     * Anything that is not sort_name or sort_type, including an unknown id, gets date order.
     */
    public static Comparator<File> getComparator(final int order) {
        if(order == R.id.sort_name) {
            return new NameComparator();
        } else if(order == R.id.sort_type) {
            return new DirectoryFirstComparator();
        } else {
            // default to date
            return new DateComparator();
        }
    }

    public static class NameComparator implements Comparator<File> {
        @Override
        public int compare(File f1, File f2) {
            // Plain String.compareTo is case-sensitive, so "Zed.mp3" sorts before "apple.mp3"
            // because uppercase letters have lower code points.
            return f1.getName().compareTo(f2.getName());
        }
    }

    public static class DateComparator implements Comparator<File> {
        @Override
        public int compare(File f1, File f2) {
            Date date2 = new Date(f2.lastModified());
            Date date1 = new Date(f1.lastModified());
            // Compares f2 to f1 so that the newest file comes first. A file whose lastModified is
            // 0 sorts last.
            return date2.compareTo(date1);
        }
    }

    public static class DirectoryFirstComparator implements Comparator<File>{
        @Override
        public int compare(File f1, File f2) {
            // Directories map to 0 and files to 1, so a folder against a file gives -1. Two
            // folders, or two files, compare equal.
            int firstValue = f1.isDirectory() ? 0 : 1;
            int secondValue = f2.isDirectory() ? 0 : 1;
            return Integer.compare(firstValue, secondValue);
        }
    }
}
