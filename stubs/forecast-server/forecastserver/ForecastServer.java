// Stand-in for the forecast server (api.forecast.example), which can't be had here: see the README.
// It answers GET /api/weatherforecast?coordla=<lat>&coordlo=<lon> over TLS on 127.0.0.1:443 with a
// forecast worked out from the coordinates and the date. The JVM resolves api.forecast.example to
// 127.0.0.1 through stubs/forecast-server/hosts, and start() makes its clients trust forecast.p12.
package forecastserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class ForecastServer {

    private static final Object[][] PLACES = {
            {"Paris, France", 48.8566, 2.3522},
            {"London, United Kingdom", 51.5074, -0.1278},
            {"Montréal, Canada", 45.5019, -73.5674},
            {"São Paulo, Brazil", -23.5505, -46.6333},
            {"Sydney, Australia", -33.8688, 151.2093},
            {"Tokyo, Japan", 35.6762, 139.6503},
    };

    private final HttpsServer server;

    private ForecastServer(HttpsServer server) {
        this.server = server;
    }

    public static ForecastServer start() throws Exception {
        char[] password = "forecast".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/forecast-server/forecast.p12")) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keyStore);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/api/weatherforecast", ForecastServer::answer);
        server.start();
        return new ForecastServer(server);
    }

    public void stop() {
        server.stop(0);
    }

    private static void answer(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] keyValue = pair.split("=", 2);
            query.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
        }
        int code = 200;
        String body;
        try {
            body = forecast(Double.parseDouble(query.get("coordla")), Double.parseDouble(query.get("coordlo")),
                    LocalDate.now(ZoneOffset.UTC));
        } catch (NullPointerException | NumberFormatException e) {
            code = 400;
            body = "{\"error\":\"coordla and coordlo must be numbers\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    static String forecast(double latitude, double longitude, LocalDate today) {
        double[] now = weather(latitude, longitude, today);
        // Sunrise and sunset in UTC, from the sun's declination on this day and the local hour angle.
        double declination = Math.toRadians(-23.44 * Math.cos(2 * Math.PI * (today.getDayOfYear() + 10) / 365.0));
        double cosHourAngle = -Math.tan(Math.toRadians(latitude)) * Math.tan(declination);
        double halfDayHours = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cosHourAngle)))) / 15;
        double noonHours = 12 - longitude / 15;
        long midnight = today.toEpochDay() * 86400;
        StringBuilder json = new StringBuilder("{\"content\":{");
        json.append(String.format(Locale.ROOT, "\"address\":\"%s\",\"temperature\":%.1f,\"pressure\":%.0f,"
                        + "\"humidity\":%.1f,\"windspeed\":%.3f,\"icon\":\"%s\",\"description\":\"%s\","
                        + "\"sunrise\":%d,\"sunset\":%d",
                escapeAsLatin1(nearestPlace(latitude, longitude)), now[0], now[1], now[2], now[3], icon(now),
                description(now), midnight + Math.round((noonHours - halfDayHours) * 3600),
                midnight + Math.round((noonHours + halfDayHours) * 3600)));
        for (int day = 0; day < 5; day++) {
            LocalDate date = today.plusDays(day + 1);
            double[] then = weather(latitude, longitude, date);
            json.append(String.format(Locale.ROOT, ",\"day%d\":\"%.1f\",\"icon%d\":\"%s\",\"dt%d\":%d",
                    day, then[0], day, icon(then), day, date.toEpochDay() * 86400 + 12 * 3600));
        }
        return json.append("}}").toString();
    }

    /**
     * Temperature, pressure, humidity and wind speed: warmer towards the equator and in the
     * hemisphere's summer, and each varying with the place and the day.
     */
    private static double[] weather(double latitude, double longitude, LocalDate date) {
        double summer = Math.cos(2 * Math.PI * (date.getDayOfYear() - 196) / 365.0) * Math.signum(latitude);
        long day = date.toEpochDay();
        double temperature = 30 - 0.45 * Math.abs(latitude) + 0.2 * Math.abs(latitude) * summer + 3 * Math.sin(day + longitude);
        double pressure = 1013 + 12 * Math.cos(Math.toRadians(longitude * 4) + day / 5.0);
        double humidity = 55 + 30 * Math.sin(Math.toRadians(latitude * 3) + day / 3.0);
        double wind = 2 + 6 * Math.abs(Math.sin((latitude + longitude) / 20 + day / 2.0));
        return new double[]{temperature, pressure, humidity, wind};
    }

    private static String icon(double[] weather) {
        return weather[0] < 0 && weather[2] > 60 ? "13d" : weather[2] > 75 ? "10d" : weather[2] > 60 ? "04d"
                : weather[2] > 45 ? "02d" : "01d";
    }

    private static String description(double[] weather) {
        return weather[0] < 0 && weather[2] > 60 ? "snow" : weather[2] > 75 ? "light rain" : weather[2] > 60
                ? "broken clouds" : weather[2] > 45 ? "few clouds" : "clear sky";
    }

    private static String nearestPlace(double latitude, double longitude) {
        Object[] nearest = PLACES[0];
        for (Object[] place : PLACES) {
            if (distance(place, latitude, longitude) < distance(nearest, latitude, longitude)) {
                nearest = place;
            }
        }
        return (String) nearest[0];
    }

    private static double distance(Object[] place, double latitude, double longitude) {
        double dLat = (Double) place[1] - latitude;
        double dLon = ((Double) place[2] - longitude) * Math.cos(Math.toRadians(latitude));
        return dLat * dLat + dLon * dLon;
    }

    /**
     * The app reads the address as Latin-1 and decodes its bytes as UTF-8, so each UTF-8 byte of
     * the name goes out as one character (é as \u00c3\u00a9).
     */
    private static String escapeAsLatin1(String text) {
        StringBuilder escaped = new StringBuilder();
        for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
            escaped.append(b >= 0 ? String.valueOf((char) b) : String.format("\\u%04x", b & 0xff));
        }
        return escaped.toString();
    }
}
