// Stand-in for ijkplayer (tv.danmaku.ijk.media.player), which this build cannot take from Maven Central. There is
// no native ffmpeg player here: playback goes through the platform android.media.MediaPlayer.
package tv.danmaku.ijk.media.player;

/** Loads a native library by its short name. */
public interface IjkLibLoader {
    void loadLibrary(String libName) throws UnsatisfiedLinkError, SecurityException;
}
