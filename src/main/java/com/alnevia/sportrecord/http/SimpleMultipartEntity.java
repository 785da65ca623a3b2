/*
 * Builds a multipart/form-data body in memory: each addPart appends a boundary line, the part
 * headers and the content to one byte buffer, which the HttpEntity methods then measure, copy or
 * write out. The random boundary is shared by every part and by getContentType, and the closing
 * boundary comes only from a file part added with last = true.
 */
package com.alnevia.sportrecord.http;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;

/**
 * A multipart/form-data body of text fields and files; the part added with last = true closes it.
 */
public class SimpleMultipartEntity implements HttpEntity {

	/**
	 * A UUID's 32 hex digits with the dashes removed, made once per entity.
	 */
	private final String boundary = UUID.randomUUID().toString().replace("-", "");
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	public void addPart(String key, String value) {
		try {
			writeHeader("Content-Disposition: form-data; name=\"" + key + "\"\r\n\r\n");
			out.write(value.getBytes("UTF-8"));
			out.write("\r\n".getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void addPart(String key, File file, boolean last) {
		try {
			writeHeader("Content-Disposition: form-data; name=\"" + key + "\"; filename=\"" + file.getName()
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
			InputStream in = new FileInputStream(file);
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			// Ends the part with CRLF; only when last is set does it also append the closing
			// --boundary-- line.
			out.write(("\r\n" + (last ? "--" + boundary + "--\r\n" : "")).getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void writeHeader(String header) throws IOException {
		out.write(("--" + boundary + "\r\n" + header).getBytes("UTF-8"));
	}

	@Override
	public long getContentLength() {
		// The size of the bytes buffered so far, so it grows with each part added.
		return out.size();
	}

	@Override
	public Header getContentType() {
		return new BasicHeader("Content-Type", "multipart/form-data; boundary=" + boundary);
	}

	@Override
	public Header getContentEncoding() {
		return null;
	}

	@Override
	public boolean isChunked() {
		return false;
	}

	@Override
	public boolean isRepeatable() {
		// True holds because getContent builds a new stream over a fresh copy of the buffer on
		// each call.
		return true;
	}

	@Override
	public boolean isStreaming() {
		return false;
	}

	@Override
	public InputStream getContent() {
		return new ByteArrayInputStream(out.toByteArray());
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		out.writeTo(outstream);
	}

	@Override
	public void consumeContent() {
	}
}
