/*
 * Shows and edits the output side of the selected audio device. On nib load and on each
 * device-change notification, updateUI reads the master controller's current device properties. It
 * disables the controls when there are none or output is disabled; for an output device it fills
 * the format popup, property table and channel view. The channel configuration and its view are
 * built once and then updated in place. A stream description change only sets a flag, which
 * updateProperties later applies by passing this controller to the master controller.
 */
import com.apple.audio.CAException;
import com.apple.audio.util.AudioStreamDescription;
import com.apple.cocoa.application.NSCell;
import com.apple.cocoa.application.NSTableColumn;
import com.apple.cocoa.application.NSTableView;
import com.apple.cocoa.foundation.NSBundle;
import com.apple.cocoa.foundation.NSNotification;
import com.apple.cocoa.foundation.NSNotificationCenter;
import com.apple.cocoa.foundation.NSRect;
import com.apple.cocoa.foundation.NSSelector;

public class OutputController extends ViewController {
    
    OutputChannelView theOutputView;
    
    public OutputController() {
        super();
    }
    
    /**
     * The name table is built only while formatNames is still null. When the master controller is
     * inited and has zero devices, the method returns before registering for notifications or
     * adding listeners.
     */
    public void awakeFromNib() {
        
        if (formatNames == null) {
            createNameTable();
        }
        if ((masterController != null)  &&  (masterController.inited)) {
            updateUI();
            if (masterController.numDevices == 0) {
                disableGlobalControls();
                return;
            }
        }
        
        // The null object means device-change notifications from any sender reach
        // handleDeviceSelectionChanged.
        NSNotificationCenter.defaultCenter().addObserver(this, new NSSelector("handleDeviceSelectionChanged", new Class[] {NSNotification.class}), IOViewController.DeviceDidChangeNotification, null);
        // This check runs after updateUI, which may have just created channelConfig through
        // populateChannelView, so a newly built configuration still gets its volume and mute
        // listeners on element 0.
        if (channelConfig != null) {
            channelConfig.addDecibelVolumeListener(0);
            channelConfig.addMuteListener(0);
        }
        init();
        
    }
    
    public void handleDeviceSelectionChanged(NSNotification aNotification) {
        updateUI();
        // Listeners are added again after updateUI has pointed the configuration at the newly
        // selected device.
        if (channelConfig != null) {
            channelConfig.addDecibelVolumeListener(0);
            channelConfig.addMuteListener(0);
        }
    }
        
    public void setFormat(Object sender) {
        IODeviceProperties deviceProps = masterController.getCurrentIODeviceProperties();
        // The popup position is used directly as the format index, so it relies on the popup being
        // filled in the order of getOutputDescriptions.
        deviceProps.setCurrentOutputFormat(0, formatPopup.indexOfSelectedItem());
    }
    
    public void setOutputStream() {
        IODeviceProperties deviceProps = masterController.getCurrentIODeviceProperties();
        // The stream index is fixed at 0, and the popup is refilled only when the device's current
        // output stream differs, so repeated calls do nothing.
        int selectedStream = 0;
        if (deviceProps.outputStreamIndex != selectedStream) {
            deviceProps.setCurrentOutputStream(selectedStream);
            populateOutputStreamPopup(selectedStream);
        }
    }
    
    AudioStreamDescription getCurrentPhysicalDescription() {
        IODeviceProperties deviceProps = masterController.getCurrentIODeviceProperties();
        AudioStreamDescription desc = null;
        // A CAException is swallowed, and the caller then receives null.
        try {
            desc = deviceProps.getPhysicalDescriptionFromCurrentOutputStream();
        } catch (CAException cae) {
        }
        return desc;
    }

    void updatePlayThruState() {
    } 
    
    void updateInputSources() {
    }
    
    public Object tableViewObjectValueForLocation(NSTableView aTableView, NSTableColumn tc, int rowIndex) {
        // The "Property" column shows the localized name for the row. Any other column shows the
        // matching value from streamDesc.
        if (((String)tc.identifier()).equals("Property")) {
            return NSBundle.localizedString(propertyNames[rowIndex]);
        } else {        
            return getPropertyFromDescription(streamDesc, rowIndex);
        }
    }
    
    void populateOutputStreamPopup(int index) {
        IODeviceProperties deviceProps = masterController.getCurrentIODeviceProperties();
        deviceProps.getOutputStreams();
    }

    void populateOutputPropertiesPopup() {
        IODeviceProperties deviceProps = masterController.getCurrentIODeviceProperties();
        populatePropertiesPopupWithStreamDescription(formatPopup, deviceProps.getOutputDescriptions(), deviceProps.getOutputStreams());
        // streamDesc follows the popup's selected index after the refill, so the channel view and
        // table read the newly selected description.
        streamDesc = deviceProps.getOutputDescriptions()[formatPopup.indexOfSelectedItem()];
        populateChannelView();
        propertyTable.setNeedsDisplay(true);
    }
    
    void streamDescriptionChanged() {
        outputPropertiesNeedUpdating = true;
    }

    public void updateProperties(Object sender) {
        // The flag makes repeated calls apply the change only once until streamDescriptionChanged
        // sets it again.
        if (outputPropertiesNeedUpdating) {
            masterController.setAudioDevice(this);
            outputPropertiesNeedUpdating = false;
        }
    }
    
    void populateChannelView() {
        try {
            // Later calls reuse the existing configuration and only reconfigure theOutputView. The
            // first call creates both and installs a 300 by 40 view as the document view. On
            // failure the trace is printed and the previous state is kept.
            if (channelConfig != null) {
                channelConfig.updateConfig(masterController.getCurrentDevice(kIsOutput), streamDesc, false);
                theOutputView.configureChannelView(channelConfig);
            } else {
                channelConfig = new ChannelConfiguration(masterController.getCurrentDevice(kIsOutput), streamDesc, false, this);
                theOutputView = new OutputChannelView(new NSRect(0.0f, 0.0f, 300.0f, 40.0f), channelConfig);
                channelView.setDocumentView(theOutputView);
            }
        } catch (CAException cae) {
            cae.printStackTrace();
        }
    }
    
    void disableMute() {
        muteButton.setState(NSCell.OffState);
        muteButton.setEnabled(false);
        muteButton.setToolTip(NSBundle.localizedString("(disabled because the device's master output cannot be muted)"));
    }
    
    void updateMuteState() {
        String tooltip = NSBundle.localizedString("The master output mute for the current device");
        
        // The mute button is enabled only when a configuration exists, output is not disabled and
        // element 0 supports mute. Otherwise disableMute unchecks and disables it.
        if ((channelConfig != null) && !masterController.outputDisabled && channelConfig.isMuteSupported(0)) {
            muteButton.setEnabled(true);
            if (channelConfig.getMuteState(0)) {
                muteButton.setState(NSCell.OnState);
                muteButton.setToolTip(tooltip + " " + NSBundle.localizedString("(checked because the device is muted)"));
            } else {
                muteButton.setState(NSCell.OffState);
                muteButton.setToolTip(tooltip);
            }
        } else {
            disableMute();
        }
    }

    void updateUI() {
        IODeviceProperties deviceProps = masterController.getCurrentIODeviceProperties();
        // A device that is present but is not an output device falls through both branches,
        // leaving the controls as they were.
        if ((deviceProps == null)  ||  masterController.outputDisabled) {
            disableSlider();
            disableField();
            disableMute();
            masterController.disableOutput();
        } else if (deviceProps.isOutputDevice()) {
            deviceProps.setResponder(this, kIsOutput);
            volumeSlider.setEnabled(true);
            volumeSlider.setToolTip(NSBundle.localizedString("The main output volume of the currently selected audio device"));
            muteButton.setToolTip(NSBundle.localizedString("The master output mute for the current device"));
            // enableOutput is called only when the master controller reports that it is showing
            // disabled output.
            if (masterController.showingDisabledOutput)
                masterController.enableOutput();
            // This sets streamDesc before the table reload below reads it.
            populateOutputPropertiesPopup();
            propertyTable.setEnabled(true);
            propertyTable.reloadData();
            formatPopup.setEnabled(true);
            populateChannelView();
            updateGlobals();
        } 
    }
}
