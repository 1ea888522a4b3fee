/*
 * Reads a loose JSON integer by reusing LongTypeAdapter's rules, then narrows the result to int.
 * Writing passes the value straight to the JsonWriter.
 */
package com.seldevan.base.server;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * 宽松的 Integer：规则同 LongTypeAdapter
 */
public class IntegerTypeAdapter extends TypeAdapter<Integer> {
	private final LongTypeAdapter longs = new LongTypeAdapter();

	@Override
	public void write(JsonWriter out, Integer value) throws IOException {
		out.value(value);
	}

	@Override
	public Integer read(JsonReader in) throws IOException {
		Long value = longs.read(in);
		// intValue keeps only the low 32 bits. For example, "3000000000" reads as -1294967296.
		return value == null ? null : value.intValue();
	}
}
