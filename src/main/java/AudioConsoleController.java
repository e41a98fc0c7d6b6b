/*
 * Drives a window with an audio devices tab and a MIDI devices tab, and remembers the last
 * selected tab index in user defaults under defaultTabKey. awakeFromNib sizes the window, and when
 * the saved index is 0 it covers the audio area with a placeholder message view.
 * applicationDidFinishLaunching then swaps the IO controller's view in for that placeholder.
 * Switching tabs stores the outgoing pane's window size in mDeviceSize or mMIDISize, restores the
 * incoming one with the top edge held in place, and enables the MIDI device submenu only on the
 * MIDI tab. MIDI setup is initialized lazily through a short timer, and a notification can also
 * toggle the submenu.
 */
import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.application.NSMenuItem;
import com.apple.cocoa.application.NSOpenPanel;
import com.apple.cocoa.application.NSSavePanel;
import com.apple.cocoa.application.NSScreen;
import com.apple.cocoa.application.NSTabView;
import com.apple.cocoa.application.NSTabViewItem;
import com.apple.cocoa.application.NSView;
import com.apple.cocoa.application.NSWindow;
import com.apple.cocoa.application.NSWindowController;
import com.apple.cocoa.foundation.NSBundle;
import com.apple.cocoa.foundation.NSDictionary;
import com.apple.cocoa.foundation.NSNotification;
import com.apple.cocoa.foundation.NSNotificationCenter;
import com.apple.cocoa.foundation.NSPoint;
import com.apple.cocoa.foundation.NSPropertyListSerialization;
import com.apple.cocoa.foundation.NSRect;
import com.apple.cocoa.foundation.NSRunLoop;
import com.apple.cocoa.foundation.NSSelector;
import com.apple.cocoa.foundation.NSSize;
import com.apple.cocoa.foundation.NSTimer;
import com.apple.cocoa.foundation.NSUserDefaults;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class AudioConsoleController {

    /* The minimum size of the window if showing the Audio Devices tab  */
    private static NSSize smDevicePaneSize    = new NSSize ( 704, 556 );
    /* The maximum size of the window if showing the Audio Devices tab  */
    private static NSSize smDevicePaneMaxSize = new NSSize (704, 10000);

    /* The maximum size of the window in all other cases */
    private static NSSize smMIDIPaneMaxSize   = new NSSize (10000, 10000);

    private NSView uiAudioDeviceView;

    /* An area to cover the Audio Device pane draw activity */
    private NSMessageView tempView;

    /* The controller for the Audio Device pane */
    private IOViewWindowController theIOController;

    private NSTabView uiTabView;

    private MIDISetupController uiMIDISetupController;
    private NSWindow uiAppWindow;
    private NSMenuItem uiMIDIDeviceMenu;

    /* true if the Audio Devices pane has been filled in with content */
    private boolean audioPaneInitialized = false;

    private NSSavePanel mSavePanel;
    private NSOpenPanel mOpenPanel;

    private NSSize mMIDISize;
    private NSSize mDeviceSize;

    static {
    	// Registers the bundled Defaults plist as fallback user defaults when the class loads. If
    	// the resource is absent or reading fails, nothing is registered, and integerForKey on an
    	// unset key returns 0, which selects the audio tab.
    	String path=NSBundle.mainBundle().pathForResource("Defaults","plist");
    	if (path!=null) {
            File defaultsFile=new File(path);
    		int defaultsFileLength=(int)defaultsFile.length();
            byte[] bytes=new byte[defaultsFileLength];
            try {
                FileInputStream fis=new FileInputStream(defaultsFile);
                fis.read(bytes,0,defaultsFileLength);
                // The bytes are decoded with the platform default charset before being parsed as a
                // property list.
                String defaultsDictionaryAsString=new String(bytes);
                NSDictionary defaultValues = (NSDictionary)NSPropertyListSerialization.propertyListFromString(defaultsDictionaryAsString);
    			NSUserDefaults.standardUserDefaults().registerDefaults(defaultValues);
    		} catch (IOException exception) {
    			// Do nothing
    		}
        }
    }
    
    public static String defaultTabKey="defaultTab";

    public AudioConsoleController() {

        mSavePanel = NSSavePanel.savePanel ();
        mOpenPanel = NSOpenPanel.openPanel ();

        // Listens for notifications named "setMenuStateViaNotification" from any sender; a Boolean
        // object on the notification enables or disables the MIDI submenu.
        NSNotificationCenter.defaultCenter().addObserver (this,
            new NSSelector  ("_setMenuStateViaNotification", new Class[] { null }),
            "setMenuStateViaNotification",
            null
        );
    }

    public void awakeFromNib () {
        NSApplication theApplication = NSApplication.sharedApplication();

        theApplication.setDelegate(this);
            
        // Both remembered pane sizes start at the audio pane minimum and are updated whenever the
        // user leaves a tab.
        mDeviceSize = new NSSize (smDevicePaneSize);
        mMIDISize = new NSSize (mDeviceSize);
        
        NSRect  screenRect = NSScreen.mainScreen().frame();

        // Puts the window at x 0 with its top edge at the top of the main screen, for example a
        // screen with origin y 0 and height 900 gives y = 900 - 556 = 344.
        NSPoint origin = new NSPoint(0, screenRect.origin().y() + screenRect.size().height() - mDeviceSize.height());

        int index=NSUserDefaults.standardUserDefaults().integerForKey(defaultTabKey);
        if (index==0) {
            uiAppWindow.setFrame (new NSRect (origin, mDeviceSize), true, false);

            // Cover the audio device area with a message view while the audio pane is brought in.

            tempView = new NSMessageView (uiAppWindow.contentView().frame());
            // The placeholder must be installed here, because initializeAudioPane(true) later
            // replaces tempView rather than uiAudioDeviceView.
            uiAudioDeviceView.superview().replaceSubview (uiAudioDeviceView, tempView);
            // The MIDI submenu starts disabled when the window opens on the audio tab.
            _setMenuState(false);
        } else {
            uiAppWindow.setFrame (new NSRect (origin, smDevicePaneSize), true, false);
            uiTabView.selectTabViewItemAtIndex(index);
        }
    }

    public void applicationDidFinishLaunching(NSNotification aNotification) {

        int index=NSUserDefaults.standardUserDefaults().integerForKey(defaultTabKey);
        // Every tab shares the audio pane minimum size; only the maximum size differs by tab.
        uiAppWindow.setMinSize(smDevicePaneSize);

        if (index==0) {
            // Passes swap true because awakeFromNib has already put tempView in place of the
            // original view.
            initializeAudioPane(true);
            uiAppWindow.setMaxSize(smDevicePaneMaxSize);
        } else
            uiAppWindow.setMaxSize (smMIDIPaneMaxSize); 
    }

    /**
     * Creates the IO controller once and attaches it to the app window, sizes its view to the tab
     * content area, then installs it in place of the placeholder (swap true) or of
     * uiAudioDeviceView (swap false). Setting audioPaneInitialized keeps later tab switches from
     * repeating the replacement.
     */
    public void initializeAudioPane(boolean swap) {
        if (theIOController==null) {
            theIOController=new IOViewWindowController();
            theIOController.window = uiAppWindow;
        }
        theIOController.showWindow (this);
        // The view is 10 points shorter than the tab content area, for example a 680x500 content
        // rect gives a 680x490 frame at the origin.
        NSSize	 theSize = new NSSize (uiTabView.contentRect().size().width(), uiTabView.contentRect().size().height() - 10);
        theIOController.getView().setFrame (new NSRect (NSPoint.ZeroPoint, theSize));
        
        if (swap) {
            tempView.superview().replaceSubview (tempView, theIOController.getView());
        } else
            uiAudioDeviceView.superview().replaceSubview (uiAudioDeviceView, theIOController.getView());

        audioPaneInitialized=true;	
    }

    public void iaVersionInformation (Object sender) {
        CAVersionGrabber.dumpToClipboard ();
    }

    public void iaSaveMIDISetup (Object sender) throws Exception {
        // Saves only when the user confirms the panel; any exception from the MIDI controller
        // propagates to the caller.
        if (mSavePanel.runModal () == NSSavePanel.OKButton)
            uiMIDISetupController.saveConfiguration (mSavePanel.filename ());
    }

    public void iaOpenMIDISetup (Object sender) throws Exception {
        if (mOpenPanel.runModal () == NSOpenPanel.OKButton)
            uiMIDISetupController.openConfiguration (mOpenPanel.filename ());
    }

    private int _indexOfSelectedTabItem () {
        return uiTabView.indexOfTabViewItem (uiTabView.selectedTabViewItem ());
    }

    /**
     * Closing the window quits the whole application.
     */
    public void windowWillClose (NSNotification inNotification) {
        NSApplication.sharedApplication().terminate(this);
    }
    
    public void tabViewDidSelectTabViewItem (NSTabView tabView, NSTabViewItem tabViewItem) {

        NSSize updateSize = null;
        NSRect currentFrame;
        boolean MIDIDeviceMenusEnabled = false;
        NSUserDefaults defaults=NSUserDefaults.standardUserDefaults();

        int index= _indexOfSelectedTabItem ();
        // Persists the tab index so the next launch reopens the same tab.
        defaults.setIntegerForKey(index,defaultTabKey);

        if (tabViewItem.identifier().equals("Audio Devices")) {
        
            MIDIDeviceMenusEnabled = false;
            
            // Records the MIDI pane's current size before the window switches to the stored device
            // size.
            mMIDISize = uiAppWindow.frame().size();

            updateSize = mDeviceSize;
            
            uiAppWindow.setMaxSize (smDevicePaneMaxSize);
            
            if (!audioPaneInitialized)
                initializeAudioPane(false);
        
        } else  if (tabViewItem.identifier().equals("MIDI Devices")) {
        
            MIDIDeviceMenusEnabled = true;
            uiAppWindow.setMaxSize (smMIDIPaneMaxSize); 

            // Records the device pane's size so that returning to it restores that size.
            mDeviceSize = uiAppWindow.frame().size();

            updateSize = mMIDISize;

            // Schedules a one-shot 0.1 second timer that calls _delayedMIDIInitialization, and
            // only does so while the MIDI controller reports it is not yet initialized.
            if (!uiMIDISetupController.isInitialized()) {
                /* By posting a message to the run loop, we should put off
                    doing the MIDI stuff until Cocoa is ready for it at this point in time */
                
                NSRunLoop.currentRunLoop().addTimerForMode (
                    new NSTimer(
                        0.1,
                        this,
                        new NSSelector("_delayedMIDIInitialization", new Class[] { null }),
                        null,
                        false
                    ),
                    "NSDefaultRunLoopMode"
                );
            }        
        
        }
        
        // updateSize stays null for a tab whose identifier matches neither name, so that tab
        // changes neither the frame nor the menu state.
        if (updateSize != null) {
            currentFrame = uiAppWindow.frame();

            // Keeps the top edge fixed by shifting y by the height change, for example y 300,
            // height 556 and new height 700 give y = 300 + (556 - 700) = 156.
            uiAppWindow.setFrame (new NSRect (
                new NSPoint (currentFrame.x(), currentFrame.y() + (currentFrame.height() - updateSize.height())),
                updateSize
            ), true, false);
        
            _setMenuState (MIDIDeviceMenusEnabled);
        }
    }

    private void _delayedMIDIInitialization (NSTimer inTimer) {
        uiMIDISetupController.initializeIfNeeded (uiAppWindow);
    }

    private void _setMenuStateViaNotification (NSNotification inNotification) {
        Object theObj = inNotification.object();

        // Ignores a null object or any object that is not a Boolean.
        if (theObj != null && theObj instanceof Boolean)
            _setMenuState (((Boolean)theObj).booleanValue());
    }

    private void _setMenuState (boolean inState) {

        /* enable or disable every item in the MIDI device submenu */
        for (int i = 0; i < uiMIDIDeviceMenu.submenu().numberOfItems(); i++)
            uiMIDIDeviceMenu.submenu().itemAtIndex(i).setEnabled(inState);
    }
}
