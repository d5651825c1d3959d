/*
 * Callbacks for folder selection changes and watched-folder updates from the tree.
 */
package com.zalnetro.treeview;

import java.util.ArrayList;

public interface TreeListener {

    public void onSelectedNodeChanged(String newNodePath, ArrayList<String> whiteList);

    public void onCurrentFolderUpdated();
}
