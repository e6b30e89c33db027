// Stands in for the Cineplexx program export (www.cineplexx.rs): program XML from startDate on, built from stubs/data/cinema.xml, plus poster images.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CinemaService implements HttpHandler {

    private static final Pattern CINEMA_ID = Pattern.compile("<program cinemaId=\"(\\d+)\"");
    private static final Pattern MOVIE = Pattern.compile("<movie>.*?</movie>", Pattern.DOTALL);
    private static final Pattern DATE = Pattern.compile("\\s*<date>\\s*<day offset=\"(-?\\d+)\"\\s*/>.*?</date>", Pattern.DOTALL);
    private static final DateTimeFormatter DAY_FORMAT = DateTimeFormatter.ofPattern("dd.MM.yyyy");

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/media/poster/") && path.endsWith(".png")) {
            LocalServers.send(ex, 200, "image/png", LocalServers.png(path, 120));
            return;
        }
        if (!path.equals("/rest/export/program/xml")) {
            LocalServers.send(ex, 404, "text/plain", "no such resource".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, String> query = LocalServers.params(ex.getRequestURI().getRawQuery());
        LocalDate start;
        try {
            start = LocalDate.parse(query.getOrDefault("startDate", ""), DateTimeFormatter.BASIC_ISO_DATE);
        } catch (DateTimeParseException e) {
            LocalServers.send(ex, 400, "text/plain", "startDate must be yyyyMMdd".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String data = new String(Files.readAllBytes(new File("stubs/data/cinema.xml").toPath()), StandardCharsets.UTF_8);
        Matcher cinema = CINEMA_ID.matcher(data);
        if (!cinema.find() || !cinema.group(1).equals(query.get("cinemaId"))) {
            LocalServers.send(ex, 404, "text/plain", "unknown cinemaId".getBytes(StandardCharsets.UTF_8));
            return;
        }
        LocalDate today = LocalDate.now();
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<program cinemaId=\"")
                .append(cinema.group(1)).append("\" startDate=\"").append(query.get("startDate")).append("\">\n");
        Matcher movie = MOVIE.matcher(data);
        while (movie.find()) {
            // Turns day offsets into dates; dates before startDate are left out, and so is a movie with none left.
            StringBuffer program = new StringBuffer();
            int dates = 0;
            Matcher date = DATE.matcher(movie.group());
            while (date.find()) {
                LocalDate day = today.plusDays(Integer.parseInt(date.group(1)));
                String kept = "";
                if (!day.isBefore(start)) {
                    kept = date.group().replaceFirst("offset=\"-?\\d+\"", "date=\"" + day.format(DAY_FORMAT) + "\"");
                    dates++;
                }
                date.appendReplacement(program, Matcher.quoteReplacement(kept));
            }
            date.appendTail(program);
            if (dates > 0) {
                out.append("    ").append(program).append('\n');
            }
        }
        out.append("</program>\n");
        LocalServers.send(ex, 200, "text/xml; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
    }
}
