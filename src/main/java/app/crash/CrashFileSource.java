/*
 * Lists the six per-session crash artifact files a native crash handler exposes.
 */
package app.crash;

import java.io.File;

public interface CrashFileSource {

    File getMetadataFile();

    File getBinaryImagesFile();

    File getSessionFile();

    File getAppFile();

    File getDeviceFile();

    File getMinidumpFile();
}
