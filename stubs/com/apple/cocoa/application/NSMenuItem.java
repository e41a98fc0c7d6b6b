// Stand-in for Cocoa-Java's NSMenuItem: title, enabled flag, target, action and submenu.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSSelector;

public class NSMenuItem {
    private String title = "";
    private boolean enabled = true, separator;
    private Object target;
    private NSSelector action;
    private NSMenu submenu;

    public NSMenuItem() { }
    /**
     * The key equivalent is ignored in this stub; Cocoa's item keeps it.
     */
    public NSMenuItem(String title, NSSelector action, String keyEquivalent) { this.title = title; this.action = action; }

    public static NSMenuItem separatorItem() {
        NSMenuItem item = new NSMenuItem();
        item.separator = true;
        item.enabled = false;
        return item;
    }

    public boolean isSeparatorItem() { return separator; }
    public String title() { return title; }
    public void setTitle(String title) { this.title = title; }
    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public Object target() { return target; }
    public void setTarget(Object target) { this.target = target; }
    public NSSelector action() { return action; }
    public void setAction(NSSelector action) { this.action = action; }
    public NSMenu submenu() { return submenu; }
    public void setSubmenu(NSMenu submenu) { this.submenu = submenu; }
    public String toString() { return title; }
}
