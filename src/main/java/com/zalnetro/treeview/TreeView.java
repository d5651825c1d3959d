/*
 * Holds one top-level TreeNode per root path, plus the selection state that every node reads and
 * writes. setRootPath stores the roots and rebuilds all nodes, and each node then lists its own
 * folders. Nodes report clicks through onSelectedNodeChanged, which highlights the node and
 * forwards its path to the TreeListener, and report folder changes through onCurrentFolderUpdated.
 * goToPath opens a root and walks a path down through its children.
 */
package com.zalnetro.treeview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.zalnetro.folderselectionlibrary.R;

import java.util.ArrayList;

public class TreeView extends LinearLayout {

    /**
     * Paths and captions are parallel arrays; entry i of each makes root node i.
     */
    private String[]        mRootPaths;
    private String[]        mRootCaptions;
    private TreeNode        mRootNodes[];
    private TreeListener    mListener;
    /**
     * Left padding in pixels of each child layout.
     */
    public  static final int INDENTATION_WIDTH          = 30;
    /**
     * Starts as the first root path; setting null also clears the highlight.
     */
    private String          mSelectedPath               = "";
    private TreeNode        mSelectedNode               = null;
    /**
     * Copied into each root node when the roots are built.
     */
    private boolean         mShouldListOnlyOnOpen       = true;
    private ArrayList<String> mRootNodeWhiteList        = null;
    private Context         mContext;

    public TreeView(Context context)
    {
        super(context);
        mContext = context;
        setOrientation(LinearLayout.VERTICAL);
    }

    public TreeView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mContext = context;
        setOrientation(LinearLayout.VERTICAL);
    }

    public void setRootPath(String[] caption, String[] root, Runnable runnable)
    {
        setRootPath(caption, root, null, runnable);
    }

    /**
     * root must have at least one entry because the selection resets to root[0], and caption needs
     * at least as many entries as root.
     */
    public void setRootPath(String[] caption, String[] root, ArrayList<String> whiteList, Runnable runnable)
    {
        mRootNodeWhiteList = whiteList;
        mRootPaths = root;
        mRootCaptions = caption;
        mSelectedPath = mRootPaths[0];
        updateView(runnable);
    }

    public TreeNode[] getRootNodes()
    {
        return mRootNodes;
    }

    public void setTreeListener(TreeListener listener)
    {
        mListener = listener;
    }

    public void setSelectedPath(String path)
    {
        mSelectedPath = path;

        if (path == null)
        {
            clearSelection();
        }
    }

    public String getSelectedPath()
    {
        return mSelectedPath;
    }

    public TreeListener getTreeListener()
    {
        return mListener;
    }


    public boolean getShouldListOnlyOnOpen()
    {
        return mShouldListOnlyOnOpen;
    }

    public void setShouldListOnlyOnOpen(boolean shouldListOnlyOnOpen)
    {
        mShouldListOnlyOnOpen = shouldListOnlyOnOpen;
    }

    /**
     * All nodes are discarded; the runnable runs right after the nodes are created, before their
     * asynchronous listings finish.
     */
    public void updateView(Runnable done)
    {
        removeAllViews();

        mRootNodes = new TreeNode[mRootPaths.length];

        for (int i=0; i<mRootPaths.length; i++)
        {
            mRootNodes[i] = new TreeNode(mContext);
            // Set before setPath, since setPath starts the listing with this value.
            mRootNodes[i].setShouldListOnlyOnOpen(getShouldListOnlyOnOpen());
            mRootNodes[i].setTreeView(this);
            mRootNodes[i].setName(mRootCaptions[i]);
            mRootNodes[i].setWhiteList(mRootNodeWhiteList);
            mRootNodes[i].setPath(mRootPaths[i]);
            mRootNodes[i].setParentNode(null);
            addView(mRootNodes[i]);
        }

        if (done != null)
        {
            done.run();
        }
    }

    /**
     * Works only on children that are already listed. Example: for 'DCIM/Camera/', DCIM is
     * expanded with remainder 'Camera/', then Camera is matched with remainder '', so Camera is
     * opened and selected.
     */
    private void recursiveExpand(TreeNode node, String path)
    {
        for (int i = 0; i < node.getChildNodeCount(); i++)
        {
            if (node.getChildNodeAt(i).getName().equals(path.split("/")[0]))
            {
                node.getChildNodeAt(i).setExpanded(true);
                String newPath = path.replace(node.getChildNodeAt(i).getName() + "/", "");
                if (newPath.equals(""))
                {
                    node.getChildNodeAt(i).openNode(null);
                }
                else
                {
                    recursiveExpand(node.getChildNodeAt(i), newPath);
                }

                break;
            }
        }
    }

    /**
     * Depth-first search by exact path equality; the node passed in is not compared, only its
     * descendants.
     */
    private TreeNode findNodeByPathRecursive(TreeNode tree, String path)
    {
        for (int i=0; i < tree.getChildNodeCount(); i++)
        {
            if (tree.getChildNodeAt(i).getPath().equals(path)) return tree.getChildNodeAt(i);

            TreeNode n = findNodeByPathRecursive(tree.getChildNodeAt(i), path);

            if (n!= null) return n;
        }

        return null;
    }

    public void goToPath(String path)
    {
        // Does nothing before setRootPath has built the roots.
        if (mRootNodes == null) return;

        // Example: root /sdcard and path /sdcard/DCIM become /sdcard/DCIM/, which matches the
        // prefix branch with remainder 'DCIM/'.
        if (!path.endsWith("/")) path = path + "/";

        for (int i=0; i<mRootNodes.length; i++)
        {
            if (path.equals(mRootNodes[i].getPath()))
            {
                mRootNodes[i].openNode(null);
                mRootNodes[i].setExpanded(true);
            }
            else if (path.startsWith(mRootNodes[i].getPath() + "/"))
            {
                final String newPath = path.substring(mRootNodes[i].getPath()
                      .length() + 1);

                final TreeNode node = mRootNodes[i];
                // The walk starts only after the root's children exist, because openNode runs the
                // runnable after the listing.
                mRootNodes[i].openNode(new Runnable() {
                    @Override
                    public void run() {
                        node.recursiveExpand(newPath);
                    }
                });

                // openNode has already expanded the root, so this call returns at once.
                mRootNodes[i].setExpanded(true, null);


            }

        }

    }

    public TreeNode getSelectedNode()
    {
        return mSelectedNode;
    }

    /**
     * Highlights first, then forwards the path; the whitelist is passed through unchanged.
     */
    public void onSelectedNodeChanged(TreeNode node, ArrayList<String> whiteList)
    {
        markSelectedNode(node);

        if (getTreeListener() != null)
        {
            getTreeListener().onSelectedNodeChanged(node.getPath(), whiteList);
        }
    }

    /**
     * The old highlight is removed before the new one is set; passing null only clears it.
     */
    public void markSelectedNode(TreeNode node)
    {
        if (mSelectedNode != null)
            mSelectedNode.getNameView().setBackgroundDrawable(null);

        mSelectedNode = node;

        if (mSelectedNode != null)
            mSelectedNode.getNameView().setBackgroundResource(R.drawable.tree_selected_node_bg);

    }

    /**
     * Unlike setSelectedPath(null), this leaves the stored selected path unchanged.
     */
    public void clearSelection()
    {
        if (mSelectedNode != null)
            mSelectedNode.getNameView().setBackgroundDrawable(null);

        mSelectedNode = null;
    }

    /**
     * Forwards a node's file-change notice to the listener, if one is set.
     */
    public void onCurrentFolderUpdated()
    {
        if (getTreeListener() != null)
        {
            getTreeListener().onCurrentFolderUpdated();
        }
    }
}
