/*
 * Lets the user browse external storage as a tree, pick a folder, create subfolders in it, and
 * hand the pick back to the caller. onCreate reads the requested folder from the launching intent
 * and roots a TreeView at the external storage directory. Once the tree is built, it jumps the
 * tree to that folder. The tree's selection callback keeps mSelectedFolder current. The OK button
 * returns that value and finishes, and the new-folder dialog creates a directory beneath it.
 */
package com.zalnetro.folderselectionlibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zalnetro.treeview.TreeListener;
import com.zalnetro.treeview.TreeView;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows the folder tree of external storage, opened down to the "folder" extra, and returns the
 * selected folder as the "folder" extra of a RESULT_OK result.
 */
public class FolderSelectionActivity extends Activity {

    /**
     * Path that OK returns and that new folders are created under; it starts at the storage root
     * and then follows every path the tree reports as selected.
     */
    private String mSelectedFolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folder_selection);

        // May be null when the caller sets no extra; it is handed unchanged to goToPath once the
        // tree is ready.
        final String folder = getIntent().getStringExtra("folder");
        String root = Environment.getExternalStorageDirectory().getPath();
        // Default, so that OK pressed before the tree reports any selection returns the root
        // rather than null.
        mSelectedFolder = root;

        final TreeView treeView = findViewById(R.id.treeView1);
        treeView.setTreeListener(new TreeListener() {
            @Override
            public void onSelectedNodeChanged(String newNodePath, ArrayList<String> whiteList) {
                mSelectedFolder = newNodePath;
            }

            @Override
            public void onCurrentFolderUpdated() {
            }
        });
        // One root node whose label and path are both the storage root. goToPath runs from the
        // completion callback, after the root exists, rather than straight after setRootPath
        // returns.
        treeView.setRootPath(new String[] { root }, new String[] { root }, new Runnable() {
            @Override
            public void run() {
                treeView.goToPath(folder);
            }
        });

        findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns whatever the tree last selected, or the root if it never reported one.
                setResult(RESULT_OK, new Intent().putExtra("folder", mSelectedFolder));
                finish();
            }
        });

        findViewById(R.id.new_folder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Bare EditText used as the dialog body; its text is read only when the positive
                // button is pressed.
                final EditText name = new EditText(FolderSelectionActivity.this);
                new AlertDialog.Builder(FolderSelectionActivity.this)
                        .setTitle(R.string.new_folder)
                        .setMessage(R.string.enter_folder_name)
                        .setView(name)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The tree lists the new folder when its observer sees it.
                                String text = name.getText().toString();
                                // An empty name is refused before mkdir is tried. mkdir also
                                // returns false when the folder already exists or the parent is
                                // gone, and every refusal shows the same toast. Example: the name
                                // Photos with A selected creates A/Photos.
                                if (text.length() == 0 || !new File(mSelectedFolder, text).mkdir()) {
                                    Toast.makeText(FolderSelectionActivity.this,
                                            R.string.failed_to_create_folder, Toast.LENGTH_SHORT).show();
                                }
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
            }
        });
    }
}
