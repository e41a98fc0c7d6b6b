/*
 * Checks the main window from launch to close: its place and size, the tab view, the MIDI menu
 * state, the version report and quitting. The tests run in name order and share the window and tab
 * view found at launch. dClosingTheMainWindowQuits must come last because it stops the
 * application.
 */
import static org.junit.Assert.*;

import com.apple.cocoa.application.NSMenu;
import com.apple.cocoa.application.NSMenuItem;
import com.apple.cocoa.application.NSPasteboard;
import com.apple.cocoa.application.NSTabView;
import com.apple.cocoa.application.NSView;
import com.apple.cocoa.application.NSWindow;
import com.apple.cocoa.foundation.NSRect;
import com.apple.cocoa.foundation.NSUserDefaults;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Launch, tab switching, the version report, closing the main window. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainWindowTest {
    static NSWindow window;
    static NSTabView tabs;

    /**
     * Host.launch is given null here, while the other classes pass 1.
     */
    @BeforeClass public static void launch() throws Exception {
        Host.launch("MainWindowTest", null);
        window = Host.nib("mainWindow");
        tabs = Host.nib("tabView");
    }

    /**
     * Asserts that the MIDI menu's items are either all enabled or all disabled, then returns
     * whether they are all enabled. An empty menu counts as enabled.
     */
    static boolean midiMenuEnabled() {
        NSMenu menu = ((NSMenuItem) Host.nib("midiMenuItem")).submenu();
        boolean all = true, none = true;
        for (int i = 0; i < menu.numberOfItems(); i++) {
            all &= menu.itemAtIndex(i).isEnabled();
            none &= !menu.itemAtIndex(i).isEnabled();
        }
        assertTrue("the MIDI menu items are all alike", all || none);
        return all;
    }

    /**
     * The frame's y of 900 - 556 puts its top edge at 900. On the audio tab the IOView is
     * attached, the device view is not, and the "Scanning Audio System..." view has already been
     * taken out. The MIDI menu is off on this tab.
     */
    @Test public void aLaunchShowsTheAudioPaneAtTheTopLeft() {
        assertEquals(new NSRect(0, 900 - 556, 704, 556), window.frame());
        assertTrue(window.isVisible());
        assertEquals(0, tabs.indexOfTabViewItem(tabs.selectedTabViewItem()));
        NSView ioView = Host.nib("ioView");
        assertNotNull("the IOView nib was loaded", ioView);
        assertSame(tabs.selectedTabViewItem().view(), ioView.superview());
        assertNull(((NSView) Host.nib("audioDeviceView")).superview());
        NSMessageView scanning = Host.field(Host.app.delegate(), "tempView");
        assertEquals("Scanning Audio System...", scanning.message);
        assertNull("the scanning message was swapped out", scanning.superview());
        assertFalse(midiMenuEnabled());
    }

    /**
     * Choosing tab 1 enables the MIDI menu at once, but initialisation waits for Host.run. The
     * chosen tab is stored in the defaults under defaultTab.
     */
    @Test public void bSwitchingTabsResizesRemembersAndInitialisesMIDIOnce() throws Exception {
        MIDISetupController midi = Host.nib("midiController");
        tabs.selectTabViewItemAtIndex(1);
        assertTrue(midiMenuEnabled());
        assertFalse("MIDI waits for the timer", midi.isInitialized());
        Host.run(0.2);
        assertTrue(midi.isInitialized());
        assertEquals(1, NSUserDefaults.standardUserDefaults().integerForKey("defaultTab"));

        // The window is grown to 900x700 on the MIDI tab with its top kept. Tab 0 brings back
        // 704x556 at the same top, and tab 1 restores 900x700, so each tab keeps its own size.
        float top = window.frame().maxY();
        window.setFrame(new NSRect(0, top - 700, 900, 700), true);
        tabs.selectTabViewItemAtIndex(0);
        assertEquals(new NSRect(0, top - 556, 704, 556), window.frame());
        assertFalse(midiMenuEnabled());
        tabs.selectTabViewItemAtIndex(1);
        assertEquals(new NSRect(0, top - 700, 900, 700), window.frame());
        Host.run(0.2);
        // Still two widgets, so going back to tab 1 did not build them again.
        assertEquals("the widgets were made once", 2, ((java.util.Vector<?>) Host.field(Host.nib("setupView"), "mDeviceWidgets")).size());
        // Posting the string "off" leaves the menus enabled, which is what the test message means
        // by only a Boolean setting them.
        com.apple.cocoa.foundation.NSNotificationCenter.defaultCenter().postNotification("setMenuStateViaNotification", "off");
        assertTrue("only a Boolean sets the menus", midiMenuEnabled());
        tabs.selectTabViewItemAtIndex(0);
    }

    /**
     * The application menu's first item puts the report on the general pasteboard. Each search
     * starts where the last match was found, so the sections must appear in the same order as
     * smCAPieces, each with a null body.
     */
    @Test public void cVersionReportGoesToThePasteboard() {
        NSMenu appMenu = Host.app.mainMenu().itemAtIndex(0).submenu();
        appMenu.performActionForItemAtIndex(0);
        String report = NSPasteboard.generalPasteboard().stringForType("NSStringPboardType");
        assertTrue(report.startsWith("**************************\n* COREAUDIO VERSION DUMP *"));
        int at = 0;
        for (String path : CAVersionGrabber.smCAPieces) {
            at = report.indexOf(path + "\n-------------------------------------------------------------\nnull\n\n", at);
            assertTrue("a section for " + path + ", in order", at > 0);
        }
    }

    @Test public void dClosingTheMainWindowQuits() {
        assertTrue(Host.app.isRunning());
        window.close();
        assertFalse(Host.app.isRunning());
    }
}
