// Stand-in for ijkplayer (tv.danmaku.ijk.media.player), which this build cannot take from Maven Central. There is
// no native ffmpeg player here: playback goes through the platform android.media.MediaPlayer.
package tv.danmaku.ijk.media.player;

/**
 * The ffmpeg-based player. Its native libraries are not part of this build (loadLibrariesOnce loads nothing), so it
 * plays through the platform player too and its options have no effect. Not an AndroidMediaPlayer.
 */
public final class IjkMediaPlayer extends PlatformPlayer {

    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_PLAYER = 4;

    /** The 'RV32' pixel format code. */
    public static final int SDL_FCC_RV32 = 0x32335652;

    public IjkMediaPlayer() {
    }

    /** Nothing to load: there are no native player libraries here. */
    public static void loadLibrariesOnce(IjkLibLoader libLoader) {
    }

    /**
     * Both setOption overloads drop their arguments, whereas ijkplayer passes each option on to
     * its native ffmpeg player.
     */
    public void setOption(int category, String name, long value) {
    }

    public void setOption(int category, String name, String value) {
    }
}
