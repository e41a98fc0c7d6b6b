/*
 * Wraps one audio device and one direction, input or output, so channel views can read and change
 * per-channel volume, mute and play-through, and can register for change notifications. The
 * constructor or updateConfig stores the device, then configureChannels counts the channels across
 * the device's streams and probes each channel's capabilities into arrays indexed 0..numChannels,
 * where index 0 is the master channel. The getters check those capability arrays before touching
 * the device, and they clear a flag once a read fails, so later calls return defaults without
 * asking the device again. Every device read and write goes through the single four-byte buffer
 * deviceProperty4, so concurrent calls on one instance would share that buffer. Listener
 * registration is tracked per channel and property, so each listener is added once and all of them
 * can be removed before a device switch.
 */
import com.apple.audio.CAException;
import com.apple.audio.hardware.ADevicePropertyListener;
import com.apple.audio.hardware.AudioDevice;
import com.apple.audio.hardware.AudioStream;
import com.apple.audio.util.AudioStreamDescription;
import com.apple.audio.util.AudioValueRange;
import com.apple.audio.util.CAMemoryObject;

//############################################################################
//  Class:          ChannelConfiguration
//   Extends:       Object
//  Purpose:        Provides a common gateway between the actual audio device
//                      (or pseudo-device) and the channel Views.
//  Interfaces:     None
//  Overrides:      None
//############################################################################
public class ChannelConfiguration {
    /**
     * Sum of channelsPerFrame over the device's streams in the current direction. The capability
     * and listener arrays have numChannels+1 entries so that index 0 can address the master
     * channel.
     */
    int         numChannels;
    /**
     * Device that every property call goes to. It is null after the no-argument constructor until
     * updateConfig supplies one.
     */
    AudioDevice itsDevice;
    /**
     * Listener used by the add and remove methods for every channel other than 0. It is read at
     * call time, so setLocalPropertyListener has to run before those registrations.
     */
    ChannelView localListener;
    /**
     * Listener for channel 0 and, on input, for the device-level data-source property. It is kept
     * so updateConfig can remove it from the old device and add it to the new one.
     */
    ViewController globalListener;
    /**
     * Only compared by reference in updateConfig. Channel counting uses each stream's physical
     * description instead.
     */
    AudioStreamDescription  itsDesc;
    
    // Audio device capabilities
    boolean supportsVolumeScalar [];
    /**
     * These four capability arrays are filled by configureChannels from the is*Supported probes.
     * The getters later set an entry to false when a device read fails, so that channel is not
     * queried again.
     */
    boolean supportsVolumeDecibels[];
    boolean supportsMute          [];
    boolean supportsPlayThru      [];
    /**
     * Per-channel flags for the registered property listeners. The add methods use them to skip
     * duplicates, and the remove methods and removeListeners use them to detach only what was
     * attached.
     */
    boolean hasScalarVolumeListener[];
    boolean hasDecibelsVolumeListener[];
    boolean hasMuteListener       [];
    boolean hasPlayThruListener   [];
    
    // Is this an input manager?
    boolean isInput = false;
    
    // Device property access
    int kDevicePropertySize4 = 4;
    /**
     * Shared four-byte scratch buffer for every get and set. Setters write a float or int at
     * offset 0, and getters read offset 0 after the device fills it. kDevicePropertySize4 only
     * receives the sizes the device calls return; it does not resize this buffer after
     * construction.
     */
    CAMemoryObject deviceProperty4 = new CAMemoryObject( kDevicePropertySize4, false );
    //****************************************************************************************
    // Constructor
    //****************************************************************************************
    public ChannelConfiguration() throws CAException
    {
        // These fields stay null, so every per-channel method fails until configureChannels has
        // run with a real device. The listener flag arrays start empty: nothing is registered yet.
        hasScalarVolumeListener = new boolean [0];
        // removeListeners loops over hasDecibelsVolumeListener's length. These empty arrays make a
        // first updateConfig call skip removal instead of indexing a null array.
        hasDecibelsVolumeListener = new boolean [0];
        hasMuteListener = new boolean [0];
        hasPlayThruListener = new boolean [0];
        supportsVolumeScalar = null;
        supportsVolumeDecibels = null;
        supportsMute = null;
        supportsPlayThru = null;
        itsDevice    = null;
        itsDesc      = null;
        isInput      = false;
        numChannels  = 0; 
    }
    
    //****************************************************************************************
    // Constructor
    //****************************************************************************************
    public ChannelConfiguration( AudioDevice aDevice, AudioStreamDescription desc, boolean input, ViewController vc ) throws CAException
    {
        // Assign parameters to internal members
        itsDevice = aDevice;
        itsDesc   = desc;
        isInput = input;
        // globalListener is stored here because updateConfig later reuses it to remove and re-add
        // the same data-source listener.
        globalListener = vc;
        
        // Listen on the master channel for data source changes ('ssrc')
        if (isInput)
			addDeviceListener( 0, 1936945763, vc );
        // Runs after the device fields are assigned, because getTotalChannels and every capability
        // probe read itsDevice and isInput.
        configureChannels();        
    }
    
    //************************************************************
    // Regets the channel information for a newly selected device
    //************************************************************
    public void  updateConfig( AudioDevice aDevice, AudioStreamDescription desc, boolean input ) throws CAException
    {
        // Reconfigures only when the device or the description is a different object reference.
        // Passing the same two objects again leaves the listeners and capability arrays untouched,
        // even if input differs.
        if ( !(aDevice == itsDevice) || !(desc == itsDesc) ) {
            // Listeners are removed while itsDevice and isInput still hold the old values, because
            // removeDeviceListener targets the current device and direction.
            removeListeners();
            if (isInput)
				removeDeviceListener( 0, 1936945763, globalListener );
            // Assign parameters to internal members
            itsDevice = aDevice;
            itsDesc   = desc;
            isInput = input;
            // Rebuilding the arrays resets every listener flag to false, which agrees with the
            // removals just done.
            configureChannels();
            // The data-source listener is added to the new device after configureChannels, using
            // the direction just assigned.
            if (isInput)
				addDeviceListener( 0, 1936945763, globalListener );
        }
    }

    //************************************************************
    // Returns number of channels for a specified device/direction
    //************************************************************
    int getTotalChannels( AudioDevice aDevice, boolean isInput ) 
    {
        // Counts channels by summing channelsPerFrame over every stream in the chosen direction.
        // For example, two streams of 2 and 6 channels give 8. A CAException ends the loop and
        // returns the partial sum, so a failure on the first stream yields 0.
        int nChannels = 0;
        AudioStreamDescription myDescription = null;
        try {
            AudioStream[] streams;
            if (isInput) {
				streams = aDevice.getInputStreams();
            } else {
				streams = aDevice.getOutputStreams();
            }
            for( int i=0 ; i<streams.length ; i++ ) {
				// Each stream's physical description is used here, not the itsDesc field.
				myDescription = IODeviceProperties.getPhysicalDescriptionFromStream( streams[i] );
				nChannels += myDescription.getChannelsPerFrame();
            }
        } catch( CAException cae ) {
        }
        return nChannels;
    }
    
    
    //************************************************************
    // Sets up the arrays needed to track channel capabilities
    //************************************************************
    public void configureChannels()
    {
        // Ask the device how many channels it has
        numChannels = getTotalChannels( itsDevice, isInput ); 
        // Each array gets numChannels+1 slots: slot 0 is the master channel and slots
        // 1..numChannels are the individual channels. A device with 0 channels still gets one
        // slot, so channel 0 can be probed.
        supportsVolumeScalar = new boolean [numChannels+1];
        supportsVolumeDecibels = new boolean [numChannels+1];
        supportsMute =  new boolean [numChannels+1];
        supportsPlayThru =  new boolean [numChannels+1];
        // Recreating the listener flag arrays drops any earlier true entries, so registrations
        // made before this call are no longer tracked. updateConfig calls removeListeners before
        // this point.
        hasMuteListener = new boolean [numChannels+1];
        hasDecibelsVolumeListener = new boolean [numChannels+1];
        hasScalarVolumeListener = new boolean [numChannels+1];
        hasPlayThruListener = new boolean [numChannels+1];

        // The bound is <= so that master channel 0 and every channel up to numChannels are probed.
        // Each probe queries the device four times.
        for ( int i=0; i<=numChannels ; i = i+1) {
            supportsVolumeScalar[i] = isScalarVolumeSupported(i);
            supportsVolumeDecibels[i] = isDecibelVolumeSupported(i);
            supportsMute[i] = isMuteSupported(i);
            supportsPlayThru[i] = isPlayThruSupported(i);
        }    
    }
    //####################################################
    // Returns boolean if the currently selected
    // device can support volume controls
    //####################################################
    public boolean isScalarVolumeSupported(int channel)
    {
        // A channel counts as supporting the control only if both the size query and the read
        // succeed. A CAException from either call makes the result false. The value read into
        // deviceProperty4 is not used here.
        boolean vol = true;
        
        try {
            if (isInput) {
				kDevicePropertySize4 = itsDevice.getInputPropertyInfoSize( channel, 1987013741 );
				kDevicePropertySize4 = itsDevice.getInputProperty( channel, 1987013741, deviceProperty4 );
            }else {
				kDevicePropertySize4 = itsDevice.getOutputPropertyInfoSize( channel, 1987013741 );
				kDevicePropertySize4 = itsDevice.getOutputProperty( channel, 1987013741, deviceProperty4 );
            }
        } catch( CAException cae ) {
            vol = false;
        }
        return vol;
    }

    //####################################################
    // Returns boolean if the currently selected
    // device can support decibels volume controls
    //####################################################
    public boolean isDecibelVolumeSupported(int channel)
    {
        // Same probe as isScalarVolumeSupported, but for the property ID that
        // setChannelVolumeDecibels and getDecibelsVolume use.
        boolean vol = true;
        
        try {
            if (isInput) {
				kDevicePropertySize4 = itsDevice.getInputPropertyInfoSize( channel, 1987013732 );
				kDevicePropertySize4 = itsDevice.getInputProperty( channel, 1987013732, deviceProperty4 );
            }else {
                kDevicePropertySize4 = itsDevice.getOutputPropertyInfoSize( channel, 1987013732 );
				kDevicePropertySize4 = itsDevice.getOutputProperty( channel, 1987013732, deviceProperty4 );
            }
       } catch( CAException cae ) {
           vol = false;
       }
       return vol;
    }


    //####################################################
    // Returns boolean if the currently selected
    // device can be muted
    //####################################################
    public boolean isMuteSupported(int channel)
    {
        // Probes the property ID shared with setChannelMute and isChannelMute. Support means both
        // device calls returned without a CAException.
        boolean mute = true;
   
        try {
            if (isInput) {
                kDevicePropertySize4 = itsDevice.getInputPropertyInfoSize( channel, 1836414053 );
                kDevicePropertySize4 = itsDevice.getInputProperty( channel, 1836414053, deviceProperty4 );
            } else {
                kDevicePropertySize4 = itsDevice.getOutputPropertyInfoSize( channel, 1836414053 );
                kDevicePropertySize4 = itsDevice.getOutputProperty( channel, 1836414053, deviceProperty4 );
            }
        } catch( CAException cae ) {
            mute = false;
        }
        return mute;    
    }
    
    //####################################################
    // Returns boolean if the device can play through
    //####################################################
    public boolean isPlayThruSupported(int channel) 
    {
        // Play-through is probed only in the input direction. An output configuration reports
        // false for every channel without querying the device, so supportsPlayThru stays all false
        // there.
        if (isInput) {
            try {
	            kDevicePropertySize4 = itsDevice.getInputPropertyInfoSize( channel, 1953002101);
	            kDevicePropertySize4 = itsDevice.getInputProperty( channel, 1953002101, deviceProperty4);
	    } catch (CAException cae) {
	        return false;
	    }
	    return true;
        } else {
	    return false;
        }
    }
    
    //******************************
    // Register the listeners for 
    // this direction
    //******************************
    public void addScalarVolumeListener( int channel )
    {
        // The flag check makes repeated calls for the same channel register only once. Channel 0
        // notifications go to globalListener and all other channels go to localListener.
        if ( hasScalarVolumeListener[channel] == false) {
            if( channel != 0 ) {
				addDeviceListener( channel, 1987013741, localListener);
            } else {
				addDeviceListener( channel, 1987013741, globalListener );
            }
            hasScalarVolumeListener[channel] = true;
        }
    }

    /**
     * Same pattern as addScalarVolumeListener, for the decibel property ID, tracked in
     * hasDecibelsVolumeListener.
     */
    public void addDecibelVolumeListener( int channel )
    {
    	if ( hasDecibelsVolumeListener[channel] == false) {
            if( channel != 0 ) {
				addDeviceListener( channel, 1987013732, localListener );
            } else {
				addDeviceListener( channel, 1987013732, globalListener );
            }
            hasDecibelsVolumeListener[channel] = true;
        }
    }

    /**
     * Same pattern for the mute property ID, tracked in hasMuteListener.
     */
    public void addMuteListener( int channel )
    {
    	if ( hasMuteListener[channel] == false) {
            if( channel != 0 ) {
				addDeviceListener( channel, 1836414053, localListener );
            } else {
				addDeviceListener( channel, 1836414053, globalListener );
            }
            hasMuteListener[channel] = true;
        }
    }

    /**
     * Same pattern for the play-through property ID. Registration goes to whichever direction
     * isInput selects.
     */
    public void addPlayThruListener( int channel )
    {
		if ( hasPlayThruListener[channel] == false) {
			if( channel != 0 ) {
				addDeviceListener( channel, 1953002101, localListener );
			} else {
				addDeviceListener( channel, 1953002101, globalListener );
			}
			hasPlayThruListener[channel] = true;
		}
    }
    

    
    //******************************
    // Add a listener to the device
    //******************************
    public void addDeviceListener( int channel, int propertyID, ADevicePropertyListener listener )
    {
        // Picks input or output registration on the current itsDevice from isInput. A CAException
        // is caught and ignored, and nothing is returned to the caller.
        try {
            if (isInput) {
                itsDevice.addInputPropertyListener( channel, propertyID, listener );
            } else {
                itsDevice.addOutputPropertyListener( channel, propertyID, listener );
            }
        } catch( CAException e ) {
        }
    }
    //****************************************************
    // Remove the listeners that were added to the device
    //****************************************************
    public void removeScalarVolumeListener( int channel )
    {
        // Removal uses the same channel split as adding. For channels other than 0 it passes
        // whatever localListener holds at the moment of removal. The flag is cleared whether or
        // not the device call succeeded.
        if ( hasScalarVolumeListener[channel] == true) {
            if( channel != 0 ) {
				removeDeviceListener( channel, 1987013741, localListener );
            } else {
				removeDeviceListener( channel, 1987013741, globalListener );
            }
            hasScalarVolumeListener[channel] = false;
        }
    }
    
    /**
     * Decibel counterpart of removeScalarVolumeListener.
     */
    public void removeDecibelVolumeListener( int channel )
    {
        if ( hasDecibelsVolumeListener[channel] == true) {
            if( channel != 0 ) {
				removeDeviceListener( channel, 1987013732, localListener );
            } else {
				removeDeviceListener( channel, 1987013732, globalListener );
            }
            hasDecibelsVolumeListener[channel] = false;
        }
    }
        
    /**
     * Mute counterpart of removeScalarVolumeListener.
     */
    public void removeMuteListener( int channel )
    {
    	if ( hasMuteListener[channel] == true) {
            if( channel != 0 ) {
				removeDeviceListener( channel, 1836414053, localListener );
            } else {
				removeDeviceListener( channel, 1836414053, globalListener );
            }
            hasMuteListener[channel] = false;
        }
    }

    /**
     * Play-through counterpart of removeScalarVolumeListener.
     */
    public void removePlayThruListener( int channel )
    {
    	if ( hasPlayThruListener[channel] == true) {
            if( channel != 0 ) {
				removeDeviceListener( channel, 1953002101, localListener );
            } else {
				removeDeviceListener( channel, 1953002101, globalListener );
            }
            hasPlayThruListener[channel] = false;
        }
    }
    
    //**************************************
    // Remove a listener to the device
    //**************************************
    public void removeDeviceListener( int channel, int propertyID, ADevicePropertyListener listener)
    {
        // The direction comes from the current isInput, so this reaches the side used at
        // registration only while isInput is unchanged. A CAException is ignored.
        try {
            if (isInput) {
                itsDevice.removeInputPropertyListener( channel, propertyID, listener );
            } else {
                itsDevice.removeOutputPropertyListener( channel, propertyID, listener );
            }
        } catch( CAException e ) {
        }
    }
    
    //**************************************
    // Remove all listeners for the device
    //**************************************
    public void removeListeners() 
    {
        // Walks every channel slot and uses hasDecibelsVolumeListener's length for all four
        // arrays, since configureChannels gives them the same size. Each remove call already
        // clears its own flag before the explicit reset that follows.
        for ( int i=0; i<hasDecibelsVolumeListener.length ; i++) {
            if(hasDecibelsVolumeListener[i] == true) {
            	removeDecibelVolumeListener( i );
            	hasDecibelsVolumeListener[i] = false;
            }
            if(hasScalarVolumeListener[i] == true) {
            	removeScalarVolumeListener( i );
            	hasScalarVolumeListener[i] = false;
            }
            if(hasMuteListener[i] == true) {
             	removeMuteListener( i );
            	hasMuteListener[i] = false;
            }
            if(hasPlayThruListener[i] == true) {
            	removePlayThruListener( i );
            	hasPlayThruListener[i] = false;
            } 
        }
    }
    //**************************************************
    // Lets the device do the linear->dB conversion
    // Falls back on the channel's minimum dB value.
    //**************************************************
    public float convertScalarToDecibels ( int channel, float scalar )
    {
         // Use the device capabilities to convert the scalar to decibels
        try {
			// The size query runs first, so an unsupported property throws before the buffer is
			// written. The scalar goes in at offset 0, and the device overwrites the same buffer
			// with the converted dB value, which is read back from offset 0.
			if( isInput ) {
				kDevicePropertySize4 = itsDevice.getInputPropertyInfoSize( channel, 1983013986 );  
			} else {
				kDevicePropertySize4 = itsDevice.getOutputPropertyInfoSize( channel, 1983013986 );  
			}
            deviceProperty4.setFloatAt( 0, scalar );
            if( isInput ) {
				kDevicePropertySize4 = itsDevice.getInputProperty( channel, 1983013986, deviceProperty4 );
            } else {
				kDevicePropertySize4 = itsDevice.getOutputProperty( channel, 1983013986, deviceProperty4 );
            }
            return deviceProperty4.getFloatAt( 0 );
        }catch ( CAException cae ) {
            // Fallback - use the minimum of the channel range
            return (float)getChannelMinDecibels( channel );
        }
    }
    //**************************************************
    // Let the device do the dB->linear conversion
    // Falls back on 0.
    //**************************************************
    public float convertDecibelsToScalar ( int channel, float decibels )
    {
        // Mirrors convertScalarToDecibels with the reverse-conversion property ID. The dB value is
        // written at offset 0 and the device's scalar comes back there. On a CAException it
        // returns 0.0f instead of a range-based value.
        try {            
            if( isInput ) {
				kDevicePropertySize4 = itsDevice.getInputPropertyInfoSize( channel, 1684157046 );
            } else {
				kDevicePropertySize4 = itsDevice.getOutputPropertyInfoSize( channel, 1684157046 );
            }
            deviceProperty4.setFloatAt( 0, decibels );
            if( isInput ) {
                kDevicePropertySize4 =itsDevice.getInputProperty( channel, 1684157046, deviceProperty4 );
            } else {
                kDevicePropertySize4 =itsDevice.getOutputProperty( channel, 1684157046, deviceProperty4 );
            }             
            return deviceProperty4.getFloatAt( 0 );
        } catch( CAException cae ) {
            return 0.0f;
        }
    }
    
    //*******************************
    // Sets the channel volume scalar
    //*******************************
     public void setChannelVolumeScalar( int channel, float value ) 
     {
        // If the info-size call throws, the buffer is left unchanged and nothing is sent. Because
        // any CAException is ignored, writing to an unsupported channel does nothing and reports
        // nothing.
        try {
            if (isInput) {
                kDevicePropertySize4 = itsDevice.getInputPropertyInfoSize( channel, 1987013741 );
            } else {
                kDevicePropertySize4 = itsDevice.getOutputPropertyInfoSize( channel, 1987013741 );
            }
            deviceProperty4.setFloatAt ( 0, value );
            if (isInput) {
                itsDevice.setInputProperty( null, channel, 1987013741, deviceProperty4 );
            } else {
                itsDevice.setOutputProperty( null, channel, 1987013741, deviceProperty4 );
            }
         } catch( CAException cae ) {
         }
    }

    //*******************************
    // Sets the channel volume dBs
    //*******************************
     public void setChannelVolumeDecibels( int channel, float value ) 
     {
        // Same sequence as setChannelVolumeScalar, using the decibel property ID, so value is
        // taken as decibels.
        try {
            if (isInput) {
                kDevicePropertySize4 = itsDevice.getInputPropertyInfoSize( channel, 1987013732 );
            } else {
                kDevicePropertySize4 = itsDevice.getOutputPropertyInfoSize( channel, 1987013732 );
            }
            deviceProperty4.setFloatAt ( 0, value );
            if (isInput) {
                itsDevice.setInputProperty( null, channel, 1987013732, deviceProperty4 );
            } else {
                itsDevice.setOutputProperty( null, channel, 1987013732, deviceProperty4 );
            }
         } catch( CAException cae ) {
         }
    }
   

    //******************************
    // Turns the channel mute on/off
    //******************************
    public void setChannelMute( int channel, boolean isMute ) 
    {    
        try {
            if (isInput) {
                kDevicePropertySize4 = itsDevice.getInputPropertyInfoSize( channel, 1836414053 );
            } else {
                kDevicePropertySize4 = itsDevice.getOutputPropertyInfoSize( channel, 1836414053 );
            }
            // Mute is written as an int, 1 for muted and 0 for not. isChannelMute reads it back by
            // treating any nonzero value as muted.
            deviceProperty4.setIntAt( 0, isMute ? 1 : 0 );
            if (isInput) {
			itsDevice.setInputProperty( null, channel, 1836414053, deviceProperty4 );
            } else {
			itsDevice.setOutputProperty( null, channel, 1836414053, deviceProperty4 );
            }
         } catch( CAException cae ) {
        }
    }
    
    

    //*****************************
    // Turns the channel play thru
    // input on/off
    //*****************************
    public void setChannelPlayThru( int channel, boolean playThru) 
    {
        try {
            // Always uses the input side, whatever isInput holds. A device without the property
            // throws, and that CAException is ignored.
            kDevicePropertySize4 = itsDevice.getInputPropertyInfoSize( channel, 1953002101);
            deviceProperty4.setIntAt( 0, playThru ? 1 : 0 );
            itsDevice.setInputProperty( null, channel, 1953002101, deviceProperty4);
        } catch (CAException e) {
        }
    }
    
    //*******************************
    // Gets the channel volume scalar
    //*******************************
     public float getScalarVolume( int channel) 
      {
        // Returns 0.0f when the channel is flagged unsupported or when the read fails. A failure
        // also clears supportsVolumeScalar for that channel, so later calls skip the device. The
        // channel must lie in 0..numChannels, or the array index throws.
        float scalarVolume = 0.0f;
        if (supportsVolumeScalar[channel] == true) {
            try {
                if (isInput) {
                	kDevicePropertySize4 = itsDevice.getInputPropertyInfoSize(channel, 1987013741 );
                	kDevicePropertySize4 = itsDevice.getInputProperty( channel, 1987013741, deviceProperty4 );
                } else {
                	kDevicePropertySize4 = itsDevice.getOutputPropertyInfoSize( channel, 1987013741 );
                	kDevicePropertySize4 = itsDevice.getOutputProperty( channel, 1987013741, deviceProperty4 );
                }
                scalarVolume = deviceProperty4.getFloatAt( 0 );
            } catch( CAException cae ) {
                //Don't run again
                supportsVolumeScalar[channel] = false;  
            }
        }
        return scalarVolume;
       }
    //*******************************
    // Gets the channel volume decibels
    //*******************************
     public float getDecibelsVolume( int channel ) 
     {
        // Works like getScalarVolume for the decibel property. A failed read clears
        // supportsVolumeDecibels, and 0.0f is returned in every fallback case.
        float decibelVolume = 0.0f;
        if (supportsVolumeDecibels[channel] == true) {
            try {
                if (isInput) {
                    kDevicePropertySize4 = itsDevice.getInputPropertyInfoSize( channel, 1987013732 );
                    kDevicePropertySize4 = itsDevice.getInputProperty( channel, 1987013732, deviceProperty4 );
                } else {
                    kDevicePropertySize4 = itsDevice.getOutputPropertyInfoSize( channel, 1987013732 );
                    kDevicePropertySize4 = itsDevice.getOutputProperty( channel, 1987013732, deviceProperty4 );
                }
                decibelVolume = deviceProperty4.getFloatAt( 0 );
            } catch( CAException cae ) {
                //Don't run again, this audio device is not setup to operate for volume
                 supportsVolumeDecibels[channel] = false;  
            }
        }
        return decibelVolume;
    }
   
    //*****************************************************************
    // Used to get the value range of the device for a specified channel
    //*****************************************************************
    AudioValueRange getChannelRange( int channel )
    {
         int propertySize;
         // The range starts as 0.0 to 0.0, so if the device query throws, both the minimum and
         // maximum getters return 0.0. A failure here also clears supportsVolumeDecibels for the
         // channel, which stops getDecibelsVolume from reading that channel afterwards.
         AudioValueRange theRange = new AudioValueRange( 0.0, 0.0 );
         try {
         if (isInput) {
            propertySize = itsDevice.getInputPropertyInfoSize( channel, 1986290211 );
         } else {
            propertySize = itsDevice.getOutputPropertyInfoSize( channel, 1986290211 );
         }
         if (isInput) {
            // The device fills theRange in place. The size returned by the info query is not used.
            itsDevice.getInputProperty( channel, 1986290211, theRange );
         } else {
            itsDevice.getOutputProperty( channel, 1986290211, theRange );
         }
         } catch( CAException cae ) {
            //Don't run this again, since the audio device is not set up for volume ranges
            supportsVolumeDecibels[channel] = false;
         }
         return theRange;
    }

    //*******************************
    // Returns the minimum dB value
    // for the current device channel
    //*******************************
    public double getChannelMinDecibels( int channel ) 
    {
        // Makes a fresh device query on each call. convertScalarToDecibels uses this as its
        // fallback, so a failed conversion on a channel that also has no range gives 0.0.
        return getChannelRange( channel ).getMinimum();  
    }
    
    //*******************************
    // Returns the maximum dB value
    // for the current device channel
    //*******************************
    public double getChannelMaxDecibels( int channel ) 
    {
        // Also queries the device again, so asking for both the minimum and the maximum costs two
        // range lookups.
        return getChannelRange( channel ).getMaximum();
    }

    //*******************************
    // Returns the number of channels
    // for the current device
    //*******************************
    public int getNumChannels() 
    {
        // The count excludes the master slot, so valid channel indices run from 0 to this value
        // inclusive.
        return numChannels;
    }
    //***********************
    // Get channel mute state
    //***********************
    public boolean isChannelMute( int channel ) 
    {
        // Reads the mute property as an int and treats any nonzero value as muted. It returns
        // false when the channel is unsupported or the read fails, and a failure clears
        // supportsMute so the device is not asked again.
        boolean isMute = false;
        if (supportsMute[channel] == true) {
            try {
                if (isInput) {
                    kDevicePropertySize4 = itsDevice.getInputPropertyInfoSize( channel, 1836414053 );
                    kDevicePropertySize4 = itsDevice.getInputProperty( channel, 1836414053, deviceProperty4 );
                } else {
                    kDevicePropertySize4 = itsDevice.getOutputPropertyInfoSize( channel, 1836414053 );
                    kDevicePropertySize4 = itsDevice.getOutputProperty( channel, 1836414053, deviceProperty4 );
                }   
                isMute = (deviceProperty4.getIntAt( 0 ) != 0) ? true : false;    
            } catch( CAException cae ) {
            //Don't run again, this audio device does not own a mute control
                supportsMute[channel] = false; 
            }
        }
        return isMute;
    }
    //############################
    // Convenience calls for above
    //############################
    public boolean getMuteState( int channel) 
    {
        // Same result and side effect as isChannelMute, including clearing supportsMute on a
        // failed read.
        return isChannelMute( channel );
    }
    
    //*******************************
    // Returns the play thru state
    //*******************************
    public boolean isChannelPlayThru( int channel) 
    {
        // Reads only from the input side, matching isPlayThruSupported. Since that probe leaves
        // supportsPlayThru false for output configurations, this returns false there without a
        // device call.
        boolean playThru = false;
        if(supportsPlayThru[channel]) {
            try {
                kDevicePropertySize4 = itsDevice.getInputPropertyInfoSize( channel, 1953002101);
                itsDevice.getInputProperty( channel, 1953002101, deviceProperty4);
                playThru = (deviceProperty4.getIntAt( 0 ) != 0) ? true : false;
            } catch (CAException e) {
                supportsPlayThru[channel] = false;
            }
    	}
    	return playThru;
    }
    
    //**************************
    // Convenience call for above
    //***************************
    public boolean getPlayThruState( int channel) 
    {
        // Same result and side effect as isChannelPlayThru.
        return isChannelPlayThru( channel );
    }
    
    //*****************************************************
    // Property listeners for volume changing on this view
    //*****************************************************
    void setLocalPropertyListener( ChannelView itsListener ) 
    {
        // Only stores the reference. Registrations already made used the previous value, and later
        // add or remove calls for channels other than 0 use this one.
        localListener = itsListener;
    }
}
// end of ChannelConfiguration class
//############################################################################
