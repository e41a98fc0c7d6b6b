// Stand-in for Cocoa-Java's NSApplication: the shared application, its delegate, sheets, and the start (main) that the host would run.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSNotification;
import com.apple.cocoa.foundation.NSRunLoop;
import com.apple.cocoa.foundation.NSSelector;
import java.util.HashMap;
import java.util.Map;

public class NSApplication extends NSResponder {
    private static NSApplication sharedApplication;
    private final Map<NSWindow, Object[]> sheets = new HashMap<>();   // sheet -> { modal delegate, did-end selector, context }
    private Object delegate;
    private NSMenu mainMenu;
    private boolean running;

    public static synchronized NSApplication sharedApplication() {
        if (sharedApplication == null) sharedApplication = new NSApplication();
        return sharedApplication;
    }

    public Object delegate() { return delegate; }
    public void setDelegate(Object delegate) { this.delegate = delegate; }
    public NSMenu mainMenu() { return mainMenu; }
    public boolean isRunning() { return running; }

    /** Loads a nib of the program's resources, connecting it to its owner. */
    public static boolean loadNibNamed(String name, Object owner) {
        NibLoader.load(name, owner);
        return true;
    }

    /** The object that a loaded nib names by this id. */
    public Object nibObject(String id) { return NibLoader.object(id); }

    /** The launch without the endless run: MainMenu.nib with this as owner, then the delegate hears that launching finished. */
    public void finishLaunching() {
        loadNibNamed("MainMenu", this);
        running = true;
        NSSelector didFinish = new NSSelector("applicationDidFinishLaunching", new Class[] { NSNotification.class });
        if (didFinish.implementedByTarget(delegate))
            didFinish.invoke(delegate, new NSNotification("NSApplicationDidFinishLaunchingNotification", this, null));
    }

    /** Runs the run loop, in real time, until terminate. */
    public void run() {
        while (running) {
            NSRunLoop.currentRunLoop().runForSeconds(0.05);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * Only stops run and returns; Cocoa's terminate ends the process unless the delegate cancels.
     */
    public void terminate(Object sender) {
        running = false;
        System.out.println("[screen] application terminated");
    }

    /**
     * Prints a line; Cocoa sounds the system alert.
     */
    public static void beep() { System.out.println("[screen] beep"); }

    public void beginSheet(NSWindow sheet, NSWindow docWindow, Object modalDelegate, NSSelector didEndSelector, Object contextInfo) {
        sheets.put(sheet, new Object[] { modalDelegate, didEndSelector, contextInfo });
        System.out.println("[screen] sheet shown: " + sheet.title());
    }

    public boolean isSheetOpen(NSWindow sheet) { return sheets.containsKey(sheet); }

    public void endSheet(NSWindow sheet, int returnCode) {
        Object[] pending = sheets.remove(sheet);
        if (pending == null) return;
        System.out.println("[screen] sheet ended: " + sheet.title());
        if (pending[1] != null) ((NSSelector) pending[1]).invoke(pending[0], new Object[] { sheet, returnCode, pending[2] });
    }

    public static void main(String[] args) {
        sharedApplication().finishLaunching();
        sharedApplication().run();
    }
}
