/*
 * Robolectric tests for TreeView and TreeNode over a temporary tree. The folder full holds folders
 * A (with x inside), b and c plus the file z.txt, and the folder empty holds nothing. Each test
 * hangs a TreeView in a started activity and records the listener's selections, white lists and
 * update count. It shows the two roots through setRootPath, then clicks arrows and names, draining
 * the main looper after actions that list folders. Covered: sorting, arrow visibility, white-list
 * filtering of the roots' children only, expand and collapse, single selection, goToPath, and
 * relisting after a change on disk.
 */
package com.zalnetro.treeview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TreeViewTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private File full;
    private File empty;
    private TreeView tree;
    private final List<String> selections = new ArrayList<String>();
    private ArrayList<String> lastWhiteList;
    /**
     * Written by the listener and read while the disk-change test polls; volatile so the read sees
     * the latest write across threads.
     */
    private volatile int updates;

    @Before
    public void setUp() throws Exception {
        full = tmp.newFolder("full");
        empty = tmp.newFolder("empty");
        for (String name : new String[] { "b", "A/x", "c" }) assertTrue(new File(full, name).mkdirs());
        // A plain file, which must never appear as a node because only folders are listed.
        assertTrue(new File(full, "z.txt").createNewFile());

        // A tree lists only once it hangs in a window.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        tree = new TreeView(activity);
        activity.setContentView(tree);
        tree.setTreeListener(new TreeListener() {
            @Override
            public void onSelectedNodeChanged(String newNodePath, ArrayList<String> whiteList) {
                selections.add(newNodePath);
                lastWhiteList = whiteList;
            }

            @Override
            public void onCurrentFolderUpdated() {
                updates++;
            }
        });
    }

    /**
     * Labels Full and Empty are the shown names, and the two temp folders are the paths. The
     * completion callback must already have run when setRootPath returns, or the assert fails;
     * idle then drains posted work.
     */
    private void show(ArrayList<String> whiteList) {
        final boolean[] done = { false };
        tree.setRootPath(new String[] { "Full", "Empty" }, new String[] { full.getPath(), empty.getPath() },
                whiteList, new Runnable() {
                    @Override
                    public void run() {
                        done[0] = true;
                    }
                });
        assertTrue(done[0]);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View arrow(TreeNode node) {
        // The arrow is the first child of the node's first child view.
        return ((ViewGroup) node.getChildAt(0)).getChildAt(0);
    }

    private static List<String> childNames(TreeNode node) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < node.getChildNodeCount(); i++) names.add(node.getChildNodeAt(i).getName());
        return names;
    }

    private TreeNode full() {
        return tree.getRootNodes()[0];
    }

    @Test
    public void rootsListTheirSubFoldersSortedWithArrowsWhereThereAreAny() {
        show(null);

        assertEquals(2, tree.getRootNodes().length);
        assertEquals("Full", full().getName());
        assertEquals(View.VISIBLE, arrow(full()).getVisibility());
        // Empty has no subfolders, so its arrow is INVISIBLE rather than GONE and still takes its
        // space.
        assertEquals(View.INVISIBLE, arrow(tree.getRootNodes()[1]).getVisibility());

        arrow(full()).performClick();
        idle();
        // A sorts before b with case ignored, and z.txt is left out because it is a file.
        assertEquals(Arrays.asList("A", "b", "c"), childNames(full()));
        assertEquals(View.VISIBLE, arrow(full().getChildNodeAt(0)).getVisibility());
        // A contains x, so it gets a visible arrow; b contains nothing.
        assertEquals(View.INVISIBLE, arrow(full().getChildNodeAt(1)).getVisibility());
    }

    @Test
    public void whiteListFiltersOnlyTheRoots() {
        // Lowercase a matches folder A with case ignored, and b is filtered out.
        show(new ArrayList<String>(Arrays.asList("a", "c")));
        arrow(full()).performClick();
        idle();
        assertEquals(Arrays.asList("A", "c"), childNames(full()));

        arrow(tree.getRootNodes()[1]).performClick();
        idle();
        // Empty still lists no children.
        assertEquals(0, tree.getRootNodes()[1].getChildNodeCount());

        TreeNode a = full().getChildNodeAt(0);
        arrow(a).performClick();
        idle();
        // Below a root the white list no longer applies: x is listed though it is not in the list.
        assertEquals(Arrays.asList("x"), childNames(a));
    }

    @Test
    public void arrowExpandsAndCollapsesAndNameClickSelectsOneNode() {
        ArrayList<String> whiteList = new ArrayList<String>(Arrays.asList("a", "b", "c"));
        show(whiteList);

        arrow(full()).performClick();
        idle();
        assertTrue(full().isExpanded());
        arrow(full()).performClick();
        // Collapsing keeps the three children already listed.
        assertFalse(full().isExpanded());
        assertEquals(3, full().getChildNodeCount());

        full().getNameView().performClick();
        idle();
        assertEquals(full().getPath(), selections.get(selections.size() - 1));
        // The listener receives a list equal to the one given to setRootPath.
        assertEquals(whiteList, lastWhiteList);
        assertNotNull(full().getNameView().getBackground());

        TreeNode b = full().getChildNodeAt(1);
        b.getNameView().performClick();
        assertEquals(b.getPath(), tree.getSelectedPath());
        assertEquals(b.getPath(), selections.get(selections.size() - 1));
        assertNotNull(b.getNameView().getBackground());
        // Selecting b clears Full's highlight, so only one node carries a background.
        assertNull(full().getNameView().getBackground());
    }

    @Test
    public void aNodeExpandedBeforeItsPathIsSetOrListingEagerlyIsListedOnceBuilt() {
        // A node built by hand and expanded before it has a path; after the path is set and the
        // node attached, idling lists its children and they are visible.
        TreeNode node = new TreeNode(tree.getContext());
        node.setTreeView(tree);
        node.setShouldListOnlyOnOpen(true);
        node.setExpanded(true);
        node.setPath(full.getPath());
        tree.addView(node);
        idle();
        assertEquals(Arrays.asList("A", "b", "c"), childNames(node));
        assertTrue(node.getChildNodeAt(0).isShown());

        // With eager listing, the roots' children exist right after show, with no arrow click.
        tree.setShouldListOnlyOnOpen(false);
        show(null);
        assertEquals(Arrays.asList("A", "b", "c"), childNames(full()));
    }

    @Test
    public void goToPathOpensTheNodesAndSelectsThePath() {
        show(null);

        // goToPath opens each level on the way: Full, then A, and then selects x.
        tree.goToPath(new File(full, "A/x").getPath());
        idle();

        assertTrue(full().isExpanded());
        TreeNode a = full().getChildNodeAt(0);
        assertTrue(a.isExpanded());
        assertEquals(new File(full, "A/x").getPath(), tree.getSelectedNode().getPath());
        assertEquals(tree.getSelectedNode(), a.getChildNodeAt(0));
    }

    @Test
    public void aFolderChangedOnDiskIsListedAgain() throws Exception {
        show(null);
        arrow(full()).performClick();
        idle();

        // Polls up to 50 times at 100 ms, about 5 seconds in all, until the new folder d is
        // noticed and Full is listed again.
        assertTrue(new File(full, "d").mkdir());
        for (int i = 0; i < 50 && full().getChildNodeCount() < 4; i++) {
            Thread.sleep(100);
            idle();
        }
        assertEquals(Arrays.asList("A", "b", "c", "d"), childNames(full()));
        // The relisting must also have raised at least one onCurrentFolderUpdated call.
        assertTrue(updates > 0);
    }
}
