// Stand-in for the CoreAudio Java API's AudioTimeStamp: an empty time stamp record.
package com.apple.audio.util;

public class AudioTimeStamp extends CAMemoryObject {
    public AudioTimeStamp() { super(64, true); }
}
