/*
 * Stand-in for a helper of the AppBrain SDK, which no registry serves; p of this project calls it.
 */
package com.appbrain.e;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;
import java.io.InputStream;

/** Reads what g writes, through protobuf's CodedInputStream. */
public final class f {

	private final CodedInputStream a;

	private f(CodedInputStream in) {
		a = in;
	}

	public static f a(InputStream in) {
		return new f(CodedInputStream.newInstance(in));
	}

	public String i() throws IOException {
		try {
			return a.readString();
		} catch (InvalidProtocolBufferException e) {
			throw new o(e);
		}
	}

	public long d() throws IOException {
		try {
			return a.readInt64();
		} catch (InvalidProtocolBufferException e) {
			throw new o(e);
		}
	}
}
