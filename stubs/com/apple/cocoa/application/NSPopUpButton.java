// Stand-in for Cocoa-Java's NSPopUpButton: a menu of uniquely titled items, one of them selected.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSArray;
import com.apple.cocoa.foundation.NSRect;

public class NSPopUpButton extends NSButton {
    private final NSMenu menu = new NSMenu();
    private NSMenuItem selectedItem;

    public NSPopUpButton() { super(); }
    public NSPopUpButton(NSRect frame) { super(frame); }

    public NSMenu menu() { return menu; }
    public int numberOfItems() { return menu.numberOfItems(); }
    public NSMenuItem itemAtIndex(int index) { return menu.itemAtIndex(index); }
    public NSMenuItem itemWithTitle(String title) { return menu.itemWithTitle(title); }
    public int indexOfItemWithTitle(String title) { return menu.indexOfItemWithTitle(title); }

    /** An item of the same title is removed first, as titles are unique. */
    public void insertItemAtIndex(String title, int index) {
        int existing = indexOfItemWithTitle(title);
        if (existing >= 0) {
            removeItemAtIndex(existing);
            if (existing < index) index--;
        }
        menu.insertItemAtIndex(new NSMenuItem(title, null, ""), index);
        if (selectedItem == null) selectedItem = menu.itemAtIndex(0);
    }

    public void addItem(String title) { insertItemAtIndex(title, menu.numberOfItems()); }

    public void addItemsWithTitles(NSArray titles) {
        for (int i = 0; i < titles.count(); i++) addItem((String) titles.objectAtIndex(i));
    }

    public void removeItemAtIndex(int index) {
        NSMenuItem item = menu.itemAtIndex(index);
        menu.removeItemAtIndex(index);
        if (item == selectedItem) selectedItem = menu.numberOfItems() > 0 ? menu.itemAtIndex(0) : null;
    }

    public void removeItemWithTitle(String title) {
        int index = indexOfItemWithTitle(title);
        if (index >= 0) removeItemAtIndex(index);
    }

    public void removeAllItems() {
        menu.removeAllItems();
        selectedItem = null;
    }

    public int indexOfSelectedItem() { return selectedItem == null ? -1 : menu.indexOfItem(selectedItem); }
    public String titleOfSelectedItem() { return selectedItem == null ? null : selectedItem.title(); }
    public void selectItemAtIndex(int index) { selectedItem = index < 0 ? null : menu.itemAtIndex(index); }

    /** A title no item has leaves the selection as it is. */
    public void selectItemWithTitle(String title) {
        int index = indexOfItemWithTitle(title);
        if (index >= 0) selectItemAtIndex(index);
    }

    /** A user's choice ends with the action; it never toggles a state. */
    public void performClick(Object sender) {
        // No menu appears here; Cocoa shows it and lets the user choose first.
        if (isEnabled()) sendAction(action(), target());
    }
}
