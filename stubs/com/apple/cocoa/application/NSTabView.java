// Stand-in for Cocoa-Java's NSTabView: shows the selected item's view and tells its delegate of a new selection.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSRect;
import com.apple.cocoa.foundation.NSSelector;
import java.util.ArrayList;
import java.util.List;

public class NSTabView extends NSView {
    private final List<NSTabViewItem> items = new ArrayList<>();
    private NSTabViewItem selectedItem;
    private Object delegate;

    public NSTabView() { super(); }
    public NSTabView(NSRect frame) { super(frame); }

    public void setDelegate(Object delegate) { this.delegate = delegate; }

    public void addTabViewItem(NSTabViewItem item) {
        items.add(item);
        item.tabView = this;
        if (selectedItem == null) show(item);
    }

    public int indexOfTabViewItem(NSTabViewItem item) { return items.indexOf(item); }
    public NSTabViewItem selectedTabViewItem() { return selectedItem; }

    /** The area inside the tabs and the border that an item's view fills. */
    public NSRect contentRect() { return new NSRect(7, 10, frame().width() - 14, frame().height() - 36); }

    public void selectTabViewItemAtIndex(int index) { selectTabViewItem(items.get(index)); }

    public void selectTabViewItem(NSTabViewItem item) {
        if (item == selectedItem) return;
        show(item);
        // Only the did-select message reaches the delegate in this stub; Cocoa also asks the
        // delegate whether to select and tells it before the switch.
        NSSelector didSelect = new NSSelector("tabViewDidSelectTabViewItem", new Class[] { NSTabView.class, NSTabViewItem.class });
        if (didSelect.implementedByTarget(delegate)) didSelect.invoke(delegate, new Object[] { this, item });
    }

    private void show(NSTabViewItem item) {
        if (selectedItem != null && selectedItem.view() != null) selectedItem.view().removeFromSuperview();
        selectedItem = item;
        if (item.view() != null) {
            addSubview(item.view());
            item.view().setFrame(contentRect());
        }
    }
}
