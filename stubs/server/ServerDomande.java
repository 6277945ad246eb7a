/*
 * Stand-in for the quiz's question server, which can't be had here: a small HTTP server that
 * answers GET /domanda/N with question N of domande.txt (beside this file) as the XML that
 * domanda reads, and GET /foto/NAME with the placeholder photo of that name. A number it doesn't
 * hold gets XML with no TEST element.
 * Start it from the project root: java stubs/server/ServerDomande.java [port, 8089 if not given]
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

public class ServerDomande {
	static final File CARTELLA = new File("stubs/server");
	static final String[] TAG = { "TITOLO", "DOMANDA", "FOTO", "RISPOSTA1", "RISPOSTA2", "RISPOSTA3", "RISPOSTA" };

	public static void main(String[] args) throws IOException {
		avvia(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
	}

	public static HttpServer avvia(int porta) throws IOException {
		List<String> domande = Files.readAllLines(new File(CARTELLA, "domande.txt").toPath(), StandardCharsets.UTF_8);
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", porta), 0);
		server.createContext("/domanda/", scambio -> {
			String numero = scambio.getRequestURI().getPath().substring("/domanda/".length());
			int n = numero.matches("\\d{1,3}") ? Integer.parseInt(numero) : 0;
			StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><DOMANDE>");
			if (n >= 1 && n <= domande.size()) {
				String[] campi = domande.get(n - 1).split("\t");
				campi[2] = "http://localhost:" + porta + "/foto/" + campi[2].replace(' ', '+');
				xml.append("<TEST>");
				for (int i = 0; i < TAG.length; i++) {
					String testo = campi[i].replace("&", "&amp;").replace("<", "&lt;");
					xml.append('<').append(TAG[i]).append('>').append(testo).append("</").append(TAG[i]).append('>');
				}
				xml.append("</TEST>");
			}
			rispondi(scambio, 200, xml.append("</DOMANDE>").toString().getBytes(StandardCharsets.UTF_8));
		});
		server.createContext("/foto/", scambio -> {
			File foto = new File(CARTELLA, "foto/" + new File(scambio.getRequestURI().getPath()).getName());
			if (foto.isFile()) rispondi(scambio, 200, Files.readAllBytes(foto.toPath()));
			else rispondi(scambio, 404, "Foto non trovata".getBytes(StandardCharsets.UTF_8));
		});
		server.start();
		return server;
	}

	static void rispondi(HttpExchange scambio, int stato, byte[] corpo) throws IOException {
		scambio.sendResponseHeaders(stato, corpo.length);
		try (OutputStream out = scambio.getResponseBody()) {
			out.write(corpo);
		}
	}
}
