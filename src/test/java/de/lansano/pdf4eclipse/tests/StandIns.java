package de.lansano.pdf4eclipse.tests;

import com.dvo.cookn.core.json.JsonObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** What reached the stand-in servers, read from their data dir (system property standins.data). */
public class StandIns {

	/** The last post kept in the endpoint's log, e.g. "log_order3"; a null field reads as "null". */
	public static JsonObject lastPost(String endpoint) throws Exception {
		File log = new File(System.getProperty("standins.data"), endpoint + ".log");
		List<String> lines = Files.readAllLines(log.toPath(), StandardCharsets.UTF_8);
		return new JsonObject(lines.get(lines.size() - 1));
	}
}
