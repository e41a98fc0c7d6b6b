// Stand-in for Cocoa-Java's NSComboBox: a text field with a list of items to choose from.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSRect;
import java.util.ArrayList;
import java.util.List;

public class NSComboBox extends NSTextField {
    private final List<Object> items = new ArrayList<>();

    public NSComboBox() { super(); }
    public NSComboBox(NSRect frame) { super(frame); }

    /**
     * Completion and a data source are ignored here; Cocoa uses them.
     */
    public void setCompletes(boolean flag) { }
    public void setUsesDataSource(boolean flag) { }
    public void removeAllItems() { items.clear(); }
    public void addItemWithObjectValue(Object value) { items.add(value); }
    public int numberOfItems() { return items.size(); }
    public Object itemObjectValueAtIndex(int index) { return items.get(index); }

    /** The item's value becomes the field's text. */
    public void selectItemAtIndex(int index) { setObjectValue(items.get(index)); }
}
