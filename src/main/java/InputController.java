/*
 * Drives the input side of the audio device window. It fills the format popup, the stream property
 * table, the data-source popup and the per-channel view from the current input device. It also
 * relays the master volume, mute and play-through controls through a shared ChannelConfiguration
 * on channel 0. updateUI is the central refresh: device-change notifications and awakeFromNib both
 * route through it, and it rebuilds popups and the channel view in order. The data-source popup
 * and the inputSources vector are filled together, so a popup index doubles as a vector index when
 * selecting a source.
 */
import com.apple.audio.CAException;
import com.apple.audio.CAObject;
import com.apple.audio.hardware.AudioDevice;
import com.apple.audio.util.AudioStreamDescription;
import com.apple.audio.util.CAMemoryObject;
import com.apple.cocoa.application.NSButton;
import com.apple.cocoa.application.NSCell;
import com.apple.cocoa.application.NSPopUpButton;
import com.apple.cocoa.application.NSTableColumn;
import com.apple.cocoa.application.NSTableView;
import com.apple.cocoa.foundation.NSBundle;
import com.apple.cocoa.foundation.NSNotification;
import com.apple.cocoa.foundation.NSNotificationCenter;
import com.apple.cocoa.foundation.NSRect;
import com.apple.cocoa.foundation.NSSelector;

import java.util.Vector;

public class InputController extends ViewController {

    InputChannelView theInputView;
    NSPopUpButton inputSourcePopup;
    NSButton playThruButton;
    Vector inputSources = new Vector();

    public void awakeFromNib() {
        if (formatNames == null) {
            createNameTable();
        }
		
        // With no devices, the method returns early. In that case it registers no device-change
        // observer or listeners and never calls super.init.
        if ((masterController != null) && (masterController.inited)) {
            updateUI();
            if (masterController.numDevices == 0) {
                // no devices: grey out the controls
                playThruButton.setEnabled(false);
                disableGlobalControls();
                return;
            }
        } else {
            // grey out the play through button
            playThruButton.setEnabled(false);
        }
		
        NSNotificationCenter.defaultCenter().addObserver(this, new NSSelector("handleDeviceSelectionChanged", new Class[] { NSNotification.class }),
                IOViewController.DeviceDidChangeNotification, null);
		
        // Channel 0 is the master channel. Its listeners let the global controls follow changes
        // made outside this window.
        if (channelConfig != null) {
            channelConfig.addDecibelVolumeListener(0);
            channelConfig.addMuteListener(0);
            channelConfig.addPlayThruListener(0);
        }
		
        // init runs last, after the notification observer and listeners are in place.
        super.init();
    }
	
    public void handleDeviceSelectionChanged(NSNotification aNotification) {
        // updateUI may create or reconfigure channelConfig, so the listeners are added afterwards.
        updateUI();
		
        // This is needed to add a local property add to the channel configuration.  Channel representations need this listener so that 
        // they can track external changes to their values.
        if (channelConfig != null) {
            channelConfig.addDecibelVolumeListener(0);
            channelConfig.addMuteListener(0);
            channelConfig.addPlayThruListener(0);
        }
    }
	
    public void setFormat(Object sender) {
        IODeviceProperties deviceProps = masterController.getCurrentIODeviceProperties();
        // The selected popup index is applied as the current format of input stream 0.
        deviceProps.setCurrentInputFormat(0, formatPopup.indexOfSelectedItem());	
    }
	
    public void togglePlayThru(Object sender) {
        // Clicks from anything other than a button are ignored.
        if ((sender instanceof NSButton)) {
            NSButton theButton = (NSButton) sender;
			
            if (theButton.state() == NSCell.OnState) {
                channelConfig.setChannelPlayThru(0, true);
            } else {
                channelConfig.setChannelPlayThru(0, false);
            }
        }
    }

    public void setInputSource(Object sender) {
        // if they click on the disabled "None" item then leave the current source intact.
        if (inputSourcePopup.titleOfSelectedItem().equals(NSBundle.localizedString("none"))) {
            return;
        }
        // This relies on inputSources holding one ID per popup item, in the same order that
        // populateInputSourcesPopup added them.
        Integer type = ((Integer) inputSources.get(inputSourcePopup.indexOfSelectedItem()));
		
        AudioDevice device = masterController.getCurrentIODeviceProperties().getAudioDevice(kIsInput);
        try {
            // 1936945763: current data source property
            device.getInputPropertyInfoSize(0, 1936945763);
            
            // A 4-byte buffer holds the single int source ID.
            CAMemoryObject outType = new CAMemoryObject(4, false);
            outType.setIntAt(0, type.intValue());
			
            device.setInputProperty(null, 0, 1936945763, outType);
        } catch (CAException cae) {
            cae.printStackTrace();
        }
    }
	
    public final static int kAudioDevicePropertyDataSources = 1936941859;
	
    /**
     * The "Property" column shows the localized name from propertyNames. Any other column shows
     * the matching value from the current stream description.
     */
    public Object tableViewObjectValueForLocation(NSTableView aTableView, NSTableColumn aTableColumn, int rowIndex) {
        String colName = (String) aTableColumn.identifier();
        if (colName.equals("Property")) {
            return NSBundle.localizedString(propertyNames[rowIndex]);
        } else {
            return getPropertyFromDescription(streamDesc, rowIndex);
        }
    }

    void populateChannelView() {
        try {
            // Later calls reuse the existing configuration and view, so the listeners registered
            // on them stay attached.
            if (channelConfig != null) {
                channelConfig.updateConfig(masterController.getCurrentDevice(kIsInput), streamDesc, true);
                theInputView.configureChannelView(channelConfig);
            } else {
                channelConfig = new ChannelConfiguration(masterController.getCurrentDevice(kIsInput), streamDesc, true, this);
				
                // The initial frame is 300x40, which is two 20-point rows.
                theInputView = new InputChannelView(new NSRect(0.0f, 0.0f, 300.0f, 40.0f), channelConfig);
                channelView.setDocumentView(theInputView);
            }
        } catch (CAException cae) {
            cae.printStackTrace();
        }
    }
	
    void disablePlayThru() {
        playThruButton.setState(NSCell.OffState);
        playThruButton.setEnabled(false);
        playThruButton.setToolTip(NSBundle.localizedString("Disabled because the device does not support play through"));
    }
    
    void updatePlayThruState() {
        // check to see if the device and the controller support play through.
        if (channelConfig == null || masterController.inputDisabled || !channelConfig.isPlayThruSupported(0)) {
            disablePlayThru();
        } else {
            playThruButton.setEnabled(true);
            
            boolean playThruState = channelConfig.getPlayThruState(0);

            if (playThruState) {
                playThruButton.setState(NSCell.OnState);
                playThruButton.setToolTip(NSBundle.localizedString("Monitors audio from the master channel of the input device") + ' ' + NSBundle.localizedString("(checked because play through is enabled)"));
            } else {
                playThruButton.setState(NSCell.OffState);
                playThruButton.setToolTip(NSBundle.localizedString("Monitors audio from the master channel of the input device"));
            }
        }
    }
	
    void populateInputPropertiesPopup() {
        IODeviceProperties deviceProps = masterController.getCurrentIODeviceProperties();
        // The popup must be filled before its selected index is used to pick the stream
        // description.
        populatePropertiesPopupWithStreamDescription(formatPopup, deviceProps.getInputDescriptions(), deviceProps.getInputStreams());
        
        streamDesc = deviceProps.getInputDescriptions()[formatPopup.indexOfSelectedItem()];
        // The channel view is rebuilt from the newly chosen description.
        populateChannelView();
        propertyTable.setNeedsDisplay(true);
    }

    void populateInputStreamPopup(int streamID) {
        IODeviceProperties deviceProps = masterController.getCurrentIODeviceProperties();
        deviceProps.getInputStreams();
    }
    
    AudioStreamDescription getCurrentPhysicalDescription() {
        IODeviceProperties deviceProps = masterController.getCurrentIODeviceProperties();
        AudioStreamDescription physicalFormat = null;
        
        try {
            physicalFormat = deviceProps.getPhysicalDescriptionFromCurrentInputStream();
        } catch (CAException cae) {
        }

        return physicalFormat; 
    }
    
    void streamDescriptionChanged() {
        // The device is only re-applied when updateProperties later sees this flag.
        inputPropertiesNeedUpdating = true;
    }
    
    public void updateProperties(Object sender) {
        if (inputPropertiesNeedUpdating) {
            // The flag is cleared after one re-apply, so repeated calls do nothing until the
            // description changes again.
            masterController.setAudioDevice(this);
            inputPropertiesNeedUpdating = false;
        }
    }
    
    void populateInputSourcesPopup() {
        // The popup and the vector are cleared together so their indices stay aligned.
        inputSourcePopup.removeAllItems();
        inputSources.removeAllElements();
        
        AudioDevice device = masterController.getCurrentIODeviceProperties().getAudioDevice(kIsInput);
        
        try {
            // The property returns an array of 4-byte source IDs. For example, 12 bytes gives 3
            // sources.
            int sourcesLength = device.getInputPropertyInfoSize(0, kAudioDevicePropertyDataSources);
            CAMemoryObject inSources = new CAMemoryObject(sourcesLength, false);

            device.getInputProperty(0, kAudioDevicePropertyDataSources, inSources);

            int sourceCount = sourcesLength / 4;
            
            int i;
            
            for (i = 0; i < sourceCount; i++) {
                // wrap up a translation record: input source ID and output name buffer
                
                CAMemoryObject theTrans = new CAMemoryObject(4 * 4, true);
                CAMemoryObject theSource = new CAMemoryObject(4, false);
                CAMemoryObject theDestStr = new CAMemoryObject(256, false);
                
                // Copies the i-th 4-byte ID out of the list.
                CAMemoryObject.copyFromTo(inSources, i * 4, theSource, 0, 4);
               
                theTrans.setIntAt(0, CAObject.ID(theSource));		// input data
                theTrans.setIntAt(1 * 4, 4);
                theTrans.setIntAt(2 * 4, CAObject.ID(theDestStr));	// output data
                theTrans.setIntAt(3 * 4 , theDestStr.getSize());
                
                // 1936941934: translate data source ID to its name
                device.getInputProperty(0, 1936941934, theTrans);
                
                String sourceStr = theDestStr.getCStringAt(0);
                inputSourcePopup.addItem(sourceStr);
                
                // The ID is stored at the same index as the popup item just added.
                inputSources.addElement(new Integer(inSources.getIntAt((i * 4))));
            }
            
            inputSourcePopup.setEnabled(true);
        } catch (CAException cae) {
            // A failure before any source is added leaves a disabled "none" item and skips
            // selecting a current source. A failure later keeps the sources already listed.
            if (inputSources.size() == 0) {
                inputSourcePopup.addItem(NSBundle.localizedString("none"));
                inputSourcePopup.setEnabled(false);
                
                return;
            }
        }
        
        updateInputSources();
    }

    void updateInputSources() {
        AudioDevice device = masterController.getCurrentIODeviceProperties().getAudioDevice(kIsInput);

        try {
            // 1936945763: current data source property
            int sourcesLength = device.getInputPropertyInfoSize(0, 1936945763);
            CAMemoryObject currentSource = new CAMemoryObject(sourcesLength, false);

            device.getInputProperty(0, 1936945763, currentSource);

            // Integer compares by value, so indexOf finds the matching source ID.
            Integer item = new Integer(currentSource.getIntAt(0));
			
            // set the current item being displayed
            int index = inputSources.indexOf(item);
            // An unknown current source leaves the popup's selection unchanged.
            if (index != -1) {
                inputSourcePopup.selectItemAtIndex(index);
            }
        } catch (CAException cae) {
            cae.printStackTrace();
        }
    }
    
    void disableMuteButton() {
        muteButton.setState(NSCell.OffState);
        muteButton.setEnabled(false);
        muteButton.setToolTip(NSBundle.localizedString("(disabled because the device's master input cannot be muted)"));
    }
    
    void updateMuteState() {
        String tooltip = NSBundle.localizedString("The master input mute for the current device");
        
        // The same three conditions as play-through decide whether the mute button is disabled.
        if (channelConfig == null || masterController.inputDisabled || !channelConfig.isMuteSupported(0)) {
            disableMuteButton();
        } else {
            muteButton.setEnabled(true);
            
            boolean muteState = channelConfig.getMuteState(0);

            if (muteState) {
                muteButton.setState(NSCell.OnState);
                
                muteButton.setToolTip(tooltip + ' ' + NSBundle.localizedString("(checked because the recording is not enabled)"));
            } else {
                muteButton.setState(NSCell.OffState);
                muteButton.setToolTip(tooltip);
            }
        }
    }
    
    void updateUI() {
        IODeviceProperties deviceProps = masterController.getCurrentIODeviceProperties();
        // With no device properties, or with input disabled, every master control is greyed out
        // and the master controller is told to disable input.
        if(deviceProps == null || masterController.inputDisabled) {
            disableSlider();
            disableField();
            disableMuteButton();
            disablePlayThru();
            
            masterController.disableInput();
            
            return;
        } 

        // A device without input leaves the controls as they are.
        if(!deviceProps.isInputDevice()) {
            return;
        }
        
        deviceProps.setResponder(this, kIsInput);
		
        volumeSlider.setToolTip(NSBundle.localizedString("The main input volume (gain) of the selected audio device"));
        muteButton.setToolTip(NSBundle.localizedString("The master input mute for the current device"));
        playThruButton.setToolTip(NSBundle.localizedString("Monitors audio from the master channel of the input device"));
        
        if (masterController.showingDisabledInput) {
            masterController.enableInput();
        }
        
         // This sets streamDesc and builds the channel view before the source popup and table are
         // refreshed.
         populateInputPropertiesPopup();
         populateInputSourcesPopup();
        propertyTable.setEnabled(true);
        propertyTable.reloadData();
        formatPopup.setEnabled(true);
      
        // The channel view is populated again after the table and popups. updateGlobals then
        // refreshes the master controls.
        populateChannelView();
        updateGlobals();
    }
}
