/*
 * Fetches a question's XML text from the local HTTP server and parses text into a DOM. Both
 * methods turn any failure into null, so callers check for null instead of catching.
 */
package com.pelretec.test;

import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class XMLUtil {
	//Indirizzo del server delle domande, su questa macchina
	public static final String SERVER = "http://localhost:8089/domanda/";

	//Scarica l'XML della domanda, null se il server non risponde
	public static String getXMLDomanda(int domanda) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(SERVER + domanda).openConnection();
			try (InputStream in = conn.getInputStream()) {
				// The \\A delimiter matches only at the start of input, so next() returns the
				// whole body as one token; an empty body gives "" rather than null.
				Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
				return s.hasNext() ? s.next() : "";
			}
			finally {
				conn.disconnect();
			}
		}
		catch (Exception e) {
			return null;
		}
	}

	//Crea il documento DOM, null se il testo non è XML
	public static Document XMLfromString(String xml) {
		try {
			// A null argument throws inside StringReader, so it also comes back as null.
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		}
		catch (Exception e) {
			return null;
		}
	}
}
