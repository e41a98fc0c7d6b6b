// Stand-in for the CoreAudio Java API's device property listener.
package com.apple.audio.hardware;

public interface ADevicePropertyListener {
    int execute(AudioDevice device, int channel, boolean isInput, int propertyID);
}
