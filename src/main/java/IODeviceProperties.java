/*
 * Tracks the streams and supported physical formats of one audio device, or of a separate input
 * and an output device. Both constructors call checkDeviceProperties to fetch the stream arrays,
 * set the input/output flags and the name. setCurrentInputStream and setCurrentOutputStream then
 * load the chosen stream's supported formats into inputDescriptions or outputDescriptions, and
 * move this object's physical-format listener onto that stream. setCurrentInputFormat,
 * setCurrentOutputFormat and indexOfDescription read those description arrays, so a stream must be
 * selected first. When a physical format changes, execute refetches the streams and notifies the
 * matching ViewController.
 */
import com.apple.audio.CAException;
import com.apple.audio.hardware.AStream;
import com.apple.audio.hardware.AStreamPropertyListener;
import com.apple.audio.hardware.AudioDevice;
import com.apple.audio.hardware.AudioStream;
import com.apple.audio.util.AudioStreamDescription;
import com.apple.audio.util.AudioTimeStamp;
import com.apple.audio.util.CAMemoryObject;

public class IODeviceProperties implements AStreamPropertyListener {

    AudioDevice inDevice;
    AudioDevice outDevice;
    int inDeviceIndex;
    int outDeviceIndex;
    int popupIndex;
    String deviceName;
    
    /**
     * These flags are only ever set to true, in checkDeviceProperties; nothing in this class
     * clears them.
     */
    boolean isOutputDevice;
    boolean isInputDevice;
    
    AudioStream[] inputStreams = null;
    AudioStream[] outputStreams = null;
    
    /**
     * Null until the matching setCurrent...Stream succeeds; entry i is the i-th 40-byte record of
     * the selected stream's supported physical formats.
     */
    AudioStreamDescription[] inputDescriptions;
    AudioStreamDescription[] outputDescriptions;

    ViewController inResponder = null;        // for Input ViewController
    ViewController outResponder = null;        // for Output ViewController

    public int inputStreamIndex = 0;                // Current input stream index
    public int outputStreamIndex = 0;            // Current output stream index

    
    
    /**
     * One device serves as both input and output, and inDevIndex fills both index fields.
     */
    public IODeviceProperties(AudioDevice selectedDevice, int inDevIndex, int deviceIndex) {
        
        this.outDevice = selectedDevice;
        this.inDevice = selectedDevice;
        this.outDeviceIndex = inDevIndex;
        this.inDeviceIndex = inDevIndex;
        this.popupIndex = deviceIndex;
                    
        
        checkDeviceProperties();

    }


    public IODeviceProperties( AudioDevice inDev, AudioDevice outDev, int inDevIndex, int outDevIndex, int deviceIndex) {
        
        this.inDevice = inDev;
        this.outDevice = outDev;
        this.inDeviceIndex = inDevIndex;
        this.outDeviceIndex = outDevIndex;
        this.popupIndex = deviceIndex;
                    
        checkDeviceProperties();
                
    }

    public int getCurrentInputStreamIndex()
    {
        return inputStreamIndex;
    }

    public int getCurrentOutputStreamIndex()
    {
        return outputStreamIndex;
    }

    public AudioStream getCurrentInputStream()
    {
        return inputStreams[inputStreamIndex];
    }

    public AudioStream getCurrentOutputStream()
    {
        return outputStreams[outputStreamIndex];
    }

    public void setResponder(ViewController active, boolean isInput)
    {
        if (isInput) inResponder = active;
        else outResponder = active;
    }
    
    /**
     * Compares only channels per frame, sample rate, bits per channel and format ID; a sample rate
     * of 0 on either side matches any rate, so 44100 against 0 counts as a match.
     */
    static boolean audioStreamDescriptionsMatch(AudioStreamDescription desc1, AudioStreamDescription desc2)
    {
        boolean match = false;
        if ((desc1.getChannelsPerFrame() == desc2.getChannelsPerFrame()))
            if ((desc1.getSampleRate() == desc2.getSampleRate() || desc1.getSampleRate() == 0 || desc2.getSampleRate() == 0))
                if ((desc1.getBitsPerChannel() == desc2.getBitsPerChannel()))
                    if ((desc1.getFormatID() == desc2.getFormatID()))
                        match = true;
            
        return match;
    }
    
    
    
    /**
     * Outputs are read in their own try, so a failed output query still lets the input streams be
     * read. A saved stream index beyond the new array is reset to 0, for example index 2 with two
     * streams becomes 0. The name comes from the output device when it has output streams,
     * otherwise from the input device.
     */
    public void checkDeviceProperties() {
        
        try {

            outputStreams = outDevice.getOutputStreams();
            if(outputStreams.length > 0) {
                
                isOutputDevice = true;
                if (outputStreamIndex >= outputStreams.length)
                    outputStreamIndex = 0;
            }
            
        } catch (CAException cae) { cae.printStackTrace(); }
            
        try {
            inputStreams = inDevice.getInputStreams();
            if(inputStreams.length > 0) {
                isInputDevice = true;
                if (inputStreamIndex >= inputStreams.length)
                    inputStreamIndex = 0;
            }


            if (isOutputDevice) deviceName = outDevice.getName();
            else deviceName = inDevice.getName();
            
        } catch (CAException cae)      { cae.printStackTrace(); }



    }


    
    /**
     * Requires inputDescriptions to be loaded by setCurrentInputStream. If the stream reports the
     * physical format as not writable, nothing is changed; CoreAudio errors are printed, not
     * thrown.
     */
    public void setCurrentInputFormat(int streamIndex, int newFormat) {
        
        if (newFormat >= inputDescriptions.length) return;

        try {

            inputStreams[streamIndex].getPropertyInfoSize(0,AStream.kAudioStreamPropertyPhysicalFormat);
            boolean writable = inputStreams[streamIndex].getPropertyInfoWritable(0,AStream.kAudioStreamPropertyPhysicalFormat);
            if(writable) {
                // 40 bytes is the size of one description record, the same stride used when the
                // supported formats are split up.
                CAMemoryObject prop = new CAMemoryObject(40, false);
                CAMemoryObject.copyFromTo(inputDescriptions[newFormat], 0, prop, 0, 40);

                inputStreams[streamIndex].setProperty(new AudioTimeStamp(), 0, AStream.kAudioStreamPropertyPhysicalFormat, prop);
            }
        } catch (CAException e) { e.printStackTrace(); }


    }

    public void setCurrentOutputFormat(int streamIndex, int newFormat) {

        if (newFormat >= outputDescriptions.length) return;

        try {

            outputStreams[streamIndex].getPropertyInfoSize(0,AStream.kAudioStreamPropertyPhysicalFormat);

            boolean writable = outputStreams[streamIndex].getPropertyInfoWritable(0,AStream.kAudioStreamPropertyPhysicalFormat);

            if(writable) {

                CAMemoryObject prop = new CAMemoryObject(40, false);
                CAMemoryObject.copyFromTo(outputDescriptions[newFormat], 0, prop, 0, 40);
                outputStreams[streamIndex].setProperty(new AudioTimeStamp(), 0, AStream.kAudioStreamPropertyPhysicalFormat, prop);

            }

        } catch (CAException e) { e.printStackTrace(); }
            
    }
    

    /**
     * The listener is removed from the old stream first, so only the selected output stream
     * reports format changes.
     */
    public void setCurrentOutputStream(int newStreamIndex) {

        if (newStreamIndex >= outputStreams.length ) return;
        removeStreamListener(outputStreamIndex, AStream.kAudioStreamPropertyPhysicalFormat, false);
        try {
            int formatSize = outputStreams[newStreamIndex].getPropertyInfoSize(0, AStream.kAudioStreamPropertySupportedPhysicalFormats);
            CAMemoryObject ret = new CAMemoryObject(formatSize, false);
            // The record count is the byte size divided by 40, so 160 bytes gives four
            // descriptions.
            outputDescriptions = new AudioStreamDescription[formatSize / 40];
            
            formatSize = outputStreams[newStreamIndex].getProperty(0, AStream.kAudioStreamPropertySupportedPhysicalFormats, ret);

            for ( int i = 0; i < outputDescriptions.length; i++) {
                outputDescriptions[i] = new AudioStreamDescription(false);
                CAMemoryObject.copyFromTo(ret, i*40, outputDescriptions[i], 0, 40);
            }
            // The index moves only after the formats have loaded. On a CAException the index falls
            // back to 0 without a listener being re-added, and outputDescriptions may be left with
            // null entries.
            outputStreamIndex = newStreamIndex;
            addStreamListener(outputStreamIndex, AStream.kAudioStreamPropertyPhysicalFormat, false);
        } catch (CAException e ) { outputStreamIndex = 0; }

    }
    
    

    /**
     * Input-side counterpart of setCurrentOutputStream: drops the old listener, loads the new
     * stream's supported formats as 40-byte records, then adopts the index and listens on it.
     */
    public void setCurrentInputStream(int newStreamIndex) {
        
        if (newStreamIndex >= inputStreams.length) return;

        removeStreamListener(inputStreamIndex, AStream.kAudioStreamPropertyPhysicalFormat, true);
        try {

            int formatSize =    inputStreams[newStreamIndex].getPropertyInfoSize(0, AStream.kAudioStreamPropertySupportedPhysicalFormats);
            CAMemoryObject ret = new CAMemoryObject(formatSize, false);
            inputDescriptions = new AudioStreamDescription[formatSize / 40];

            formatSize = inputStreams[newStreamIndex].getProperty(0, AStream.kAudioStreamPropertySupportedPhysicalFormats, ret);


            for (int i = 0; i < inputDescriptions.length; i++) {
                inputDescriptions[i] = new AudioStreamDescription(false);
                CAMemoryObject.copyFromTo(ret, i*40, inputDescriptions[i], 0, 40);

            }
            inputStreamIndex = newStreamIndex;
            addStreamListener(inputStreamIndex, AStream.kAudioStreamPropertyPhysicalFormat, true);
        } catch (CAException e ) { inputStreamIndex = 0; }

    }
    
    /**
     * Reads the stream's current physical format into a fresh description; CoreAudio errors
     * propagate to the caller.
     */
    public static AudioStreamDescription getPhysicalDescriptionFromStream(AudioStream stream) throws CAException {

        AudioStreamDescription desc = new AudioStreamDescription();
        int size = stream.getPropertyInfoSize(0,AStream.kAudioStreamPropertyPhysicalFormat);

        size = stream.getProperty(0,AStream.kAudioStreamPropertyPhysicalFormat, desc);
        return desc;
    }
    
    public AudioStreamDescription getPhysicalDescriptionFromCurrentInputStream() throws CAException {

        return getPhysicalDescriptionFromStream(inputStreams[inputStreamIndex]);
    }

    public AudioStreamDescription getPhysicalDescriptionFromCurrentOutputStream() throws CAException {

        return getPhysicalDescriptionFromStream(outputStreams[outputStreamIndex]);

    }
    
    /**
     * Registers this object, so format changes on that stream arrive in execute. Registration
     * errors are silently ignored, as in removeStreamListener.
     */
    public void addStreamListener(int streamIndex, int descriptionID, boolean isInput) {

        try {
            if(isInput) inputStreams[streamIndex].addPropertyListener(0, descriptionID, this);
            else         outputStreams[streamIndex].addPropertyListener(0, descriptionID, this);
        
        } catch (CAException ex) { }
    }

    public void removeStreamListener(int streamIndex, int descriptionID, boolean isInput) {

        try {
            if(isInput) inputStreams[streamIndex].removePropertyListener(0, descriptionID, this);
            else        outputStreams[streamIndex].removePropertyListener(0, descriptionID, this);
        
        } catch (CAException ex) { }
    }
    
    public boolean isOutputDevice() {
        return isOutputDevice;
    }

    public boolean isInputDevice() {
        return isInputDevice;
    }

    public AudioDevice getAudioDevice(boolean isInput) {

        if (isInput) return inDevice;
        else return outDevice;        
    }

    public AudioStream[] getInputStreams() {
        return inputStreams;
    }

    public AudioStream[] getOutputStreams() {
        return outputStreams;
    }

    public AudioStreamDescription[] getInputDescriptions() {
        return inputDescriptions;
    }

    public AudioStreamDescription[] getOutputDescriptions() {
        return outputDescriptions;
    }

    /**
     * Returns 0 while the stream array is null, for instance when fetching the input streams
     * failed.
     */
    public int getInputStreamCount() {
        if (inputStreams != null) return inputStreams.length;
        else return 0;
    }

    public int getOutputStreamCount() {
        if (outputStreams != null) return outputStreams.length;
        else return 0;
    }

    public String getName() {
        return deviceName;
    }
    
    /**
     * The stream refetch can reset the selected indices to 0. Only physical-format changes are
     * handled: input streams notify inResponder and output streams notify outResponder, each only
     * when one is registered. The return value is always 0.
     */
    public int execute(AudioStream inStream, int inChannel, int inPropertyID)
    {
        // refetch device streams
        checkDeviceProperties();
        switch (inPropertyID)
        {
            case AStream.kAudioStreamPropertyPhysicalFormat:
                if (!inStream.isOutput())    {        // an Input Stream
                    if (inResponder != null)
                        inResponder.streamDescriptionChanged();
                } else {                                // an Output Stream
                    if (inStream.isOutput() && outResponder != null)
                        outResponder.streamDescriptionChanged();
                }
        }
            
        return 0;
    }

    /**
     * Returns the first index whose description matches under audioStreamDescriptionsMatch, so a
     * description with sample rate 0 matches the first entry with equal channels, bits and format
     * ID. Returns -1 when nothing matches.
     */
    int indexOfDescription( AudioStreamDescription desc, boolean isOutput) {
        
        if (isOutput) {
            for (int idx = 0; idx < outputDescriptions.length; idx++)
                if (audioStreamDescriptionsMatch(desc, outputDescriptions[idx])) return (idx);
        } else {
            for (int idx = 0; idx < inputDescriptions.length; idx++)
                if (audioStreamDescriptionsMatch(desc, inputDescriptions[idx])) return (idx);
        }


        // No matching description found
        return (-1);
            
    }    
    
}
