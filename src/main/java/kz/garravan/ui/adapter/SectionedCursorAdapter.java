/*
 * Shows a cursor's rows grouped under section rows, where each new non-null key from getSectionKey
 * starts a section. The sections map is keyed by the adapter position of each section row and is
 * rebuilt from the cursor in notifyChange. Item count, view type, binding and position conversion
 * all consult this map. Section rows bind from the map's value, and other rows are converted to
 * cursor positions before the base class binds them.
 */
package kz.garravan.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ViewGroup;

import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public abstract class SectionedCursorAdapter extends CursorListAdapter {
    private static final String logTag = SectionedCursorAdapter.class.getSimpleName();
    /**
     * Maps the adapter position of each section row to its section key, kept sorted by position.
     */
    private SortedMap sections = new TreeMap();

    public SectionedCursorAdapter(Context context, Cursor cursor) {
        super(context, cursor);
    }

    private void refreshSections() {
        if (isCursorValid()) {
            // Rewinds to before the first row so the moveToNext loop in buildSections starts at
            // row 0; a null result becomes an empty map.
            getCursor().moveToPosition(-1);
            sections = buildSections(getCursor());
            if (sections == null) {
                sections = new TreeMap();
            }
        }
    }

    private boolean isBeforeFirstSection(int cursorPosition, int sectionsBefore) {
        boolean hasSections = sections != null && sections.size() > 0;
        // True only for rows above the first section row, which occur when the first cursor rows
        // have no section key.
        return (sectionsBefore == 0 && hasSections && cursorPosition < (Integer) sections.firstKey());
    }

    public abstract void bindItemViewHolder(RecyclerView.ViewHolder viewHolder, Cursor cursor);

    public abstract void bindSectionViewHolder(RecyclerView.ViewHolder viewHolder, Object obj);

    @Override
    public void onBindCursor(RecyclerView.ViewHolder viewHolder, Cursor cursor) {
        Log.d(logTag, "onBindViewHolder");
        bindItemViewHolder(viewHolder, cursor);
    }

    public abstract RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType);

    public abstract RecyclerView.ViewHolder createSectionViewHolder(ViewGroup parent, int viewType);

    public int countSectionsBefore(int cursorPosition) {
        int sectionCount = 0;
        boolean cursorPositionIsSection = false;
        for (Integer sectionPos : (Set<Integer>) sections.keySet()) {
            // Counts the section rows above the position and stops at the first one further down.
            // For a non-section row the result is one less than that count, floored at 0, and
            // toCursorPosition offsets this by subtracting one more.
            if (cursorPosition > sectionPos) {
                sectionCount += 1;
            } else if (cursorPosition != sectionPos) {
                break;
            } else {
                cursorPositionIsSection = true;
            }
        }
        return cursorPositionIsSection ? sectionCount : Math.max(sectionCount - 1, 0);
    }

    @Override
    public int getItemCount() {
        int itemCount = super.getItemCount() + sections.size();
        Log.d(logTag, "getItemCount " + itemCount);
        return super.getItemCount() + sections.size();
    }

    @Override
    public int getItemViewType(int position) {
        Log.d(logTag, "getItemViewType position=" + position);
        return isSectionPosition(position) ? 0 : 1;
    }

    public boolean isSectionPosition(int adapterPosition) {
        return sections.containsKey(adapterPosition);
    }

    @Override
    public void notifyChange() {
        // Sections are rebuilt before the base class notifies, so counts and positions already
        // include them; a null or closed cursor clears them.
        if (isCursorValid()) {
            refreshSections();
        } else {
            sections = new TreeMap();
        }
        super.notifyChange();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int adapterPosition) {
        if (isSectionPosition(adapterPosition)) {
            bindSectionViewHolder(viewHolder, sections.get(adapterPosition));
        } else {
            super.onBindViewHolder(viewHolder, toCursorPosition(adapterPosition));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d(logTag, "onCreateViewHolder");
        if (viewType == 0) {
            return createSectionViewHolder(parent, viewType);
        }
        return createItemViewHolder(parent, viewType);
    }

    protected SortedMap buildSections(Cursor cursor) {
        int cursorPosition = 0;
        SortedMap _sections = new TreeMap();
        while (isCursorValid() && cursor.moveToNext()) {
            Object sectionKey = getSectionKey(cursor);
            if (sectionKey != null) {
                // getSectionKey must leave the cursor where it is, or the positions recorded here
                // would be wrong.
                if (cursor.getPosition() != cursorPosition) {
                    throw new IllegalStateException("Do no move the cursor's position in getSectionFromCursor.");
                } else if (!_sections.containsValue(sectionKey)) {
                    // Each key opens a section only the first time it appears, at its cursor row
                    // plus the sections already inserted. Keys A, A, B, B give section rows at 0
                    // and 3, with the data rows at 1, 2, 4 and 5.
                    _sections.put(_sections.size() + cursorPosition, sectionKey);
                }
            }
            cursorPosition++;
        }
        return _sections;
    }

    protected boolean isCursorValid() {
        Cursor cursor = getCursor();
        // A null or closed cursor is also detached through changeCursor(null), so this check has a
        // side effect.
        if (cursor == null || cursor.isClosed()) {
            changeCursor(null);
            return false;
        }
        return true;
    }

    public abstract Object getSectionKey(Cursor cursor);

    public int toCursorPosition(int adapterPosition) {
        // With sections at 0 and 3, adapter position 4 gets a count of 1 and maps to 4 - 1 - 1,
        // which is cursor row 2. Rows above the first section keep their position unchanged.
        if (sections.size() != 0) {

            if (!isSectionPosition(adapterPosition)) {
                int sectionsBefore = countSectionsBefore(adapterPosition);
                return isBeforeFirstSection(adapterPosition, sectionsBefore) ?
                        adapterPosition : (adapterPosition - sectionsBefore) - 1;
            }
            // section rows have no cursor position
            return -99;
        }
        return adapterPosition;
    }
}
