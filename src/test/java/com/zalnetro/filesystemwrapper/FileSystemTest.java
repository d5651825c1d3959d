/*
 * Robolectric tests for FileSystemDataWrapper listings and AdvancedFileObserver registration, run
 * against real files in a JUnit temporary folder. The listing tests build one sample folder and
 * compare item names, paths and kinds under different flags and name filters. The observer test
 * registers two listeners on one folder and rejects a duplicate registration. It then checks that
 * one mkdir gives exactly one CREATE event per listener.
 */
package com.zalnetro.filesystemwrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.FileObserver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FileSystemTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The list is returned without waiting, so every assertion relies on onDataReady having run
     * before getItemsForPath returns.
     */
    private List<FileSystemItem> items(File dir, int flags, ArrayList<String> filter) {
        final List<FileSystemItem> result = new ArrayList<FileSystemItem>();
        FileSystemDataWrapper.getItemsForPath(RuntimeEnvironment.getApplication(), dir.getPath(), flags, filter,
                new FileSystemDataWrapper.FileSystemDataWrapperListener() {
                    @Override
                    public void onDataReady(String path, ArrayList<FileSystemItem> data) {
                        result.addAll(data);
                    }
                });
        return result;
    }

    private static List<String> names(List<FileSystemItem> items) {
        List<String> names = new ArrayList<String>();
        for (FileSystemItem item : items) names.add(item.getName());
        return names;
    }

    /**
     * Two files whose names differ in case plus one subfolder, so that both sort order and case
     * handling show in the results.
     */
    private File sample() throws Exception {
        File dir = tmp.newFolder("dir");
        assertTrue(new File(dir, "b.txt").createNewFile());
        assertTrue(new File(dir, "A.jpg").createNewFile());
        assertTrue(new File(dir, "Cdir").mkdir());
        return dir;
    }

    @Test
    public void listsItemsOfAPathSortedIgnoringCase() throws Exception {
        File dir = sample();
        List<FileSystemItem> items = items(dir, FileSystemDataWrapper.LIST_FILES | FileSystemDataWrapper.LIST_FOLDERS, null);

        // Case is ignored when sorting: A.jpg, b.txt, Cdir. A case-sensitive sort would give
        // A.jpg, Cdir, b.txt, and folders are not grouped first.
        assertEquals(Arrays.asList("A.jpg", "b.txt", "Cdir"), names(items));
        assertEquals(new File(dir, "A.jpg").getPath(), items.get(0).getPath());
        // The extension comes back without the dot.
        assertEquals("jpg", items.get(0).getExtension());
        assertFalse(items.get(0).isFolder());
        assertTrue(items.get(2).isFolder());
    }

    @Test
    public void flagsAndNameFilterChooseTheItems() throws Exception {
        File dir = sample();

        assertEquals(Arrays.asList("A.jpg", "b.txt"), names(items(dir, FileSystemDataWrapper.LIST_FILES, null)));
        assertEquals(Arrays.asList("Cdir"), names(items(dir, FileSystemDataWrapper.LIST_FOLDERS, null)));
        // The name filter ignores case: lowercase a.jpg and cdir keep A.jpg and Cdir, while b.txt
        // is dropped.
        assertEquals(Arrays.asList("A.jpg", "Cdir"),
                names(items(dir, 3, new ArrayList<String>(Arrays.asList("a.jpg", "cdir")))));
        // An empty filter keeps nothing, whereas a null filter keeps everything.
        assertEquals(0, items(dir, 3, new ArrayList<String>()).size());
        // A folder that does not exist gives an empty listing rather than an error.
        assertEquals(0, items(new File(dir, "missing"), 3, null).size());
    }

    @Test
    public void eachListenerOfAPathGetsItsEventsOnce() throws Exception {
        final File dir = tmp.newFolder("watched");
        // Two counts are expected, one for each distinct listener registered below.
        final CountDownLatch latch = new CountDownLatch(2);
        final List<String> seen = new ArrayList<String>();
        FileObserverListener listener = new FileObserverListener() {
            @Override
            public void onEvent(int event, String path) {
                synchronized (seen) {
                    seen.add(event + " " + path);
                }
                latch.countDown();
            }
        };
        // A distinct listener object that forwards to the first, so both registrations feed the
        // same list and latch.
        FileObserverListener other = new FileObserverListener() {
            @Override
            public void onEvent(int event, String path) {
                listener.onEvent(event, path);
            }
        };

        assertTrue(AdvancedFileObserver.addFileObserver(dir.getPath(), listener));
        assertTrue(AdvancedFileObserver.addFileObserver(dir.getPath(), other));
        // Registering the same listener for the same path again returns false and must not add a
        // third delivery.
        assertFalse(AdvancedFileObserver.addFileObserver(dir.getPath(), listener));

        assertTrue(new File(dir, "new").mkdir());
        assertTrue(latch.await(5, TimeUnit.SECONDS));
        // Grace period after the latch, so that a late duplicate delivery would still make the
        // list longer than two and fail the check.
        Thread.sleep(200);
        String created = FileObserver.CREATE + " " + dir.getPath();
        // Each event carries the watched folder's path, not the name of the child that was
        // created.
        assertEquals(Arrays.asList(created, created), seen);
    }
}
