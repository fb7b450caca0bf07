package com.calvoto.bestmp3audioeditor.outfolder.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.util.regex.Pattern;

public abstract class BaseOutAudioFragment2 extends Fragment {

    private static int idCounter = 0;
    private static final Object LOCK = new Object();

    static {
        // Result unused; only advances the framework's view id counter
        View.generateViewId();
    }

    protected abstract String[] getSupportedExtensions();
    protected abstract File[] getOutputFiles();
    protected abstract Intent getLaunchIntent();

    /**
     * The context the new-task intents are built with; null while detached.
     */
    protected Context getHostContext() {
        return getContext();
    }
    int uniqueId;
    Pattern extensionPattern;

    public void onTabSelected(int position) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.uniqueId = nextId();

        //Create the Regex pattern, this is used to verify if the file ends with an extension
        String[] extensions = getSupportedExtensions();
        int size = extensions.length;
        String extensionExpression = "";
        for (int i = 0; i < size; i++) {
            String ext = extensions[i];
            if (i != size - 1)
                extensionExpression += (ext + "|");
            else
                extensionExpression += ext;
        }
        // Example: {"mp3","wav"} gives ([^\s](\.(?i)(mp3|wav))$), which matches "a.MP3" because
        // (?i) applies from there on. A non-space character must come before the dot. An empty
        // array leaves "()" inside the group, so any name ending in a dot would match.
        String regex = "([^\\s](\\.(?i)(" + "$EXTENSIONS" + "))$)";
        regex = regex.replace("$EXTENSIONS", extensionExpression);
        // MULTILINE lets $ also match just before a line break, not only at the very end of the
        // input.
        extensionPattern = Pattern.compile(regex, Pattern.MULTILINE);
    }

    /**
     * Ids start at 1 and are shared by every subclass instance. The lock keeps two threads from
     * getting the same id.
     */
    private static int nextId() {
        int newId;
        synchronized (LOCK) {
            newId = ++idCounter;
        }
        return newId;
    }

    public abstract void reloadFiles();

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
}
