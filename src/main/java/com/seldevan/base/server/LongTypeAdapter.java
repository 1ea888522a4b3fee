/*
 * Reads JSON longs leniently, accepting numbers and numeric strings. Whitespace-only strings and
 * JSON null both become null. Writing passes the value straight to the JsonWriter.
 */
package com.seldevan.base.server;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * 宽松的 Long：接受数字、数字字符串；空串和 null 为 null
 */
public class LongTypeAdapter extends TypeAdapter<Long> {
	@Override
	public void write(JsonWriter out, Long value) throws IOException {
		out.value(value);
	}

	@Override
	public Long read(JsonReader in) throws IOException {
		// The null token must be consumed with nextNull, or the reader would stay on it and the
		// next read would fail.
		if (in.peek() == JsonToken.NULL) {
			in.nextNull();
			return null;
		}
		// Gson's nextString also accepts a number token and returns its text. Trimming lets " 12 "
		// read as 12.
		String s = in.nextString().trim();
		if (s.length() == 0) {
			return null;
		}
		try {
			return Long.valueOf(s);
		} catch (NumberFormatException e) {
			// Decimal and exponent forms fall back to double: "12.9" becomes 12 because the cast
			// truncates, and "1e3" becomes 1000. Text such as "abc" throws NumberFormatException
			// out of read.
			return (long) Double.parseDouble(s);
		}
	}
}
