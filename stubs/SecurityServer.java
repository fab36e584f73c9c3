/*
 * Stand-in for the security service (a sign-in service) that Filter01AuthToken calls: not the real
 * service. Run with `java stubs/SecurityServer.java [port] [token file]` (8090, stubs/tokens.properties).
 * It reads the X-Auth-Token header, looks the token up in the token file (lines "token.field=value")
 * and answers in the ReturnMsg JSON form: the token's fields in dataTable, or a fail message.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.StringJoiner;

public class SecurityServer {
	public static void main(String[] args) throws IOException {
		int port=args.length>0 ? Integer.parseInt(args[0]) : 8090;
		Path tokenFile=Path.of(args.length>1 ? args[1] : "stubs/tokens.properties");
		HttpServer server=HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> answer(exchange, tokenFile));
		server.start();
		System.out.println("security stand-in on 127.0.0.1:"+port+", tokens from "+tokenFile);
	}

	private static void answer(HttpExchange exchange, Path tokenFile) throws IOException {
		exchange.getRequestBody().readAllBytes();
		String token=exchange.getRequestHeaders().getFirst("X-Auth-Token");
		Properties tokens=new Properties();
		try (Reader reader=Files.newBufferedReader(tokenFile, StandardCharsets.UTF_8)) {
			tokens.load(reader);
		}
		StringJoiner dataTable=new StringJoiner(",", "{", "}");
		for (String key:tokens.stringPropertyNames()) {
			if (token!=null && key.startsWith(token+".")) {
				dataTable.add(quote(key.substring(token.length()+1))+":"+quote(tokens.getProperty(key)));
			}
		}
		boolean known=dataTable.length()>2;
		String json="{\"successflag\":"+known+",\"msgList\":"+(known ? "[]" : "[{\"code\":\"999\",\"msg\":\"token无效\"}]")
				+",\"dataTable\":"+dataTable+"}";
		System.out.println("token "+(known ? "known" : "refused")+": "+exchange.getRequestURI());
		byte[] body=json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out=exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static String quote(String text) {
		return "\""+text.replace("\\", "\\\\").replace("\"", "\\\"")+"\"";
	}
}
