// Stand-in for Cocoa-Java's NSTableColumn: an identifier and an editable flag.
package com.apple.cocoa.application;

public class NSTableColumn {
    private Object identifier;
    private boolean editable = true;

    public Object identifier() { return identifier; }
    public void setIdentifier(Object identifier) { this.identifier = identifier; }
    public boolean isEditable() { return editable; }
    public void setEditable(boolean editable) { this.editable = editable; }
}
