// Stand-in for the CoreAudio Java API's hardware property listener.
package com.apple.audio.hardware;

public interface AHardwarePropertyListener {
    int execute(int propertyID);
}
