// Stand-in for Cocoa-Java's NSMenu: an ordered list of items; choosing one sends its action.
package com.apple.cocoa.application;

import java.util.ArrayList;
import java.util.List;

public class NSMenu {
    private final List<NSMenuItem> items = new ArrayList<>();

    public int numberOfItems() { return items.size(); }
    public NSMenuItem itemAtIndex(int index) { return items.get(index); }
    public int indexOfItem(NSMenuItem item) { return items.indexOf(item); }
    public void addItem(NSMenuItem item) { insertItemAtIndex(item, items.size()); }

    public void insertItemAtIndex(NSMenuItem item, int index) { items.add(index, item); }
    public void removeItemAtIndex(int index) { items.remove(index); }
    public void removeAllItems() { while (!items.isEmpty()) removeItemAtIndex(0); }

    public int indexOfItemWithTitle(String title) {
        for (int i = 0; i < items.size(); i++) if (!items.get(i).isSeparatorItem() && items.get(i).title().equals(title)) return i;
        return -1;
    }

    public NSMenuItem itemWithTitle(String title) {
        int index = indexOfItemWithTitle(title);
        return index < 0 ? null : items.get(index);
    }

    /** A user choosing the item: nothing happens when it is disabled. */
    public void performActionForItemAtIndex(int index) {
        NSMenuItem item = items.get(index);
        // An item whose target is null sends nothing in this stub; Cocoa sends such an action
        // along the responder chain.
        if (item.isEnabled() && item.action() != null && item.target() != null) item.action().invoke(item.target(), item);
    }
}
