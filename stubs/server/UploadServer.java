/*
 * Stand-in for the web server: the page's server-side script (uploader.jsp) and the files to
 * download. Listens on 127.0.0.1. GET serves FILES_DIR's files (404 for a missing one). A
 * multipart/form-data POST to /uploader.jsp stores the file field's content under UPLOAD_DIR at
 * the file name sent (a chunk at X-VAULT-OFFSET, the first one truncating the file), creates the
 * folders listed in X-VAULT-EMPTYFOLDERS, and answers a short text saying what it stored.
 *
 * Usage: UploadServer PORT FILES_DIR UPLOAD_DIR   (PORT 0 takes a free port; the port is printed)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class UploadServer {
	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]), new File(args[2]));
		System.out.println("Listening on http://127.0.0.1:" + server.getAddress().getPort() + "/");
	}

	public static HttpServer start(int port, final File files, final File uploads) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			try {
				String path = exchange.getRequestURI().getPath();
				File file = new File(files, path);
				if (exchange.getRequestMethod().equals("POST") && path.equals("/uploader.jsp")) {
					answer(exchange, 200, receive(exchange, uploads));
				}
				else if (exchange.getRequestMethod().equals("GET") && inside(files, file) && file.isFile()) {
					exchange.sendResponseHeaders(200, file.length());
					try (OutputStream os = exchange.getResponseBody()) {
						Files.copy(file.toPath(), os);
					}
				}
				else {
					answer(exchange, 404, "Not found: " + path + "\n");
				}
			}
			catch (IOException e) {
				answer(exchange, 500, e.getMessage() + "\n");
			}
		});
		server.start();
		return server;
	}

	static void answer(HttpExchange exchange, int status, String text) throws IOException {
		byte[] body = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(body);
		}
	}

	// Reads the form's fields and its file, and stores them.
	static String receive(HttpExchange exchange, File uploads) throws IOException {
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		byte[] body = exchange.getRequestBody().readAllBytes();
		byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
		Map<String, String> fields = new HashMap<>();
		String fileName = null;
		byte[] content = null;
		int start = indexOf(body, boundary, 0);
		while (start >= 0 && body[start + boundary.length] != '-') {
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int end = indexOf(body, boundary, headersEnd);
			String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
			String name = attribute(headers, "name");
			byte[] value = java.util.Arrays.copyOfRange(body, headersEnd + 4, end - 2);
			if (attribute(headers, "filename") != null) {
				fileName = attribute(headers, "filename");
				content = value;
			}
			else {
				fields.put(name, new String(value, StandardCharsets.UTF_8));
			}
			start = end;
		}
		StringBuilder said = new StringBuilder();
		String folders = fields.getOrDefault("X-VAULT-EMPTYFOLDERS", "");
		for (String folder : folders.split("\n")) {
			if (folder.trim().length() > 0 && target(uploads, folder).mkdirs()) {
				said.append("Created folder ").append(folder).append("\n");
			}
		}
		if (fileName != null) {
			long offset = Long.parseLong(fields.getOrDefault("X-VAULT-OFFSET", "0"));
			File file = target(uploads, fileName);
			file.getParentFile().mkdirs();
			try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
				if (offset == 0) out.setLength(0);
				out.seek(offset);
				out.write(content);
			}
			said.append("Stored ").append(content.length).append(" bytes at ").append(offset)
				.append(" of ").append(fileName).append("\n");
		}
		return said.toString();
	}

	// The name sent, with / or \ separators and a leading separator or drive dropped, under the
	// upload folder; a name that leaves the folder is refused.
	static File target(File uploads, String name) throws IOException {
		name = name.replace('\\', '/').replaceFirst("^[A-Za-z]:", "").replaceFirst("^/+", "");
		File file = new File(uploads, name);
		if (!inside(uploads, file)) throw new IOException("Refused: " + name);
		return file;
	}

	static boolean inside(File folder, File file) throws IOException {
		return file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)
			|| file.getCanonicalPath().equals(folder.getCanonicalPath());
	}

	static String attribute(String headers, String name) {
		int i = headers.indexOf("; " + name + "=\"");
		if (i < 0) return null;
		i += name.length() + 4;
		return headers.substring(i, headers.indexOf('"', i));
	}

	static int indexOf(byte[] data, byte[] part, int from) {
		outer:
		for (int i = from; i <= data.length - part.length; i++) {
			for (int j = 0; j < part.length; j++) {
				if (data[i + j] != part[j]) continue outer;
			}
			return i;
		}
		return -1;
	}
}
