// Stand-in for the CoreAudio Java API's CAUtils: four-character codes to and from ints.
package com.apple.audio.util;

public class CAUtils {
    public static String fromOSType(int type) {
        return new String(new char[] { (char) ((type >> 24) & 0xff), (char) ((type >> 16) & 0xff), (char) ((type >> 8) & 0xff), (char) (type & 0xff) });
    }

    public static int toOSType(String code) {
        int type = 0;
        for (int i = 0; i < 4; i++) type = (type << 8) | (i < code.length() ? code.charAt(i) & 0xff : ' ');
        return type;
    }
}
