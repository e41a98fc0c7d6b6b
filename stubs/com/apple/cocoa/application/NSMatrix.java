// Stand-in for Cocoa-Java's NSMatrix: rows and columns of cells, new rows cloned from the prototype, one selected cell.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSArray;
import com.apple.cocoa.foundation.NSRect;
import com.apple.cocoa.foundation.NSSize;
import java.util.ArrayList;
import java.util.List;

public class NSMatrix extends NSControl {
    public static final int TrackModeMatrix = 3;

    private final List<List<NSCell>> rows = new ArrayList<>();
    private int columns;
    private NSCell prototype;
    private NSCell selectedCell;
    private NSSize cellSize, intercellSpacing = new NSSize(1, 1);

    public NSMatrix() { this(new NSRect(0, 0, 0, 0)); }
    public NSMatrix(NSRect frame) {
        super(frame);
        cellSize = frame.size();
    }
    /**
     * The mode is dropped because setMode is empty in this stub; Cocoa's matrix uses it to decide
     * how clicks select cells.
     */
    public NSMatrix(NSRect frame, int mode, NSCell prototype, int rows, int columns) {
        this(frame);
        this.prototype = prototype;
        this.columns = columns;
        for (int i = 0; i < rows; i++) addRow();
    }

    public void setPrototype(NSCell cell) { prototype = cell; }
    public void setMode(int mode) { }
    public void setIntercellSpacing(NSSize spacing) { intercellSpacing = spacing; }
    public void setCellSize(NSSize size) { cellSize = size; }
    public int numberOfRows() { return rows.size(); }

    private NSCell newCell() {
        NSCell cell = prototype != null ? (NSCell) prototype.clone() : new NSActionCell();
        cell.controlView = this;
        return cell;
    }

    /** A matrix made without columns gets one on its first row. */
    public void addRow() {
        if (columns == 0) columns = 1;
        List<NSCell> row = new ArrayList<>();
        for (int i = 0; i < columns; i++) row.add(newCell());
        rows.add(row);
    }

    public void addRowWithCells(NSArray cells) {
        if (columns == 0) columns = cells.count();
        List<NSCell> row = new ArrayList<>();
        for (int i = 0; i < columns; i++) {
            NSCell cell = i < cells.count() ? (NSCell) cells.objectAtIndex(i) : newCell();
            cell.controlView = this;
            row.add(cell);
        }
        rows.add(row);
    }

    public void removeRow(int row) {
        if (rows.get(row).contains(selectedCell)) selectedCell = null;
        rows.remove(row);
    }

    public NSCell cellAtLocation(int row, int column) {
        if (row < 0 || row >= rows.size() || column < 0 || column >= columns) return null;
        return rows.get(row).get(column);
    }

    public NSCell selectedCell() { return selectedCell; }
    public void selectCell(NSCell cell) { selectedCell = cell; }
    public void deselectAllCells() { selectedCell = null; }

    public void sizeToCells() {
        setFrameSize(new NSSize(columns * (cellSize.width() + intercellSpacing.width()),
                                rows.size() * (cellSize.height() + intercellSpacing.height())));
    }

    /**
     * Stores no tool tip, unlike Cocoa, which shows it when the pointer rests on the cell.
     */
    public void setToolTip(String toolTip, NSCell cell) { }
}
