// Stand-in for ijkplayer (tv.danmaku.ijk.media.player), which this build cannot take from Maven Central. There is
// no native ffmpeg player here: playback goes through the platform android.media.MediaPlayer.
package tv.danmaku.ijk.media.player;

/** The platform player behind the IMediaPlayer interface. */
public class AndroidMediaPlayer extends PlatformPlayer {

    public AndroidMediaPlayer() {
    }
}
