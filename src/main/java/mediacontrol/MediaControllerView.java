/*
 * Method names and parameter types match those of android.widget.MediaController, so an
 * implementation can forward each call to one or draw its own controls.
 */
package mediacontrol;

import android.view.View;
import android.widget.MediaController;

/**
 * The playback controls a video view drives: it hands them its player and shows or hides them.
 */
public interface MediaControllerView {

    void hide();

    boolean isShowing();

    void setAnchorView(View view);

    void setEnabled(boolean enabled);

    void setMediaPlayer(MediaController.MediaPlayerControl player);

    void show();

    void showWithTimeout(int timeout);
}
