// Stand-in for Cocoa-Java's NSTabViewItem: an identifier and the view shown while it is selected.
package com.apple.cocoa.application;

public class NSTabViewItem {
    private Object identifier;
    private NSView view;
    NSTabView tabView;

    public NSTabViewItem() { }
    public Object identifier() { return identifier; }
    public void setIdentifier(Object identifier) { this.identifier = identifier; }
    public NSView view() { return view; }
    public void setView(NSView view) { this.view = view; }
}
