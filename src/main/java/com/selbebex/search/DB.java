package com.selbebex.search;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;

/**
 * One index file, read whole: records of recordSize bytes, numbers big-endian. A file of texts
 * has records of one byte.
 */
class DB {
	private final byte[] data; // null when the file could not be read
	private final int recordSize;

	DB(File file, int recordSize) {
		byte[] bytes = null;
		try {
			bytes = Files.readAllBytes(file.toPath());
		} catch (IOException e) {
			// a missing file leaves the DB uninitialized
		}
		this.data = bytes;
		this.recordSize = recordSize;
	}

	boolean isInitialized() {
		return data != null;
	}

	int getSize() {
		return data == null ? 0 : data.length / recordSize;
	}

	/**
	 * The number in the length bytes at offset of record index.
	 */
	int getNumber(int index, int offset, int length) {
		int value = 0;
		for (int i = 0; i < length; i++) {
			value = (value << 8) | (data[index * recordSize + offset + i] & 0xFF);
		}
		return value;
	}

	/**
	 * The text from pos.startPos up to pos.endPos, or to the end of the file when that is -1.
	 */
	String getText(IndexPosInfo pos, Charset charset) {
		int end = pos.endPos == -1 ? data.length : pos.endPos;
		return new String(data, pos.startPos, end - pos.startPos, charset);
	}

	boolean getAt(int index, Record rec) {
		if (index < 0 || index >= getSize()) {
			return false;
		}
		if (rec instanceof URLIndexRecord) {
			URLIndexRecord URLRecord = (URLIndexRecord)rec;
			URLRecord.data24 = getNumber(index, 0, 4);
			URLRecord.data32 = getNumber(index, 4, 4);
			URLRecord.sizeFlags = getNumber(index, 8, 4);
			URLRecord.sizeFraction = getNumber(index, 12, 4);
			URLRecord.sizeMain = getNumber(index, 16, 4);
			URLRecord.dateYear = getNumber(index, 20, 4);
			URLRecord.dateMonth = getNumber(index, 24, 4);
			URLRecord.dateDay = getNumber(index, 28, 4);
		} else {
			((PositionRecord)rec).value = getNumber(index, 0, 4);
		}
		return true;
	}
}
