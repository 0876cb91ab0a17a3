// Stand-in for the ad server that net.ralnolin.ourspam.SpamDialog2 asks (http://ads.example/...):
// not the real ad service. It serves the files of stubs/ads by their path, to an app that reaches
// it as its HTTP proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT).
// Run from the project's folder: java stubs/AdServer.java PORT

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public class AdServer {
	public static void main(String[] args) throws Exception {
		Path folder = Path.of("stubs", "ads").toAbsolutePath();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange -> {
			// a proxy is sent the whole URL; its path names the file
			Path file = folder.resolve("." + exchange.getRequestURI().getPath()).normalize();
			if (file.startsWith(folder) && Files.isRegularFile(file)) {
				byte[] body = Files.readAllBytes(file);
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
			exchange.close();
		});
		server.start();
		System.out.println("ad server stand-in on 127.0.0.1:" + args[0]);
	}
}
