// Stand-in for the CoreAudio Java API's AStream: the stream property IDs.
package com.apple.audio.hardware;

import com.apple.audio.CAObject;

public abstract class AStream extends CAObject {
    /** 'pft ': the current physical format, one 40-byte record. */
    public static final int kAudioStreamPropertyPhysicalFormat = 0x70667420;
    /** 'pft#': the supported physical formats, 40-byte records one after another. */
    public static final int kAudioStreamPropertySupportedPhysicalFormats = 0x70667423;
}
