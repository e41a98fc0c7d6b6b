// Stand-in for the CoreAudio Java API's MIDIEndpoint: a source or destination of an entity.
package com.apple.audio.midi;

public class MIDIEndpoint extends MIDIObject {
}
