package com.evlaro.vault;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Base64;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Sends files to the server-side script as multipart/form-data POST requests, as an HTML form
 * with a file field does: the client data as form fields, the content in the file field.
 */
class VaultURLConnection {
	static final String BOUNDARY = "----VaultAppletFormBoundary";
	static final String FILESIZE = "X-VAULT-FILESIZE"; // Whole size of a file sent in chunks.
	static final String OFFSET = "X-VAULT-OFFSET";     // Where the chunk starts in the file.

	URL url;
	VaultApplet vault;
	HttpURLConnection con = null;

	public VaultURLConnection(URL url, VaultApplet vault) {
		this.url = url;
		this.vault = vault;
	}

	// Opens a new POST request to the URL.
	public void connect() throws IOException {
		con = (HttpURLConnection)url.openConnection();
		con.setDoOutput(true);
		con.setUseCaches(false);
		con.setRequestMethod("POST");
		con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		if (vault.uname != null && vault.upass != null) {
			String auth = vault.uname + ":" + vault.upass;
			con.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(auth.getBytes("UTF-8")));
		}
	}

	// Sends the whole file in one request and returns the server's answer.
	public String sendFile(String fileName, String fieldName, Hashtable clientData) throws IOException {
		File file = new File(fileName);
		return post(clientData, fieldName, file.getName(), file, 0, file.length());
	}

	// Sends each file (name to send as -> local path) in pieces of chunkSize kilobytes, one
	// request a piece, and returns the server's answers joined.
	public String sendFilesInChunks(Hashtable fileList, Hashtable clientData) throws IOException {
		StringBuffer answer = new StringBuffer();
		long chunk = vault.chunkSize * 1024L;
		for (Enumeration e = fileList.keys(); e.hasMoreElements(); ) {
			String asName = (String)e.nextElement();
			File file = new File((String)fileList.get(asName));
			long size = file.length();
			vault.dpd.setFileInfo(file.getPath(), asName, size);
			long t1 = System.currentTimeMillis();
			long offset = 0;
			do {
				if (vault.fStopDownload) {
					throw new IOException("Upload cancelled");
				}
				long length = Math.min(chunk, size - offset);
				Hashtable fields = new Hashtable(clientData);
				fields.put(FILESIZE, String.valueOf(size));
				fields.put(OFFSET, String.valueOf(offset));
				connect();
				answer.append(post(fields, vault.getFileFieldName(), asName, file, offset, length));
				offset += length;
				vault.dpd.setValue(offset);
				long t2 = System.currentTimeMillis();
				if (t2-t1>0) {
					vault.dpd.setTransferRate(Math.round(offset/1024.0/((t2-t1)/1000.0)));
				}
			} while (offset < size);
		}
		return answer.toString();
	}

	// Writes the form to the open request, then reads the answer.
	String post(Hashtable fields, String fieldName, String asName, File file, long offset, long length) throws IOException {
		OutputStream os = con.getOutputStream();
		for (Enumeration e = fields.keys(); e.hasMoreElements(); ) {
			String name = (String)e.nextElement();
			write(os, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + name + "\"\r\n\r\n"
				+ fields.get(name) + "\r\n");
		}
		write(os, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + fieldName
			+ "\"; filename=\"" + asName + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
		RandomAccessFile in = new RandomAccessFile(file, "r");
		try {
			in.seek(offset);
			byte buf[] = new byte[8192];
			while (length > 0) {
				int count = in.read(buf, 0, (int)Math.min(buf.length, length));
				if (count == -1) throw new IOException("Cannot read " + file);
				os.write(buf, 0, count);
				length -= count;
			}
		}
		finally {
			in.close();
		}
		write(os, "\r\n--" + BOUNDARY + "--\r\n");
		os.close();

		int code = con.getResponseCode();
		if (code >= 400) {
			throw new IOException("Server returned HTTP " + code + " " + con.getResponseMessage());
		}
		InputStream is = con.getInputStream();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		is.transferTo(bos);
		is.close();
		return bos.toString("UTF-8");
	}

	private void write(OutputStream os, String s) throws IOException {
		os.write(s.getBytes("UTF-8"));
	}
}
