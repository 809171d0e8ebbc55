/*
 * Stand-in for the news server that ESNewsManager asks (http://feed.example/news), which cannot be
 * had here. It serves on 127.0.0.1: GET /news answers the last line of the news file given at its
 * start, so publishing news is adding a line, and it logs the user agent that asked.
 * By hand: java -cp target/classes newsserver.NewsServer PORT NEWSFILE
 */
package newsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class NewsServer {

	public static HttpServer start(int port, final File newsFile) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/news", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				System.out.println("news asked by " + exchange.getRequestHeaders().getFirst("User-Agent"));
				String news = "";
				BufferedReader in = new BufferedReader(new FileReader(newsFile));
				for (String line; (line = in.readLine()) != null; )
					if (line.trim().length() > 0)
						news = line;
				in.close();
				byte[] body = (news + "\n").getBytes("UTF-8");
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("news server on http://127.0.0.1:" + server.getAddress().getPort() + "/news");
	}
}
