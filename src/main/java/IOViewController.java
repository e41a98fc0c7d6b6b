/*
 * Keeps Cocoa popup menus in step with the Core Audio hardware: one popup lists every live device
 * for selection, and three more show the default input, default output and system output devices.
 * createDeviceLists scans the hardware, merges same-named devices whose UIDs share a prefix into
 * one IODeviceProperties entry, and fills audioDeviceProperties plus index vectors that map popup
 * positions to entries. Hardware property listeners only raise flags; a repeating 0.6 s timer
 * calls updateDeviceList, which acts on at most one flag per tick by rebuilding the lists or
 * reselecting a popup. A choice made in a popup is written back to the hardware as a device ID
 * through one shared 4-byte memory object. The enable and disable methods swap real and
 * placeholder views inside the input and output boxes.
 */
import com.apple.audio.CAException;
import com.apple.audio.CAObject;
import com.apple.audio.hardware.AHardwarePropertyListener;
import com.apple.audio.hardware.AudioDevice;
import com.apple.audio.hardware.AudioHardware;
import com.apple.audio.util.CAFString;
import com.apple.audio.util.CAMemoryObject;
import com.apple.cocoa.application.NSBox;
import com.apple.cocoa.application.NSPopUpButton;
import com.apple.cocoa.application.NSView;
import com.apple.cocoa.foundation.NSBundle;
import com.apple.cocoa.foundation.NSNotificationCenter;
import com.apple.cocoa.foundation.NSRect;
import com.apple.cocoa.foundation.NSRunLoop;
import com.apple.cocoa.foundation.NSSelector;
import com.apple.cocoa.foundation.NSSize;
import com.apple.cocoa.foundation.NSTimer;

import java.util.Vector;

/** <p> Controller for the audio device view </p> */
public class IOViewController implements AHardwarePropertyListener
{
	// 'uid '
	static final int kAudioDeviceUID = 1969841184;

	//IBOutlets
    NSPopUpButton		audioDevicePopup;
    /**
     * Item p of the input popup shows the entry at inputIndexes[p], and item p of both output
     * popups shows the entry at outputIndexes[p]. These positions are not indexes into
     * audioDeviceProperties.
     */
    NSPopUpButton		defaultInputPopup;
    NSPopUpButton		defaultOutputPopup;
    NSPopUpButton		systemOutputPopup;

	InputController		inputController;
	OutputController	outputController;

	/**
	 * Placeholder shown in inputBox in place of inputView while input is disabled;
	 * disabledOutputView does the same for outputBox.
	 */
	NSView				disabledInputView;
	NSView				disabledOutputView;

	NSView				inputView;
	NSView				outputView;

	NSBox				inputBox;
	NSBox				outputBox;

	/**
	 * Box content height recorded at the last view swap. The change since then is added to the
	 * height of the view being swapped in.
	 */
	float 				inputViewHeight;
	float 				outputViewHeight;

	/**
	 * Set on the first enable or disable call, so the height is captured once before any swap
	 * happens.
	 */
	boolean 			inputViewHeightValid = false;
	boolean 			outputViewHeightValid = false;

	/**
	 * Tell which of the two views is currently in each box. They let enable and disable return
	 * early when nothing needs to change.
	 */
	boolean 			showingDisabledInput = false;
	boolean 			showingDisabledOutput = false;
	
	/**
	 * Count of hardware devices from the last scan, including dead and merged ones, so it can
	 * exceed audioDeviceProperties.size(). Zero makes getCurrentIODeviceProperties return null.
	 */
	public int			numDevices = 0;
	
	//True if the built-in audio controller is selected in the popup
	public boolean		usingBuiltIn = false;

	//For updating device popups
	public boolean				deviceListNeedsUpdating = false;
	/**
	 * Set by execute and cleared by updateDeviceList or the matching set method. They carry
	 * hardware changes over to the next timer tick.
	 */
	public boolean				inputPopupNeedsUpdating = false;
    public	boolean				outputPopupNeedsUpdating = false;
    public	boolean				systemPopupNeedsUpdating = false;
    
	IOViewWindowController		windowController;
	
	//Set in awakeFromNib() method
	public	boolean 			inited = false;

	/**
	 * True when the selected device has no input streams, or while the input placeholder is shown.
	 */
	public boolean				inputDisabled = false;
	public boolean				outputDisabled = false;

    /**
     * Name of the notification setAudioDevice posts after each device selection.
     */
    public static String DeviceDidChangeNotification = "DeviceDidChangeNotification";

	public static String 	kUnknownDeviceKey = "Unknown device";
	public static String	kNoDevicesKey = "No Available Devices";
    
    public static int		kHardwarePropertySize4 = 4;
    /**
     * Single buffer reused by every default and system setter to pass one device ID to
     * AudioHardware.setProperty. It holds 4 bytes, written at offset 0.
     */
    CAMemoryObject			hardwareProperty4 = new CAMemoryObject(kHardwarePropertySize4, false);

	/**
	 * Position of the selected device in both audioDevicePopup and audioDeviceProperties. Both use
	 * the same order, so one number serves for each. It is -1 until setAudioDevice first runs.
	 */
	int						currentIndex = -1;
	int						currentInputIndex;
	int						currentOutputIndex;

	/**
	 * Holds one IODeviceProperties per live device. An entry may wrap a merged pair of hardware
	 * devices.
	 */
	Vector					audioDeviceProperties;
	
	/**
	 * Index into audioDeviceProperties of the device currently set in each role, or -1 when it is
	 * unknown. The FromIndex setters use it to skip writing a device that is already set.
	 */
	int						inputDeviceIndex = -1;
	int						outputDeviceIndex = -1;
	int						systemDeviceIndex = -1;
    /**
     * Map popup positions to list indexes. Example: entries [A input only, B output only, C both]
     * give inputIndexes [0, 2] and outputIndexes [1, 2].
     */
    Vector					outputIndexes;
    Vector					inputIndexes;
    
    NSTimer 				updateTimer;
    
	/** <p> Called after loading the nib file </p> */
    public void awakeFromNib() 
    {
		// The vectors must exist before createDeviceLists runs, because it clears and fills them.
		audioDeviceProperties = new Vector();
        outputIndexes = new Vector();
        inputIndexes = new Vector();
		createDeviceLists();	//scan for devices
		
		//register property listeners; they flag changes that the update timer
		//then applies to the UI
		try {
			// Listener callbacks arrive in execute, which only sets flags; the timer applies the
			// changes to the popups.
			AudioHardware.addPropertyListener(1682533920, this);	// default input device
			AudioHardware.addPropertyListener(1682929012, this);	// default output device
			AudioHardware.addPropertyListener(1934587252, this);	// system output device
			AudioHardware.addPropertyListener(1684370979, this);	// device list
		} catch(CAException cae) {
		//failure of adding the listeners is not fatal
		}		
		
		// Fires every 0.6 s on the current run loop.
		updateTimer = new NSTimer(0.600, this,
                                 new NSSelector("updateDeviceList", new Class[] { Object.class }),
                                 null, true);
		// The timer repeats (last argument true) and calls updateDeviceList on this object. It
		// fires only once it has been added to the run loop.
		NSRunLoop.currentRunLoop().addTimerForMode(updateTimer, "NSDefaultRunLoopMode");

		// Set only after the lists, listeners and timer are all in place.
		inited = true;
    }

	/** <p> Called when the default input popup changes </p> */
	public void setDefaultInput(Object sender) 
    {
        // The popup position is converted to a list index through inputIndexes inside
        // setDefaultInputDeviceFromIndex.
        setDefaultInputDeviceFromIndex(defaultInputPopup.indexOfSelectedItem());
    }

	/** <p> Called when the default output popup changes </p> */
	public void setDefaultOutput(Object sender) 
    {
        setDefaultOutputDeviceFromIndex(defaultOutputPopup.indexOfSelectedItem());
    }
    
	/** <p> Called when the system output popup changes </p> */
	public void setSystemOutput(Object sender) 
    {
        setSystemOutputDeviceFromIndex(systemOutputPopup.indexOfSelectedItem());
    }

	/** <p> Called when a new audio device is selected </p> */
	public void setAudioDevice(Object sender) 
    {
		// The popup position doubles as the index into audioDeviceProperties, because
		// createDeviceLists adds popup items in list order.
		int index = audioDevicePopup.indexOfSelectedItem();
		outputDisabled = false;
		inputDisabled = false;
		// The built-in device is recognised by its localized title. A title made unique with
		// trailing spaces does not match it.
		if (index == audioDevicePopup.indexOfItemWithTitle(NSBundle.localizedString("Built-in audio controller"))) {
			usingBuiltIn = true;
		} else {
			usingBuiltIn = false;
		}
		// currentIndex is set before the UI refresh and before any listener of the notification
		// can call getCurrentDevice.
		currentIndex = index;
		updateUIForDevice(index);
		IODeviceProperties props = (IODeviceProperties)audioDeviceProperties.get(index);
		if (props.isInputDevice()) {
			// Stream 0 becomes the current stream for each direction the device supports; a
			// missing direction only sets the disabled flag.
			props.setCurrentInputStream(0);
		} else {
			inputDisabled = true;
		}
		
		if (props.isOutputDevice()) {
			props.setCurrentOutputStream(0);
		} else {
			outputDisabled = true;
		}
		
       	// Posted only after the disabled flags and current streams are updated, so observers see
       	// the new state.
       	NSNotificationCenter.defaultCenter().postNotification(DeviceDidChangeNotification, this, null);
    }
    
    public void updateDeviceList(Object sender)
    {
    	try {    
			// Each tick handles at most one flag, in this order. Example: if the device list and
			// default input both change, the first tick rebuilds the lists and the next tick, 0.6
			// s later, reselects the input popup.
			if (deviceListNeedsUpdating) {
				deviceListNeedsUpdating = false;
				createDeviceLists();
			}		
			else if(systemPopupNeedsUpdating)
			{
				systemPopupNeedsUpdating = false;
				
				// The current hardware value is read and passed to the set method, which clears
				// the flag again and selects or adds the matching popup item.
				setSystemOutputDevice(AudioHardware.getSystemOutputDevice());
			}
			else if(outputPopupNeedsUpdating)
			{
				outputPopupNeedsUpdating = false;
				
				setDefaultOutputDevice(AudioHardware.getDefaultOutputDevice());
			}
			else if(inputPopupNeedsUpdating)
			{
				inputPopupNeedsUpdating = false;
				
				setDefaultInputDevice(AudioHardware.getDefaultInputDevice());
			}
		 } catch (CAException cae) {
		 		//failure of updating the devices is not fatal
		}		
    }
			 
    //implementation of the AHardwarePropertyListener interface
    public int execute(int inPropertyID) 
    {
        // Called for each registered property. It only marks which popup is stale; IDs not listed
        // here are ignored.
        switch(inPropertyID) {
        	case 1684370979:	// device list
				deviceListNeedsUpdating = true;
				break;
			case 1682533920:	// default input device
         		inputPopupNeedsUpdating = true;
         		break;
       	 	case 1682929012:	// default output device
				outputPopupNeedsUpdating = true;
				break;
			case 1934587252:	// system output device
				systemPopupNeedsUpdating = true;
				break;
		}
    
		// Returns 0 in every case.
		return 0;
    }
    
	/** <p> Update the default output device </p> */
	public void setDefaultOutputDevice(AudioDevice device) 
    {
		// This is an index into audioDeviceProperties, which must then be found among the output
		// popup positions.
		int index = indexOfDevice(device, ViewController.kIsOutput);
		outputPopupNeedsUpdating = false;
		if(index != -1)
		{
			// Finds the popup position that shows list entry index, because the setter below takes
			// a popup position.
			for(int i = 0; i < outputIndexes.size(); i++)
			{
				if (((Integer)outputIndexes.elementAt(i)).intValue() == index) {
					// The Unknown item is always appended after the real devices, so removing it
					// does not shift the position i found above.
					if (defaultOutputPopup.itemWithTitle(NSBundle.localizedString(kUnknownDeviceKey)) != null) {
						defaultOutputPopup.removeItemWithTitle(NSBundle.localizedString(kUnknownDeviceKey));
					}

					setDefaultOutputDeviceFromIndex(i);
					return;
				}
			}
		}
		//device is not in our list, show it as unknown
        try
        {
			// The device is missing from the output list. Its ID is still written to the default
			// output property, and the popup shows an Unknown item.
			if (AudioHardware.getPropertyInfoWritable(1682929012)) {
		
				kHardwarePropertySize4 = AudioHardware.getPropertyInfoSize(1682929012);

				hardwareProperty4.setIntAt(0, CAObject.ID(device));

				AudioHardware.setProperty(1682929012, hardwareProperty4);
			
				defaultOutputPopup.addItem(NSBundle.localizedString(kUnknownDeviceKey));
				defaultOutputPopup.selectItemWithTitle(NSBundle.localizedString(kUnknownDeviceKey));
				// Reset to -1 so a later popup choice is never skipped as already set.
				outputDeviceIndex = -1;
			}
        }
        catch(CAException cae)
        {
            cae.printStackTrace();
        }
    }
    
	/** <p> Update the default output device </p> */
	public void setDefaultOutputDeviceFromIndex(int index) 
    {
		// index is a popup position and must be below outputIndexes.size(); elementAt throws
		// ArrayIndexOutOfBoundsException otherwise.
		int deviceIndex = ((Integer)outputIndexes.elementAt(index)).intValue();
		
		// The hardware is left alone when this list entry is already the default output.
		if(deviceIndex == outputDeviceIndex){// do nothing because device is already set to this
			return;
		}
		try {
			AudioDevice device = getDeviceFromIndex(deviceIndex, ViewController.kIsOutput);
		
			// Only an entry that provides output is written; otherwise the method does nothing.
			if(deviceAtIndexIsOutput(deviceIndex)) {
				// Read-only property: neither the hardware, the stored index nor the popup
				// changes.
				if (AudioHardware.getPropertyInfoWritable(1682929012)) {
		
					kHardwarePropertySize4 = AudioHardware.getPropertyInfoSize(1682929012);

					hardwareProperty4.setIntAt(0, CAObject.ID(device));

					AudioHardware.setProperty(1682929012, hardwareProperty4);
					outputDeviceIndex = deviceIndex;	
					// The stored index and popup selection change only after setProperty returns.
					// A CAException leaves both as they were.
					defaultOutputPopup.selectItemAtIndex(index);
				}
			}
        }
        catch(CAException cae)
        {
            cae.printStackTrace();
        }
    }

	/** <p> Update the system output device </p> */
	public void setSystemOutputDevice(AudioDevice device) 
    {	
		// Same steps as setDefaultOutputDevice, but for the system output property and popup; both
		// popups share outputIndexes.
		int index = indexOfDevice(device, ViewController.kIsOutput);
		systemPopupNeedsUpdating = false;
		if(index != -1)
		{
			for(int i = 0; i < outputIndexes.size(); i++)
			{
				if (((Integer)outputIndexes.elementAt(i)).intValue() == index) {
					if (systemOutputPopup.itemWithTitle(NSBundle.localizedString(kUnknownDeviceKey)) != null) {
						systemOutputPopup.removeItemWithTitle(NSBundle.localizedString(kUnknownDeviceKey));
					}

					setSystemOutputDeviceFromIndex(i);
					return;
				}
			}
		}
		//device is not in our list, show it as unknown
        try
        {
			// Unlisted device: its ID is still written to the system output property and shown as
			// Unknown.
			if (AudioHardware.getPropertyInfoWritable(1934587252)) {
				kHardwarePropertySize4 = AudioHardware.getPropertyInfoSize(1934587252);

				hardwareProperty4.setIntAt(0, CAObject.ID(device));

				AudioHardware.setProperty(1934587252, hardwareProperty4);
			
				systemOutputPopup.addItem(NSBundle.localizedString(kUnknownDeviceKey));
				systemOutputPopup.selectItemWithTitle(NSBundle.localizedString(kUnknownDeviceKey));
				systemDeviceIndex = -1;
			}
        }
        catch(CAException cae)
        {
            cae.printStackTrace();
        }
    }

	/** <p> Update the system output device </p> */
	public void setSystemOutputDeviceFromIndex(int index) 
    {	
		// index is a position in systemOutputPopup, translated through the same outputIndexes as
		// the default output popup.
		int deviceIndex = ((Integer)outputIndexes.elementAt(index)).intValue();
		
		if(deviceIndex == systemDeviceIndex){// do nothing because device is already set to this
			return;
		}
		try {
			AudioDevice device = getDeviceFromIndex(deviceIndex, ViewController.kIsOutput);
			// The device is written only if its entry provides output and the property is
			// writable.
			if(deviceAtIndexIsOutput(deviceIndex)) {
				if (AudioHardware.getPropertyInfoWritable(1934587252)) {
		
					kHardwarePropertySize4 = AudioHardware.getPropertyInfoSize(1934587252);

					hardwareProperty4.setIntAt(0, CAObject.ID(device));

					AudioHardware.setProperty(1934587252, hardwareProperty4);
					systemDeviceIndex = deviceIndex;
					systemOutputPopup.selectItemAtIndex(index);
			
				}
			}
        }
        catch(CAException cae)
        {
            cae.printStackTrace();
        }
    }

	/** <p> Update the default input device </p> */
	public void setDefaultInputDevice(AudioDevice device) 
    {
		// Same flow as the output version, but it searches inputIndexes and uses the default input
		// property.
		int index = indexOfDevice(device, ViewController.kIsInput);
		
		inputPopupNeedsUpdating = false;
		if(index != -1)
		{
			for(int i = 0; i < inputIndexes.size(); i++)
			{
				if (((Integer)inputIndexes.elementAt(i)).intValue() == index) {
					if (defaultInputPopup.itemWithTitle(NSBundle.localizedString(kUnknownDeviceKey)) != null) {
						defaultInputPopup.removeItemWithTitle(NSBundle.localizedString(kUnknownDeviceKey));
					}

					setDefaultInputDeviceFromIndex(i);
					return;
				}
			}
		}
		//device is not in our list, show it as unknown
        try
        {
			// Unlisted input device: its ID is written anyway and the popup shows Unknown.
			if (AudioHardware.getPropertyInfoWritable(1682533920)) {
		
				kHardwarePropertySize4 = AudioHardware.getPropertyInfoSize(1682533920);

				hardwareProperty4.setIntAt(0, CAObject.ID(device));

				AudioHardware.setProperty(1682533920, hardwareProperty4);
			
				defaultInputPopup.addItem(NSBundle.localizedString(kUnknownDeviceKey));
				defaultInputPopup.selectItemWithTitle(NSBundle.localizedString(kUnknownDeviceKey));
				inputDeviceIndex = -1;
			}
        }
        catch(CAException cae)
        {
            cae.printStackTrace();
        }
    }

	/** <p> Update the default input device </p> */
	public void setDefaultInputDeviceFromIndex(int index) 
    {
		// index is a position in defaultInputPopup and must be below inputIndexes.size().
		int deviceIndex = ((Integer)inputIndexes.elementAt(index)).intValue();
		
		if(deviceIndex == inputDeviceIndex){// do nothing because device is already set to this
			return;
		}
		try {
			AudioDevice device = getDeviceFromIndex(deviceIndex, ViewController.kIsInput);
			// Only an entry that provides input is written as the default input.
			if(deviceAtIndexIsInput(deviceIndex)) {
				if (AudioHardware.getPropertyInfoWritable(1682533920)) {
		
					kHardwarePropertySize4 = AudioHardware.getPropertyInfoSize(1682533920);

					hardwareProperty4.setIntAt(0, CAObject.ID(device));

					AudioHardware.setProperty(1682533920, hardwareProperty4);
			
			
					inputDeviceIndex = deviceIndex;	
					defaultInputPopup.selectItemAtIndex(index);
				}
			}
        }
        catch(CAException cae)
        {
            cae.printStackTrace();
        }
    }

	/** <p> Get the device list, populate the device switching popup </p> */
    public void createDeviceLists()
    {
        try
        {
            // The hardware order of this array defines the list order below, minus dead devices
            // and merged partners.
            AudioDevice[] audioDevices = AudioHardware.getAudioDevices();
            String	deviceName;      
            boolean 	skipItem[] = null;

			numDevices = audioDevices.length;


			// All entries start false. An entry is set true once that device has been merged into
			// an earlier entry, so it is not listed twice.
			skipItem = new boolean[numDevices];

			// The old entries are dropped before rescanning; the popups are cleared later, once
			// the new list is complete.
			audioDeviceProperties.clear();  
				
			for(int i = 0; i < numDevices; i++) {
				// Dead devices get no entry, so list indexes can differ from hardware array
				// indexes.
				if ( !skipItem[i] && isDeviceAlive(audioDevices[i])) {
				
					deviceName = audioDevices[i].getName();
					
					// After the loop below, j is the first later device with the same name, or
					// numDevices if there is none.
					int j = i + 1;
					boolean match = false;
						
					// Only the first later device with the same name is tested. If its UID prefix
					// differs, the search stops with no merge.
					for (j = i+1; j < numDevices; j++) {
						if (audioDevices[j].getName().equals(deviceName)) {
							match = doDeviceIDsMatch(audioDevices[i], audioDevices[j]);
							break;
						}
					}
					
					IODeviceProperties theProps = null;
		
					if(match){  // combine two devices with the same name and UID prefix into one entry
						AudioDevice deviceA, deviceB;
						deviceA = audioDevices[i];
						deviceB = audioDevices[j];
						
						// The device that has input streams is passed first. Example: "X" at 2 is
						// output only and "X" at 5 has input, so the entry is built from device 5
						// then device 2, and skipItem[5] becomes true.
						if(deviceA.getInputStreams().length > 0) {
							theProps = new IODeviceProperties(deviceA, deviceB, i, j, 0);
						} else {
							theProps = new IODeviceProperties(deviceB, deviceA, j, i, 0);
						}
						// The partner is neither listed separately nor checked for liveness on its
						// own.
						skipItem[j] = true;
					} else {
						theProps = new IODeviceProperties(audioDevices[i], i, 0);
					}
					audioDeviceProperties.add(theProps);
				}
			}
		   // clear popups for new list
			audioDevicePopup.removeAllItems();
			// Every popup and index vector is rebuilt from scratch, in the same order as
			// audioDeviceProperties.
			defaultInputPopup.removeAllItems();
			defaultOutputPopup.removeAllItems();
			systemOutputPopup.removeAllItems();
			inputIndexes.clear();
			outputIndexes.clear();

			IODeviceProperties theProp;
			String str;
			
			//for each device in the audioDeviceProperties array, add a item to the popup
			for(int i = 0; i < audioDeviceProperties.size(); i++) {
				theProp = (IODeviceProperties)audioDeviceProperties.get(i);
				str = theProp.getName();
				// Trailing spaces make each title unique, because the popup cannot tell items
				// apart by title otherwise. Example: two entries named "Mic" become "Mic" and "Mic
				// ".
				while (audioDevicePopup.indexOfItemWithTitle(str) != -1)
				{
					str = str + " ";
				}
				
				audioDevicePopup.addItem(str);

				//if input add to input providing list and add index to input indexes
				if(theProp.isInputDevice()) 
				{
					// The same title string is reused, so one device reads the same in every
					// popup.
					inputIndexes.add(new Integer(i));
					defaultInputPopup.addItem(str);
				}
					
				//if output add to output providing lists and add index to output indexes
				if(theProp.isOutputDevice()) 
				{
					outputIndexes.add(new Integer(i));
					defaultOutputPopup.addItem(str);
					systemOutputPopup.addItem(str);
				}
			}	
			
			// Starts at 0; it is replaced by the built-in device's position, or kept at 0 if that
			// title is absent.
			int index = 0;
			if(audioDevices.length > 0) {
                
		 // select the built in controller
				index = audioDevicePopup.indexOfItemWithTitle(NSBundle.localizedString("Built-in audio controller"));
				if (index == -1) {
					usingBuiltIn = false;

					index = 0;
				} else {
					usingBuiltIn = true;
				}
	
				audioDevicePopup.selectItemAtIndex(index);
	
				// Applies the selection just made: it refreshes the three popups, sets current
				// streams and posts the change notification.
				setAudioDevice(this);

			} else {
				// With no hardware devices, the selection popup shows a disabled placeholder and
				// both views switch to their placeholders.
				audioDevicePopup.addItem(NSBundle.localizedString("No Available Devices"));
                audioDevicePopup.setEnabled(false);
				updateUIForDevice(-1);
                disableInput();
                disableOutput();
			}
			// The flag is cleared here as well, so a rebuild started from awakeFromNib does not
			// repeat on the first tick.
			deviceListNeedsUpdating = false;
		}
		catch(CAException cae){}
	}
	
	//Does the device at this index provide output?
	boolean deviceAtIndexIsOutput(int index)
	{
		// index is a list index, not a popup position.
		IODeviceProperties devProps = (IODeviceProperties)audioDeviceProperties.get(index);
		
		return devProps.isOutputDevice();
	}

	//Does the device at this index provide input?
	boolean deviceAtIndexIsInput(int index)
	{
		IODeviceProperties devProps = (IODeviceProperties)audioDeviceProperties.get(index);
		
		return devProps.isInputDevice();
	}

    /**
     * Only -1 is special-cased. Any other index is not used: the three popups are reselected from
     * the current hardware defaults.
     */
    void updateUIForDevice(int index) 
    {
	
	if (index == -1) {
		defaultInputPopup.addItem(NSBundle.localizedString("No Available Devices"));
            defaultInputPopup.setEnabled(false);
            defaultOutputPopup.addItem(NSBundle.localizedString("No Available Devices"));
            defaultOutputPopup.setEnabled(false);
            systemOutputPopup.addItem(NSBundle.localizedString("No Available Devices"));
            systemOutputPopup.setEnabled(false);
		return;
	}
	//init some variables
	IODeviceProperties tempProps = null;
        
		try {
			// The default input is matched by device ID against the input side of each listed
			// entry.
			AudioDevice device = AudioHardware.getDefaultInputDevice();
	
			boolean found = false;
            defaultInputPopup.setEnabled(true);
			for(int i = 0; i < inputIndexes.size(); i++) {
				int ind = ((Integer)inputIndexes.get(i)).intValue();
				tempProps = (IODeviceProperties)audioDeviceProperties.get(ind);
				if(CAObject.ID(tempProps.getAudioDevice(ViewController.kIsInput)) == CAObject.ID(device)) {
					defaultInputPopup.selectItemAtIndex(i);
					inputDeviceIndex = ind;
					found = true;
					break;
				}
			}
			// No match: an Unknown item is added and selected. A match removes any Unknown item
			// left from an earlier refresh.
			if(!found) {
				defaultInputPopup.addItem(NSBundle.localizedString(kUnknownDeviceKey));
				defaultInputPopup.selectItemWithTitle(NSBundle.localizedString(kUnknownDeviceKey));
			} else {
				if (defaultInputPopup.itemWithTitle(NSBundle.localizedString(kUnknownDeviceKey)) != null) {
					defaultInputPopup.removeItemWithTitle(NSBundle.localizedString(kUnknownDeviceKey));
				}
			}
		} catch(CAException e) {
			// A failed hardware query leaves the input popup disabled and showing "No Available
			// Devices".
			defaultInputPopup.addItem(NSBundle.localizedString(kNoDevicesKey));
			defaultInputPopup.selectItemWithTitle(NSBundle.localizedString(kNoDevicesKey));
            defaultInputPopup.setEnabled(false);
		}
		
		try
        {
			AudioDevice device = AudioHardware.getDefaultOutputDevice();
			AudioDevice systemDevice = AudioHardware.getSystemOutputDevice();
				
				boolean systemFound = false;
				boolean defaultFound = false;

                defaultOutputPopup.setEnabled(true);
				systemOutputPopup.setEnabled(true);
			// Both the default and the system output device are searched in one pass. It stops
			// early only once both have been found.
			for(int i = 0; i < outputIndexes.size(); i++) {
				int ind = ((Integer)outputIndexes.get(i)).intValue();
				tempProps = (IODeviceProperties)audioDeviceProperties.get(ind);
				
				if(CAObject.ID(tempProps.getAudioDevice(ViewController.kIsOutput)) == CAObject.ID(device)) {
					defaultOutputPopup.selectItemAtIndex(i);
					outputDeviceIndex = ind;
					defaultFound = true;
				}
				if(CAObject.ID(tempProps.getAudioDevice(ViewController.kIsOutput)) == CAObject.ID(systemDevice)) {
					systemOutputPopup.selectItemAtIndex(i);
					systemDeviceIndex = ind;
					systemFound = true;
				}
				if(systemFound && defaultFound) {
					break;
				}
			}
			// Each output popup gets its own Unknown item when its device was not found, and loses
			// it when it was.
			if(!systemFound) {
				systemOutputPopup.addItem(NSBundle.localizedString(kUnknownDeviceKey));
				systemOutputPopup.selectItemWithTitle(NSBundle.localizedString(kUnknownDeviceKey));
			} else if (systemOutputPopup.itemWithTitle(NSBundle.localizedString(kUnknownDeviceKey)) != null) {
				systemOutputPopup.removeItemWithTitle(NSBundle.localizedString(kUnknownDeviceKey));
			}
			
			if(!defaultFound) {
				defaultOutputPopup.addItem(NSBundle.localizedString(kUnknownDeviceKey));
				defaultOutputPopup.selectItemWithTitle(NSBundle.localizedString(kUnknownDeviceKey));
			} else {
				if (defaultOutputPopup.itemWithTitle(NSBundle.localizedString(kUnknownDeviceKey)) != null) {
					defaultOutputPopup.removeItemWithTitle(NSBundle.localizedString(kUnknownDeviceKey));
				}
			}
		} catch(CAException e) {
			// Any CAException disables both output popups, even if only one of the two queries
			// failed.
			systemOutputPopup.addItem(NSBundle.localizedString(kNoDevicesKey));
			systemOutputPopup.selectItemWithTitle(NSBundle.localizedString(kNoDevicesKey));
			systemOutputPopup.setEnabled(false);
			defaultOutputPopup.addItem(NSBundle.localizedString(kNoDevicesKey));
			defaultOutputPopup.selectItemWithTitle(NSBundle.localizedString(kNoDevicesKey));
			defaultOutputPopup.setEnabled(false);
		}
    }
	
	/**
	 * Sizes a buffer from the property's reported size on input channel 0, reads the property into
	 * it, and returns the boolean at offset 0. Failures are passed to the caller.
	 */
	public static boolean getDevicePlayThruState(AudioDevice device) throws CAException 
	{
		boolean state = false;
		CAMemoryObject playThrough = new CAMemoryObject(device.getInputPropertyInfoSize(0, 1953002101), false);
		
		device.getInputProperty(0, 1953002101, playThrough);
		state = playThrough.getBooleanAt(0);
		
		return state;
	}

 	/** <p> Return the currently selected device </p> */
	public AudioDevice getCurrentDevice(boolean isInput) 
    {
		// currentIndex must already be set by setAudioDevice; get(-1) throws.
		return getDeviceFromIndex(currentIndex, isInput);
    }

    public int indexOfDevice(AudioDevice device, boolean isInput)
    {
		IODeviceProperties	tempProps;
		// The list is still null before awakeFromNib runs.
		if(audioDeviceProperties == null)
			return -1;
		
		tempProps = null;

		for(int i = 0; i < audioDeviceProperties.size(); i++) {
			tempProps = (IODeviceProperties)audioDeviceProperties.get(i);
			// isInput picks which member of a merged pair is compared. The first entry whose
			// device ID matches is returned.
			if(CAObject.ID(tempProps.getAudioDevice(isInput)) == CAObject.ID(device)) {
				return i;
			}
		}
		return -1;
    }

	public AudioDevice getDeviceFromIndex(int index, boolean isInput)
	{
		// Throws if index is outside the current list.
		return ((IODeviceProperties)audioDeviceProperties.get(index)).getAudioDevice(isInput);
	}


	/** <p> Get the currently selected device properties object </p> */
	public IODeviceProperties getCurrentIODeviceProperties() 
    {
		// A zero count from the last scan means there is no entry to return.
		if (numDevices == 0) return null;
		
		return (IODeviceProperties)audioDeviceProperties.get(currentIndex);
    }

    /** <p> Is this device properly initialized, alive and kickin' </p> */
    public boolean isDeviceAlive(AudioDevice device) 
    {
    	boolean alive = false;
    	try
        {
            // Queries the property on output channel 0. If that throws, the input side is tried
            // instead. The device counts as alive only when the first int read is 1.
            int size = device.getOutputPropertyInfoSize(0, 1818850926);
		    CAMemoryObject value = new CAMemoryObject(size, false);
            device.getOutputProperty(0, 1818850926, value);
            
            if(value.getIntAt(0) == 1){
            	alive = true;
            }
            return alive;
    	}catch(CAException cae){
    		cae.printStackTrace();
    		try
        	{
	            int size = device.getInputPropertyInfoSize(0, 1818850926);
			    CAMemoryObject value = new CAMemoryObject(size, false);
	            device.getInputProperty(0, 1818850926, value);
	            
	            if(value.getIntAt(0) == 1){
	            	alive = true;
	            }
	            return alive;
	    	}catch(CAException cae1){
	    		// Both queries failed, so the device is reported as not alive.
	    		cae1.printStackTrace();
	    		return alive;
	    	}
    	}
    }
    
    /** <p> Display output UI </p> */
    public void enableOutput()
    {
		// On the first call only, the current height is recorded as the baseline for later swaps.
		if(!outputViewHeightValid) {
			outputViewHeight = outputBox.contentView().bounds().height();
			outputViewHeightValid = true;
		}
		// The real view is already in the box, so there is nothing to swap.
		if(!showingDisabledOutput) {
			return;
		}
		
		float currHeight = outputBox.contentView().bounds().height();
		// Example: the recorded height is 200, the box is now 260 and the view is 180 high. delta
		// is 60, the view becomes 240 high, and 260 becomes the new baseline.
		float delta = currHeight - outputViewHeight;
		outputViewHeight = currHeight;
		NSSize theSize = new NSSize(outputView.bounds().width(), 
									outputView.bounds().height() + delta);
		// The real view replaces the placeholder in the box and then receives the adjusted size.
		outputBox.replaceSubview(disabledOutputView, outputView);
		outputView.setFrame(new NSRect(outputView.frame().x(), outputView.frame().y(), theSize.width(), theSize.height()));
		showingDisabledOutput = false;
		outputDisabled = false;
    }

    /** <p> Display placeholder UI </p> */
   public void disableOutput()
    {
		// Mirror of enableOutput, with the placeholder swapped in and resized by the same height
		// difference.
		if(!outputViewHeightValid) {
			outputViewHeight = outputBox.contentView().bounds().height();
			outputViewHeightValid = true;
		}
		
		if(showingDisabledOutput) {
			return;
		}
		
		float currHeight = outputBox.contentView().bounds().height();
		float delta = currHeight - outputViewHeight;
		outputViewHeight = currHeight;
		NSSize theSize = new NSSize(disabledOutputView.bounds().width(), 
										disabledOutputView.bounds().height() + delta);
		outputBox.replaceSubview(outputView, disabledOutputView);
		disabledOutputView.setFrame(new NSRect(disabledOutputView.frame().x(), disabledOutputView.frame().y(), theSize.width(), theSize.height()));
		showingDisabledOutput = true;
    }

    /** <p> Display input UI </p> */
    public void enableInput()
    {
		// Same steps as enableOutput, applied to inputBox and its two views.
		if(!inputViewHeightValid) {
			inputViewHeight = inputBox.contentView().bounds().height();
			inputViewHeightValid = true;
		}
		if(!showingDisabledInput) {
			return;
		}
		
		float currHeight = inputBox.contentView().bounds().height();
		float delta = currHeight - inputViewHeight;
		inputViewHeight = currHeight;
		NSSize theSize = new NSSize(inputView.bounds().width(), 
									inputView.bounds().height() + delta);
		inputBox.replaceSubview(disabledInputView, inputView);
		inputView.setFrame(new NSRect(inputView.frame().x(), inputView.frame().y(), theSize.width(), theSize.height()));
		showingDisabledInput = false;
		inputDisabled = false;
    }

    /** <p> Display placeholder UI </p> */
    public void disableInput()
    {
		// Mirror of enableInput. It also sets inputDisabled, so the flag matches the view now
		// shown.
		if(!inputViewHeightValid) {
			inputViewHeight = inputBox.contentView().bounds().height();
			inputViewHeightValid = true;
		}
		if(showingDisabledInput) {
			return;
		}
		
		float currHeight = inputBox.contentView().bounds().height();
		float delta = currHeight - inputViewHeight;
		inputViewHeight = currHeight;
		NSSize theSize = new NSSize(disabledInputView.bounds().width(), 
										disabledInputView.bounds().height() + delta);
		inputBox.replaceSubview(inputView, disabledInputView);
		disabledInputView.setFrame(new NSRect(disabledInputView.frame().x(), disabledInputView.frame().y(), theSize.width(), theSize.height()));
		inputDisabled = true;
		showingDisabledInput = true;
    }
    
   /** <p> Return the UID for the specified device </p> */
    public String getDeviceUID(AudioDevice device)  throws CAException
    {
		CAFString mFString;
		// Reads the 'uid ' property from channel 0 on the input side when the device has input
		// streams, otherwise from the output side.
		if(device.getInputStreams().length > 0){
			mFString = device.getInputCAFStringProperty(0, kAudioDeviceUID);
		} else {
			mFString = device.getOutputCAFStringProperty(0, kAudioDeviceUID);
		}
        return mFString.toString();
    }

    /** <p> Return true if the IDs of the 2 devices match </p> */
    public boolean doDeviceIDsMatch(AudioDevice device1, AudioDevice device2)
    {
		String 	uid1,uid2;
		boolean match = false;
		try 
		{
			// If either UID cannot be read, the CAException is swallowed and match stays false.
			uid1 = getDeviceUID(device1);
			uid2 = getDeviceUID(device2);
			int index = uid1.lastIndexOf(':');
			// Both UIDs are cut at the position of the last ':' in the first UID, then compared
			// ignoring case. "abc:0" and "ABC:1" both reduce to "abc" and match. A first UID
			// without ':' or a second UID shorter than the cut matches nothing.
			if (index < 0 || uid2.length() < index)
				return false;
			uid1 = uid1.substring(0, index);
			uid2 = uid2.substring(0, index);
			
			match = uid1.equalsIgnoreCase(uid2);
		} 
		catch (CAException cae)
		{
		}        
		return match;
    }
    
}
