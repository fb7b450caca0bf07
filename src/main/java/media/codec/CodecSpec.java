/*
 * Three getters with no arguments; the codec classes in this package define them with fixed
 * values.
 */
package media.codec;

import java.util.List;

/**
 * What every codec tells about itself: the ffmpeg encoder names it stands for, the file extension
 * it writes, and the name shown to the user.
 */
public interface CodecSpec {
    List<String> encoderNames();

    String getFormat();

    String displayName();
}
