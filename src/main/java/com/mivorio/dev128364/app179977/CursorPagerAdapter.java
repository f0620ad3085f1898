/*
 * Pager adapter that builds one fragment per Cursor row through the subclass's newFragment. Each
 * row's "_id" value is its item id. instantiateItem records which id each live page object holds,
 * and getItemPosition maps that id through itemPositions, so a page can keep its place, move, or
 * be rebuilt. A null cursor gives an empty adapter.
 */
package com.mivorio.dev128364.app179977;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseIntArray;
import android.view.ViewGroup;

import java.util.HashMap;

public abstract class CursorPagerAdapter extends FragmentPagerAdapter {
    protected Cursor cursor;
    protected Context context;
    protected boolean cursorValid;
    protected int idColumn;
    protected HashMap<Object, Integer> objectIds = new HashMap<Object, Integer>();
    protected SparseIntArray itemPositions;

    public CursorPagerAdapter(Context context, FragmentManager manager, Cursor cursor) {
        super(manager);
        boolean valid;
        if(cursor != null) {
            valid = true;
        } else {
            valid = false;
        }

        this.cursor = cursor;
        this.cursorValid = valid;
        this.context = context;
        // getColumnIndexOrThrow throws IllegalArgumentException when there is no "_id" column, so
        // a non-null cursor must include one. The value -1 marks the null-cursor case.
        this.idColumn = valid ? cursor.getColumnIndexOrThrow("_id") : -1;
    }

    public abstract Fragment newFragment(Cursor cursor);

    public void destroyItem(ViewGroup container, int position, Object object) {
        this.objectIds.remove(object);
        super.destroyItem(container, position, object);
    }

    public int getCount() {
        int count = 0;
        if(this.cursorValid) {
            count = this.cursor.getCount();
        }

        return count;
    }

    public Fragment getItem(int position) {
        Fragment fragment = null;
        if(this.cursorValid) {
            // newFragment reads whatever row the cursor is on, so the move must come first.
            this.cursor.moveToPosition(position);
            fragment = this.newFragment(this.cursor);
        }

        return fragment;
    }

    public long getItemId(int position) {
        if(this.cursorValid && this.cursor.moveToPosition(position)) {
            return this.cursor.getInt(this.idColumn);
        }

        // Falls back to the position when there is no cursor or the row is out of range.
        return position;
    }

    public int getItemPosition(Object object) {
        Integer id = this.objectIds.get(object);
        if(id != null) {
            SparseIntArray positions = this.itemPositions;
            if(positions != null) {
                // An unrecorded object, an id missing from itemPositions, or a null itemPositions
                // all give POSITION_NONE. The pager then drops and recreates that page.
                return positions.get(id.intValue(), POSITION_NONE);
            }
        }

        return POSITION_NONE;
    }

    public Object instantiateItem(ViewGroup container, int position) {
        if(!this.cursorValid) {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        } else if(!this.cursor.moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        } else {
            int id = this.cursor.getInt(this.idColumn);
            Object item = super.instantiateItem(container, position);
            // The id-to-object pair stays in objectIds until destroyItem removes it.
            this.objectIds.put(item, Integer.valueOf(id));
            return item;
        }
    }
}
