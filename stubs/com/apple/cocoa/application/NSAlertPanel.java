// Stand-in for Cocoa-Java's NSAlertPanel: prints the alert and answers with what the caller set beforehand, by default the default button.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSSelector;

public class NSAlertPanel {
    public static final int DefaultReturn = 1, AlternateReturn = 0;
    private static int nextAnswer = DefaultReturn;

    /** The button that the user will press at the next alert. */
    public static void setNextAnswer(int answer) { nextAnswer = answer; }

    private static int answer(String title, String message) {
        System.out.println("[screen] alert: " + title + ": " + message);
        int answer = nextAnswer;
        nextAnswer = DefaultReturn;
        return answer;
    }

    public static int runAlert(String title, String message, String defaultButton, String alternateButton, String otherButton) {
        return answer(title, message);
    }

    /**
     * Calls didEnd before returning; Cocoa calls it only after the user dismisses the sheet.
     */
    public static void beginInformationalAlertSheet(String title, String defaultButton, String alternateButton, String otherButton,
            NSWindow docWindow, Object modalDelegate, NSSelector didEndSelector, NSSelector didDismissSelector, Object contextInfo, String message) {
        NSWindow sheet = new NSWindow();
        sheet.setTitle(title);
        int answer = answer(title, message);
        if (didEndSelector != null) didEndSelector.invoke(modalDelegate, new Object[] { sheet, answer, contextInfo });
    }
}
