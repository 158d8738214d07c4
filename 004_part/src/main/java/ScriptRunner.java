import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class ScriptRunner {
	public static int sessionId = 1;
	public static boolean running;
	public static boolean cancelled;
	public static int requestCount;
	public static int baseIndex;
	public static ByteArrayOutputStream byteBuffer;
	public static DataOutputStream dataOut;
	public static byte[] savedBytes;
	public static byte[] pendingBytes;
	public static int urlRegister;
	public static int secondSet;
	/** {@code 2} loads the response as text, any other value as tagged state data. */
	public static int mode;
	public static int firstSet;
	public static int progressSlot;
	public static int totalSize;
	public static int formatVersion;
	public static int doneSize;
	public static boolean loading;
	public static byte[] payload;

	/**
	 * Refreshes the progress percentage during network transfers: resets the
	 * timer, stores the percentage in the progress slot (if any), sends key
	 * event 127, repaints and sleeps 100 ms.
	 */
	public static void updateProgress() {
		// The timer is refreshed before the slot check, so it is pushed 20 s ahead even when no
		// progress is shown.
		GameCanvas.setTimer(0, 20000 + System.currentTimeMillis());
		if (progressSlot == 0) {
			return;
		}
		// Example: 1500 of 6000 bytes gives 25. The value is cast to a byte.
		GameCanvas.byteRegs[progressSlot] = (byte) (doneSize * 100 / totalSize);
		GameCanvas.sync();
		GameCanvas.dispatchEvent(127);
		GameCanvas.canvas.repaint();
		try {
			Thread.sleep(100L);
		} catch (Exception e) {
		}
	}

	/**
	 * Appends all non-null elements of string set number set to the given
	 * string. Returns the string unchanged if set is 0.
	 */
	public static String appendParts(int set, String prefix, int index) {
		if (set == 0) {
			return prefix;
		}
		StringBuffer sb = new StringBuffer(prefix);
		String[] parts = GameCanvas.stringSets[set];
		for (int i = 0; i < parts.length; i++) {
			if (parts[i] == null) {
				continue;
			}
			sb.append(parts[i]);
		}
		return sb.toString();
	}

	/**
	 * Performs a network request and loads its response. Tries up to two times
	 * unless the result is 200 or -20; on failure stores the status in
	 * intRegs[255]. Returns false if paused, cancelled or the session changed.
	 */
	public static final boolean requestData(int requestMode, int setA,
			int setB, int url, byte[] arguments, byte[] bodyBuffer)
			throws Exception {
		if (GameCanvas.paused) {
			return false;
		}
		// A later startWorker increments sessionId, so comparing with this copy aborts an outdated
		// request.
		int cSession = sessionId;
		String dataStr = appendParts(setB,
				appendParts(setA, "", requestMode), requestMode);
		if (progressSlot != 0) {
			// -1 marks an unknown size until readBlock stores the size in KB.
			GameCanvas.intRegs[progressSlot] = -1;
		}
		// A nominal 1000 with 0 done shows 0% before any data arrives.
		totalSize = 1000;
		doneSize = 0;
		updateProgress();

		int status = 0;
		int attempts = 0;
		String hdrName = null;
		if (requestMode == 2) {
			hdrName = dataStr;
			dataStr = null;
		}
		if (requestMode != 2) {
			hdrName = dataStr;
			dataStr = null;
		}

		while (attempts < 2) {
			if (sessionId != cSession || cancelled) {
				return false;
			}
			status = HttpClient.postRequest(requestMode, cSession,
					GameCanvas.stringRegs[url], dataStr, hdrName, arguments,
					bodyBuffer);
			// -20 closes the request and ends the retries at once. Any other status other than 200
			// gets a 2 s pause and one more try.
			if (status == -20) {
				HttpClient.closeRequest(cSession);
			}
			if (status == -20 || status == 200) {
				break;
			}
			++attempts;
			GameCanvas.canvas.repaint();
			try {
				Thread.sleep(2000L);
			} catch (Exception e) {
			}
		}
		if (status != 200) {
			GameCanvas.intRegs[255] = status;
			return false;
		}
		try {
			if (mode == 2) {
				return loadText(cSession);
			}
			return loadBinary(cSession);
		} catch (Exception e) {
			GameCanvas.intRegs[255] = -11;
		}
		return false;
	}

	/**
	 * Reads the response body into output until the expected size is reached
	 * or a read fails. Returns the bytes read, the negative read result, -1 if
	 * the session changed or was cancelled, or -2 after five empty reads.
	 */
	public static int readBlock(byte[] output, int expected, int session) {
		totalSize = expected;
		if (progressSlot != 0) {
			// Size in KB rounded up. Example: 3000 bytes gives 3.
			GameCanvas.intRegs[progressSlot] = (totalSize + 1023) / 1024;
		}
		doneSize = 0;
		updateProgress();
		int n;
		int lastUpdate;
		int offset;
		offset = 0;
		int errorCount;
		lastUpdate = 2000;
		errorCount = 0;
		while ((n = HttpClient.readBody(session, output, lastUpdate)) != expected) {
			if (n >= 0) {
				// readBody reports the running total, not the bytes of this call, so it is
				// assigned, not added.
				doneSize = n;
				// Progress is redrawn at most once every 2000 bytes, since each update sleeps 100
				// ms.
				if (doneSize >= offset + 2000) {
					updateProgress();
					offset = doneSize;
				}
				if (sessionId != session || cancelled) {
					HttpClient.closeRequest(session);
					return -1;
				}
				// Empty reads count over the whole transfer, not only in a row.
				if (n == 0) {
					++errorCount;
					if (errorCount >= 5) {
						return -2;
					}
				}
			} else {
				return n;
			}
		}
		return n;
	}

	/**
	 * Reads a text response and stores it in strings[0], enclosed in '|'
	 * characters. On failure stores -35 in intRegs[255] and returns false.
	 */
	public static boolean loadText(int session) throws Exception {
		int contentSize;
		contentSize = HttpClient.readContentLength(session, 1);
		if (contentSize == -20) {
			HttpClient.closeRequest(session);
		}
		if (contentSize < 0) {
			GameCanvas.intRegs[255] = -35;
			return false;
		}
		int n;
		// The array holds the content plus the two '|' delimiters at index 0 and contentSize + 1.
		byte[] output = new byte[contentSize + 2];
		if ((n = readBlock(output, contentSize, session)) == -20) {
			HttpClient.closeRequest(session);
		}
		if (n < 0 || cancelled || sessionId != session) {
			GameCanvas.intRegs[255] = -35;
			return false;
		}
		GameCanvas.setInputState(0);
		output[0] = '|';
		output[contentSize + 1] = '|';
		GameCanvas.stringRegs[0] = new String(output, 0, contentSize + 2);
		return true;
	}

	/**
	 * Reads a binary response into the payload buffer and restores the state
	 * from it. Error codes are stored in intRegs[255].
	 */
	public static boolean loadBinary(int session) throws Exception {
		int responseCode;
		responseCode = HttpClient.readResultCode(session, 0);
		if (responseCode == -20) {
			HttpClient.closeRequest(session);
		}
		if (responseCode < 0) {
			GameCanvas.intRegs[255] = responseCode;
			return false;
		}
		if (responseCode > 0) {
			if (payload == null || payload.length < responseCode) {
				payload = null;
				// Rounded up to a multiple of 1000 and reused while large enough. Example: 2345
				// bytes gives 3000. Bytes beyond the response may be stale, so restoreState must
				// reach the end tag within the response.
				payload = new byte[(responseCode + 999) / 1000 * 1000];
			}
			int n;
			if ((n = readBlock(payload, responseCode, session)) == -20) {
				HttpClient.closeRequest(session);
			}
			if (n < 0) {
				GameCanvas.intRegs[255] = -30;
				return false;
			}
		}
		if (cancelled || sessionId != session) {
			GameCanvas.intRegs[255] = -31;
			return false;
		}
		GameCanvas.setInputState(0);
		// A code of 0 means no body: the call succeeds without touching state.
		if (responseCode != 0) {
			try {
				restoreState(payload, 0);
			} catch (Exception e) {
				GameCanvas.intRegs[255] = -33;
				return false;
			}
		}
		return true;
	}

	/**
	 * Stores the field of strings[0] selected by from into strings[upto].
	 */
	public static void putString(String from, int upto) {
		GameCanvas.stringRegs[upto] = HttpClient.extractField(GameCanvas.stringRegs[0], from);
	}

	/**
	 * Stores the field of strings[0] selected by from, using the alternative
	 * extraction, into strings[upto].
	 */
	public static void putStringAlt(String from, int upto) {
		GameCanvas.stringRegs[upto] = HttpClient.extractPrecedingField(GameCanvas.stringRegs[0], from);
	}

	/**
	 * Opens a new output buffer (128 bytes, or intRegs[bufferSize] if
	 * bufferSize is not 0), discarding any unfinished one, and clears the
	 * previous result for the given format.
	 */
	public static void beginWrite(int format, int bufferSize) {
		// Closing an unfinished buffer with discard clears both results, not only the one of this
		// format.
		if (byteBuffer != null) {
			endWrite(true);
		}
		byteBuffer = new ByteArrayOutputStream(bufferSize == 0 ? 128
				: GameCanvas.intRegs[bufferSize]);
		if (byteBuffer == null) {
			dataOut = null;
			return;
		}
		dataOut = new DataOutputStream(byteBuffer);
		// Format 0 fills savedBytes, every other format fills pendingBytes, so only the result
		// about to be replaced is cleared.
		if (format != 0) {
			pendingBytes = null;
		} else {
			savedBytes = null;
		}
		formatVersion = format;
	}

	/**
	 * Finishes the current output buffer. In format 2 an end tag 'X' is
	 * written. Unless discard is set, the bytes go to savedBytes (format 0) or
	 * pendingBytes; otherwise, or on error, both are cleared.
	 */
	public static void endWrite(boolean discard) {
		// Writes and restores both offset indices by baseIndex, so it must be back to 0 once a
		// buffer ends.
		baseIndex = 0;
		try {
			// The end tag must precede close so the bytes ending in 'X' are what toByteArray
			// returns.
			if (formatVersion == 2 && dataOut != null) {
				dataOut.writeByte('X');
			}
			if (dataOut != null) {
				dataOut.close();
			} else {
				byteBuffer = null;
			}
			if (discard || byteBuffer == null) {
				savedBytes = null;
				pendingBytes = null;
			} else if (formatVersion == 0) {
				savedBytes = byteBuffer.toByteArray();
			} else {
				pendingBytes = byteBuffer.toByteArray();
			}
		} catch (Exception e) {
			savedBytes = null;
			pendingBytes = null;
		}
		dataOut = null;
		byteBuffer = null;
	}

	/**
	 * Writes the data sets selected by the flag bits. A dataType of -1 writes
	 * the whole set at idx, otherwise only its element dataType. In format 2
	 * each entry is preceded by a tag byte and its index. Any error discards
	 * the output.
	 */
	public static void writeField(int flags, int idx, int dataType) {
		try {
			int varIndex;
			if ((flags & 2) != 0) {
				if (dataType == -1) {
					// In format 2 the whole-set tags carry idx - baseIndex and the element tags
					// carry dataType. Both are written as one byte, so they must stay within
					// 0..255 to match restoreState.
					if (formatVersion == 2) {
						dataOut.writeByte('A');
						dataOut.writeByte(idx - baseIndex);
					}
					writeStringArray(GameCanvas.stringSets[idx]);
				} else {
					if (formatVersion == 2) {
						dataOut.writeByte('a');
						dataOut.writeByte(dataType);
					}
					// nullable follows the format, so in format 2 tag 'a' matches
					// readNullableString on the reading side.
					writeString(GameCanvas.stringSets[idx] != null
							&& dataType < GameCanvas.stringSets[idx].length ? GameCanvas.stringSets[idx][dataType]
							: null, formatVersion == 2);
				}
			}
			// This branch writes no tag even in format 2, so its bytes are only readable by a
			// reader that knows their position.
			if ((flags & 32) != 0) {
				if (dataType == -1) {
					writeCharsArray(GameCanvas.stringSets[idx]);
				} else {
					writeChars(GameCanvas.stringSets[idx] != null
							&& dataType < GameCanvas.stringSets[idx].length ? GameCanvas.stringSets[idx][dataType]
							: null);
				}
			}
			if ((flags & 4) != 0) {
				if (dataType == -1) {
					if (formatVersion == 2) {
						dataOut.writeByte('B');
						dataOut.writeByte(idx - baseIndex);
					}
					writeBytes(GameCanvas.byteSets[idx]);
				} else {
					if (formatVersion == 2) {
						dataOut.writeByte('b');
						dataOut.writeByte(dataType);
					}
					dataOut
							.writeByte(GameCanvas.byteSets[idx] != null
									&& dataType < GameCanvas.byteSets[idx].length ? GameCanvas.byteSets[idx][dataType]
									: 0);
				}
			}
			if ((flags & 8) != 0) {
				if (dataType == -1) {
					if (formatVersion == 2) {
						dataOut.writeByte('I');
						dataOut.writeByte(idx - baseIndex);
					}
					writeIntArray(GameCanvas.intSets[idx]);
				} else {
					if (formatVersion == 2) {
						dataOut.writeByte('i');
						dataOut.writeByte(dataType);
					}
					dataOut.writeInt(GameCanvas.intSets[idx] != null
							&& dataType < GameCanvas.intSets[idx].length ? GameCanvas.intSets[idx][dataType]
							: 0);
				}
			}
			if ((flags & 64) != 0) {
				if (dataType == -1) {
					if (formatVersion == 2) {
						dataOut.writeByte('"');
						dataOut.writeByte(idx - baseIndex);
					}
					writeIntArray(GameCanvas.altIntSets[idx]);
				} else {
					if (formatVersion == 2) {
						dataOut.writeByte('\'');
						dataOut.writeByte(dataType);
					}
					dataOut.writeInt(GameCanvas.altIntSets[idx] != null
							&& dataType < GameCanvas.altIntSets[idx].length ? GameCanvas.altIntSets[idx][dataType]
							: 0);
				}
			}
			if ((flags & 128) != 0) {
				if (dataType == -1) {
					if (formatVersion == 2) {
						dataOut.writeByte('@');
						dataOut.writeByte(idx - baseIndex);
					}
					writeIntArray(GameCanvas.refIntSets[idx]);
				} else {
					if (formatVersion == 2) {
						dataOut.writeByte('2');
						dataOut.writeByte(dataType);
					}
					dataOut.writeInt(GameCanvas.refIntSets[idx] != null
							&& dataType < GameCanvas.refIntSets[idx].length ? GameCanvas.refIntSets[idx][dataType]
							: 0);
				}
			}
			if ((flags & 1) != 0) {
				if (dataType == -1) {
					if (formatVersion == 2) {
						dataOut.writeByte('G');
						dataOut.writeByte(idx - baseIndex);
					}
					writeImages(GameCanvas.imageSets[idx]);
				} else {
					if (formatVersion == 2) {
						dataOut.writeByte('g');
						dataOut.writeByte(dataType);
					}
					writeImage(GameCanvas.imageSets[idx] != null
							&& dataType < GameCanvas.imageSets[idx].length ? GameCanvas.imageSets[idx][dataType]
							: null);
				}
			}
			if ((flags & 16) != 0) {
				// Only the low 8 bits of idx select the screen, matching the single index byte
				// read back for tag 115.
				varIndex = idx & 255;
				if (formatVersion == 2) {
					dataOut.writeByte('s');
					dataOut.writeByte(varIndex);
				}
				writeBytes(GameCanvas.screens[varIndex]);
			}
		} catch (Exception e) {
			endWrite(true);
		}
	}

	/**
	 * Starts a background request. Aborts a running one first, waiting up to
	 * 10 seconds for it to stop, stores the request parameters, starts a new
	 * worker thread if needed and wakes it up.
	 */
	public static boolean startWorker(int requestMode, int setA, int setB, int urlReg,
			int progressReg) {
		loading = false;
		GameCanvas.sync();
		GameCanvas.intRegs[255] = 0;
		GameCanvas.setInputState(0);

		boolean wasPaused = false;
		// The old request is aborted, and bit 8 of screenData[0] is set while waiting up to 10 s
		// for the worker to stop.
		if (running) {
			int session = sessionId;
			HttpClient.abortRequest(session, false); // cancel previous request session
			GameCanvas.screenData[0] |= 8;
			wasPaused = true;
		}
		GameCanvas.canvas.repaint();
		for (int j = 10; j-- > 0;) {
			GameCanvas.sync();
			if (!running) {
				break;
			}
			try {
				Thread.sleep(1000L);
			} catch (Exception e) {
			}
		}
		GameCanvas.sync();
		// If it still runs, the request is force-closed and a further 3 s is allowed.
		if (running) {
			HttpClient.closeRequest(0);
			try {
				Thread.sleep(3000L);
			} catch (Exception e) {
			}
		}
		if (wasPaused) {
			// XOR clears the bit only because the OR above set it. It must not be changed in
			// between.
			GameCanvas.screenData[0] ^= 8;
			GameCanvas.canvas.repaint();
		}
		++requestCount;
		GameCanvas.setInputState(requestCount);
		secondSet = setB;
		if (progressReg != 0) {
			GameCanvas.byteRegs[progressReg] = 0;
		}
		urlRegister = urlReg;
		mode = requestMode;
		firstSet = setA;
		progressSlot = progressReg;
		GameCanvas.sync();
		// A new thread with a new session is started only if the old one never stopped or none
		// exists. An idle worker is reused and woken by the notify below.
		if (running || GameCanvas.scriptThread == null) {
			++sessionId;
			cancelled = false;
			GameCanvas.scriptThread = new Thread(GameCanvas.canvas);
			if (GameCanvas.scriptThread == null) {
				return false;
			}
			try {
				GameCanvas.scriptThread.start();
			} catch (Exception e) {
				return false;
			}
			try {
				Thread.sleep(50L);
			} catch (Exception e) {
			}
		}
		running = true;
		GameCanvas.sync();
		synchronized (GameCanvas.scriptLock) {
			GameCanvas.scriptLock.notify();
		}
		try {
			Thread.sleep(50L);
		} catch (Exception e) {
		}
		if (progressReg != 0) {
			GameCanvas.byteRegs[progressReg] = 0;
		}
		return true;
	}

	/**
	 * Deletes the record store with the given name (after toStoreName).
	 * Returns true on success, false on exception.
	 */
	public static final boolean deleteStore(String name) {
		name = toStoreName(name);
		try {
			RecordStore.deleteRecordStore(name);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Checks if a record store with the given name exists by opening it
	 * without creating it. Closes the store again before returning.
	 */
	public static boolean storeExists(String name) {
		RecordStore rs = null;
		boolean exists;
		name = toStoreName(name);
		try {
			rs = RecordStore.openRecordStore(name, false);
			exists = true;
		} catch (Exception e) {
			exists = false;
		} finally {
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (Exception e) {
				}
			}
		}
		return exists;
	}

	/**
	 * Deletes and recreates the record store with the given name and returns
	 * its available size, or 0 if it cannot be opened.
	 */
	public static final int getStoreSize(String name) {
		RecordStore rs = null;
		int available = 0;
		name = toStoreName(name);
		// Measuring deletes and recreates the store, so anything held under this name is lost.
		deleteStore(name);
		try {
			rs = RecordStore.openRecordStore(name, true);
			available = rs.getSizeAvailable();
		} catch (Exception e) {
		} finally {
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (Exception e) {
				}
			}
		}
		return available;
	}

	/**
	 * Saves data to the record store with the given name. An existing store
	 * is deleted unless it holds exactly one record and the data fits it. Data is written in chunks
	 * of 4900 bytes; a single-record store receiving at most 4900 bytes is
	 * overwritten with setRecord. On failure the store is deleted and false is
	 * returned.
	 */
	public static boolean saveRecords(String name, byte[] data) {
		RecordStore store;
		boolean saved;
		name = toStoreName(name);
		if (data == null) {
			return false;
		} else {
			saved = true;
		}
		boolean deleteFirst = false;
		boolean found = false;
		try {
			store = RecordStore.openRecordStore(name, false);
			found = true;
			if (store.getNumRecords() == 1) {
				deleteFirst = true;
			}
			store.closeRecordStore();
		} catch (Exception e) {
		}
		// A store is kept only if it holds exactly one record and the data fits one chunk.
		// Otherwise it is recreated, so added records get fresh ids from 1 that readRecords can
		// join in order.
		if ((!deleteFirst || data.length > 4900) && found) {
			deleteStore(name);
		}
		int offset, remaining, length;
		offset = 0;
		remaining = data.length;
		store = null;
		try {
			store = RecordStore.openRecordStore(name, true);
			while (offset < remaining) {
				length = remaining - offset;
				if (length > 4900) {
					length = 4900;
				}
				// setRecord is used only for a single existing record and data of at most 4900
				// bytes, so the loop then runs once. Empty data writes nothing and leaves such a
				// record unchanged.
				if (store.getNumRecords() != 1 || data.length > 4900) {
					store.addRecord(data, offset, length);
				} else {
					store.setRecord(1, data, 0, length);
				}
				offset += length;
			}
		} catch (Exception e) {
			saved = false;
			if (store != null) {
				try {
					store.closeRecordStore();
				} catch (Exception e2) {
				}
			}
			store = null;
			try {
				// A partly written store is removed so readRecords never joins an incomplete set
				// of chunks.
				deleteStore(name);
			} catch (Exception e2) {
			}
		} finally {
			try {
				if (store != null) {
					store.closeRecordStore();
				}
			} catch (Exception e) {
			}
		}
		return saved;
	}

	/**
	 * Reads all records of the store with the given name into one byte array.
	 * If record 1 is missing, only the last record is read. Returns null on
	 * exception.
	 */
	public static byte[] readRecords(String name) {
		RecordStore recordStore = null;
		byte[] buffer;
		name = toStoreName(name);
		try {
			int idx = 1;
			int size = 0;
			int nextId;
			recordStore = RecordStore.openRecordStore(name, false);
			boolean noFirstRecord = false;
			nextId = recordStore.getNextRecordID();
			try {
				size = recordStore.getRecordSize(1);
			} catch (Exception e) {
				noFirstRecord = true;
			}
			if (!noFirstRecord) {
				// Record ids are taken as 1 to nextId - 1 with no gaps, as saveRecords leaves
				// them. A gap makes getRecordSize throw and the read return null.
				while (++idx < nextId) {
					size += recordStore.getRecordSize(idx);
				}
			} else {
				size = recordStore.getRecordSize(nextId - 1);
			}
			buffer = new byte[size];
			int offset = 0;
			if (noFirstRecord) {
				recordStore.getRecord(nextId - 1, buffer, offset);
			} else {
				for (int recordId = 0; ++recordId < nextId;) {
					recordStore.getRecord(recordId, buffer, offset);
					offset += recordStore.getRecordSize(recordId);
				}
			}
		} catch (Exception e) {
			buffer = null;
		} finally {
			try {
				if (recordStore != null) {
					recordStore.closeRecordStore();
				}
			} catch (Exception e) {
			}
		}
		return buffer;
	}

	/**
	 * Replaces every '+' with '1' and '*' with '2'.
	 */
	public static String toStoreName(String name) {
		// '1' and '2' are left alone, so applying this twice, as getStoreSize then deleteStore do,
		// gives the same name.
		return name.replace('+', '1').replace('*', '2');
	}

	/**
	 * Saves the pending bytes to the record store with the given name and
	 * clears them on success. Returns true if there was nothing to save.
	 */
	public static boolean flushPending(String name) {
		if (pendingBytes == null || pendingBytes.length == 0) {
			return true;
		}
		boolean result = saveRecords(name, pendingBytes);
		if (result) {
			pendingBytes = null;
		}
		return result;
	}

	/**
	 * Restores the state from the record store with the given name. Returns
	 * false if it cannot be read or parsed.
	 */
	public static boolean restoreFromStore(String name) {
		byte[] arrByte;
		arrByte = readRecords(name);
		if (arrByte == null) {
			return false;
		}
		try {
			restoreState(arrByte, 0);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Writes a count byte (0 if the array is null), then each int.
	 */
	public static void writeIntArray(int[] data) throws Exception {
		int count = data != null ? data.length : 0;
		// The count is one byte, so more than 255 elements do not round-trip. Null and empty
		// arrays both come back as null.
		dataOut.writeByte(count);
		for (int i = 0; i < count; i++) {
			dataOut.writeInt(data[i]);
		}
	}

	/**
	 * Writes a string with writeUTF. If nullable is set, a flag byte (0 for null,
	 * 1 otherwise) comes first and null writes only the flag; otherwise null is
	 * written as an empty string.
	 */
	public static void writeString(String output, boolean nullable) throws Exception {
		if (nullable) {
			if (output == null) {
				dataOut.writeByte(0);
			} else {
				dataOut.writeByte(1);
				dataOut.writeUTF(output);
			}
		} else {
			if (output == null) {
				output = "";
			}
			dataOut.writeUTF(output);
		}
	}

	/**
	 * Writes a count byte (0 if the array is null), then each string with a
	 * null flag.
	 */
	public static void writeStringArray(String[] data) throws Exception {
		int length = data == null ? 0 : data.length;
		dataOut.writeByte(length);
		for (int i = 0; i < length; i++) {
			writeString(data[i], true);
		}
	}

	/**
	 * Writes each character of the string as a single byte, without a length.
	 * Null is written as an empty string.
	 */
	public static void writeChars(String s) throws Exception {
		if (s == null) {
			s = "";
		}
		int size = s.length();
		for (int k = 0; k < size; k++) {
			// Only the low 8 bits of each char are kept.
			dataOut.writeByte(s.charAt(k));
		}
	}

	/**
	 * Writes each string of the array via writeChars, without a count.
	 */
	public static void writeCharsArray(String[] data) throws Exception {
		int count;
		count = data == null ? 0 : data.length;
		for (int i = 0; i < count;) {
			writeChars(data[i++]);
		}
	}

	/**
	 * Writes a 2-byte length (big-endian) followed by the raw bytes.
	 */
	public static void writeBytes(byte[] byteArray) throws Exception {
		int totalLength = byteArray != null ? byteArray.length : 0;
		// The length is two bytes, up to 65535. readBytes returns null for 0, so null and empty
		// arrays restore alike.
		byte highByte = (byte) (totalLength >> 8);
		byte lowByte = (byte) (totalLength & 255);
		dataOut.writeByte(highByte);
		dataOut.writeByte(lowByte);
		for (int i = 0; i < totalLength; i++) {
			dataOut.writeByte(byteArray[i]);
		}
	}

	/**
	 * Writes the source bytes of an image, looked up in namedObjects, with the
	 * same encoding as writeBytes.
	 */
	public static void writeImage(Image img) throws Exception {
		// Bytes come from GameCanvas.spareTable. An image without an entry is written with length
		// 0.
		byte[] imgBytes = (byte[]) GameCanvas.spareTable.get(img);
		int totalLength = imgBytes != null ? imgBytes.length : 0;
		byte highByte = (byte) (totalLength >> 8);
		byte lowByte = (byte) (totalLength & 255);
		dataOut.writeByte(highByte);
		dataOut.writeByte(lowByte);
		for (int i = 0; i < totalLength; i++) {
			dataOut.writeByte(imgBytes[i]);
		}
	}

	/**
	 * Writes a count byte (0 if the array is null), then each image via
	 * writeImage.
	 */
	public static void writeImages(Image[] images) throws Exception {
		int count = images == null ? 0 : images.length;
		dataOut.writeByte(count);
		for (int i = 0; i < count; i++) {
			writeImage(images[i]);
		}
	}

	/**
	 * Restores the state from data, skipping its first 64 bytes.
	 */
	public static void restoreResource(byte[] data) throws Exception {
		restoreState(data, 64);
	}

	/**
	 * Reads tagged full data sets from the stream until the end tag 88 ('X').
	 */
	public static void readState(DataInputStream inputStream) throws Exception {
		int data = inputStream.readByte();
		while (data != 88) {
			if (data == 70) {
				TextRenderer.elements = readByteArrays(inputStream);
			} else if (data == 102) {
				TextRenderer.fontMetrics = readByteArrays(inputStream);
			} else if (data == 116) {
				TextRenderer.ids = readIntArray(inputStream);
			} else if (data == 75) {
				GameCanvas.commandDefs = readByteArrays(inputStream);
			} else if (data == 67) {
				GameCanvas.palette = readIntArray(inputStream);
				GameCanvas.styles = readIntArray(inputStream);
			} else if (data == 68) {
				byte[][] tempVal = readByteArrays(inputStream);
				// Every screen is stored under the slot in its byte 1 before any is expanded, so
				// expansion runs only once all slots are filled.
				for (int i = 0; i < tempVal.length; i++) {
					GameCanvas.screens[tempVal[i][1] & 255] = tempVal[i];
				}
				for (int i = 0; i < tempVal.length; i++) {
					GameCanvas.expandScreen(tempVal[i]);
				}
			} else if (data == 83) {
				GameCanvas.stringSets = readStringArrays(inputStream, true);
			} else if (data == 111) {
				GameCanvas.opcodeLengths = readBytes(inputStream, false, false);
				GameCanvas.itemBaseSizes = readBytes(inputStream, false, false);
			} else if (data == 98) {
				GameCanvas.byteSets = readByteArrays(inputStream);
			} else if (data == 105) {
				GameCanvas.intSets = readIntArrays(inputStream);
			} else if (data == 122) {
				GameCanvas.keyChars = readByteArrays(inputStream);
				GameCanvas.keyCharCounts = readBytes(inputStream, false, false);
			}
			data = inputStream.readByte();
			// Each tag adds one to the progress count and signals onResourceLoaded(0).
			++doneSize;
			GameCanvas.onResourceLoaded(0);
		}
	}

	/**
	 * Restores state from a byte array after skipping count bytes. A first tag
	 * of 1 hands over to readState; otherwise tagged entries are read until the
	 * end tag 88 ('X'), each with an index relative to baseIndex.
	 */
	public static void restoreState(byte[] input, int count) throws Exception {
		int available;
		int type;
		int index;
		// index is one unsigned byte plus baseIndex, so each entry reaches at most 255 slots past
		// baseIndex. endWrite resets baseIndex to 0, which also moves where later restores land.
		loading = true;
		GameCanvas.sync();
		DataInputStream dataInputStream = new DataInputStream(
				new ByteArrayInputStream(input));
		available = dataInputStream.available();
		if (dataInputStream == null) {
			return;
		}
		for (type = 0; type < count; type++) {
			dataInputStream.readByte();
		}

		type = dataInputStream.readByte();
		doneSize = 1;
		while (type != 88) {
			// Tag 1 switches to the full-set layout of readState, whose tags differ from those
			// below (68 means screens there, styles here). Nothing after that block is read.
			if (type == 1) {
				readState(dataInputStream);
				break;
			}
			index = readUnsignedByte(dataInputStream) + baseIndex;
			if (type == 75) {
				GameCanvas.commandDefs = readByteArrays(dataInputStream);
			} else if (type == 107) {
				GameCanvas.commandDefs[index] = readBytes(dataInputStream, false, false);
			} else if (type == 67) {
				GameCanvas.palette = readIntArray(dataInputStream);
			} else if (type == 99) {
				GameCanvas.palette[index] = dataInputStream.readInt();
				doneSize += 4;
			} else if (type == 84) {
				GameCanvas.stringSets[index] = null;
				GameCanvas.stringSets[index] = readStringArray(dataInputStream, false);
			} else if (type == 65) {
				GameCanvas.stringSets[index] = null;
				GameCanvas.stringSets[index] = readStringArray(dataInputStream, true);
			} else if (type == 116) {
				// Element tags (lowercase, 39, 50, 103) always land in set 0. An element written
				// by writeField for another set comes back in set 0.
				GameCanvas.stringSets[0][index] = readUTFString(dataInputStream);
			} else if (type == 97) {
				GameCanvas.stringSets[0][index] = readNullableString(dataInputStream);
			} else if (type == 66) {
				GameCanvas.byteSets[index] = null;
				GameCanvas.byteSets[index] = readBytes(dataInputStream, true, false);
			} else if (type == 98) {
				GameCanvas.byteSets[0][index] = dataInputStream.readByte();
				++doneSize;
			} else if (type == 71) {
				GameCanvas.imageSets[index] = null;
				GameCanvas.imageSets[index] = readImages(dataInputStream, input,
						index, available);
			} else if (type == 103) {
				Image img;
				int length = (readUnsignedByte(dataInputStream) << 8)
						+ readUnsignedByte(dataInputStream);
				// The stream wraps the whole of input, so total minus remaining gives the absolute
				// offset of the image bytes. That total is taken before the skipped prefix, so the
				// prefix counts too. Example: 500 bytes, 120 consumed, available 380, offset 120.
				int indices = available - dataInputStream.available();
				GameCanvas.imageSets[0][index] = null;
				if (length == 0) {
					img = null;
				} else {
					try {
						img = Image.createImage(input, indices, length);
					} catch (Exception e) {
						img = null;
					}
					dataInputStream.skip(length);
				}
				storeImageBytes(0, index, input, indices, length);
				GameCanvas.imageSets[0][index] = img;
			} else if (type == 73) {
				GameCanvas.intSets[index] = null;
				GameCanvas.intSets[index] = readIntArray(dataInputStream);
			} else if (type == 105) {
				GameCanvas.intSets[0][index] = dataInputStream.readInt();
				doneSize += 4;
			} else if (type == 115) {
				byte[] data = readBytes(dataInputStream, false, false);
				GameCanvas.screens[index] = null;
				GameCanvas.expandScreen(data);
			} else if (type == 68) {
				GameCanvas.styles = readIntArray(dataInputStream);
			} else if (type == 100) {
				GameCanvas.styles[index] = dataInputStream.readInt();
				doneSize += 4;
			} else if (type == 39) {
				GameCanvas.altIntSets[0][index] = dataInputStream.readInt();
			} else if (type == 50) {
				GameCanvas.refIntSets[0][index] = dataInputStream.readInt();
			} else if (type == 34 || type == 64) {
				int[] values = readIntArray(dataInputStream);
				if (values != null) {
					if (type == 34) {
						GameCanvas.altIntSets[index] = values;
					} else {
						GameCanvas.refIntSets[index] = values;
					}
					int maxSize;
					// grow the matching string or image set to at least the new length
					if (type == 34) {
						if (GameCanvas.stringSets[index] == null) {
							GameCanvas.stringSets[index] = new String[values.length];
						} else {
							maxSize = values.length;
							if (maxSize < GameCanvas.stringSets[index].length) {
								maxSize = GameCanvas.stringSets[index].length;
							}
							String[] newArr = new String[maxSize];
							System.arraycopy(GameCanvas.stringSets[index], 0, newArr,
									0, GameCanvas.stringSets[index].length);
							GameCanvas.stringSets[index] = newArr;
						}
					} else {
						if (GameCanvas.imageSets[index] == null) {
							GameCanvas.imageSets[index] = new Image[values.length];
						} else {
							maxSize = values.length;
							if (maxSize < GameCanvas.imageSets[index].length) {
								maxSize = GameCanvas.imageSets[index].length;
							}
							Image[] newArr = new Image[maxSize];
							System.arraycopy(GameCanvas.imageSets[index], 0, newArr, 0,
									GameCanvas.imageSets[index].length);
							GameCanvas.imageSets[index] = newArr;
						}
					}
				}
			}
			type = dataInputStream.readByte();
			++doneSize;
		}
	}

	/**
	 * Reads one byte as an unsigned value and counts it in doneSize.
	 */
	public static int readUnsignedByte(DataInputStream inputData) throws Exception {
		++doneSize;
		return inputData.readByte() & 255;
	}

	/**
	 * Reads a 2-byte length and that many bytes, in chunks of up to 1000.
	 * Returns null for a length of 0. The flags are not used.
	 */
	public static byte[] readBytes(DataInputStream inputData, boolean hasLength,
			boolean skipLength) throws Exception {
		int totalLength;
		byte[] data;
		int offset, curChunk;
		totalLength = (readUnsignedByte(inputData) << 8)
				+ readUnsignedByte(inputData);
		doneSize += 2;
		if (totalLength == 0) {
			return null;
		}
		data = new byte[totalLength];
		offset = 0;
		while (totalLength > 0) {
			curChunk = totalLength < 1000 ? totalLength : 1000;
			// On end of stream the loop stops and the rest of the array stays zero.
			if ((curChunk = inputData.read(data, offset, curChunk)) == -1) {
				break;
			}
			offset += curChunk;
			totalLength -= curChunk;
			doneSize += curChunk;
		}
		return data;
	}

	/**
	 * Reads a count byte and that many byte arrays via readBytes. Returns null
	 * for a count of 0.
	 */
	public static byte[][] readByteArrays(DataInputStream inputStream)
			throws Exception {
		int listSize;
		byte[][] data;
		if ((listSize = readUnsignedByte(inputStream)) == 0) {
			return null;
		}
		data = new byte[listSize][];
		for (int i = 0; i < listSize; i++) {
			data[i] = readBytes(inputStream, false, false);
		}
		return data;
	}

	/**
	 * Reads a count byte and that many ints. Returns null for a count of 0.
	 */
	public static int[] readIntArray(DataInputStream inputStream) throws Exception {
		int listSize;
		int[] intArr;
		if ((listSize = readUnsignedByte(inputStream)) == 0) {
			return null;
		}
		intArr = new int[listSize];
		for (int i = 0; i < listSize; i++) {
			intArr[i] = inputStream.readInt();
		}
		doneSize += listSize * 4;
		return intArr;
	}

	/**
	 * Reads a count byte and that many int arrays via readIntArray. Returns
	 * null for a count of 0.
	 */
	public static int[][] readIntArrays(DataInputStream inputStream) throws Exception {
		int listSize;
		int[][] intArray;
		if ((listSize = readUnsignedByte(inputStream)) == 0) {
			return (int[][]) null;
		}
		intArray = new int[listSize][];
		for (int i = 0; i < listSize; i++) {
			intArray[i] = readIntArray(inputStream);
		}
		return intArray;
	}

	/**
	 * Reads a UTF string and adds its length plus 2 to doneSize.
	 */
	public static String readUTFString(DataInputStream inputData) throws Exception {
		String sizeStr = inputData.readUTF();
		// The count uses characters, not encoded bytes, so progress drifts slightly for non-ASCII
		// text.
		doneSize += sizeStr.length() + 2;
		return sizeStr;
	}

	/**
	 * Reads a flag byte; if it is not 0, a UTF string follows. Returns null
	 * for a flag of 0.
	 */
	public static String readNullableString(DataInputStream inputStream)
			throws Exception {
		String value;
		byte flag = inputStream.readByte();
		++doneSize;
		value = flag == 0 ? null : inputStream.readUTF();
		if (flag != 0) {
			doneSize += value.length() + 2;
		}
		return value;
	}

	/**
	 * Reads a count byte and that many strings, with null flags if flag is set.
	 * Returns null for a count of 0.
	 */
	public static String[] readStringArray(DataInputStream inputStream, boolean flag)
			throws Exception {
		int listSize;
		String[] data;
		if ((listSize = readUnsignedByte(inputStream)) == 0) {
			return null;
		}
		data = new String[listSize];
		for (int i = 0; i < listSize; i++) {
			data[i] = flag ? readNullableString(inputStream)
					: readUTFString(inputStream);
		}
		return data;
	}

	/**
	 * Reads a count byte and that many string arrays via readStringArray.
	 * Returns null for a count of 0.
	 */
	public static String[][] readStringArrays(DataInputStream inputStream,
			boolean flag) throws Exception {
		int listSize;
		String[][] data;
		if ((listSize = readUnsignedByte(inputStream)) == 0) {
			return (String[][]) null;
		}
		data = new String[listSize][];
		for (int i = 0; i < listSize; i++) {
			data[i] = readStringArray(inputStream, flag);
		}
		return data;
	}

	/**
	 * Searches the image captures (newest first) for an entry whose low 16 bits
	 * equal (type &lt;&lt; 8) + index. If found, copies length bytes of data
	 * starting at offset into the byte set named by the entry's high bits.
	 */
	public static void storeImageBytes(int type, int index, byte[] data, int offset,
			int length) {
		if (GameCanvas.imageCaptureCount == 0) {
			return;
		}
		// Example: set 3, element 5 gives key 773. The signed shift of the entry gives the target
		// byte set, so entries must keep bit 31 clear.
		int key = (type << 8) + index;
		for (int i = GameCanvas.imageCaptureCount - 1; i >= 0; i--) {
			if ((GameCanvas.imageCaptures[i] & 0xffff) != key) {
				continue;
			}
			byte[] newData = new byte[length];
			System.arraycopy(data, offset, newData, 0, length);
			GameCanvas.byteSets[GameCanvas.imageCaptures[i] >> 16] = newData;
			return;
		}
	}

	/**
	 * Reads a count byte and that many images, each as a 2-byte size followed
	 * by the image data. An image that cannot be created keeps the existing one
	 * from imageSets[type]. Returns null for a count of 0; read errors end the
	 * list early.
	 */
	public static Image[] readImages(DataInputStream inputStream, byte[] bytes,
			int type, int length) throws Exception {
		int listSize;
		Image[] data;
		int i;
		int size, offset;
		Image image;
		if ((listSize = readUnsignedByte(inputStream)) == 0) {
			return null;
		}
		data = new Image[listSize];
		try {
			i = 0;
			while (i < listSize) {
				size = (readUnsignedByte(inputStream) << 8)
						+ readUnsignedByte(inputStream);
				// length is the available count taken at the start of restoreState, so this is the
				// absolute position in bytes, as for tag 103 there.
				offset = length - inputStream.available();
				image = null;
				if (size == 0) {
					image = null;
				} else {
					try {
						image = Image.createImage(bytes, offset, size);
					} catch (Exception e) {
						image = null;
					}
					inputStream.skip(size);
				}
				// This runs even for size 0, so a capture may receive an empty array. The key uses
				// the set index passed as type and the element position i.
				storeImageBytes(type, i, bytes, offset, size);
				// An image that fails to decode keeps the element already held at the same
				// position, so a bad entry does not blank a loaded image.
				image = image == null && GameCanvas.imageSets[type] != null
						&& GameCanvas.imageSets[type].length > i ? GameCanvas.imageSets[type][i]
						: image;
				data[i] = image;
				i++;
			}
		} catch (Exception e) {
		}
		return data;
	}

	/**
	 * Writes a number to the active output: as a short if opcode is 45, as an
	 * int if bit 256 of modifiers is set, otherwise as a byte.
	 */
	public static void writeNumber(int value, int modifiers, int opcode) {
		if (dataOut != null) {
			try {
				// Opcode 45 takes precedence over bit 256 of modifiers.
				if (opcode == 45) {
					dataOut.writeShort(value);
				} else if ((modifiers & 256) != 0) {
					dataOut.writeInt(value);
				} else {
					dataOut.writeByte(value);
				}
			} catch (Exception e) {
				endWrite(true);
			}
		}
		return;
	}

}
