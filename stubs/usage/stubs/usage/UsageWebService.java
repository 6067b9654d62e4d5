/*
 * Stand-in for the operator's usage web service, which can't be had here. It serves
 * /api/1.0/internet/usage/wireless/{imsi}.json?period=&count=&details= on loopback and computes each
 * answer from the accounts in accounts.json: the billing periods follow each account's billing day,
 * and a summary sums the usage records that fall inside its period (records are dated in days before
 * today). Point the app at it with the system property that PersonasUtils.getWebServiceURI reads.
 */
package stubs.usage;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.GZIPOutputStream;

public class UsageWebService {

    public static final String URI_PROPERTY = "personas.usage.uri";
    private static final String PATH = "/api/1.0/internet/usage/wireless/";

    private final Map<String, JsonObject> accounts = new HashMap<>();
    private final HttpServer server;

    /**
     * Starts the service on a free loopback port, with the accounts of accounts.json.
     */
    public static UsageWebService start() throws IOException {
        return new UsageWebService();
    }

    private UsageWebService() throws IOException {
        JsonObject data = new Gson().fromJson(new InputStreamReader(
                UsageWebService.class.getResourceAsStream("/accounts.json"), StandardCharsets.UTF_8), JsonObject.class);
        for (JsonElement account : data.getAsJsonArray("accounts")) {
            accounts.put(account.getAsJsonObject().get("imsi").getAsString(), account.getAsJsonObject());
        }

        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(PATH, this::handle);
        server.start();
    }

    /**
     * The URI format the app fills with the IMSI, period, count and details.
     */
    public String uriFormat() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + PATH
                + "%1$s.json?period=%2$s&count=%3$s&details=%4$s&caller=portalwidget";
    }

    /**
     * Starts the service and points the app at it.
     */
    public static UsageWebService startForApp() throws IOException {
        UsageWebService service = start();
        System.setProperty(URI_PROPERTY, service.uriFormat());
        return service;
    }

    public void stop() {
        server.stop(0);
        System.clearProperty(URI_PROPERTY);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] keyValue = pair.split("=", 2);
                query.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8.name()) : "");
            }
        }

        if (!exchange.getRequestMethod().equals("GET") || !path.endsWith(".json")) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }

        String imsi = path.substring(PATH.length(), path.length() - ".json".length());
        byte[] body = new Gson().toJson(answer(imsi, query.get("period"), query.get("count"), "1".equals(query.get("details"))))
                .getBytes(StandardCharsets.UTF_8);

        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        String acceptEncoding = exchange.getRequestHeaders().getFirst("Accept-Encoding");
        if (acceptEncoding != null && acceptEncoding.contains("gzip")) {
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = new GZIPOutputStream(exchange.getResponseBody())) {
                out.write(body);
            }
        } else {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private JsonObject answer(String imsi, String periodParameter, String countParameter, boolean details) {
        JsonObject answer = new JsonObject();
        JsonArray messages = new JsonArray();
        JsonArray periods = new JsonArray();
        answer.add("messages", messages);
        answer.add("periods", periods);
        answer.addProperty("apiVersion", "1.0");

        Integer period = parseInteger(periodParameter);
        Integer count = parseInteger(countParameter);
        JsonObject account = accounts.get(imsi);
        if (account == null) {
            messages.add(message("invalidIMSI", "Unknown IMSI " + imsi + "."));
        } else if (period == null || period > 0) {
            messages.add(message("invalidperiod", "The period must be 0 or a negative number."));
        } else if (count == null || count < 1) {
            messages.add(message("invalidcount", "The count must be 1 or more."));
        } else {
            // Oldest first: the periods end with the one asked for.
            for (int offset = period - count + 1; offset <= period; offset++) {
                periods.add(period(account, offset, details));
            }
        }

        return answer;
    }

    private JsonObject period(JsonObject account, int offset, boolean details) {
        Calendar start = periodStart(account.get("billingDay").getAsInt(), offset);
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.MONTH, 1);
        end.add(Calendar.MILLISECOND, -1);

        Calendar lastUsage = (Calendar) start.clone();
        JsonArray summaries = new JsonArray();
        for (JsonElement bundleElement : account.getAsJsonArray("bundles")) {
            JsonObject bundle = bundleElement.getAsJsonObject();
            int group = bundle.get("dataUsageGroupId").getAsInt();
            long used = 0;
            Float charged = null;
            Map<Long, long[]> bytesByDay = new TreeMap<>();
            Map<Long, Float> chargeByDay = new HashMap<>();

            for (JsonElement recordElement : account.getAsJsonArray("usage")) {
                JsonObject record = recordElement.getAsJsonObject();
                Calendar day = daysAgo(record.get("daysAgo").getAsInt());
                if (record.get("dataUsageGroupId").getAsInt() != group || day.before(start) || day.after(end)) {
                    continue;
                }

                long bytes = record.get("bytes").getAsLong();
                used += bytes;
                bytesByDay.computeIfAbsent(day.getTimeInMillis(), key -> new long[1])[0] += bytes;
                if (record.has("chargedAmount")) {
                    float amount = record.get("chargedAmount").getAsFloat();
                    charged = charged == null ? amount : charged + amount;
                    chargeByDay.merge(day.getTimeInMillis(), amount, Float::sum);
                }
                if (day.after(lastUsage)) {
                    lastUsage = day;
                }
            }

            long included = bundle.get("includedQtyBytes").getAsLong();
            JsonObject summary = new JsonObject();
            summary.addProperty("dataUsageGroupId", group);
            summary.addProperty("dataUsageGroupLabelFr", bundle.get("labelFr").getAsString());
            summary.addProperty("dataUsageGroupLabelEn", bundle.get("labelEn").getAsString());
            summary.addProperty("adjustmentId", bundle.get("adjustmentId").getAsInt());
            summary.addProperty("includedQtyBytes", included);
            summary.addProperty("usedQtyBytes", used);
            summary.addProperty("remainingQtyBytes", Math.max(0, included - used));
            summary.addProperty("chargedAmount", charged);

            if (details) {
                JsonArray dailyUsage = new JsonArray();
                for (Map.Entry<Long, long[]> day : bytesByDay.entrySet()) {
                    Calendar date = Calendar.getInstance();
                    date.setTimeInMillis(day.getKey());
                    JsonObject detail = new JsonObject();
                    detail.add("date", date(date));
                    detail.addProperty("usedQtyBytes", day.getValue()[0]);
                    detail.addProperty("chargedAmount", chargeByDay.getOrDefault(day.getKey(), 0f));
                    dailyUsage.add(detail);
                }
                summary.add("dailyUsage", dailyUsage);
                summary.add("flexLevelDetails", bundle.has("flexLevels") ? bundle.get("flexLevels") : new JsonArray());
            }
            summaries.add(summary);
        }

        for (JsonElement summary : summaries) {
            summary.getAsJsonObject().add("lastModificationDate", date(lastUsage));
        }

        JsonObject period = new JsonObject();
        period.add("startDate", date(start));
        period.add("endDate", date(end));
        period.add("lastUsageDate", date(lastUsage));
        period.addProperty("customerNo", account.get("customerNo").getAsString());
        period.addProperty("imsi", account.get("imsi").getAsString());
        period.addProperty("msisdn", account.get("msisdn").getAsString());
        period.add("summaries", summaries);
        return period;
    }

    /**
     * The first day of the billing period that is offset periods away from the current one. A
     * billing day past the end of a short month falls on its last day.
     */
    private static Calendar periodStart(int billingDay, int offset) {
        Calendar start = daysAgo(0);
        start.set(Calendar.HOUR_OF_DAY, 0);
        if (start.get(Calendar.DAY_OF_MONTH) < Math.min(billingDay, start.getActualMaximum(Calendar.DAY_OF_MONTH))) {
            start.add(Calendar.MONTH, -1);
        }
        start.add(Calendar.MONTH, offset);
        start.set(Calendar.DAY_OF_MONTH, Math.min(billingDay, start.getActualMaximum(Calendar.DAY_OF_MONTH)));
        return start;
    }

    /**
     * Noon, the given number of days before today: the time a usage record is counted at.
     */
    private static Calendar daysAgo(int days) {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 12);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        day.add(Calendar.DAY_OF_MONTH, -days);
        return day;
    }

    private static JsonObject date(Calendar calendar) {
        JsonObject date = new JsonObject();
        date.addProperty("date", calendar.get(Calendar.DAY_OF_MONTH));
        date.addProperty("month", calendar.get(Calendar.MONTH));
        date.addProperty("year", calendar.get(Calendar.YEAR) - 1900);
        date.addProperty("time", calendar.getTimeInMillis());
        return date;
    }

    private static JsonObject message(String code, String text) {
        JsonObject message = new JsonObject();
        message.addProperty("code", code);
        message.addProperty("severity", "error");
        message.addProperty("text", text);
        return message;
    }

    private static Integer parseInteger(String value) {
        try {
            return Integer.valueOf(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
