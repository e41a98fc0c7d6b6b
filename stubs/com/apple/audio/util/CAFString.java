// Stand-in for the CoreAudio Java API's CAFString: an immutable string.
package com.apple.audio.util;

public class CAFString {
    private final String string;

    public CAFString(String string) { this.string = string; }
    public String asString() { return string; }
    public String toString() { return string; }
    public boolean equals(Object o) { return o instanceof CAFString && ((CAFString) o).string.equals(string); }
    public int hashCode() { return string.hashCode(); }
}
