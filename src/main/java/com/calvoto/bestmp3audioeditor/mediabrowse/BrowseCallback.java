/*
 * Lets the hosting activity handle file clicks and decide whether files can be selected and which
 * ones are.
 */
package com.calvoto.bestmp3audioeditor.mediabrowse;

import java.io.File;

interface BrowseCallback {
    void onFileClick(File file);
    boolean isSelectable();
    boolean isFileSelected(File file);
}
