/*
 * Robolectric tests that start FolderSelectionActivity with a folder extra and check three things:
 * the tree it opens, the path OK returns, and the new-folder dialog. Folders are made under the
 * emulated external storage directory. The main looper is drained after launches and dialog
 * actions, so that work posted to the UI thread has run before the tree is read.
 */
package com.zalnetro.folderselectionlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ScrollView;

import com.zalnetro.treeview.TreeNode;
import com.zalnetro.treeview.TreeView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FolderSelectionActivityTest {

    private File root;

    @Before
    public void setUp() {
        root = Environment.getExternalStorageDirectory();
    }

    /**
     * Setup runs the activity to resume; idling afterwards lets posted tree work, such as
     * goToPath, complete.
     */
    private FolderSelectionActivity open(File folder) {
        Intent intent = new Intent().putExtra("folder", folder.getPath());
        FolderSelectionActivity activity =
                Robolectric.buildActivity(FolderSelectionActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static TreeView tree(Activity activity) {
        return activity.findViewById(R.id.treeView1);
    }

    /** Answers the new folder dialog with the given name. */
    private static void newFolder(Activity activity, String name) {
        activity.findViewById(R.id.new_folder).performClick();
        // The dialog is built inside the click handler, so the latest dialog is the one just
        // opened.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensTheTreeDownToTheGivenFolder() {
        File b = new File(root, "A/B");
        assertTrue(b.mkdirs());
        FolderSelectionActivity activity = open(b);

        // Checks that the layout holds a ScrollView under this id.
        assertTrue(activity.findViewById(R.id.scroll_view) instanceof ScrollView);
        TreeNode rootNode = tree(activity).getRootNodes()[0];
        assertEquals(root.getPath(), rootNode.getPath());
        assertTrue(rootNode.isExpanded());
        // Child 0 is A, the only folder made under the root, so its expansion shows that goToPath
        // opened each level down to B.
        assertTrue(rootNode.getChildNodeAt(0).isExpanded());
        assertEquals(b.getPath(), tree(activity).getSelectedNode().getPath());
    }

    @Test
    public void okReturnsTheTappedFolder() {
        assertTrue(new File(root, "A").mkdir());
        assertTrue(new File(root, "C").mkdir());
        FolderSelectionActivity activity = open(new File(root, "A"));

        // Child 1 is C because children are sorted and A comes first. Tapping C's name moves the
        // selection away from A, which goToPath had selected.
        tree(activity).getRootNodes()[0].getChildNodeAt(1).getNameView().performClick();
        activity.findViewById(R.id.ok_button).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(new File(root, "C").getPath(), shadowOf(activity).getResultIntent().getStringExtra("folder"));
    }

    @Test
    public void newFolderIsCreatedUnderTheSelectedOneAndListed() throws Exception {
        File a = new File(root, "A");
        assertTrue(a.mkdir());
        FolderSelectionActivity activity = open(a);
        TreeNode aNode = tree(activity).getSelectedNode();

        newFolder(activity, "Photos");
        assertTrue(new File(a, "Photos").isDirectory());
        // Polls up to 50 times at 100 ms, about 5 seconds in all, because the child appears only
        // after the disk change is noticed and the main looper runs the update.
        for (int i = 0; i < 50 && aNode.getChildNodeCount() == 0; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Photos", aNode.getChildNodeAt(0).getName());

        // An empty name is refused and must raise the failure toast.
        newFolder(activity, "");
        assertEquals(activity.getString(R.string.failed_to_create_folder), ShadowToast.getTextOfLatestToast());
        // A still holds only Photos, so the refused attempt created nothing.
        assertEquals(1, a.list().length);
    }
}
