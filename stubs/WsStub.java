// Stand-in for the maker's web service, which can't be had here: it serves the firmware files
// PRODUCT-VERSION-TYPE.bin of FOLDER and appends each telemetry body to FOLDER/telemetry.log.
// Run: java stubs/WsStub.java PORT FOLDER (PORT 0: a free one). It prints the port it listens on.
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.StringJoiner;

public class WsStub
{
	public static void main(String[] args) throws Exception
	{
		Path dir = Path.of(args[1]);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", x -> {
			String path = x.getRequestURI().getPath(), body = "";
			int code = 200;
			if (x.getRequestHeaders().getFirst("X-Api-Key") == null)
				code = 401;
			else if (path.endsWith("/telemetry"))
				Files.writeString(dir.resolve("telemetry.log"), new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) + "\n",
						StandardOpenOption.CREATE, StandardOpenOption.APPEND);
			else if (path.endsWith("/firmware")) {
				Map<String, String> q = new HashMap<>();
				for (String p : x.getRequestURI().getRawQuery().split("&"))
					q.put(p.substring(0, p.indexOf('=')), URLDecoder.decode(p.substring(p.indexOf('=') + 1), StandardCharsets.UTF_8));
				StringJoiner list = new StringJoiner(",", "[", "]");
				for (Path f : Files.list(dir).sorted().toList()) {
					String[] n = f.getFileName().toString().replaceAll("\\.bin$", "").split("-");
					if (f.toString().endsWith(".bin") && n.length == 3 && n[0].equals(q.get("product")) && compare(n[1], q.get("version")) > 0)
						list.add(String.format("{\"name\":\"%s\",\"type\":%s,\"version\":\"%s\",\"data\":\"%s\"}", f.getFileName(), n[2], n[1],
								Base64.getEncoder().encodeToString(Files.readAllBytes(f))));
				}
				body = list.toString();
			}
			else
				code = 404;
			byte[] b = body.getBytes(StandardCharsets.UTF_8);
			x.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
			x.getResponseBody().write(b);
			x.close();
		});
		server.start();
		System.out.println(server.getAddress().getPort());
	}

	/** Compares dotted versions by number. */
	static int compare(String a, String b)
	{
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
			if (d != 0)
				return d;
		}
		return 0;
	}
}
