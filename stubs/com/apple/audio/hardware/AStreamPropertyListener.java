// Stand-in for the CoreAudio Java API's stream property listener.
package com.apple.audio.hardware;

public interface AStreamPropertyListener {
    int execute(AudioStream stream, int channel, int propertyID);
}
