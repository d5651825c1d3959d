/*
 * Shows one folder as a row with an expand arrow and a name, above an indented, collapsible layout
 * that holds child nodes of the same type. On its first call, setPath builds the views, starts a
 * folder-only listing or child check through FileSystemDataWrapper, and registers the node with
 * AdvancedFileObserver. Later calls, including those posted from file events, relist and refresh
 * the name. Listing results arrive through a callback, are dropped if the node's path has changed,
 * and are applied in a task posted to the child layout. Every node shares the owning TreeView,
 * which holds the selected path and is told about clicks and folder updates. A new child on the
 * selected path is expanded, and the rest of the path is opened level by level through runnables
 * passed along with each listing.
 */
package com.zalnetro.treeview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnetro.filesystemwrapper.AdvancedFileObserver;
import com.zalnetro.filesystemwrapper.FileObserverListener;
import com.zalnetro.filesystemwrapper.FileSystemDataWrapper;
import com.zalnetro.filesystemwrapper.FileSystemItem;
import com.zalnetro.folderselectionlibrary.R;

import java.util.ArrayList;

/**
 * TreeNode class object represent each directory in the TreeView.
 * Each node is linked to a file path that is being observed by
 * AdvancedFileObserver.
 */
public class TreeNode extends LinearLayout implements FileObserverListener {
    private static final String TAG = "FileManager:TreeNode";

    /** properties */
    private Context         mContext;
    private String          mName                   = "";
    private String          mPath                   = "";
    /**
     * Whether the child layout is shown; it may be set before setPath builds the views, which then
     * applies it.
     */
    private boolean         mExpanded               = false;
    private TreeView        mTreeView               = null;
    private TreeNode        mParentNode             = null;
    private ImageView       mArrowView;
    private TextView        mNameView;
    private LinearLayout    mChildrenLayout;
    /**
     * Reference to this node, used inside anonymous listeners where this would mean the listener.
     */
    private TreeNode        self                    = null;
    /**
     * Folder names, in lower case, allowed as children; null allows all. addChildNode does not
     * pass it on, so child nodes keep null unless it is set on them.
     */
    private ArrayList<String> mNodeWhiteList        = null;
    /**
     * When true, openNode expands a collapsed node as well as selecting it.
     */
    private static final boolean EXPAND_ON_OPEN     = true;
    /**
     * When true, children are built only on expansion; until then checkForChildren only decides
     * whether the arrow shows.
     */
    private boolean         mShouldListOnlyOnOpen   = false;


    /**
     * Children stack vertically: the row layout first, then the child layout below it, as
     * updateView adds them.
     */
    public TreeNode(Context context)
    {
        super(context);
        mContext = context;
        setOrientation(LinearLayout.VERTICAL);
        self = this;
    }


    public TreeNode(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mContext = context;
        setOrientation(LinearLayout.VERTICAL);
        self = this;
    }

    public void setName(String name)
    {
        mName = name;
    }

    public String getName()
    {
        return mName;
    }

    /**
     * Call this after setName, setWhiteList and setShouldListOnlyOnOpen, because it builds the
     * views and starts listing with their current values; calling it again relists.
     */
    public void setPath(String path)
    {
       mPath = path;
       updateView();
    }

    public void setWhiteList(ArrayList<String> list)
    {
        mNodeWhiteList = list;
    }

    public TextView getNameView()
    {
        return mNameView;
    }

    public void setExpanded(boolean expanded)
    {
        setExpanded(expanded, null);
    }

    /**
     * Does nothing when the state is unchanged, so the runnable is dropped if the node is already
     * in that state. The runnable also only runs when listing on open is enabled and setPath has
     * built the views.
     */
    public void setExpanded(boolean expanded, Runnable runnable)
    {
        if (mExpanded == expanded)
        {
            return;
        }

        mExpanded = expanded;

        // Before setPath builds the views only the flag changes, and updateView applies it later.
        if (mChildrenLayout != null)
        {
            mChildrenLayout.setVisibility(expanded ? VISIBLE : GONE);

            if (mArrowView != null)
            {
                mArrowView.setImageResource(expanded ?
                    R.drawable.arrow_open : R.drawable.arrow_closed);
            }
        }

        // Children are refilled on each expansion; the posted update skips the refill if the node
        // was collapsed again before the data arrived.
        if (expanded && getShouldListOnlyOnOpen())
        {
            listFolder(runnable);
        }

    }

    public boolean getShouldListOnlyOnOpen()
    {
        return mShouldListOnlyOnOpen;
    }

    public void setShouldListOnlyOnOpen(boolean shouldListOnlyOnOpen)
    {
        mShouldListOnlyOnOpen = shouldListOnlyOnOpen;
    }

    public boolean isExpanded()
    {
        return mExpanded;
    }

    public String getPath()
    {
       return mPath;
    }

    public void setTreeView(TreeView tree)
    {
        mTreeView = tree;
    }

    public TreeView getTreeView()
    {
        return mTreeView;
    }

    public void setParentNode(TreeNode parent)
    {
        mParentNode = parent;
    }

    public TreeNode getParentNode()
    {
        return mParentNode;
    }

    /**
     * Throws a NullPointerException before setPath has built the child layout.
     */
    public int getChildNodeCount()
    {
        return mChildrenLayout.getChildCount();
    }

    public TreeNode getChildNodeAt(int position)
    {
        // The child layout only receives nodes from addChildNode, so the cast holds.
        return ((TreeNode)mChildrenLayout.getChildAt(position));
    }

    /**
     * Expand the node and display the sub-directories.
     */
    public void openNode(Runnable runnable)
    {
        // Captured before expanding, so the runnable runs at the end only for a node that was
        // already open; for a newly opened node the listing runs it once the children exist.
        boolean expanded = isExpanded();
        if (EXPAND_ON_OPEN)
        {
            if (!expanded)
            {
                setExpanded(true);
                // When listing on open is enabled, setExpanded(true) already starts a listing with
                // no callback. This listing is the one that carries the runnable.
                listFolder(runnable);
            }
        }
        // Recorded before notifying, so the tree's selected path already names this node when the
        // listener is called.
        getTreeView().setSelectedPath(getPath());
        if (getTreeView() != null && getTreeView().getTreeListener() != null)
        {
            getTreeView().onSelectedNodeChanged(this, mNodeWhiteList);
        }
        if (expanded && runnable != null)
        {
            runnable.run();
        }
    }



    /**
     * Read directory contents, and update the display. Before setPath builds the views there is
     * nothing to list into, so nothing is done.
     */
    private void listFolder(final Runnable runnable)
    {
        if (mChildrenLayout == null) return;
        int count = mChildrenLayout.getChildCount();

        // Asks for folders only, filtered by the whitelist, and gets the result in a callback that
        // may arrive after the path has changed.
        FileSystemDataWrapper.getItemsForPath(getContext(), mPath, FileSystemDataWrapper.LIST_FOLDERS, mNodeWhiteList, new FileSystemDataWrapper.FileSystemDataWrapperListener() {
            @Override
            public void onDataReady(String path, final ArrayList<FileSystemItem> items) {
                 // A result for an earlier path is ignored, and its runnable is then never run.
                 if (!path.equals(getPath())) return;

                // Views are changed in a task posted to the child layout, so the update runs on
                // the UI thread.
                mChildrenLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!getShouldListOnlyOnOpen() || isExpanded())
                        {
                            // Children are rebuilt from scratch, so earlier child nodes and their
                            // expanded state are dropped.
                            mChildrenLayout.removeAllViews();

                            for (int i=0; i<items.size(); i++)
                            {
                                // Names are lower-cased before the check. Example: with the
                                // whitelist [dcim], a folder DCIM is kept and a folder Music is
                                // skipped.
                                if (mNodeWhiteList == null ||
                                        (mNodeWhiteList.contains(items.get(i).getName().toLowerCase())))
                                {
                                    addChildNode(items.get(i));
                                }
                            }

                            // The arrow follows the child layout's actual visibility at the moment
                            // the task runs.
                            mArrowView.setImageResource(
                                    mChildrenLayout.getVisibility() == View.VISIBLE ?
                                            R.drawable.arrow_open : R.drawable.arrow_closed);
                        }

                        // This runs even when the refill was skipped, using the count returned by
                        // the wrapper; an empty result hides the arrow but keeps its space.
                        mArrowView.setVisibility(items.size() == 0 ? INVISIBLE : VISIBLE);
                        // Runs after the children are added, which lets recursiveExpand find the
                        // next level.
                        if (runnable != null)
                        {
                            runnable.run();
                        }
                    }
                }) ;
            }
        });

    }

    /**
     * Check whether there are any sub-directories.
     * If not, the expand indicator will be hidden.
     */
    private void checkForChildren()
    {
        // Same query as listFolder, but only the count is used; child nodes stay unbuilt until the
        // node expands.
        FileSystemDataWrapper.getItemsForPath(getContext(), mPath, FileSystemDataWrapper.LIST_FOLDERS, mNodeWhiteList, new FileSystemDataWrapper.FileSystemDataWrapperListener() {
            @Override
            public void onDataReady(String path, final ArrayList<FileSystemItem> items) {
                if (!path.equals(getPath())) return;
                mArrowView.post(new Runnable() {
                    @Override
                    public void run() {
                        mArrowView.setVisibility(items.size() == 0 ? INVISIBLE : VISIBLE);
                    }
                }) ;
            }
        });

    }

    /**
     * Expand node to show the path recursively.
     */
    public void recursiveExpand(String path)
    {
        // The path is relative to this node, and its first segment picks a child by name.
        for (int i = 0; i < getChildNodeCount(); i++)
        {
            // Paths from goToPath end with a slash. For example, 'DCIM/Camera/' picks DCIM with
            // remainder 'Camera/', then Camera with remainder '', which stops the walk.
            if (getChildNodeAt(i).getName().equals(path.split("/")[0]))
            {
                final String newPath = path.substring(path.indexOf("/") + 1);
                final TreeNode node = getChildNodeAt(i);
                // openNode selects each node along the way and runs the runnable once that node is
                // open and listed, so the next segment can be matched against real children.
                node.openNode(new Runnable() {
                    @Override
                    public void run() {

                        if (!newPath.equals(""))
                        {
                            node.recursiveExpand(newPath);
                        }

                    }
                });
                // Only the first child with a matching name is followed.
                break;
            }
        }
    }

    public void addChildNode(FileSystemItem item)
    {
        // A new child inherits this node's listing-on-open setting.
        addChildNode(item, getShouldListOnlyOnOpen());
    }

    public void addChildNode(FileSystemItem item, boolean shouldListOnlyOnOpen)
    {
        // Fields are set before setPath, which starts the child's own listing or child check with
        // them.
        final TreeNode node = new TreeNode(mContext);
        node.setShouldListOnlyOnOpen(shouldListOnlyOnOpen);
        node.setTreeView(getTreeView());
        node.setName(item.getName());
        node.setPath(item.getPath());
        node.setParentNode(self);

        mChildrenLayout.addView(node);

        // A child whose path is a prefix of the selected path lies on the way to it and is
        // expanded. Example: selected /sdcard/DCIM/Camera, child /sdcard/DCIM.
        if (getTreeView().getSelectedPath().startsWith(item.getPath()))
        {
            // This runnable only runs when the child lists on open.
            node.setExpanded(true, new Runnable() {
                @Override
                public void run() {
                    // getPath() here is this parent node's path, not the child's.
                    node.recursiveExpand(getTreeView().
                            getSelectedPath().replace(getPath() + "/", ""));

                }
            });
        }
    }

    /**
     * This function sets up the UI layouts.
     */
    private void updateView()
    {
        // The views exist from an earlier call, so only the listing is redone.
        if (mNameView != null && mChildrenLayout != null)
        {
            listFolder(null);
        }
        else
        {
            // First build of the row and child layouts.
            removeAllViews();

            LinearLayout nodeLayout = new LinearLayout(mContext);
            nodeLayout.setOrientation(LinearLayout.HORIZONTAL);

            mArrowView = new ImageView(mContext);

            // Hidden until a listing or checkForChildren finds sub-folders.
            mArrowView.setVisibility(INVISIBLE);
            mArrowView.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The arrow toggles expansion without changing the selection.
                    setExpanded(!isExpanded());
                }
            });
            nodeLayout.addView(mArrowView);

            mNameView = new TextView(mContext);
            mNameView.setSingleLine();
            mNameView.setTextColor(Color.BLACK);
            mNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.tree_text_size));
            mNameView.setPadding(5, 0, 0, 0);
            mNameView.setGravity(Gravity.CENTER_VERTICAL);

            // The tag lets code that holds only the name view reach this node.
            mNameView.setTag(this);
            mNameView.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // when the entry is clicked, expand the node
                    // by default

                    if (getTreeView().getSelectedPath() != null &&
                            getTreeView().getSelectedPath().equals(getPath()))
                    {
                        // we know this is selected, we can expand
                        getTreeView().markSelectedNode(self);
                        // A click on the already selected node toggles it and reports the
                        // selection again.
                        setExpanded(!isExpanded());

                        if (getTreeView() != null && getTreeView().getTreeListener() != null)
                        {
                            getTreeView().onSelectedNodeChanged(self, mNodeWhiteList);
                        }

                    }
                    else
                    {
                        // A click on any other node selects it and expands it if collapsed;
                        // openNode never collapses.
                        openNode(null);
                    }

                }
            });

            nodeLayout.addView(mNameView);
            addView(nodeLayout);

            // recursively build the tree
            // children add/remove relative to this layout
            mChildrenLayout = new LinearLayout(mContext);
            mChildrenLayout.setOrientation(LinearLayout.VERTICAL);
            // Each level of children is shifted right by this padding.
            mChildrenLayout.setPadding(TreeView.INDENTATION_WIDTH, 0, 0, 0);
            mChildrenLayout.setVisibility(mExpanded ? VISIBLE : GONE);

            // The child layout must exist before listing, because listFolder and checkForChildren
            // write to it and to the arrow. A node expanded before this point, or one that does not
            // list only on open, is listed now.
            setExpanded(mExpanded);
            if (mExpanded || !getShouldListOnlyOnOpen()) listFolder(null);
            else checkForChildren();

            addView(mChildrenLayout);
        }
        // Name and icons are refreshed on every call, so a name set after setPath shows after the
        // next refresh.
        mNameView.setText(mName);
        mNameView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.folder), null, null, null);
        mArrowView.setImageResource(mExpanded ?
                R.drawable.arrow_open : R.drawable.arrow_closed);

        // observe this path
        AdvancedFileObserver.addFileObserver(getPath(), self);
        getNameView().setBackgroundResource(R.drawable.tree_selected_node_bg);
        getNameView().setBackgroundDrawable(null);

    }

    /**
     * The rebuild is posted so that it runs on the UI thread; the tree is told at once, before
     * that refresh has run.
     */
    @Override
    public void onEvent(int event, String s)
    {

        if (getTreeView() != null)
        {
            post(new Runnable() {
                @Override
                public void run() {
                    updateView();
                }
            });

            getTreeView().onCurrentFolderUpdated();
        }
        else
        {
            // Without a tree the event is only logged and the node is not refreshed.
            Log.v(TAG, "getTreeView() is null.");
        }
    }
}
