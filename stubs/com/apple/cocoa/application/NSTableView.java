// Stand-in for Cocoa-Java's NSTableView: asks its data source for rows and values, keeps the selection and the edited cell.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSArray;
import com.apple.cocoa.foundation.NSNotification;
import com.apple.cocoa.foundation.NSRect;
import com.apple.cocoa.foundation.NSSelector;
import java.util.ArrayList;
import java.util.List;

public class NSTableView extends NSControl {
    private final List<NSTableColumn> columns = new ArrayList<>();
    private Object dataSource, delegate;
    private int selectedRow = -1, editedRow = -1, editedColumn = -1;

    public NSTableView() { super(); }
    public NSTableView(NSRect frame) { super(frame); }

    public void setDataSource(Object dataSource) { this.dataSource = dataSource; }
    public void setDelegate(Object delegate) { this.delegate = delegate; }
    /**
     * Ignored here; Cocoa's table lays its rows out at this height.
     */
    public void setRowHeight(float height) { }
    public void addTableColumn(NSTableColumn column) { columns.add(column); }
    public NSArray tableColumns() { return new NSArray(columns.toArray()); }

    public int numberOfRows() {
        NSSelector rows = new NSSelector("numberOfRowsInTableView", new Class[] { NSTableView.class });
        return rows.implementedByTarget(dataSource) ? (Integer) rows.invoke(dataSource, this) : 0;
    }

    /** What the table shows in this cell: the data source's value. */
    public Object displayedValue(int column, int row) {
        return new NSSelector("tableViewObjectValueForLocation", new Class[] { NSTableView.class, NSTableColumn.class, int.class })
            .invoke(dataSource, new Object[] { this, columns.get(column), row });
    }

    public void reloadData() {
        if (selectedRow >= numberOfRows()) selectRow(-1, false);
    }

    public int selectedRow() { return selectedRow; }

    /** A new selection is told to the delegate; -1 selects nothing. */
    public void selectRow(int row, boolean extend) {
        if (row == selectedRow) return;
        selectedRow = row;
        NSSelector didChange = new NSSelector("tableViewSelectionDidChange", new Class[] { NSNotification.class });
        if (didChange.implementedByTarget(delegate))
            didChange.invoke(delegate, new NSNotification("NSTableViewSelectionDidChangeNotification", this, null));
    }

    /**
     * The event and select flag are ignored; Cocoa's table opens an editor on the cell.
     */
    public void editLocation(int column, int row, NSEvent event, boolean select) {
        editedColumn = column;
        editedRow = row;
    }


    /** The user ends editing the edited cell with this text: the data source takes it if the column is editable. */
    public void endEditing(Object value) {
        int column = editedColumn, row = editedRow;
        editedColumn = editedRow = -1;
        if (row < 0 || !columns.get(column).isEditable()) return;
        new NSSelector("tableViewSetObjectValueForLocation", new Class[] { NSTableView.class, Object.class, NSTableColumn.class, int.class })
            .invoke(dataSource, new Object[] { this, value, columns.get(column), row });
    }
}
