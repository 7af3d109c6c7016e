// Stand-in for the taxi web service, which can't be had here. It answers the four SOAP methods that
// ActMenu calls, from services kept in memory and loaded from a data file, one service a line:
// Celular,ID_ServCW,Direccion,EstadoServicio,Placa,Nombre,HoraEntrada,Pista,Disponibilidad,Tiempo
// Run: java stubs/WsStandIn.java PORT DATAFILE (port 0 takes a free one); it prints a line for each call.
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.ElementTraversal;

public class WsStandIn {
	static final String[] FIELDS = {"ID_ServCW", "Direccion", "EstadoServicio", "Placa", "Nombre", "HoraEntrada",
			"Pista", "Disponibilidad", "Tiempo"};
	public static final List<String[]> services = new ArrayList<>();
	public static final Map<String, String> reports = new HashMap<>();

	public static void main(String[] args) throws Exception {
		HttpServer server = start(Integer.parseInt(args[0]), args[1]);
		System.out.println("Stand-in web service on http://localhost:" + server.getAddress().getPort() + "/");
	}

	public static HttpServer start(int port, String dataFile) throws IOException {
		services.clear();
		reports.clear();
		for (String line : Files.readAllLines(Path.of(dataFile))) {
			if (!line.isBlank()) {
				services.add(line.split(",", -1));
			}
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", exchange -> {
			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newDefaultInstance();
				factory.setNamespaceAware(true);
				Element body = (Element) factory.newDocumentBuilder().parse(exchange.getRequestBody())
						.getElementsByTagNameNS("*", "Body").item(0);
				Element method = ((ElementTraversal) body).getFirstElementChild();
				Map<String, String> parameters = new HashMap<>();
				for (Element p = ((ElementTraversal) method).getFirstElementChild(); p != null;
						p = ((ElementTraversal) p).getNextElementSibling()) {
					parameters.put(p.getLocalName(), p.getTextContent());
				}
				String name = method.getLocalName(), answer = answer(name, parameters);
				System.out.println(name + " " + parameters + " -> " + answer);
				byte[] xml = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap="
						+ "\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><" + name + "Response xmlns="
						+ "\"http://tempuri.org/\"><" + name + "Result>" + answer + "</" + name + "Result></" + name
						+ "Response></soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
				exchange.sendResponseHeaders(200, xml.length);
				exchange.getResponseBody().write(xml);
			} catch (Exception e) {
				e.printStackTrace();
				exchange.sendResponseHeaders(500, -1);
			}
			exchange.close();
		});
		server.start();
		return server;
	}

	static String answer(String method, Map<String, String> parameters) {
		String phone = parameters.getOrDefault("Celular", parameters.get("celular"));
		String[] service = null;
		StringBuilder list = new StringBuilder();
		for (String[] s : services) {
			if (s[0].equals(phone)) {
				if (s[1].equals(parameters.get("idServicio"))) {
					service = s;
				}
				list.append("<Servicio>");
				for (int i = 0; i < FIELDS.length; i++) {
					list.append('<').append(FIELDS[i]).append('>').append(s[i + 1].replace("&", "&amp;").replace("<", "&lt;"))
							.append("</").append(FIELDS[i]).append('>');
				}
				list.append("</Servicio>");
			}
		}
		switch (method) {
			case "Consultarservicio":
				return list.toString();
			case "ServicioCancelado":
				if (service == null) {
					return "Fail";
				}
				service[3] = "4";
				return "Ok";
			case "ServicioConfirmado":
				if (service == null || !service[8].equals("True")) {
					return "False";
				}
				service[3] = "3";
				return "True";
			case "EstadoServicio":
				reports.put(phone, parameters.get("HoraReporte"));
				return "Ok";
			default:
				throw new IllegalArgumentException("unknown method " + method);
		}
	}
}
