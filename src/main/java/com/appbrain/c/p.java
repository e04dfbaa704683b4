package com.appbrain.c;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Keeps string and long values in memory and writes them to a file in the background.
 */
public final class p {
    /**
     * Shared instances, one per name, touched only under the lock on instances. Every caller
     * asking for the same name gets the same object, so the file is read at most once per process.
     */
    private static final HashMap<String, p> instances = new HashMap<String, p>();

    /**
     * String values. Long values live in longValues, so one key can sit in both maps; remove()
     * clears it from both.
     */
    private final Map<String, String> stringValues = new HashMap<String, String>();
    private final Map<String, Long> longValues = new HashMap<String, Long>();
    private final File file;
    /**
     * True while a write is scheduled and has not started yet, so a burst of apply() calls
     * schedules only one write.
     */
    final AtomicBoolean writeScheduled = new AtomicBoolean();
    /**
     * Counts apply() calls. writeTask compares it with writtenCount and skips the write when
     * nothing was applied since the last successful one.
     */
    private final AtomicInteger applyCount = new AtomicInteger(0);

    private p(File file) {
        this.file = file;
    }

    public static p a(String name, Context context) {
        synchronized (instances) {
            p instance = instances.get(name);
            if (instance == null) {
                // The file is <filesDir>/ab/<name>.dat.
                File file = new File(context.getFilesDir(), "ab");
                file.mkdirs();
                file = new File(file, name + ".dat");
                instance = new p(file);
                if (file.exists()) {
                    // Read the actual file whenever we are the first ones to want the file.
                    instance.read();
                } else {
                    // Values may still be in the SharedPreferences file; if it exists,
                    // import them.
                    String appDataDir = context.getFilesDir().getParent();
                    File sharedPrefsFile = new File(new File(appDataDir, "shared_prefs"),
                            name + ".xml");
                    if (sharedPrefsFile.exists()) {
                        // The import runs only when the .dat file is absent. Its commit() writes
                        // the .dat file, so later starts read that file instead.
                        instance.importFrom(context.getSharedPreferences(name,
                                Context.MODE_PRIVATE));
                    }
                }
                instances.put(name, instance);
            }
            return instance;
        }
    }

    /**
     * Integers and booleans are widened to long, with true stored as 1 and false as 0. Floats and
     * string sets are only logged and not imported.
     */
    private synchronized void importFrom(SharedPreferences sharedPreferences) {
        Map<String, ?> entries = sharedPreferences.getAll();
        for (Map.Entry<String, ?> entry : entries.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof String) {
                stringValues.put(entry.getKey(), (String) value);
            } else if (value instanceof Integer) {
                longValues.put(entry.getKey(), ((Integer) value).longValue());
            } else if (value instanceof Long) {
                longValues.put(entry.getKey(), ((Long) value).longValue());
            } else if (value instanceof Boolean) {
                longValues.put(entry.getKey(), ((Boolean) value) ? 1L : 0L);
            } else {
                ag.a("Unhandled value type:  " + entry.getKey() + " " + value + " "
                        + value.getClass());
            }
        }
        // Write them out so we have them next time.
        a().commit();
    }

    private static void makeWritable(File file) {
        if (file.exists() && !file.canWrite()) {
            // Make sure the file can be written.
            ag.a("making file " + file + " writable.");
            file.setWritable(true);
        }
    }

    /**
     * Replaces the whole contents of file with bytes, after first trying to make it writable.
     */
    private static void writeFile(File file, byte[] bytes) throws IOException {
        makeWritable(file);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(bytes);
        } finally {
            ab.a(out);
        }
    }

    /**
     * Reads (string key, string value) pairs until the key "~~%%!!", then (key, long) pairs until
     * the same key. This must match the order writeTask writes in. The maps are not cleared first,
     * and pairs read before a failure stay in them.
     */
    private void read() {
        InputStream in = null;
        try {
            in = new BufferedInputStream(new FileInputStream(file), 32768);
            CodedInputStream reader = CodedInputStream.newInstance(in);
            synchronized (this) {
                while (true) {
                    String key = reader.readString();
                    if ("~~%%!!".equals(key)) {
                        break;
                    }
                    String value = reader.readString();
                    stringValues.put(key, value);
                }
                while (true) {
                    String key = reader.readString();
                    if ("~~%%!!".equals(key)) {
                        break;
                    }
                    long value = reader.readInt64();
                    longValues.put(key, value);
                }
            }
        } catch (Exception e) {
            ag.a("Error reading from " + file, e);
            // Only this exception type deletes the file; any other failure leaves it in place.
            if (e instanceof InvalidProtocolBufferException) {
                // If the file wasn't well-formed, just delete it.
                try {
                    file.delete();
                } catch (Exception ex) {
                    // ignore
                }
            }
        } finally {
            ab.a(in);
        }
    }

    public final synchronized int a(String key, int defValue) {
        Long value = longValues.get(key);
        if (value == null) {
            return defValue;
        }
        // The long is truncated to its low 32 bits, e.g. a stored 4294967297 reads back as 1.
        return value.intValue();
    }

    public final synchronized long a(String key, long defValue) {
        Long value = longValues.get(key);
        if (value == null) {
            return defValue;
        }
        return value.longValue();
    }

    /**
     * The editor changes the live maps at once under the instance lock, so getters see edits
     * before apply(). Only the disk write waits.
     */
    public final SharedPreferences.Editor a() {
        // Writes are scheduled in the background instead of being done right away.
        return new SharedPreferences.Editor() {
            public void apply() {
                // The count is bumped before the check. A write that is scheduled but has not read
                // applyCount yet will then include this edit.
                applyCount.incrementAndGet();
                if (writeScheduled.compareAndSet(false, true)) {
                    ah.a(new Runnable() {
                        public void run() {
                            // Cleared before writing, so an apply() made during the write
                            // schedules another one instead of being dropped.
                            writeScheduled.set(false);
                            writeTask.run();
                        }
                    }, 100L);
                }
            }

            public SharedPreferences.Editor clear() {
                synchronized (p.this) {
                    stringValues.clear();
                    longValues.clear();
                    return this;
                }
            }

            public boolean commit() {
                // Commit will not be performed right away.
                apply();
                // Always true, even if the later disk write fails.
                return true;
            }

            public SharedPreferences.Editor putBoolean(String key, boolean value) {
                synchronized (p.this) {
                    // No boolean getter exists here; read it back as 1 or 0 with a(key, int).
                    longValues.put(key, value ? 1L : 0L);
                    return this;
                }
            }

            public SharedPreferences.Editor putFloat(String key, float value) {
                synchronized (p.this) {
                    // Stores the raw IEEE bits, not the value. 1.0f is stored and read back as
                    // 1065353216.
                    longValues.put(key, (long) Float.floatToIntBits(value));
                    return this;
                }
            }

            public SharedPreferences.Editor putInt(String key, int value) {
                synchronized (p.this) {
                    longValues.put(key, (long) value);
                    return this;
                }
            }

            public SharedPreferences.Editor putLong(String key, long value) {
                synchronized (p.this) {
                    longValues.put(key, value);
                    return this;
                }
            }

            public SharedPreferences.Editor putString(String key, String value) {
                synchronized (p.this) {
                    // A null value is kept as a mapping: a(key, def) then returns def, but a(key)
                    // returns true.
                    stringValues.put(key, value);
                    return this;
                }
            }

            public SharedPreferences.Editor putStringSet(String key, Set<String> values) {
                throw new UnsupportedOperationException();
            }

            public SharedPreferences.Editor remove(String key) {
                synchronized (p.this) {
                    stringValues.remove(key);
                    longValues.remove(key);
                    return this;
                }
            }
        };
    }

    /**
     * Only string values are looked up; a long under the same key is not returned.
     */
    public final synchronized String a(String key, String defValue) {
        String value = stringValues.get(key);
        return value != null ? value : defValue;
    }

    public final synchronized boolean a(String key) {
        return stringValues.containsKey(key) || longValues.containsKey(key);
    }

    /**
     * This task writes the contents of the HashMap to disk.
     */
    Runnable writeTask = new Runnable() {
        // Writes a snapshot of both maps. The lock on writtenCount keeps two runs from writing at
        // the same time.
        public void run() {
            try {
                File file = p.this.file;
                synchronized (writtenCount) {
                    int currentEditCount = applyCount.get();
                    if (currentEditCount <= writtenCount.get()) {
                        // No new edits.
                        return;
                    }
                    ByteArrayOutputStream bytesOut = new ByteArrayOutputStream(32768);
                    CodedOutputStream out = CodedOutputStream.newInstance(bytesOut, 128);

                    Map<String, String> strings;
                    Map<String, Long> longs;
                    // The maps are copied under the instance lock, so serializing them does not
                    // block getters or editors.
                    synchronized (p.this) {
                        strings = new HashMap<String, String>(stringValues);
                        longs = new HashMap<String, Long>(longValues);
                    }

                    for (Map.Entry<String, String> entry : strings.entrySet()) {
                        out.writeStringNoTag(entry.getKey());
                        out.writeStringNoTag(entry.getValue());
                    }
                    // Section end marker; read() stops each section on this key.
                    out.writeStringNoTag("~~%%!!");
                    for (Map.Entry<String, Long> entry : longs.entrySet()) {
                        out.writeStringNoTag(entry.getKey());
                        out.writeInt64NoTag(entry.getValue().longValue());
                    }
                    out.writeStringNoTag("~~%%!!");
                    out.flush();
                    bytesOut.close();
                    byte[] bytes = bytesOut.toByteArray();
                    // Writing to a temp file and renaming it keeps the old file whole if the write
                    // is cut short.
                    File tmpFile = new File(file.getPath() + ".tmp");
                    writeFile(tmpFile, bytes);
                    makeWritable(file);
                    if (!tmpFile.renameTo(file)) {
                        ag.a("rename " + tmpFile + " to " + file + " failed.");
                        // Some file systems refuse to rename onto an existing file, so the target
                        // is deleted before retrying.
                        if (!file.delete()) {
                            ag.a("unable to delete file " + file);
                        }
                        String message;
                        boolean renameWorked = false;
                        if (!tmpFile.exists()) {
                            message = "temp file is gone after failed rename " + tmpFile;
                            ag.a(message);
                        } else if (tmpFile.renameTo(file)) {
                            renameWorked = true;
                            message = "rename succeeded after deleting target file";
                            ag.a(message);
                        }
                        if (!renameWorked) {
                            ag.a("writing file directly");
                            // Last resort: the target is overwritten in place.
                            writeFile(file, bytes);
                        }
                    }
                    // Recorded only after the bytes reach disk. After an exception writtenCount
                    // stays unchanged, so the next scheduled run writes again.
                    writtenCount.set(currentEditCount);
                }
            } catch (Exception e) {
                ag.a("Couldn't write to " + file, e);
            }
        }
    };
    /**
     * Starts below any count applyCount can reach, so the first scheduled run always writes.
     */
    private final AtomicInteger writtenCount = new AtomicInteger(-1);
}
