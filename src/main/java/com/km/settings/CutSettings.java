/*
 * Plain mutable holder for an enabled flag and three integers named count, limit and offset, with
 * one getter and one setter each and no checks. Unset fields keep Java's defaults of false and
 * zero.
 */
package com.km.settings;

public class CutSettings {
    private boolean enabled;
    private int count;
    private int limit;
    private int offset;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
}
