package com.ixleria.db;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A single-file store of String keys to byte arrays. The whole file is read when the store is
 * opened and rewritten by save(). The file holds the header magic "SHDB", a format number and the
 * record count, then for each record its key (modified UTF-8), the content length and the content.
 * A file without that header is refused with an IOException.
 */
public class SimpleHashDB {
	/** The first four bytes of every store file. */
	public static final int MAGIC = 0x53484442; // "SHDB"

	/** The format number written after the magic. */
	public static final int FORMAT = 1;

	protected String path = null;

	protected boolean writable = false;

	protected Map records = new LinkedHashMap();

	protected boolean open = true;

	/**
	 * Opens a store.
	 * 
	 * @param path the store file
	 * @param mode "r" to read an existing store, "rw" to read and write it; "rw" creates a missing
	 *            file as an empty store
	 * @throws IOException if the mode is unknown, the file can't be read, or it is not a store
	 */
	public SimpleHashDB(String path, String mode) throws IOException {
		if (!"r".equals(mode) && !"rw".equals(mode)) {
			throw new IllegalArgumentException("Unknown mode: " + mode);
		}
		this.path = path;
		this.writable = "rw".equals(mode);
		File file = new File(path);
		if (!file.exists() && writable) {
			save();
		} else {
			load(file);
		}
	}

	/**
	 * Reads all records of the file.
	 */
	protected void load(File file) throws IOException {
		DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
		try {
			if (in.readInt() != MAGIC) {
				throw new IOException("Not a store file: " + file);
			}
			int format = in.readInt();
			if (format != FORMAT) {
				throw new IOException("Unknown store format " + format + ": " + file);
			}
			int count = in.readInt();
			for (int i = 0; i < count; i++) {
				String key = in.readUTF();
				int length = in.readInt();
				if (length < 0) {
					throw new IOException("Corrupt store file: " + file);
				}
				byte[] content = new byte[length];
				in.readFully(content);
				records.put(key, content);
			}
		} catch (EOFException e) {
			throw new IOException("Not a store file or truncated: " + file, e);
		} finally {
			in.close();
		}
	}

	/**
	 * Rewrites the file with the current records. The records go to a temporary file first, which
	 * then replaces the store file, so a failed write leaves the old file intact.
	 * 
	 * @throws IOException if the store is read-only, closed, or the file can't be written
	 */
	public synchronized void save() throws IOException {
		checkWritable();
		File file = new File(path).getAbsoluteFile();
		File tmp = new File(file.getPath() + ".tmp");
		DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(tmp)));
		try {
			out.writeInt(MAGIC);
			out.writeInt(FORMAT);
			out.writeInt(records.size());
			for (Object o : records.entrySet()) {
				Map.Entry entry = (Map.Entry) o;
				byte[] content = (byte[]) entry.getValue();
				out.writeUTF((String) entry.getKey());
				out.writeInt(content.length);
				out.write(content);
			}
		} finally {
			out.close();
		}
		if (file.exists() && !file.delete()) {
			tmp.delete();
			throw new IOException("Can't replace " + file);
		}
		if (!tmp.renameTo(file)) {
			throw new IOException("Can't write " + file);
		}
	}

	/**
	 * @return the content stored under the key, or null if there is none
	 */
	public synchronized byte[] get(String key) {
		checkOpen();
		return (byte[]) records.get(key);
	}

	/**
	 * Stores content under the key, replacing any content there; written to the file by save().
	 */
	public synchronized void put(String key, byte[] content) throws IOException {
		checkWritable();
		if (key == null || content == null) {
			throw new IllegalArgumentException("Null key or content");
		}
		records.put(key, content);
	}

	/**
	 * Removes the key; written to the file by save().
	 * 
	 * @return the content that was stored, or null
	 */
	public synchronized byte[] remove(String key) throws IOException {
		checkWritable();
		return (byte[]) records.remove(key);
	}

	/**
	 * @return true if content is stored under the key
	 */
	public synchronized boolean containsKey(String key) {
		checkOpen();
		return records.containsKey(key);
	}

	/**
	 * @return the keys in the order they were first stored (a copy)
	 */
	public synchronized List keys() {
		checkOpen();
		return new ArrayList(records.keySet());
	}

	/**
	 * @return the path of the store file
	 */
	public String getPath() {
		return path;
	}

	/**
	 * Closes the store; records not saved are dropped. Closing twice does nothing.
	 */
	public synchronized void close() {
		open = false;
		records.clear();
	}

	protected void checkOpen() {
		if (!open) {
			throw new IllegalStateException("Store is closed: " + path);
		}
	}

	protected void checkWritable() throws IOException {
		checkOpen();
		if (!writable) {
			throw new IOException("Store is read-only: " + path);
		}
	}
}
