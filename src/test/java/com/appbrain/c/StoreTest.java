/*
 * Robolectric tests for store objects opened by name through p.a. They check the values read back
 * against the NAME.dat files that the helpers look for in the ab folder under the app's files
 * folder. They also cover filling a new store from SharedPreferences of the same name and the
 * handling of a file that cannot be read.
 */
package com.appbrain.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private File file(String name) {
        // For example, file("store") is filesDir/ab/store.dat. The path must match where the store
        // writes, or written() times out.
        return new File(new File(context.getFilesDir(), "ab"), name + ".dat");
    }

    /** Waits for the background write of the named store. */
    private File written(String name) throws InterruptedException {
        File file = file(name);
        // Polls every 10 ms for up to 500 rounds, about five seconds, because the file appears
        // only after a background write.
        for (int i = 0; i < 500 && !file.exists(); i++) {
            Thread.sleep(10);
        }
        assertTrue(file.exists());
        return file;
    }

    @Test
    public void editsShowAtOnceAndAreReadBackFromTheFile() throws Exception {
        p store = p.a("store", context);
        // "gone" is put and then removed in the same edit, so the test expects the removal to win
        // and the key to be absent after commit.
        store.a().putString("name", "warp").putInt("count", 3).putLong("big", 1L << 40)
                .putBoolean("on", true).putString("gone", "x").remove("gone").commit();
        assertEquals("warp", store.a("name", "none"));
        assertEquals(3, store.a("count", 0));
        assertEquals(1L << 40, store.a("big", 0L));
        // The boolean true is read back through the int getter as 1.
        assertEquals(1, store.a("on", 0));
        assertFalse(store.a("gone"));

        // A later open of that file, under another name since each name opens once per process
        Files.copy(written("store").toPath(), file("copy").toPath());
        p copy = p.a("copy", context);
        assertEquals("warp", copy.a("name", "none"));
        assertEquals(3, copy.a("count", 0));
        assertEquals(1L << 40, copy.a("big", 0L));
        assertFalse(copy.a("gone"));

        // Clearing with apply must hide the key at once, without waiting for the file to be
        // rewritten.
        copy.a().clear().apply();
        assertFalse(copy.a("name"));
    }

    @Test
    public void importsSharedPreferencesWhenThereIsNoFile() throws Exception {
        // The preferences are committed before any store named "prefs" opens, and no prefs.dat
        // exists yet.
        context.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit()
                .putString("name", "warp").putInt("count", 3).putBoolean("on", true).commit();
        p store = p.a("prefs", context);
        assertEquals("warp", store.a("name", "none"));
        assertEquals(3, store.a("count", 0));
        assertEquals(1, store.a("on", 0));
        // The imported values must also reach their own file, not only memory.
        written("prefs");
    }

    @Test
    public void malformedFileIsDeleted() throws IOException {
        File bad = file("bad");
        bad.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(bad)) {
            // Any bytes that do not form a store will do here.
            out.write("not a store".getBytes());
        }
        p store = p.a("bad", context);
        // The test expects opening the store to delete the unreadable file and to leave the store
        // empty rather than failing.
        assertFalse(bad.exists());
        assertFalse(store.a("not"));
    }
}
