/*
 * Tests RawResourceReader.readTextFileFromRawResource against a context whose raw resources are
 * replaced by a stream the test supplies. One test checks how lines are joined and the other what
 * a read error returns.
 */
package com.fenredor.warp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RawResourceReaderTest {

    /** A context whose raw resource 1 is the given stream. */
    private static Context rawResource(final InputStream stream) {
        // Builds Resources from the application's assets, metrics and configuration, so only
        // openRawResource behaves differently.
        final Context app = RuntimeEnvironment.getApplication();
        final Resources resources = new Resources(app.getAssets(), app.getResources().getDisplayMetrics(),
                app.getResources().getConfiguration()) {
            @Override
            public InputStream openRawResource(int id) {
                // Returns the same stream for any id, so the id passed to the reader does not
                // matter.
                return stream;
            }
        };
        return new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return resources;
            }
        };
    }

    @Test
    public void readsEachLineWithNewline() {
        // The CRLF line end and the missing final line end both come back as "\n" after each line.
        assertEquals("first\nsecond\n", RawResourceReader.readTextFileFromRawResource(
                rawResource(new ByteArrayInputStream("first\r\nsecond".getBytes())), 1));
    }

    @Test
    public void failureWhileReadingGivesNull() {
        InputStream broken = new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("gone");
            }
        };
        assertNull(RawResourceReader.readTextFileFromRawResource(rawResource(
                new SequenceInputStream(new ByteArrayInputStream("first\n".getBytes()), broken)), 1));
    }
}
