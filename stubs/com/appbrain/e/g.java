/*
 * Stand-in for a helper of the AppBrain SDK, which no registry serves; p of this project calls it.
 */
package com.appbrain.e;

import com.google.protobuf.CodedOutputStream;

import java.io.IOException;
import java.io.OutputStream;

/** Writes strings and longs through protobuf's CodedOutputStream. */
public final class g {

	private final CodedOutputStream b;

	private g(CodedOutputStream out) {
		b = out;
	}

	public static g a(OutputStream out, int bufferSize) {
		return new g(CodedOutputStream.newInstance(out, bufferSize));
	}

	public void a(String value) throws IOException {
		b.writeStringNoTag(value);
	}

	public void a(long value) throws IOException {
		b.writeInt64NoTag(value);
	}

	/** Flushes. */
	public void a() throws IOException {
		b.flush();
	}
}
