package net.melbeZo.fexplorer;

import java.util.Comparator;
import java.util.HashMap;

/**
 * Utility class for determining different sort orders
 */
public final class FileSorter {
    /** The fields to sort by */
    public enum SortField {name, size, date, type}
    
    /** The current sort field */
    private SortField sortField;
    
    /** Should directories be placed after files in the lists? */
    private boolean foldersLast;
    
    /** The list of different sort order comparators mapped to their enum */
    private HashMap<SortField, Comparator> comparators = new HashMap<SortField, Comparator>();
    
    /**
     * Base class for comparators of FileItem's, keeping directories and files apart.
     * The foldersLast field decides whether directories go before or after files.
     */
    private abstract class EntryComparator implements Comparator {

        /** Method that should be implemented by a subclass
         * @param entry1 The first entry
         * @param entry2 The second entry
         * @return The compare result
         */
        protected abstract int compareEntries(FileItem entry1, FileItem entry2);
        
        /**  (non-Javadoc)
         * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
         */
        public int compare(Object o1, Object o2) {
            // Both arguments must be FileItem, otherwise a ClassCastException is thrown.
            final FileItem entry1 = (FileItem)o1, entry2 = (FileItem)o2;

            // if both file and directory or both directory, then compare
            if (entry1.directory == entry2.directory)
                return compareEntries(entry1, entry2);

            // Only a directory and a file reach here. With foldersLast false the directory gets -1
            // and sorts first. With true it gets 1 and sorts last.
            return (FileSorter.this.foldersLast ? entry1.directory : !entry1.directory) ? 1 : -1;
        }
    }

    /** The comparators */
    private final Comparator nameComparator = new EntryComparator() {
        @Override
        protected final int compareEntries(final FileItem entry1, final FileItem entry2) {
            // Name order ignores case, so "apple" comes before "Banana".
            return entry1.name.compareToIgnoreCase(entry2.name);
        }
    }, sizeComparator = new EntryComparator() {
        @Override
        protected final int compareEntries(final FileItem entry1, final FileItem entry2) {
            // The sign of the long difference is used instead of casting it to int. For sizes of
            // 3221225472 and 0 the cast would wrap to a negative value and reverse the order.
            final long diff = entry1.size - entry2.size;
            if (diff > 0) return 1;
            else if (diff < 0) return -1;
            return 0;
        }
    }, dateComparator = new EntryComparator() {
        @Override
        protected final int compareEntries(final FileItem entry1, final FileItem entry2) {
            // The operands are swapped so newer entries come first. Times 2000 and 1000 give diff
            // -1000, which returns -1 and puts the 2000 entry first.
            final long diff = entry2.lastModified - entry1.lastModified;
            if (diff > 0) return 1;
            else if (diff < 0) return -1;
            return 0;
        }
    }, typeComparator = new EntryComparator() {
        @Override
        protected final int compareEntries(final FileItem entry1, final FileItem entry2) {
            // Entries sort by extension, then by base name. "b.txt" and "a.txt" tie on "txt", so
            // "a" comes first.
            final int result = EntryConverter.getExtension(entry1.name).compareToIgnoreCase(EntryConverter.getExtension(entry2.name));
            return result == 0 ? EntryConverter.getBaseName(entry1.name).compareToIgnoreCase(EntryConverter.getBaseName(entry2.name)) : result;
        }
    };

    /* Bind each sort field to its comparator*/
    {
        // Runs before any constructor body. Sorting starts by name, and every enum value has a
        // comparator. getComparator returns null only after setSortField(null).
        this.sortField = SortField.name;
        this.comparators.put(SortField.name, nameComparator);
        this.comparators.put(SortField.size, sizeComparator);
        this.comparators.put(SortField.date, dateComparator);
        this.comparators.put(SortField.type, typeComparator);
    }
    
    /**
     * The constructor
     */
    public FileSorter() {
    }
    
    /**
     * Sets the sort field
     * @param sortField The sort field
     */
    public final void setSortField(final SortField sortField) {
        this.sortField = sortField;
    }
    
    /** Returns the current sort field */
    public final SortField getSortField() {
        return this.sortField;
    }

    /**
     * Returns the comparator for the current sort field
     * @return The comparator for the current sort field
     */
    public final Comparator getComparator() {
        return this.comparators.get(this.sortField);
    }
}
