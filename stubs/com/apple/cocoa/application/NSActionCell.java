// Stand-in for Cocoa-Java's NSActionCell.
package com.apple.cocoa.application;

public class NSActionCell extends NSCell {
}
