// Stands in for Realm's runtime: how live results changed, as index ranges (deletions in the old list, the rest in the new).
package io.realm;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class OrderedCollectionChangeSet {

    public static class Range {
        public final int startIndex;
        public final int length;

        public Range(int startIndex, int length) {
            this.startIndex = startIndex;
            this.length = length;
        }
    }

    static final OrderedCollectionChangeSet EMPTY = new OrderedCollectionChangeSet(new Range[0], new Range[0], new Range[0]);

    private final Range[] deletions;
    private final Range[] insertions;
    private final Range[] changes;

    private OrderedCollectionChangeSet(Range[] deletions, Range[] insertions, Range[] changes) {
        this.deletions = deletions;
        this.insertions = insertions;
        this.changes = changes;
    }

    /**
     * Only ranges are offered, whereas Realm's change set also gives the indices as int arrays and
     * a state with any error.
     */
    public Range[] getDeletionRanges() {
        return deletions;
    }

    public Range[] getInsertionRanges() {
        return insertions;
    }

    public Range[] getChangeRanges() {
        return changes;
    }

    boolean isEmpty() {
        return deletions.length == 0 && insertions.length == 0 && changes.length == 0;
    }

    /**
     * Rows are matched by identity. The longest run of rows that kept their relative order stays;
     * any other row that is still there counts as moved (deleted at its old index, inserted at its
     * new one). A kept row whose values differ counts as changed.
     */
    static OrderedCollectionChangeSet diff(List<?> oldRows, List<Object> oldValues, List<?> newRows, List<Object> newValues) {
        // Realm computes these ranges natively; here they come from comparing two snapshots, with
        // a quadratic scan for the longest run of kept rows.
        Map<Object, Integer> oldIndex = new IdentityHashMap<>();
        for (int i = 0; i < oldRows.size(); i++) oldIndex.put(oldRows.get(i), i);
        int n = newRows.size();
        int[] from = new int[n];
        int[] run = new int[n];
        int[] previous = new int[n];
        int best = -1;
        for (int j = 0; j < n; j++) {
            Integer i = oldIndex.get(newRows.get(j));
            from[j] = i == null ? -1 : i;
            previous[j] = -1;
            if (from[j] < 0) continue;
            run[j] = 1;
            for (int k = 0; k < j; k++) {
                if (from[k] >= 0 && from[k] < from[j] && run[k] + 1 > run[j]) {
                    run[j] = run[k] + 1;
                    previous[j] = k;
                }
            }
            if (best < 0 || run[j] > run[best]) best = j;
        }
        boolean[] keptNew = new boolean[n];
        boolean[] keptOld = new boolean[oldRows.size()];
        for (int j = best; j >= 0; j = previous[j]) {
            keptNew[j] = true;
            keptOld[from[j]] = true;
        }
        List<Integer> deleted = new ArrayList<>();
        List<Integer> inserted = new ArrayList<>();
        List<Integer> changed = new ArrayList<>();
        for (int i = 0; i < oldRows.size(); i++) if (!keptOld[i]) deleted.add(i);
        for (int j = 0; j < n; j++) {
            if (!keptNew[j]) inserted.add(j);
            else if (!Objects.equals(oldValues.get(from[j]), newValues.get(j))) changed.add(j);
        }
        return new OrderedCollectionChangeSet(ranges(deleted), ranges(inserted), ranges(changed));
    }

    private static Range[] ranges(List<Integer> indices) {
        List<Range> ranges = new ArrayList<>();
        int i = 0;
        while (i < indices.size()) {
            int start = indices.get(i);
            int length = 1;
            while (i + length < indices.size() && indices.get(i + length) == start + length) length++;
            ranges.add(new Range(start, length));
            i += length;
        }
        return ranges.toArray(new Range[0]);
    }
}
