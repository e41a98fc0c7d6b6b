// Stand-in for Cocoa-Java's NSMutableAttributedString.
package com.apple.cocoa.foundation;

/**
 * Offers no mutators, unlike Cocoa.
 */
public class NSMutableAttributedString extends NSAttributedString {
    public NSMutableAttributedString(String string, NSDictionary attributes) { super(string, attributes); }
}
