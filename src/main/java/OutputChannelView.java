/*
 * Specializes ChannelView for output channels. It builds control templates of fixed sizes, places
 * the label, slider, field and mute matrices in one row, and supplies output-specific tooltip text
 * for enabled and disabled controls. The constructor configures the view from a
 * ChannelConfiguration and then registers it as that configuration's local property listener.
 */
import com.apple.cocoa.application.NSView;
import com.apple.cocoa.foundation.NSBundle;
import com.apple.cocoa.foundation.NSPoint;
import com.apple.cocoa.foundation.NSRect;
import com.apple.cocoa.foundation.NSSize;

public class OutputChannelView extends ChannelView {
    public OutputChannelView (NSRect frameRect, ChannelConfiguration config) {
        super (frameRect);
        configureChannelView (config);
        config.setLocalPropertyListener (this);
    }
    /**
     * Tells ChannelView's shared code that this view serves output channels.
     */
    boolean isInput() { return false; }
    void createTemplates() {
        labelTemplate = createLabelTemplate ();
        sliderTemplate = createSliderTemplate (new NSRect (0.0f, 0.0f, 160.0f, 15.0f));
        fieldTemplate = createFieldTemplate (new NSRect (0.0f, 0.0f, 38.0f, 19.0f));
        muteTemplate = createMuteTemplate (new NSRect (0.0f, 0.0f, 19.0f, 24.0f));
    }
    void createMatrices() {
        super.createMatrices();
        labelMatrix.setFrameOrigin(new NSPoint(5.0f, 2.0f));
        // Horizontal layout: the 160-wide slider at x 24 ends at 184, and the 38-wide field at 192
        // ends at 230, leaving room before the mute column at 270.
        sliderMatrix.setFrameOrigin(new NSPoint(24.0f, 2.0f));
        fieldMatrix.setFrameOrigin(new NSPoint(192.0f, -1.0f));
        muteMatrix.setFrameOrigin(new NSPoint(270.0f, 2.0f));
        // The field cell size matches the 38 by 19 field template.
        fieldMatrix.setCellSize(new NSSize (38.0f, 19.0f));
    }
    void updatePlayThruState(int rowToUpdate) {
        // output channels have no play-through state to update
    }
    /**
     * The help strings end with "ch" or "channel"; ChannelView appends the channel number to each
     * tooltip.
     */
    String getDecibelHelpText (boolean enabled) {
        if (enabled)
            return NSBundle.localizedString ("Output Volume in decibels: ch");
        else
            return NSBundle.localizedString ("Not-applicable for channel");
    }
    
    String getMuteHelpText (boolean enabled) {
        if (enabled)
            return NSBundle.localizedString ("Output Mute, channel");
        else
            return NSBundle.localizedString ("Device doesn't support muting channel");
    }
    
    String getSliderHelpText (boolean enabled) {
        if (enabled)
            return NSBundle.localizedString ("Output Volume: ch");
        else
            return NSBundle.localizedString ("Device doesn't allow changing the volume on channel");
    }

    String getScalarHelpText(boolean enabled) {
        if (enabled)
            return NSBundle.localizedString ("Output Volume (Scalar Value): ch");
        else
            return NSBundle.localizedString("Not-applicable for channel");
    }
}
