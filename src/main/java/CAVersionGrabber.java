/*
 * Builds a text report of the info dictionaries of a fixed list of system audio bundle paths and
 * puts it on the general pasteboard as a plain string.
 */
import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.application.NSPasteboard;
import com.apple.cocoa.foundation.NSArray;
import com.apple.cocoa.foundation.NSBundle;
import com.apple.cocoa.foundation.NSDictionary;
import com.apple.cocoa.foundation.NSMutableStringReference;

public class CAVersionGrabber {

    /**
     * The paths are reported in this order, and each one gets its own delimited section.
     */
    static final String[] smCAPieces = { "/System/Library/Frameworks/CoreAudio.framework",
                                         "/System/Library/Frameworks/AudioUnit.framework",
                                         "/System/Library/Frameworks/AudioToolbox.framework",
                                         "/System/Library/Frameworks/CoreMIDI.framework",
                                         "/System/Library/Frameworks/CoreMIDIServer.framework",
                                         "/System/Library/Components/CoreAudio.Component",
                                         "/System/Library/QuickTimeJava/CoreAudio.bundle",
                                         "/System/Library/Frameworks/Carbon.framework/Frameworks/CarbonSound.framework",
                                         "/System/Library/Components/SoundManagerComponents.Component" };


    static void dumpToClipboard () {
	NSMutableStringReference versionLog = new NSMutableStringReference ();
	
	versionLog.appendString ("**************************\n");
	versionLog.appendString ("* COREAUDIO VERSION DUMP *\n");
	versionLog.appendString ("**************************\n\n");

	for (int i = 0; i < smCAPieces.length; i++) {
	    NSBundle CAPiece = NSBundle.bundleWithPath (smCAPieces[i]);
	    // a component that is not installed has no bundle
	    NSDictionary bundlePropertyList = CAPiece != null ? CAPiece.infoDictionary () : null;
	    
	    versionLog.appendString ("-------------------------------------------------------------\n");
	    versionLog.appendString (smCAPieces[i] + "\n");
	    versionLog.appendString ("-------------------------------------------------------------\n");
	    // For a missing bundle the dictionary is null, so string concatenation writes the literal
	    // text "null".
	    versionLog.appendString (bundlePropertyList + "\n\n"); 
	}

	NSPasteboard thePboard = NSPasteboard.generalPasteboard ();
	// The type must be declared on the pasteboard before the string is set, and the shared
	// application is given as the pasteboard owner.
	thePboard.declareTypes (new NSArray ("NSStringPboardType"), NSApplication.sharedApplication ());
	thePboard.setStringForType (versionLog.string(), "NSStringPboardType");
    }
}
