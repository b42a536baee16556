// Stand-in for the quiz server (a game's server is not rebuilt here): on 127.0.0.1, on a free port, it serves
// jsonPreguntas.php (the config with "global", else the questions newer than version_preguntas_movil) and the
// images under api/img/ from the data files in datos/, and keeps what auto/recogeDatos.php is sent.
package servidor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServidorQuiz implements HttpHandler {

	private static final File DATOS = new File("stubs/servidor/datos");
	private static final Pattern VERSION = Pattern.compile("version_preguntas_movil=(\\d+)");

	public final List<String> peticiones = Collections.synchronizedList(new ArrayList<String>());
	private final HttpServer http;

	public ServidorQuiz() throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", this);
		http.start();
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void parar() {
		http.stop(0);
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String ruta = ex.getRequestURI().getPath(), query = ex.getRequestURI().getRawQuery();
		byte[] cuerpo;
		try {
			if (ruta.equals("/api/jsonPreguntas.php")) {
				cuerpo = (query.contains("global") ? leer("config.json") : preguntas(query)).getBytes(StandardCharsets.UTF_8);
			} else if (ruta.startsWith("/api/img/")) {
				cuerpo = Files.readAllBytes(new File(DATOS, "img/" + new File(ruta).getName()).toPath());
			} else if (ruta.equals("/auto/recogeDatos.php")) {
				peticiones.add(query);
				cuerpo = "OK".getBytes(StandardCharsets.UTF_8);
			} else {
				throw new IOException(ruta);
			}
			ex.getResponseHeaders().set("Content-Type", ruta.endsWith(".png") ? "image/png" : "application/json; charset=utf-8");
			ex.sendResponseHeaders(200, cuerpo.length);
			ex.getResponseBody().write(cuerpo);
		} catch (Exception e) {
			ex.sendResponseHeaders(404, -1);
		}
		ex.close();
	}

	private static String leer(String nombre) throws IOException {
		return new String(Files.readAllBytes(new File(DATOS, nombre).toPath()), StandardCharsets.UTF_8);
	}

	// las preguntas cuya version_preguntas es mayor que la del móvil
	private static String preguntas(String query) throws Exception {
		Matcher m = VERSION.matcher(query);
		int version = m.find() ? Integer.parseInt(m.group(1)) : 0;
		JSONArray todas = new JSONObject(leer("preguntas.json")).getJSONArray("preguntas"), nuevas = new JSONArray();
		for (int i = 0; i < todas.length(); i++) {
			if (todas.getJSONObject(i).getInt("version_preguntas") > version) {
				nuevas.put(todas.getJSONObject(i));
			}
		}
		return new JSONObject().put("preguntas", nuevas).toString();
	}
}
