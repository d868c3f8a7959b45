/*
 * Mutable pair of a text label and an integer count; setters replace either field without checks,
 * so null labels or negative counts are stored as given.
 */
package com.ixderia.securechat.database;

public class CountedLabel {
    private String label;
    private int count;
    
    public CountedLabel(final String label, final int count) {
        super();
        this.label = label;
        this.count = count;
    }
    
    public void setCount(final int count) {
        this.count = count;
    }
    
    public void setLabel(final String label) {
        this.label = label;
    }
    
    public String getLabel() {
        return this.label;
    }
    
    public int getCount() {
        return this.count;
    }
}
