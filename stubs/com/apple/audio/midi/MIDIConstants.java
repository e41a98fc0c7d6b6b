// Stand-in for the CoreAudio Java API's MIDIConstants: the property names the program reads and writes.
package com.apple.audio.midi;

import com.apple.audio.util.CAFString;

public class MIDIConstants {
    public static final CAFString kMIDIPropertyName = new CAFString("name");
    public static final CAFString kMIDIPropertyManufacturer = new CAFString("manufacturer");
    public static final CAFString kMIDIPropertyModel = new CAFString("model");
    public static final CAFString kMIDIPropertyUniqueID = new CAFString("uniqueID");
    public static final CAFString kMIDIPropertyDeviceID = new CAFString("deviceID");
    public static final CAFString kMIDIPropertyMaxSysExSpeed = new CAFString("maxSysExSpeed");
    public static final CAFString kMIDIPropertyAdvanceScheduleTimeMuSec = new CAFString("advanceScheduleTimeMuSec");
    public static final CAFString kMIDIPropertyDriverOwner = new CAFString("driver");
    public static final CAFString kMIDIPropertyDriverVersion = new CAFString("driverVersion");
    public static final CAFString kMIDIPropertyIsEmbeddedEntity = new CAFString("embedded");
    public static final CAFString kMIDIDriverPropertyUsesSerial = new CAFString("usesSerial");
    public static final CAFString kMIDIPropertyImage = new CAFString("image");
    public static final CAFString kMIDIPropertyTransmitChannels = new CAFString("transmitChannels");
    public static final CAFString kMIDIPropertyTransmitsClock = new CAFString("transmitsClock");
    public static final CAFString kMIDIPropertyTransmitsMTC = new CAFString("transmitsMTC");
    public static final CAFString kMIDIPropertyReceiveChannels = new CAFString("receiveChannels");
    public static final CAFString kMIDIPropertyReceivesClock = new CAFString("receivesClock");
    public static final CAFString kMIDIPropertyReceivesMTC = new CAFString("receivesMTC");
    public static final CAFString kMIDIPropertySupportsGeneralMIDI = new CAFString("supportsGeneralMIDI");
    public static final CAFString kMIDIPropertySupportsMMC = new CAFString("supportsMMC");
    public static final CAFString kMIDIPropertyOffline = new CAFString("offline");
    public static final CAFString kMIDIPropertyConnectionUniqueID = new CAFString("connUniqueID");
}
