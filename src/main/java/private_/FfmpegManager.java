/*
 * Finds a native FFmpeg executable shipped as libnative2.so (or keeps an earlier stored path),
 * stores its path in the default shared preferences under NATIVE_PATH, and runs it as a child
 * process. Construction resolves the path: a stored path that passes isFfmpegReady is kept,
 * otherwise the app and system library directories and then the directories the linker reports are
 * scanned, optionally running a trial conversion on each candidate. execute prepends the binary
 * and -y, makes it executable and starts it, streaming each error-output line to a ShellListener
 * on a reader thread that is joined before onExit. probe and probeFile use OutputParser to fill a
 * MediaProbe from those lines.
 */
package private_;

import app.media.FileUtils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.calvoto.ffmpeg.nativehelper.InfoGrabber;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.media2.FfmpegCommand;
import app.media2.MediaProbe;

import log.Logger;

public class FfmpegManager {

    /**
     * Shared singleton, replaced by init and by getInstance whenever no binary path is stored.
     */
    private static FfmpegManager instance;
    private SharedPreferences prefs;

    private static final List<String> supportedAbis = Arrays.asList("armeabi-v7a","arm64");

    /**
     * The binary testFFmpeg is checking. No path is stored yet while it runs, so probeFile reads
     * the test output with this one.
     */
    private static String testingPath;

    /**
     * Uses test=false, so a candidate only has to exist to be accepted.
     */
    private FfmpegManager(Context context){
        this(context, false);
    }

    private FfmpegManager(Context context, boolean test) {

        Context appContext = context.getApplicationContext();
        prefs = getPrefs(appContext);

        String path = getNativePath(prefs);

        // Saves the current path under OLD_NATIVE_PATH once, and only when it is not the bundled
        // libnative2.so. commit writes synchronously, so the old value is saved before
        // resolveNativePath may overwrite NATIVE_PATH.
        if (!prefs.contains("OLD_NATIVE_PATH") && !TextUtils.isEmpty(path) && !path.endsWith("libnative2.so")){
            prefs.edit().putString("OLD_NATIVE_PATH", path).commit();
        }

        resolveNativePath(appContext, test);
    }

    private void makeNativeExecutable() throws IOException{
        // Mode 555 gives read and execute permission to everyone, which the child process needs to
        // be launched.
        Runtime.getRuntime().exec("chmod 555 " + getNativePath(prefs));
    }

    public static boolean isNativePathMissing(Context context) {
        String path =  getNativePath(getPrefs(context));
        return TextUtils.isEmpty(path);
    }

    /**
     * Returns the stored path of the FFmpeg binary, or an empty string.
     */
    private static String getNativePath(SharedPreferences prefs){
        return prefs.getString("NATIVE_PATH", "");
    }

    /**
     * Returns the libnative2.so in the first directory, in list order, that has one. With test
     * set, the file must also pass testFFmpeg. Returns null when no directory qualifies.
     */
    private static File findNativeLib(Context context, List<File> dirs, boolean test){

        for (File dir : dirs){
            File f = new File(dir,"libnative2.so");
            boolean success = f.exists();
            if (test){
                success = success && testFFmpeg(context, f.getAbsolutePath());
            }
            if (success){
                Logger.log("FFmpegEngine", f.getAbsolutePath());
                return f;
            }
        }
        return null;
    }

    /**
     * Candidate order: java.library.path entries (system apps only), nativeLibraryDir, the arm64
     * and arm subfolders of nativeLibraryRootDir, the lib folder next to the files directory,
     * dataDir/lib, then fixed system, vendor and product folders. Duplicates may appear, which is
     * harmless because the first match wins.
     */
    private static List<File> getSearchDirs(Context context){
        List<File> searchDirs = new ArrayList<>();

        ApplicationInfo appInfo = context.getApplicationInfo();

        if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
            String javaLibraryPath = System.getProperty("java.library.path");

            if (!TextUtils.isEmpty(javaLibraryPath)) {
                // A value such as "/system/lib64:/vendor/lib64" yields two directories.
                String[] javaPaths = javaLibraryPath.split(":");
                if (javaPaths.length > 0) {
                    for (String javaPath : javaPaths) {
                        searchDirs.add(new File(javaPath));
                    }
                }
            }
        }

        if (!TextUtils.isEmpty(appInfo.nativeLibraryDir)){
            searchDirs.add(new File(appInfo.nativeLibraryDir));
        }

        File parent;

        try {
            // Read by reflection. If the field is absent or not accessible, the exception is
            // swallowed and the two subfolders are skipped.
            Field f = ApplicationInfo.class.getField("nativeLibraryRootDir");
            String data = (String) f.get(appInfo);
            if (!TextUtils.isEmpty(data)){
                searchDirs.add(new File(data, "arm64"));
                searchDirs.add(new File(data, "arm"));
            }
        } catch (IllegalAccessException e) {
        } catch (NoSuchFieldException e) {
        }

        // Steps from the files directory to its parent, so "<data>/files" gives "<data>/lib".
        // Either null stops this entry.
        if ((parent = context.getFilesDir()) != null && (parent = parent.getParentFile()) != null){
            searchDirs.add(new File(parent, "lib"));
        }

        if (!TextUtils.isEmpty(appInfo.dataDir)) {
            searchDirs.add(new File(appInfo.dataDir, "lib"));
        }
        searchDirs.add(new File("/system/lib64"));
        searchDirs.add(new File("/system/lib"));
        searchDirs.add(new File("/vendor/lib64"));
        searchDirs.add(new File("/vendor/lib"));
        searchDirs.add(new File("/product/lib64"));
        searchDirs.add(new File("/product/lib"));

        return searchDirs;
    }

    /**
     * Any Throwable during construction gives false. Otherwise the result re-checks the stored
     * path, so false also means nothing usable was found.
     */
    public static boolean init(Context context, boolean test) {
        try {
            instance = new FfmpegManager(context, test);
        }catch (Throwable ex){
            return false;
        }

        return isFfmpegReady(context);
    }

    /**
     * An empty result leaves any stored NATIVE_PATH untouched.
     */
    private void resolveNativePath(Context context, boolean test){
        String path = resolvePath(context,  test);

        if (TextUtils.isEmpty(path)) return;

        prefs.edit().putString("NATIVE_PATH", path).commit();
    }

    /**
     * Runs chmod first so that a freshly extracted binary can be executed.
     */
    private int runWithChmod(List<String> cmds, ShellListener listener) throws IOException {
        makeNativeExecutable();
        return runCommands(cmds, listener);
    }

    /**
     * Throws IllegalArgumentException for a null or empty list. The listener first gets the
     * space-joined command line through onCommand, then the process in onStart, then each
     * error-output line, and finally the exit code. Only the error stream is read; FFmpeg writes
     * its log there.
     */
    private int runCommands(List<String>cmds, ShellListener listener) throws IOException {

        if (cmds == null || cmds.isEmpty()) {
            throw new IllegalArgumentException("cmds list is empty");
        }

        String[] args = new String[cmds.size()];

        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < cmds.size(); i++) {
            args[i] = String.format(Locale.US, "%s", cmds.get(i));
            builder.append(args[i]).append(' ');
        }

        // For ["ffmpeg","-y"] the key is "FFMPEG -Y ", and the reader thread is named "FFMPEG -Y
        // *".
        String key = builder.toString().toUpperCase(Locale.ENGLISH);

        ProcessBuilder processBuilder = new ProcessBuilder(args);

        if (listener != null){
            listener.onCommand(builder.toString());
        }

        Process process = processBuilder.start();

        if (listener != null){
            listener.onStart(process);
        }

        Thread outputReader = new ShellOutputThread(key + "*", process.getErrorStream(), listener);
        outputReader.start();

        // Stays 1 if the wait is interrupted, so an interrupted run reports failure.
        int exitValue = 1;

        try{
            Logger.log("Shell::", "Wait for Process");
            exitValue = process.waitFor();
            Logger.log("Shell::", "Process finished");
        }catch (InterruptedException ie){
            try{
                // On interruption the reader is stopped and the process destroyed. The interrupt
                // flag is restored so that callers can still see the cancellation.
                outputReader.interrupt();
            }catch (Throwable ex){

            }
            process.destroy();
            Thread.currentThread().interrupt();

            Logger.log("Shell::", "Processed Interrupted: " + ie.getMessage());
        }

        try {
            long waitStart = System.currentTimeMillis();
            Logger.log("Shell::", "Wait for shellObserver: " + waitStart);
            // Waits for the reader thread, so every output line reaches the listener before
            // onExit.
            outputReader.join();
            Logger.log("Shell::", "shellObserver is Dead: " + System.currentTimeMillis() + ":" + (waitStart + 200));
        }catch (InterruptedException ie){
            // Restores the interrupt flag cleared by join's exception.
            Thread.currentThread().interrupt();
            Logger.log("Shell::", "Failed Wait for shellObserver");
        }

        Logger.log("Shell::", "Result code: " + exitValue);

        if (listener != null){
            // Also reached after an interruption, so onExit is called once per started process.
            listener.onExit(exitValue);
        }

        return exitValue;
    }

    /**
     * Listener that writes parsed values into the given MediaProbe as lines arrive. Each line is
     * handled on its own, so a later matching line, such as a second audio stream, overwrites the
     * earlier values.
     */
    private static class OutputParser extends ShellListener {
        private MediaProbe clipInfo;

        OutputParser(MediaProbe clipInfo){
            this.clipInfo = clipInfo;
        }

        /**
         * Example: "duration: 00:01:02.50, start: 0.000000" gives "00:01:02.50". The pattern can
         * match an empty run, so text without digits after "duration:" gives "".
         */
        private String parseDuration(String line) {
            String info = null;

            line = line.toLowerCase().trim();

            if (TextUtils.isEmpty(line)) return null;
            if (!line.contains("duration:")) return null;

            String durationRegex = "(?<=duration:)[ ]*[\\d:.]*";

            Pattern p = Pattern.compile(durationRegex, Pattern.MULTILINE);
            Matcher m = p.matcher(line);
            if (m.find()) {
                info = m.group(0);
                info = info.replace("duration:", "").trim();
            }

            return info;
        }

        /**
         * Expects text already lowercased by onCommand. Example: "stream #0:1: audio: aac, 44100
         * hz, stereo, 128 kb/s" gives "aac,44100 hz,stereo,128 kb/s". A value that is not found is
         * appended as the text "null".
         */
        private String parseAudioInfo(String line) {

            if (TextUtils.isEmpty(line)) return null;

            if (!line.contains("audio:")) return null;

            if (line.length() < 6) return null;

            line = line.trim();

            line = line.substring(line.indexOf("audio:") + 6).trim();

            String[] data = line.split(",");

            String aCodec = data[0].trim().split(" ")[0].trim();
            String aRegex = "([ ]*[\\d.]*[ ]*)(hz)";
            String aRate = null;

            Pattern p = Pattern.compile(aRegex, Pattern.MULTILINE);
            Matcher m = p.matcher(line);
            if (m.find()) {
                aRate = m.group(0).trim();
            }

            // Any line without "stereo" is reported as "mono".
            String aMode = line.toLowerCase().contains("stereo") ? "stereo" : "mono";
            String aBitrate = null;
            aRegex ="([ ]*[\\d.]*[ ]*)(kb\\/s)";

            p = Pattern.compile(aRegex, Pattern.MULTILINE);
            m = p.matcher(line);
            if (m.find()) {
                aBitrate = m.group(0).toLowerCase().trim();
            }

            return aCodec + "," + aRate + "," + aMode + "," + aBitrate;
        }

        /**
         * Example: "stream #0:0: video: h264, yuv420p, 1920x1080, 2500 kb/s, 30 fps" gives
         * "h264,1920x1080,2500 kb/s,30 fps". Values that are not found appear as "null".
         */
        private String parseVideoInfo(String line) {

            if (TextUtils.isEmpty(line)) return null;

            if (!line.contains("video:")) return null;

            if (line.length() < 6) return null;

            line = line.substring(line.indexOf("video:") + 6).trim();

            String[] data = line.split(",");

            String vCodec = data[0].trim().split(" ")[0].trim();
            // Each side of the size needs at least two characters, the first not '0': "1920x1080"
            // matches, "8x6" does not.
            String vRegex = "(\\b[^0]\\d+x[^0]\\d+\\b)";
            String vDimen = null;

            Pattern p = Pattern.compile(vRegex, Pattern.MULTILINE);
            Matcher m = p.matcher(line);
            if (m.find()) {
                vDimen = m.group(0).trim();
            }

            String vBitrate = null;
            vRegex = "[ ]*[\\d.]*[ ]*(kb\\/s)";

            p = Pattern.compile(vRegex, Pattern.MULTILINE);
            m = p.matcher(line);
            if (m.find()) {
                vBitrate = m.group(0).toLowerCase().trim();
            }

            String vFrames = null;
            vRegex = "([ ]*[\\d.]*[ ]*)(fps)";

            p = Pattern.compile(vRegex, Pattern.MULTILINE);
            m = p.matcher(line);
            if (m.find()) {
                vFrames = m.group(0).toLowerCase().trim();
            }

            return vCodec + "," + vDimen + "," + vBitrate + "," + vFrames;
        }

        /**
         * Example: "00:01:02.50" is 0*3600 + 1*60 + 2.5 = 62.5 s, which gives 62500.0. Null, fewer
         * than three colon parts, or a non-numeric part gives -1.
         */
        private double parseDurationMillis(String str){

            str = str == null ? "" : str;

            String[] parts = str.split(":");

            if (parts.length < 3) return -1;

            double hours, minutes, seconds;
            try {
                hours = Double.parseDouble(parts[0]) * 60 * 60;
                minutes = Double.parseDouble(parts[1]) * 60;
                seconds = Double.parseDouble(parts[2]);
            }catch (NumberFormatException ex){
                return -1;
            }

            double totalSeconds = hours + minutes + seconds;

            return totalSeconds * 1000;

        }

        @Override
        public void onStart(Process p) {
            super.onStart(p);
        }

        @Override
        public void onCommand(String data){
            Logger.log("Shell::ClipInfo::", data);

            String line = data == null ? "" : data;

            // Lowercasing lets the parsers match "Duration:", "Video:" and "Audio:" in FFmpeg's
            // capitalised output.
            line = line.toLowerCase().trim();

            // The duration line sets durationText and durationMillis. Video sets videoCodec,
            // videoDimensions, videoBitrate and frameRate. Audio sets codec, sampleRate,
            // channels and bitrate.
            if (line.contains("duration:")) {
                String durationText = parseDuration(line);
                clipInfo.durationText = durationText;
                clipInfo.durationMillis = (long) parseDurationMillis(durationText);
                Logger.log("Shell::VideoInfo::duration: ", durationText + ", " + clipInfo.durationMillis);
            }
            else if (line.contains(": video:")) {
                String videoInfo = parseVideoInfo(line);
                Logger.log("Shell::VideoInfo: ", videoInfo);
                if (videoInfo != null){
                    // parseVideoInfo always joins four fields, so indexes 0 to 3 exist.
                    String[] split = videoInfo.split(",");
                    clipInfo.videoCodec = split[0];
                    clipInfo.videoDimensions = split[1];
                    clipInfo.videoBitrate = split[2];
                    clipInfo.frameRate = split[3];
                }
            }
            else if (line.contains(": audio:")){
                String audioInfo = parseAudioInfo(line);
                Logger.log("Shell::AudioInfo: ", audioInfo);

                if (audioInfo != null){
                    String[] split = audioInfo.split(",");
                    clipInfo.codec = split[0];
                    clipInfo.sampleRate = split[1];
                    clipInfo.channels = split[2];
                    clipInfo.bitrate = split[3];
                }
            }

            // Checked on every line; "rotate : -90" stores "-90" in rotation.
            String rotateRegex = "rotate[ ]*:[ ]*[\\d+-]*";

            Pattern p = Pattern.compile(rotateRegex, Pattern.MULTILINE);
            Matcher m = p.matcher(line);

            if (m.find()) {
                String turn = m.group(0);
                // Spaces are removed before splitting, so "rotate   :  90" becomes
                // ["rotate","90"]. A bare "rotate:" splits to one element and leaves rotation
                // unchanged.
                String[] split = turn.replaceAll(" ", "").trim().split(":");
                if (split.length >= 2){
                    clipInfo.rotation = split[1].trim();
                    Logger.log("Shell::VideoInfo::rotate: ", clipInfo.rotation);
                }
            }
        }

        @Override
        public void onExit(int result){

        }
    }

    /**
     * Rebuilds when no instance exists or no path is stored, so a failed resolution is retried on
     * the next call.
     */
    public static FfmpegManager getInstance(Context context) {
        if (instance == null || TextUtils.isEmpty(getNativePath(getPrefs(context)))) {
            instance = new FfmpegManager(context);
        }

        return instance;
    }

    private static SharedPreferences getPrefs(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    /**
     * Runs FFmpeg with only the given input file and fills the object from its error output.
     * @param mediaInfo object holding the input path, updated with the parsed values
     * @throws IOException if the process cannot be started
     */
    public MediaProbe probe(MediaProbe mediaInfo) throws IOException {
        // Only the input is given, so execute adds the binary path and -y. The exit code is
        // ignored; only the stream details logged by FFmpeg are used.
        FfmpegCommand.Builder builder = new FfmpegCommand.Builder();
        builder.addOption("-i",  new File(mediaInfo.path).getAbsolutePath());
        OutputParser parser = new OutputParser(mediaInfo);
        FfmpegCommand cmd = builder.build();
        execute(cmd, parser);
        return mediaInfo;
    }

    /**
     * Runs FFmpeg with only the given file as input and fills a MediaProbe from its error output,
     * as probe does, waiting for every output line. Uses the stored binary, or the one testFFmpeg
     * is checking while none is stored.
     */
    public static MediaProbe probeFile(Context context, File file) throws IOException, InterruptedException {
        // Static and independent of the instance, so testFFmpeg can probe a candidate before any
        // path is stored. Unlike execute, it does not chmod the binary.
        String ffmpeg = getNativePath(getPrefs(context));
        if (TextUtils.isEmpty(ffmpeg)) ffmpeg = testingPath;
        if (TextUtils.isEmpty(ffmpeg)) throw new IOException("ffmpeg not found");

        MediaProbe mediaInfo = new MediaProbe(file.getAbsolutePath());
        Process process = new ProcessBuilder(ffmpeg, "-hide_banner", "-i", file.getAbsolutePath()).start();
        Thread reader = new ShellOutputThread("PROBE*", process.getErrorStream(), new OutputParser(mediaInfo));
        reader.start();
        // The process is waited for first, and then the reader, so every line has been parsed
        // before returning.
        process.waitFor();
        reader.join();
        return mediaInfo;
    }

    /**
     * Changes the list returned by getArgs, which must therefore be modifiable. The binary goes
     * first unless already there, and -y goes second unless present anywhere. For example,
     * ["-i","a.mp4","b.mp4"] becomes [path,"-y","-i","a.mp4","b.mp4"].
     */
    public int execute(FfmpegCommand command, ShellListener listener) throws IOException {

        if (command == null){
            throw new IllegalArgumentException("command is null");
        }

        List<String> commandChain = command.getArgs();
        if (commandChain == null || commandChain.isEmpty()){
            throw new IllegalArgumentException("commandChain is null");
        }

        String ffmpeg = getNativePath(prefs);

        if (!commandChain.get(0).equals(ffmpeg)) {
            commandChain.add(0, ffmpeg);
        }

        if (!commandChain.contains("-y")) {
            commandChain.add(1,"-y");
        }

        return runWithChmod(commandChain, listener);
    }

    /**
     * An interrupted thread makes resolvePath return null, so nothing is stored.
     */
    private boolean isCancelled(){
        return Thread.currentThread().isInterrupted() || !Thread.currentThread().isAlive();
    }

    /**
     * Keeps the stored path when isFfmpegReady accepts it. Otherwise it scans getSearchDirs and
     * then the linker directories, and returns "" when both scans fail.
     */
    private String resolvePath(Context context, boolean test){

        if (isCancelled()) return null;

        String path = getNativePath(getPrefs(context));

        if (isFfmpegReady(context)) return path;

        File searchedPath = findNativeLib(context, getSearchDirs(context), test);

        if (searchedPath == null){
            searchedPath = findNativeLib(context, getLinkerSearchDirs(), test);
        }

        path = searchedPath == null ? "" : searchedPath.getAbsolutePath();

        return path;
    }

    private static List<File> getLinkerSearchDirs(){
        List<File> files = new ArrayList<>();
        try{
            // Loading a missing library makes the linker list its search directories in the error message
            System.loadLibrary("libfakej.so");
        }
        catch (Exception | UnsatisfiedLinkError ex) {
            String msg = ex.getMessage();

            msg = msg == null ? "" : msg;

            // Example: "nativeLibraryDirectories=[/a/lib, /system/lib]" gives group 2 "[/a/lib,
            // /system/lib]". Both groups are visited, but group 1 fails the bracket check below
            // and is skipped.
            Pattern p = Pattern.compile("(nativeLibraryDirectories\\s*=\\s*)(\\[[^]]+])", Pattern.MULTILINE);

            Matcher m = p.matcher(msg);

            while(m.find()){
                for (int group = 1; group <= m.groupCount(); group++){
                    String data = m.group(group);
                    Logger.log("nativeDir:", "Group " + group + ": " + data);

                    if (data == null) continue;
                    data = data.trim();

                    if (!(data.startsWith("[") && data.endsWith("]"))) continue;
                    // Strips the brackets, and the split on commas yields each directory, with
                    // blank entries dropped.
                    data = data.substring(1, data.length() - 1).trim();

                    String[] nativePaths = data.split(",");
                    for (String nativePath : nativePaths){
                        if (nativePath == null) continue;
                        if (TextUtils.isEmpty(nativePath.trim())) continue;
                        files.add(new File(nativePath.trim()));
                    }
                }
            }
        }

        return files;
    }

    /**
     * StreamReader sees that this class implements LineCallback and sends each line here, so the
     * listener's onCommand receives the output lines after the command line itself.
     */
    private static class ShellOutputThread extends StreamReader implements StreamReader.LineCallback{

        private ShellListener listener;

        ShellOutputThread(String name, InputStream outputStream, ShellListener listener){
            super(name, outputStream);
            this.listener = listener;
        }

        @Override
        public void onLine(String line){
            if (listener != null){
                listener.onCommand(line);
            }
        }
    }

    /**
     * Synchronized because testingPath and the fixed temporary file names are shared. It makes up
     * to three attempts, and a new attempt starts only after an IOException or
     * InterruptedException. testingPath remains set after the method returns.
     */
    private static synchronized boolean testFFmpeg(Context context, String ffmpegPath) {

        int attempt = 0;
        testingPath = ffmpegPath;

        while (++attempt <= 3) {

            File outDir = new File(context.getFilesDir(), "ffmpeg_test");

            FileUtils.deleteFile(outDir);

            // If the ffmpeg_test directory is absent, the temporary files go directly into the
            // files directory.
            if (!outDir.exists()) {
                outDir = context.getFilesDir();
            }

            File tmpIn = new File(outDir, "test_ffmpeg_in.mp4");
            File tmpOut = new File(outDir, "test_ffmpeg_out.mp4");

            FileUtils.deleteFile(tmpIn.getAbsolutePath());
            FileUtils.deleteFile(tmpOut.getAbsolutePath());

            long startTime = System.currentTimeMillis();

            Logger.log("testFFmpeg", "COPY");

            int failedCopies = 0;

            while (!FileUtils.copyAsset(context, "file:///android_asset/stffmpg.h", tmpIn.getAbsolutePath())) {
                if (++failedCopies == 3) {
                    break;
                }
            }

            Logger.log("testFFmpeg", "COPY FINISHED: Success: " + (failedCopies != 3));

            if (failedCopies == 3) {
                return true;
            }

            // -y allows the output to be overwritten, -c:v copy copies the video stream without
            // re-encoding, and -an drops the audio.
            String commandFormat = "%1$s -y -hide_banner -i %2$s -c:v copy -an %3$s";
            String cmdLine = String.format(commandFormat, ffmpegPath, tmpIn.getAbsolutePath(), tmpOut.getAbsolutePath());

            try {
                Runtime.getRuntime().exec("chmod 555 " + ffmpegPath);

                Process pr = Runtime.getRuntime().exec(cmdLine);
                //an exit value of 0 counts as success
                boolean result = pr.waitFor() == 0;
                FileUtils.deleteFile(tmpIn.getAbsolutePath());

                Logger.log("testFFmpeg", "Time: " + (System.currentTimeMillis() - startTime) + ", CommandSuccess: " + result + ", Command: " + cmdLine);

                InfoGrabber.MediaInfo info = InfoGrabber.from(tmpOut);

                // Success depends only on InfoGrabber reading the output file; the exit status is
                // only logged.
                return info != null;
            } catch (IOException | InterruptedException ex) {
                //try again
            }
        }

        return false;
    }

    /**
     * An empty path or a missing file gives false. On Android 10 (API 29) and above, only a path
     * ending in libnative2.so is accepted. Below that, any other existing path is accepted only if
     * testFFmpeg succeeds.
     */
    public static boolean isFfmpegReady(Context context){

        String nativePath = getNativePath(getPrefs(context));

        boolean isPathMissingOrInvalid = TextUtils.isEmpty(nativePath) || !new File(nativePath).exists();

        if (isPathMissingOrInvalid){
            return false;
        }

        boolean isQOrAbove = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
        boolean isPrimaryNative = nativePath.endsWith("libnative2.so");
        boolean isSecondaryNative = !TextUtils.isEmpty(nativePath) && !isPrimaryNative;

        if (isQOrAbove){
            return isPrimaryNative;
        }
        else{
            // && binds tighter than ||, so the trial conversion runs only for a path that does not
            // end in libnative2.so.
            return isPrimaryNative || isSecondaryNative && testFFmpeg(context, nativePath);
        }

    }

}
