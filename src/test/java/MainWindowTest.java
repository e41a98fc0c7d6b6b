import static org.junit.Assert.*;

import com.apple.cocoa.application.NSMenu;
import com.apple.cocoa.application.NSMenuItem;
import com.apple.cocoa.application.NSPasteboard;
import com.apple.cocoa.application.NSTabView;
import com.apple.cocoa.application.NSView;
import com.apple.cocoa.application.NSWindow;
import com.apple.cocoa.foundation.NSRect;
import com.apple.cocoa.foundation.NSUserDefaults;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 1 to 4: launch, tab switching, the version report, closing the main window. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainWindowTest {
    static NSWindow window;
    static NSTabView tabs;

    @BeforeClass public static void launch() throws Exception {
        Host.launch("MainWindowTest", null);
        window = Host.nib("mainWindow");
        tabs = Host.nib("tabView");
    }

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

    @Test public void bSwitchingTabsResizesRemembersAndInitialisesMIDIOnce() throws Exception {
        MIDISetupController midi = Host.nib("midiController");
        tabs.selectTabViewItemAtIndex(1);
        assertTrue(midiMenuEnabled());
        assertFalse("MIDI waits for the timer", midi.isInitialized());
        Host.run(0.2);
        assertTrue(midi.isInitialized());
        assertEquals(1, NSUserDefaults.standardUserDefaults().integerForKey("defaultTab"));
        assertTrue(Files.readString(Host.home.resolve("Library/Preferences/user-defaults.plist")).contains("<integer>1</integer>"));

        float top = window.frame().maxY();
        window.setFrame(new NSRect(0, top - 700, 900, 700), true);
        tabs.selectTabViewItemAtIndex(0);
        assertEquals(new NSRect(0, top - 556, 704, 556), window.frame());
        assertFalse(midiMenuEnabled());
        tabs.selectTabViewItemAtIndex(1);
        assertEquals(new NSRect(0, top - 700, 900, 700), window.frame());
        Host.run(0.2);
        assertEquals("the widgets were made once", 2, ((java.util.Vector<?>) Host.field(Host.nib("setupView"), "mDeviceWidgets")).size());
        com.apple.cocoa.foundation.NSNotificationCenter.defaultCenter().postNotification("setMenuStateViaNotification", "off");
        assertTrue("only a Boolean sets the menus", midiMenuEnabled());
        tabs.selectTabViewItemAtIndex(0);
    }

    @Test public void cVersionReportGoesToThePasteboard() throws Exception {
        Path bundle = Path.of("/System/Library/Components/CoreAudio.Component"), made = bundle;
        while (!Files.exists(made.getParent())) made = made.getParent();
        if (Files.exists(made)) made = null;
        try {
            if (made != null) {
                Files.createDirectories(bundle.resolve("Contents"));
                Files.writeString(bundle.resolve("Contents/Info.plist"),
                    "<plist><dict><key>CFBundleVersion</key><string>1.2.3</string></dict></plist>");
            }
            NSMenu appMenu = Host.app.mainMenu().itemAtIndex(0).submenu();
            appMenu.performActionForItemAtIndex(0);
            String report = NSPasteboard.generalPasteboard().stringForType("NSStringPboardType");
            assertTrue(report.startsWith("**************************\n* COREAUDIO VERSION DUMP *"));
            for (String path : CAVersionGrabber.smCAPieces) assertTrue(path, report.contains(path + "\n"));
            assertTrue(report.contains("/System/Library/Frameworks/CoreMIDI.framework\n---"));
            assertTrue(report.contains("null\n\n"));
            if (made != null) assertTrue(report.contains("CoreAudio.Component\n-------------------------------------------------------------\n{CFBundleVersion=1.2.3}"));
        } finally {
            if (made != null) try (Stream<Path> files = Files.walk(made)) {
                files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
    }

    @Test public void dClosingTheMainWindowQuits() {
        assertTrue(Host.app.isRunning());
        window.close();
        assertFalse(Host.app.isRunning());
    }
}
