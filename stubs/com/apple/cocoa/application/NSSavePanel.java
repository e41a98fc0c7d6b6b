// Stand-in for Cocoa-Java's NSSavePanel: answers with the file that the caller set beforehand, or cancels.
package com.apple.cocoa.application;

public class NSSavePanel {
    public static final int OKButton = 1, CancelButton = 0;
    private static final NSSavePanel savePanel = new NSSavePanel();
    private String nextAnswer, filename;

    public static NSSavePanel savePanel() { return savePanel; }

    /** The file that the user will choose the next time the panel runs; null cancels. */
    public void setNextAnswer(String filename) { nextAnswer = filename; }

    public int runModal() {
        filename = nextAnswer;
        nextAnswer = null;
        System.out.println("[screen] " + getClass().getSimpleName() + ": " + (filename == null ? "cancelled" : filename));
        return filename == null ? CancelButton : OKButton;
    }

    public String filename() { return filename; }
}
