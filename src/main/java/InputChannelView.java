/*
 * Builds the per-channel input mixer view. It adds a column of play-through checkboxes beside the
 * label, slider, field and mute columns that ChannelView manages. createTemplates has to run
 * before createMatrices, because the play-through matrix copies its prototype cell from
 * playThruTemplate. Rows are added and removed in step across all five matrices, so row r
 * (0-based) always stands for channel r+1. Each play-through cell carries its channel number as
 * its tag, and playThruToggled uses that tag to write the new state back to the shared
 * ChannelConfiguration.
 */
import com.apple.cocoa.application.NSButton;
import com.apple.cocoa.application.NSButtonCell;
import com.apple.cocoa.application.NSCell;
import com.apple.cocoa.application.NSMatrix;
import com.apple.cocoa.foundation.NSBundle;
import com.apple.cocoa.foundation.NSPoint;
import com.apple.cocoa.foundation.NSRect;
import com.apple.cocoa.foundation.NSSelector;
import com.apple.cocoa.foundation.NSSize;

public class InputChannelView extends ChannelView {

    NSMatrix playThruMatrix;
    NSButton playThruTemplate;
    
    /**
     * The channel configuration is applied before this view registers as its local property
     * listener.
     */
    public InputChannelView(NSRect rect, ChannelConfiguration chanConfig) {
        super(rect);
        
        configureChannelView(chanConfig);
        
        chanConfig.setLocalPropertyListener(this);	
    }

    boolean isInput() {
        return true;
    }
	
    void createTemplates() {
        labelTemplate = createLabelTemplate();
        sliderTemplate = createSliderTemplate(new NSRect(0.0f, 0.0f, 120.0f, 15.0f));
        fieldTemplate = createFieldTemplate(new NSRect(0.0f, 0.0f, 36.0f, 19.0f));
        muteTemplate = createMuteTemplate(new NSRect(0.0f, 0.0f, 19.0f, 24.0f));
        // This uses the same 19x24 frame as the mute template, so the play-through column lines up
        // with the mute column.
        playThruTemplate = createPlayThruTemplate(new NSRect(0.0f, 0.0f, 19.0f, 24.0f));
    }
    
    void createMatrices() {
        super.createMatrices();
		
        labelMatrix.setFrameOrigin(new NSPoint(5, 2));
        sliderMatrix.setFrameOrigin(new NSPoint(24, 2));
		
        // have the fields be 36 wide instead
        fieldMatrix.setFrameOrigin(new NSPoint(24 + 120 + 12, -1));
        fieldMatrix.setCellSize(new NSSize(36.0f, 19.0f));
		
        muteMatrix.setFrameOrigin(new NSPoint(244, 2));
        
        NSRect matrixFrame = new NSRect(0.0f, 0.0f, 19.0f, 24.0f);
        // Track mode lets each checkbox toggle on its own instead of acting as a radio group.
        playThruMatrix = new NSMatrix(matrixFrame);
        
        // This throws a NullPointerException if createTemplates has not set playThruTemplate yet.
        playThruMatrix.setPrototype(playThruTemplate.cell());
        
        playThruMatrix.setMode(NSMatrix.TrackModeMatrix);
        playThruMatrix.setIntercellSpacing(new NSSize(4.0f, 5.0f));
        
        addSubview(playThruMatrix);
        playThruMatrix.setFrameOrigin(new NSPoint(275, 2));
    }
    
    NSButton createPlayThruTemplate(NSRect frame) {
        NSButton theButton = new NSButton(frame);
        
        theButton.cell().setControlSize(NSCell.SmallControlSize);
        theButton.setButtonType(NSButton.SwitchButton);
        theButton.setTitle("");
        theButton.setEnabled(true);
        theButton.setState(NSCell.OffState);
        
        return theButton;
    }
	
    /**
     * New channels are numbered from the end of the configuration's channel count. For example,
     * with 4 channels and rowsToAdd 2, the loop builds rows for channels 3 and 4. The height
     * allows 20 points per row.
     */
    void growRows(int rowsToAdd) {
        NSSize frameSize = new NSSize(frame().size().width(), (numChannels + rowsToAdd) * 20);
        setFrameSize(frameSize);
        setNeedsDisplay(true);
        for (int i = 1; i <= rowsToAdd; i++) {
            int index = chanConfig.getNumChannels() - rowsToAdd + i;
            addLabel(index); // add 1, because the master always exists
            addSlider(index);
            addFields(index);
            addMute(index);
            
            addPlayThru(index);
            
            // The slider cell size is reset on each pass so that newly added rows keep the 120x15
            // slider size.
            sliderMatrix.setCellSize(new NSSize(120.0f, 15.0f));
            updateVolumes(index);
        }
        // The matrices are resized to their cells only once, after every row exists.
        adjustMatrices();
    }
	
    void shrinkRows(int rowsToRemove) {
        // The height is floored at 40, which is two 20-point rows. For example, 5 channels minus 4
        // gives 20, which is raised to 40.
        float viewHeight = (numChannels - rowsToRemove) * 20;
        if (viewHeight < 40.0f) {
            viewHeight = 40.0f;
        }
        NSSize frameSize = new NSSize(frame().size().width(), viewHeight);
        setFrameSize(frameSize);
        setNeedsDisplay(true);
        for (int i = 1; i <= rowsToRemove; i++) {
            // Rows are removed from the bottom up, so the remaining lower indices stay valid. For
            // example, numChannels 5 and rowsToRemove 2 remove rows 4 and then 3.
            int index = numChannels - i;
            labelMatrix.removeRow(index);
            sliderMatrix.removeRow(index);
            fieldMatrix.removeRow(index);
            muteMatrix.removeRow(index);
            playThruMatrix.removeRow(index);
        }
    }
	
    void updateRow(int rowToUpdate) {
        super.updateRow(rowToUpdate);
        
        updatePlayThruState(rowToUpdate);
        // The play-through listener is re-registered so that external changes to this channel keep
        // updating the checkbox.
        chanConfig.addPlayThruListener(rowToUpdate);
    }
	
    void adjustMatrices() {
        super.adjustMatrices();
		
        playThruMatrix.sizeToCells();
		
        playThruMatrix.setNeedsDisplay(true);
    }
    
    
    /**
     * The index is a 1-based channel number, and the new row is expected to land at index-1. The
     * tag stores the channel so playThruToggled can route the click.
     */
    void addPlayThru(int index) {
        playThruMatrix.addRow();
        
        NSButtonCell cell = (NSButtonCell) playThruMatrix.cellAtLocation((index - 1), 0);
        updatePlayThruState(index);
        
        cell.setTag(index);
        cell.setAction(new NSSelector("playThruToggled", new Class[] { Object.class }));
        cell.setTarget(this);
        
        chanConfig.addPlayThruListener(index);
    }
    
    
    void updatePlayThruState(int rowToUpdate) {
        NSButtonCell cell = (NSButtonCell) playThruMatrix.cellAtLocation((rowToUpdate - 1), 0);
        
        // A missing configuration counts as unsupported, so the checkbox is greyed out.
        boolean shouldBeEnabled = (chanConfig != null ? chanConfig.isPlayThruSupported(rowToUpdate) : false);
        cell.setEnabled(shouldBeEnabled);
        
        boolean playThruState = chanConfig.getPlayThruState(rowToUpdate);
        
        if (playThruState) {
            cell.setState(NSCell.OnState);
        } else {
            cell.setState(NSCell.OffState);
        }
        
        // The tooltip appends the channel number to the help text. For example, an enabled cell
        // for channel 3 gets "Play Through, channel 3" after localization.
        playThruMatrix.setToolTip(getPlayThruHelpText(shouldBeEnabled) + " " + rowToUpdate, cell);
    }
    
    public void playThruToggled(Object sender) {
        // In track mode the selected cell is the one just clicked, and its tag gives the channel
        // to update.
        NSButtonCell cell = (NSButtonCell) playThruMatrix.selectedCell();
        
        if (cell.state() == NSCell.OnState) {
            chanConfig.setChannelPlayThru(cell.tag(), true);
        } else {
            chanConfig.setChannelPlayThru(cell.tag(), false);
        }
    }

    /**
     * The enabling flag chooses between the active and not-applicable wording. The caller appends
     * the channel number.
     */
    String getDecibelHelpText(boolean enabling) {
        if (enabling) {
            return NSBundle.localizedString("Input Volume in decibels: ch");
        } else {
            return NSBundle.localizedString("Not-applicable for channel");
        }
    }
	
    String getMuteHelpText(boolean enabling) {
        if (enabling) {
            return NSBundle.localizedString("Input Mute, channel");
        } else {
            return NSBundle.localizedString("Device doesn't support muting channel");
        }
    }
    
    String getSliderHelpText(boolean enabling) {
        if (enabling) {
            return NSBundle.localizedString("Input Volume: ch");
        } else {
            return NSBundle.localizedString("Device doesn't allow changing the volume on channel");
        }
    }
	
    String getScalarHelpText(boolean enabling) {
        if (enabling) {
            return NSBundle.localizedString("Input Volume (Scalar Value): ch");
        } else {
            return NSBundle.localizedString("Not-applicable for channel");
        }
    }

    String getPlayThruHelpText(boolean enabling) {
        if (enabling) {
            return NSBundle.localizedString("Play Through, channel");
        } else {
            return NSBundle.localizedString("Not-applicable for channel");
        }
    }
}
