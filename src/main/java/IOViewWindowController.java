/*
 * Window controller loaded from the "IOView" nib; getView returns its theIOView field.
 */
import com.apple.cocoa.application.NSView;
import com.apple.cocoa.application.NSWindow;
import com.apple.cocoa.application.NSWindowController;

public class IOViewWindowController extends NSWindowController {
    
    private static final String	nibName = "IOView";
    NSView theIOView;
    public NSWindow window;
        
    public String windowNibName() {
        return nibName;
    }

    public NSView getView() { return theIOView; }

}
