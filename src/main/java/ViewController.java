/*
 * Base controller for one side of an audio device panel: it shows stream format details in a
 * property table and a format popup, and drives the master volume slider, decibel field and mute
 * button. init wires the decibel field and table to this object and starts a repeating timer.
 * Device property notifications arrive through execute, which routes each property to the matching
 * refresh method. Subclasses supply the device-specific updates, while the sliderIsUpdating flag
 * is shared between slider edits and volume refreshes.
 */
import com.apple.audio.hardware.ADevicePropertyListener;
import com.apple.audio.hardware.AudioDevice;
import com.apple.audio.hardware.AudioStream;
import com.apple.audio.util.AudioStreamDescription;
import com.apple.audio.util.CAUtils;
import com.apple.cocoa.application.NSButton;
import com.apple.cocoa.application.NSCell;
import com.apple.cocoa.application.NSColor;
import com.apple.cocoa.application.NSPopUpButton;
import com.apple.cocoa.application.NSScrollView;
import com.apple.cocoa.application.NSSlider;
import com.apple.cocoa.application.NSTableView;
import com.apple.cocoa.application.NSTextField;
import com.apple.cocoa.application.NSView;
import com.apple.cocoa.foundation.NSBundle;
import com.apple.cocoa.foundation.NSRunLoop;
import com.apple.cocoa.foundation.NSSelector;
import com.apple.cocoa.foundation.NSTimer;

import java.util.Hashtable;

public abstract class ViewController implements ADevicePropertyListener {

	/**
	 * Per-controller format and channel state; channelConfig carries the per-channel volume and
	 * mute calls, where channel 0 is the master.
	 */
	AudioStreamDescription streamDesc = null;
	ChannelConfiguration channelConfig = null;
	
	static String propertyNames[] = {
		"Format",
		"Channels",
		"Sample Rate (Hz)",
	};
	
	/**
	 * Shared by all controllers and null until createNameTable fills it, so the format-name
	 * lookups below need that call first.
	 */
	static Hashtable formatNames = null;

	NSPopUpButton formatPopup;
	NSTableView propertyTable;
	IOViewController masterController;
	NSScrollView channelView;
	NSTextField dbField;
	NSView preferredStereoView;
	NSPopUpButton leftPreferredChanPopup;
    NSPopUpButton rightPreferredChanPopup;
	NSButton muteButton;
	NSSlider volumeSlider;
	
	/**
	 * Set when the user moves the slider, so the next volume refresh leaves the slider where the
	 * user put it.
	 */
	boolean sliderIsUpdating = false;
	
	static boolean kIsInput = true;
	static boolean kIsOutput = false;
	
	NSTimer updateTimer;
	
	boolean inputPropertiesNeedUpdating = false;
	boolean outputPropertiesNeedUpdating = false;
	
	abstract void updateMuteState();
	abstract void updateInputSources();
	abstract void updatePlayThruState();
	
	abstract void populateChannelView();
	abstract AudioStreamDescription getCurrentPhysicalDescription();
	
	abstract void updateUI();
	abstract void streamDescriptionChanged();
	
	/**
	 * Requires dbField and propertyTable to be set already; the timer fires every 0.25 seconds,
	 * repeats, and targets updateProperties on this object in the default run loop mode.
	 */
	void init() {
		
		dbField.setTarget(this);
		dbField.setAction(new NSSelector("decibelTextDidChange", new Class[] { Object.class }));
		
		propertyTable.setDelegate(this);
		
		updateTimer = new NSTimer(0.25, this, new NSSelector("updateProperties", new Class[] { Object.class }), null, true);
		NSRunLoop.currentRunLoop().addTimerForMode(updateTimer, "NSDefaultRunLoopMode");	
	}
	
	void disableGlobalControls() {
		dbField.setEnabled(false);
		volumeSlider.setEnabled(false);						
		muteButton.setEnabled(false);
	}
	
	/**
	 * Writes the master scalar volume, and the flag makes the following updateVolumeDecibels skip
	 * resetting the slider once and then clear the flag.
	 */
	public void changeVolume(Object sender) {
		sliderIsUpdating = true;
		channelConfig.setChannelVolumeScalar(0, ((NSSlider)sender).floatValue());
	}
	
	/**
	 * Reads the on/off state from muteButton itself, so only the sender's type matters.
	 */
	void toggleMute(Object sender) {
		if (sender instanceof NSButton) {
			if (muteButton.state() == NSCell.OnState)
				channelConfig.setChannelMute(0, true);
			else
				channelConfig.setChannelMute(0, false);
		}
	}
	
	/**
	 * For example, with prevValue -20.0, typing -20.05 falls within 0.1 and snaps back to -20.0,
	 * so only the text is rewritten; typing 10 with a maximum of 0 clamps to 0 and writes 0 dB to
	 * the device.
	 */
	public void decibelTextDidChange(Object sender) {
		
		float prevValue, currValue;
		NSTextField theTextField;
		
		if (sender instanceof NSTextField) {
			theTextField = (NSTextField) sender;
			
			prevValue = channelConfig.getDecibelsVolume(0);
			currValue = theTextField.floatValue();
		  
			// conform the value to actual range, considering round-off.
			
			sliderIsUpdating = false;
			
			// The 0.1 tolerance is tested first, so values close to the current level are never
			// clamped.
			if (Math.abs(currValue - prevValue) < 0.1)
				currValue = prevValue;
			else if (currValue > channelConfig.getChannelMaxDecibels(0))
				currValue = (float)channelConfig.getChannelMaxDecibels(0);
			else if (currValue < channelConfig.getChannelMinDecibels(0))
				currValue = (float)channelConfig.getChannelMinDecibels(0);
				
			if (currValue == prevValue)
				theTextField.setFloatValue (currValue);
			else
				channelConfig.setChannelVolumeDecibels(0, currValue);
		}
	}
	
	void setRightPreferredChannel(Object sender) {
		
	}
	
	void setLeftPreferredChannel(Object sender) {
		
	}	
	
	void setDBValue(Object sender) {
		
	}
	
	/**
	 * Runs the refreshes in order: mute, then volume, then play-through.
	 */
	void updateGlobals() {
		updateMuteState();
		updateVolumeDecibels();
		updatePlayThruState();
	}
	
	/**
	 * Parks the slider at 0 on a 0 to 1 range before disabling it, so no stale level stays
	 * visible.
	 */
	void disableSlider() {
		volumeSlider.setMinValue(0.f);
		volumeSlider.setMaxValue(1.f);
		volumeSlider.setFloatValue(0.f);
		volumeSlider.setEnabled(false); // should be disabled		
		volumeSlider.setToolTip (NSBundle.localizedString("Disabled because the device does not have a master volume"));
	}
	
	void disableField() {
		dbField.setEnabled(false);		
		dbField.setDrawsBackground(false);
		dbField.setTextColor(NSColor.disabledControlTextColor());
		dbField.setStringValue (NSBundle.localizedString("n/a"));
		dbField.setToolTip (NSBundle.localizedString("Not-applicable because the device does not have a master volume"));				
	}
	
	/**
	 * The slider always works on a 0 to 1 scalar range, while the text field shows decibels; when
	 * channelConfig is null or the master has no decibel volume, both controls are disabled.
	 */
	void updateVolumeDecibels() {
		
		if (channelConfig != null && channelConfig.isDecibelVolumeSupported(0)) {
			
			if (!sliderIsUpdating) {
				volumeSlider.setMaxValue(1.0);
				volumeSlider.setMinValue(0.0);
				volumeSlider.setFloatValue(channelConfig.getScalarVolume(0));
				volumeSlider.setEnabled(true);
			} else
				sliderIsUpdating = false;
				
			dbField.setEnabled(true);
			dbField.setDrawsBackground(true);
			dbField.setTextColor(NSColor.blackColor());
			dbField.setFloatValue (channelConfig.getDecibelsVolume(0));
			dbField.setToolTip (NSBundle.localizedString("The master volume in decibels"));
			
		} else {
			disableSlider();
			disableField();
		}
	}

	/*****************
	 * NOTIFICATIONS *
	 *****************/
	 
	public int execute(AudioDevice device, int inChannel, boolean isInput, int inPropertyID) {
	  
        // Always returns 0, and any property not listed in the switch is ignored.
        if (inChannel!=0) return 0; // only the master channel is handled
        
        switch(inPropertyID) {
		  case 1987013732: // 'vold' (volume in decibels)
			updateVolumeDecibels();
			break;
		  // Data source and play-through changes are acted on only for the input side.
		  case 1936945763: // 'ssrc' (data source)
			if (isInput) updateInputSources();
			break;
		  case 1953002101: // 'thru' (play-through)
			if (isInput) updatePlayThruState();
			break;
		  case 1836414053: // 'mute'
			updateMuteState();
			break;
        }
        
        return 0;        
    }
    
    /**
     * Keys are the four-character strings that CAUtils.fromOSType returns for a format ID; "ac-3"
     * and "cac3" both show as AC-3.
     */
    void createNameTable() {
    
    	formatNames = new Hashtable();
    	
		formatNames.put("lpcm", new String("Linear PCM"));
		formatNames.put("ac-3", new String("AC-3"));
		formatNames.put("mpeg", new String("MPEG-1/MPEG-2 (Variable Bitrate)"));
		formatNames.put("cac3", new String("AC-3"));
		formatNames.put("1937", new String("IEC1937 Compressed Data (Constant Bitrate)"));
		formatNames.put("ima4", new String("IMA 4:1 ADPCM"));
		formatNames.put("aac ", new String("MPEG-4 AAC"));
		formatNames.put("celp", new String("MPEG-4 CELP"));
		formatNames.put("hvxc", new String("MPEG-4 HVXC"));
		formatNames.put("twvq", new String("MPEG-4 TwinVQ"));		
    }

	
	/**
	 * Index 0 builds a format label, so a 16-bit Linear PCM stream yields 16, the separator, bit,
	 * a space and then Linear PCM, and the bit count is omitted when it is 0. A reported sample
	 * rate of 0 is shown as 44100.
	 */
	Object getPropertyFromDescription(AudioStreamDescription desc, int index) {
		
		if (desc == null)
			return new String("");
		
		switch (index) {
			case 0:
				String s = "";
				if (desc.getBitsPerChannel() != 0) {
					s = desc.getBitsPerChannel() + NSBundle.localizedString("-") +
						NSBundle.localizedString("bit") + " ";
				}
				return s + NSBundle.localizedString((String)formatNames.get(CAUtils.fromOSType(desc.getFormatID())));
			
			case 1:
				return new Integer(desc.getChannelsPerFrame());
			
			case 2:
				double sampleRate = desc.getSampleRate();
				
				if (sampleRate != 0) {
					return new Double (sampleRate);
				} else {
					return new Double (44100.0);
				}
			
			case 3:
				return new Integer(desc.getBitsPerChannel());
			
			case 4:
				return new Integer(desc.getBytesPerPacket());
			
			case 5:
				return new Integer(desc.getFramesPerPacket());
			
			case 6:
				return new Integer(desc.getBytesPerFrame());
				
			default:
				return new String("");
		}
	}
	
	/**
	 * Each entry joins the channel count, sample rate and bit depth, so a 2-channel 48000 Hz
	 * 16-bit format reads 2Ch-48000.0 Hz-16bit before localization. A zero bit depth is replaced
	 * by the format name, and a zero rate is shown as 44100.
	 */
	void populatePropertiesPopupWithStreamDescription(NSPopUpButton popup, AudioStreamDescription desc[], AudioStream streams[]) {
	
		boolean match = false;
		int matchIndex = -1;
		String bitsString;
		double sampleRate;
	
		popup.removeAllItems();
		
		AudioStreamDescription streamDesc = getCurrentPhysicalDescription();
		
		for(int i=0; i<desc.length; i++)
		{
			if(desc[i].getBitsPerChannel() == 0)
				bitsString = " " + NSBundle.localizedString((String)formatNames.get(CAUtils.fromOSType(desc[i].getFormatID())));
			else
				bitsString = desc[i].getBitsPerChannel() + NSBundle.localizedString("bit");
			
			sampleRate = desc[i].getSampleRate();
			if (sampleRate==0) sampleRate=44100;
			
			popup.addItem (desc[i].getChannelsPerFrame() + NSBundle.localizedString("Ch-") + 
				sampleRate + " " + NSBundle.localizedString("Hz") + NSBundle.localizedString("-") + bitsString);
			
			// Only the first description matching the current physical format is kept; if none
			// matches, item 0 is selected.
			if (!match && IODeviceProperties.audioStreamDescriptionsMatch(streamDesc, desc[i]))
			{
				match = true;
				matchIndex = i;
			}
		}
	
		if (!match)
		{
			popup.selectItemAtIndex(0);
		} else 
			popup.selectItemAtIndex(matchIndex);
	}

	 /**
	  * The row count comes from propertyNames, so the table shows three rows.
	  */
	 public int numberOfRowsInTableView(NSTableView tableView) {
		return propertyNames.length;
	 }
	 
	/**
	 * Always returns <code>false</code>.
	 * @return <code>false</code>
	 */
	 public boolean tableViewShouldSelectRow(NSTableView aTableView, int rowIndex) {
		return false;
	 }
}
