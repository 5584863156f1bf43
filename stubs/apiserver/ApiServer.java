// Stand-in for the diet app's REST API server (APIRequests.BASE_URL): serves every path of
// APIRequests as JSON on the JDK's HTTP server, computed from the accounts it keeps in memory and
// from /apiserver/data.json, plus plain placeholder PNGs for the image URLs it gives.
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import signin.SignIn;

/**
 * Answers the app's HTTP calls from one handler. handle reads the query, then either a JSON body
 * or a URL-encoded form, and runs route while holding the store's lock, so the in-memory accounts
 * are changed by one request at a time; a RuntimeException becomes a 400 errors body. route tries
 * method and path in order, and the paths it checks before the key lookup need no key. Any later
 * path finds the account by the key header, answering 401 if there is none, and acts on the family
 * member that the user-family header names. The questionnaire and target saves work without
 * premium, but every path after them answers an error while premiumUntil is unset or past. E-mail
 * texts are only kept in mails and printed.
 */
public class ApiServer {

    private static final String[] NUTRIENTS = {"a", "d", "e", "tiamina", "ryboflawina", "niacyna", "b6", "foliany", "b12", "c",
            "sod", "potas", "magnez", "wapn", "fosfor", "zelazo", "cynk", "mangan", "miedz", "bialko", "tluszcz", "weglowodany", "blonnik"};
    /** The site host that the app's manifest opens mailed links on. */
    private static final String SITE = "https://service.example";
    private static final Pattern IMAGE = Pattern.compile("/img/([a-z]+)/([A-Za-z0-9_-]+)\\.png");

    private final HttpServer http;
    final Store store = new Store();
    private final List<String> mails = Collections.synchronizedList(new ArrayList<>());
    private final String base;

    /** An answer: HTTP status and a JSON body, or PNG bytes. */
    private static class Reply {
        final int status;
        final JsonElement json;
        final byte[] png;

        Reply(int status, JsonElement json, byte[] png) {
            this.status = status;
            this.json = json;
            this.png = png;
        }
    }

    /** The request as the handlers read it: fields of a form or a JSON body, query and headers. */
    private static class Req {
        String method, path;
        Map<String, String> query = new HashMap<>(), form = new HashMap<>();
        JsonObject body = new JsonObject();
        HttpExchange ex;

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }
    }

    private ApiServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "apiserver");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Starts the server on 127.0.0.1 and the port (0 = any free port). */
    public static ApiServer start(int port) {
        try {
            ApiServer server = new ApiServer(port);
            server.http.start();
            System.out.println("[apiserver] listening on " + server.base);
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("Cannot start the API stand-in on port " + port, e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The links and passwords the server would have e-mailed, oldest first. */
    public List<String> mailLog() {
        synchronized (mails) {
            return new ArrayList<>(mails);
        }
    }

    public static void main(String[] args) {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
    }

    private void mail(String text) {
        mails.add(text);
        System.out.println("[apiserver] mail: " + text);
    }

    // ---- HTTP

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        Req req = new Req();
        try {
            req.ex = ex;
            req.method = ex.getRequestMethod();
            req.path = ex.getRequestURI().getPath();
            parse(ex.getRequestURI().getRawQuery(), req.query);
            byte[] in = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (in.length > 0 && type != null && type.contains("json"))
                req.body = JsonParser.parseString(new String(in, StandardCharsets.UTF_8)).getAsJsonObject();
            else if (in.length > 0)
                parse(new String(in, StandardCharsets.UTF_8), req.form);
            synchronized (store) {
                reply = route(req);
            }
        } catch (RuntimeException e) {
            System.out.println("[apiserver] bad request: " + e);
            reply = error(400, 400, "Nieprawidłowe zapytanie: " + e.getMessage());
        }
        byte[] out = reply.png != null ? reply.png : reply.json.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", reply.png != null ? "image/png" : "application/json; charset=UTF-8");
        ex.sendResponseHeaders(reply.status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
        System.out.println("[apiserver] " + req.method + " " + ex.getRequestURI() + " -> " + reply.status);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; )
            out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void parse(String s, Map<String, String> into) {
        if (s == null || s.isEmpty())
            return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static Reply ok(JsonElement json) {
        return new Reply(200, json, null);
    }

    /** {"data": …} */
    private static Reply data(JsonElement data) {
        return ok(obj("data", data));
    }

    /** {"errors": {"code": …, "message": …}} with the HTTP status. */
    private static Reply error(int status, int code, String message) {
        return new Reply(status, obj("errors", obj("code", code, "message", message)), null);
    }

    /** An error the app reads from a successful answer. */
    private static Reply fail(String message) {
        return error(200, 400, message);
    }

    private static Reply message(String message) {
        return data(obj("message", message));
    }

    /** A JSON object of key, value pairs (JsonElement, String, Number, Boolean or null). */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v) : v instanceof Boolean ? new JsonPrimitive((Boolean) v)
                    : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    // ---- routes

    private Reply route(Req r) {
        String m = r.method, p = r.path;
        Matcher img = IMAGE.matcher(p);
        if (m.equals("GET") && img.matches())
            return new Reply(200, null, png(img.group(1), img.group(2)));
        if (m.equals("POST") && p.equals("/users.json"))
            return register(r);
        if (m.equals("POST") && p.equals("/sessions.json"))
            return login(r);
        if (m.equals("GET") && p.equals("/sessions/debug.json"))
            return data(obj("debug", false));
        if (m.equals("POST") && p.equals("/users/activate.json"))
            return activate(r.form.get("user_id"), r.form.get("hash"));
        if (m.equals("POST") && p.equals("/users/pwd_reset.json"))
            return resetByEmail(r.form.get("email"));
        if (m.equals("GET") && p.startsWith("/users/pwd_reset/") && p.endsWith(".json"))
            return resetByCode(p.substring("/users/pwd_reset/".length(), p.length() - 5));
        if (m.equals("GET") && p.equals("/diseases.json"))
            return diseases();

        Store.Person account = store.byKey(r.header("key"));
        if (account == null)
            return error(401, 401, "Nieprawidłowy klucz API. Zaloguj się ponownie.");
        Store.Person who = subject(account, r.header("user-family"));
        if (m.equals("GET") && p.equals("/users_questionaries.json"))
            return data(questionnaire(who));
        if (m.equals("POST") && p.equals("/users_questionaries.json"))
            return saveQuestionnaire(who, r.body);
        if (m.equals("POST") && p.equals("/users_targets.json"))
            return saveTarget(who, r.body);

        if (account.premiumUntil == null || account.premiumUntil < System.currentTimeMillis())
            return error(500, 453, "Twoje konto premium wygasło. Przedłuż je, aby dalej korzystać z diety.");
        if (m.equals("GET") && p.equals("/users_targets/current.json"))
            return data(weightStatus(who));
        if (m.equals("GET") && p.equals("/bmi/current.json"))
            return data(bmi(who));
        if (m.equals("GET") && p.equals("/bmi.json"))
            return bmiStates();
        if (m.equals("GET") && p.equals("/users_weights.json") || m.equals("POST") && p.equals("/users_weights.json") && !r.form.containsKey("weight"))
            return weights(who);
        if (m.equals("POST") && p.equals("/users_weights.json"))
            return addWeight(who, r.form.get("weight"));
        if (m.equals("GET") && p.equals("/users_diets.json"))
            return diets(who, r.query.get("date_from"), r.query.get("date_to"));
        if (m.equals("POST") && p.equals("/users_diets/dish_replacement.json"))
            return replacement(who, r.form.get("replacement_id"));
        if (m.equals("POST") && p.equals("/users_dish_eaten.json"))
            return eaten(who, r.form);
        if (m.equals("GET") && p.matches("/dish/\\d+\\.json"))
            return dish(Integer.parseInt(p.substring(6, p.length() - 5)));
        if (m.equals("GET") && p.equals("/shopping.json"))
            return shopping(who, r.query.get("date_from"), r.query.get("date_to"));
        if (m.equals("GET") && p.equals("/users_family.json"))
            return family(account);
        if (m.equals("GET") && p.equals("/tips.json"))
            return tips();
        if (m.equals("GET") && p.equals("/exercises.json"))
            return exercises(null);
        if (m.equals("GET") && p.startsWith("/exercises/get_by_bmi/") && p.endsWith(".json"))
            return exercises(Double.valueOf(p.substring("/exercises/get_by_bmi/".length(), p.length() - 5)));
        if (m.equals("GET") && p.equals("/medical_tests.json"))
            return medicalTests();
        if (m.equals("GET") && p.matches("/medical_tests/\\d+\\.json"))
            return medicalTest(Integer.parseInt(p.substring(15, p.length() - 5)));
        if (m.equals("GET") && p.equals("/ads/get.json"))
            return ad();
        if (m.equals("GET") && (p.equals("/config/view/nearest_shop.json") || p.equals("/config/view/nearest_gym.json")))
            return data(obj("Config", obj("value", store.data.getAsJsonObject("nearest").get(p.contains("shop") ? "shop" : "gym"))));
        return error(404, 404, "Nie znaleziono: " + m + " " + p);
    }

    /** The family member the user-family header names, else the account itself (also for "0"). */
    private Store.Person subject(Store.Person account, String header) {
        try {
            int id = Integer.parseInt(header == null ? "0" : header.trim());
            if (account.family.contains(id))
                return store.people.get(id);
        } catch (NumberFormatException ignored) {
        }
        return account;
    }

    // ---- accounts

    private Reply register(Req r) {
        String email = r.form.getOrDefault("email", "").trim(), password = r.form.getOrDefault("password", "");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
            return fail("Podaj prawidłowy adres e-mail.");
        if (password.length() < 8)
            return fail("Hasło musi mieć co najmniej 8 znaków.");
        if (store.byEmail(email) != null)
            return fail("Konto z tym adresem e-mail już istnieje.");
        Store.Person p = store.register(email, r.form.get("phone"), password, r.form.get("name"));
        mail("Aktywacja konta " + p.email + ": " + SITE + "/activate/" + p.id + "/" + p.activationHash);
        return data(obj("id", p.id, "email", p.email));
    }

    private Reply activate(String userId, String hash) {
        Store.Person p = null;
        try {
            p = store.people.get(Integer.valueOf(userId == null ? "" : userId.trim()));
        } catch (NumberFormatException ignored) {
        }
        if (p == null || p.ownerId != null || !p.activationHash.equals(hash))
            return fail("Link aktywacyjny jest nieprawidłowy.");
        if (p.active)
            return fail("Konto zostało już wcześniej aktywowane.");
        p.active = true;
        return message("Konto zostało aktywowane. Możesz się zalogować.");
    }

    /** By e-mail and password, or by a Facebook or Google token of the sign-in stand-in. */
    private Reply login(Req r) {
        Store.Person p;
        if (r.form.containsKey("fb_token") || r.form.containsKey("google_token")) {
            boolean fb = r.form.containsKey("fb_token");
            String email = SignIn.email(fb ? "facebook" : "google", r.form.get(fb ? "fb_token" : "google_token"));
            if (email == null)
                return fail("Logowanie przez " + (fb ? "Facebooka" : "Google") + " nie powiodło się.");
            p = store.byEmail(email);
            if (p == null)
                return fail("Nie znaleziono konta z adresem " + email + ". Najpierw się zarejestruj.");
        } else {
            p = store.byEmail(r.form.getOrDefault("email", ""));
            if (p == null || !p.passwordHash.equals(Store.hash(r.form.getOrDefault("password", ""))))
                return fail("Nieprawidłowy adres e-mail lub hasło.");
        }
        if (!p.active)
            return fail("Konto nie zostało jeszcze aktywowane. Kliknij link z wiadomości e-mail.");
        return data(obj("User", obj("id", p.id, "name", p.name, "email", p.email), "ApiKey", obj("key", p.apiKey),
                "UsersQuestionarie", questionnaire(p), "FamilyAccount", !p.family.isEmpty()));
    }

    private Reply resetByEmail(String email) {
        Store.Person p = email == null ? null : store.byEmail(email);
        if (p == null)
            return fail("Nie znaleziono konta z tym adresem e-mail.");
        String code = store.randomHex(12);
        store.resetCodes.put(code, p.id);
        mail("Zmiana hasła " + p.email + ": " + SITE + "/resetuj-haslo/" + code);
        return message("Wysłaliśmy link do zmiany hasła na adres " + p.email + ".");
    }

    /** A valid code (used once) gives the account a new password, sent by e-mail. */
    private Reply resetByCode(String code) {
        Integer id = store.resetCodes.remove(code);
        if (id == null)
            return fail("Link do zmiany hasła jest nieprawidłowy lub został już użyty.");
        Store.Person p = store.people.get(id);
        String password = store.randomHex(5);
        p.passwordHash = Store.hash(password);
        mail("Nowe hasło " + p.email + ": " + password);
        return message("Hasło zostało zmienione. Nowe hasło wysłaliśmy na adres " + p.email + ".");
    }

    // ---- questionnaire, target, weights, BMI

    private static JsonElement questionnaire(Store.Person p) {
        int[] q = p.questionnaire;
        return q == null ? JsonNull.INSTANCE : obj("gender", q[0], "age", q[1], "weight", q[2], "height", q[3], "exercise", q[4]);
    }

    private Reply saveQuestionnaire(Store.Person p, JsonObject b) {
        int[] q = new int[5];
        String[] names = {"gender", "age", "weight", "height", "exercise"};
        for (int i = 0; i < 5; i++) {
            if (!b.has(names[i]))
                return fail("Brak pola " + names[i] + " w ankiecie.");
            q[i] = b.get(names[i]).getAsInt();
        }
        if (q[2] < 40 || q[2] > 200 || q[3] < 50 || q[3] > 250 || q[1] < 1)
            return fail("Sprawdź wiek, wagę i wzrost w ankiecie.");
        p.meals.clear();
        if (b.has("meals") && b.get("meals").isJsonObject())
            for (Map.Entry<String, JsonElement> e : b.getAsJsonObject("meals").entrySet())
                if (e.getValue().getAsString().matches("\\d{1,2}[:.]\\d{2}"))
                    p.meals.put(Integer.valueOf(e.getKey()), e.getValue().getAsString().replace('.', ':'));
        p.diseases.clear();
        if (b.has("user_diseases") && b.get("user_diseases").isJsonObject())
            for (Map.Entry<String, JsonElement> e : b.getAsJsonObject("user_diseases").entrySet())
                p.diseases.put(Integer.valueOf(e.getKey()), e.getValue().getAsInt());
        store.setQuestionnaire(p, q, Store.today());
        return data(obj("id", p.id));
    }

    private Reply saveTarget(Store.Person p, JsonObject b) {
        if (!b.has("target_weight") || b.get("target_weight").getAsInt() < 40 || b.get("target_weight").getAsInt() > 200)
            return fail("Podaj wagę docelową od 40 do 200 kg.");
        p.target = b.get("target_weight").getAsInt();
        return data(obj("id", p.id));
    }

    private JsonObject weightStatus(Store.Person p) {
        return obj("start_weight", String.valueOf(store.startWeight(p)), "actual_weight", String.valueOf(store.actualWeight(p)),
                "target_weight", String.valueOf(store.targetWeight(p)), "percent", String.valueOf(store.percent(p)),
                "status", store.percent(p) >= 100 ? 1 : 0);
    }

    private JsonElement bmi(Store.Person p) {
        Double bmi = store.bmi(p);
        if (bmi == null)
            return JsonNull.INSTANCE;
        return obj("weight", store.actualWeight(p), "height", p.questionnaire[3], "bmi", bmi, "type", store.bmiState(bmi).get("type"));
    }

    private Reply bmiStates() {
        JsonArray a = new JsonArray();
        for (JsonElement e : store.data.getAsJsonArray("bmiStates")) {
            JsonObject s = e.getAsJsonObject();
            a.add(obj("Bmi", obj("id", s.get("id"), "type", s.get("type"), "range_from", s.get("from"), "range_to", s.get("to"))));
        }
        return data(a);
    }

    private Reply weights(Store.Person p) {
        JsonArray a = new JsonArray();
        for (Store.Weight w : p.weights)
            a.add(obj("UsersWeight", obj("id", w.id, "weight", String.valueOf(w.weight), "date", String.valueOf(Store.daySeconds(w.day)))));
        return data(a);
    }

    /** One weighing a day (the questionnaire's start weight aside). */
    private Reply addWeight(Store.Person p, String value) {
        int weight;
        try {
            weight = Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return fail("Podaj wagę w pełnych kilogramach.");
        }
        if (weight < 20 || weight > 300)
            return fail("Podaj wagę od 20 do 300 kg.");
        if (store.weighedOn(p, Store.today()))
            return fail("Dzisiejsza waga została już dodana.");
        Store.Weight w = store.addWeight(p, weight, Store.today(), false);
        return data(obj("id", w.id, "weight", String.valueOf(weight), "date", String.valueOf(Store.daySeconds(w.day))));
    }

    // ---- diets, dishes, shopping

    private static LocalDate day(String s, LocalDate orElse) {
        return s == null || s.trim().isEmpty() ? orElse : LocalDate.parse(s.trim());
    }

    /** {"orig", "thumb"}: placeholder image URLs on this server. */
    private JsonObject image(String kind, Object id) {
        String url = base + "/img/" + kind + "/" + (id instanceof JsonElement ? ((JsonElement) id).getAsString() : id);
        return obj("orig", url + ".png", "thumb", url + "_m.png");
    }

    private static String money(double zl) {
        return String.format(Locale.US, "%.2f", zl);
    }

    /** The days date_from..date_to (default today..date_from+6), keyed by local-midnight seconds. */
    private Reply diets(Store.Person p, String from, String to) {
        LocalDate first = day(from, Store.today()), last = day(to, first.plusDays(6));
        if (last.isBefore(first) || last.isAfter(first.plusDays(62)))
            return fail("Nieprawidłowy zakres dat.");
        JsonObject days = new JsonObject();
        for (LocalDate d = first; !d.isAfter(last); d = d.plusDays(1)) {
            String key = String.valueOf(Store.daySeconds(d));
            JsonObject meals = new JsonObject();
            for (Map.Entry<Integer, String> mt : p.meals.entrySet())
                meals.add(String.valueOf(mt.getKey()), meal(p, d, key, mt.getKey(), mt.getValue()));
            days.add(key, meals);
        }
        return data(days);
    }

    private JsonObject meal(Store.Person p, LocalDate d, String key, int type, String hour) {
        int dishId = store.dishFor(p, d, type);
        JsonObject dish = store.dishes.get(dishId);
        JsonArray replacements = new JsonArray();
        for (int other : store.candidates(type))
            if (other != dishId)
                replacements.add(obj("id", String.valueOf(store.offer(p, Store.daySeconds(d), dishId, other)),
                        "name", store.dishes.get(other).get("name"), "image", image("dish", other)));
        JsonObject food = obj("id", String.valueOf(dishId), "name", dish.get("name"), "type", String.valueOf(type), "date", key,
                "image", image("dish", dishId), "replacements", replacements);
        JsonArray foods = new JsonArray();
        foods.add(food);
        Store.Eaten e = p.eaten.get(key + "/" + type);
        JsonObject eaten = new JsonObject();
        if (e != null) {
            eaten.addProperty("status", e.status);
            eaten.addProperty("comment", e.comment);
        }
        return obj("type", String.valueOf(type), "hour", hour.replace(':', '.'), "cost", money(store.dishCost(dishId)),
                "date", key, "eaten", eaten, "result", foods);
    }

    private Reply replacement(Store.Person p, String id) {
        Store.Offer o = null;
        try {
            o = store.offers.get(Integer.valueOf(id == null ? "" : id.trim()));
        } catch (NumberFormatException ignored) {
        }
        if (o == null || o.personId != p.id)
            return fail("Nie znaleziono zamiennika.");
        Store.Swap s = new Store.Swap();
        s.day = o.day;
        s.orig = o.orig;
        s.repl = o.repl;
        p.swaps.add(s);
        return message("Danie " + store.dishes.get(o.orig).get("name").getAsString() + " zostało zastąpione.");
    }

    /** Status 1 (eaten) or 0 (not eaten, with a comment) of the meal time on date (default today). */
    private Reply eaten(Store.Person p, Map<String, String> f) {
        String type = f.getOrDefault("type", "").trim();
        if (!type.matches("\\d+") || !f.containsKey("status"))
            return fail("Brak typu posiłku lub statusu.");
        LocalDate d = day(f.get("date"), Store.today());
        Store.Eaten e = new Store.Eaten();
        e.status = "1".equals(f.get("status").trim());
        e.comment = e.status ? null : f.getOrDefault("comment", "");
        p.eaten.put(Store.daySeconds(d) + "/" + type, e);
        return ok(obj("type", type, "status", e.status ? 1 : 0, "comment", e.comment, "date", d.toString()));
    }

    private Reply dish(int id) {
        JsonObject d = store.dishes.get(id);
        if (d == null)
            return error(404, 404, "Nie znaleziono dania.");
        JsonArray products = new JsonArray();
        for (JsonElement i : d.getAsJsonArray("items")) {
            JsonArray item = i.getAsJsonArray();
            JsonObject p = store.products.get(item.get(0).getAsString());
            double grams = item.get(1).getAsDouble();
            JsonObject o = obj("name", p.get("name"), "measure_grams", String.valueOf(item.get(1).getAsInt()), "measure_home", item.get(2),
                    "price", money(grams * p.get("pricePerKg").getAsDouble() / 1000));
            for (String n : NUTRIENTS)
                o.addProperty(n, p.getAsJsonObject("n").has(n) ? p.getAsJsonObject("n").get(n).getAsDouble() : 0.0);
            products.add(o);
        }
        return data(obj("name", d.get("name"), "receipt", d.get("receipt"), "time", d.get("time"), "cost", money(store.dishCost(id)),
                "image", image("dish", id), "products", products));
    }

    /** Products of the days' dishes summed by category; dates in local-midnight seconds. */
    private Reply shopping(Store.Person p, String from, String to) {
        LocalDate first = day(from, Store.today()), last = day(to, first);
        if (last.isBefore(first) || last.isAfter(first.plusDays(62)))
            return fail("Nieprawidłowy zakres dat.");
        JsonObject result = new JsonObject();
        for (Map.Entry<String, Map<String, Double>> c : store.shopping(p, first, last).entrySet()) {
            JsonArray products = new JsonArray();
            for (Map.Entry<String, Double> e : c.getValue().entrySet()) {
                JsonObject prod = store.products.get(e.getKey());
                double units = Math.round(e.getValue() / prod.get("unitGrams").getAsDouble() * 2) / 2.0;
                products.add(obj("code", e.getKey(), "name", prod.get("name"), "measure_grams", String.valueOf(Math.round(e.getValue())),
                        "measure_home", (units == Math.floor(units) ? String.valueOf((long) units) : String.valueOf(units)).replace('.', ',')
                                + " x " + prod.get("unit").getAsString()));
            }
            result.add(c.getKey(), obj("image", image("category", slug(c.getKey())), "products", products));
        }
        return data(obj("date_from", Store.daySeconds(first), "date_to", Store.daySeconds(last), "result", result));
    }

    private static String slug(String s) {
        String a = java.text.Normalizer.normalize(s.toLowerCase(Locale.ROOT).replace("ł", "l"), java.text.Normalizer.Form.NFD);
        return a.replaceAll("\\p{M}", "").replaceAll("[^a-z0-9]+", "-");
    }

    // ---- family, lists

    private Reply family(Store.Person account) {
        JsonArray a = new JsonArray();
        for (int id : account.family) {
            Store.Person f = store.people.get(id);
            a.add(obj("user_id", f.id, "User", obj("name", f.name, "avatar", image("avatar", f.id)),
                    "UsersTarget", obj("target_weight", String.valueOf(store.targetWeight(f)), "actual_weight", String.valueOf(store.actualWeight(f)),
                            "percent", store.percent(f)),
                    "UsersQuestionarie", questionnaire(f)));
        }
        return data(a);
    }

    private Reply diseases() {
        JsonObject groups = new JsonObject();
        for (Map.Entry<String, JsonElement> g : store.data.getAsJsonObject("diseases").entrySet()) {
            JsonObject map = new JsonObject();
            for (JsonElement d : g.getValue().getAsJsonArray())
                map.add(d.getAsJsonArray().get(0).getAsString(), obj("id", d.getAsJsonArray().get(0), "name", d.getAsJsonArray().get(1)));
            groups.add(g.getKey(), map);
        }
        return data(groups);
    }

    private Reply tips() {
        JsonArray a = new JsonArray();
        for (JsonElement t : store.data.getAsJsonArray("tips"))
            a.add(obj("Tip", t));
        return data(a);
    }

    /** All exercises, or those whose BMI range holds the value. */
    private Reply exercises(Double bmi) {
        JsonArray a = new JsonArray();
        for (JsonElement e : store.data.getAsJsonArray("exercises")) {
            JsonObject x = e.getAsJsonObject();
            if (bmi != null && (bmi < x.get("bmi_min").getAsDouble() || bmi > x.get("bmi_max").getAsDouble()))
                continue;
            a.add(obj("Exercise", obj("id", x.get("id"), "name", x.get("name"), "text", x.get("text"), "image", image("exercise", x.get("id")),
                    "bmi_min", x.get("bmi_min"), "bmi_max", x.get("bmi_max"))));
        }
        return data(a);
    }

    private Reply medicalTests() {
        JsonArray a = new JsonArray();
        for (JsonElement t : store.data.getAsJsonArray("medicalTests"))
            a.add(obj("MedicalTest", obj("id", t.getAsJsonObject().get("id"), "name", t.getAsJsonObject().get("name"))));
        return data(a);
    }

    /** The test's fields; a field is checked when its value is within its norm. */
    private Reply medicalTest(int id) {
        for (JsonElement t : store.data.getAsJsonArray("medicalTests"))
            if (t.getAsJsonObject().get("id").getAsInt() == id) {
                JsonArray fields = new JsonArray();
                for (JsonElement f : t.getAsJsonObject().getAsJsonArray("fields")) {
                    JsonObject x = f.getAsJsonObject();
                    double v = x.get("value").getAsDouble();
                    fields.add(obj("id", x.get("id"), "name", x.get("name"), "description", x.get("description"), "value", v, "unit", x.get("unit"),
                            "check", v >= x.get("min").getAsDouble() && v <= x.get("max").getAsDouble()));
                }
                return data(obj("MedicalTestFields", fields));
            }
        return error(404, 404, "Nie znaleziono badania.");
    }

    private Reply ad() {
        JsonArray ads = store.data.getAsJsonArray("ads");
        if (ads.size() == 0)
            return data(JsonNull.INSTANCE);
        JsonObject a = ads.get(0).getAsJsonObject();
        return data(obj("Ad", obj("image", base + "/img/ad/" + a.get("id").getAsString() + ".png", "link", a.get("link"))));
    }

    // ---- placeholder images

    /** A solid-colour PNG, its colour from the path: thumbs (_m) 120x90, ads 600x150, else 480x360. */
    private static byte[] png(String kind, String name) {
        boolean thumb = name.endsWith("_m");
        int w = kind.equals("ad") ? 600 : thumb ? 120 : 480, h = kind.equals("ad") ? 150 : thumb ? 90 : 360;
        int hash = (kind + "/" + (thumb ? name.substring(0, name.length() - 2) : name)).hashCode();
        byte[] rgb = {(byte) (80 + (hash & 0x7f)), (byte) (80 + (hash >> 8 & 0x7f)), (byte) (80 + (hash >> 16 & 0x7f))};
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++)
                raw.write(rgb, 0, 3);
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished())
            z.write(buf, 0, deflater.deflate(buf));
        deflater.end();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(png, "IDAT", z.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        out.write(ByteBuffer.allocate(4).putInt(body.length).array(), 0, 4);
        out.write(t, 0, 4);
        out.write(body, 0, body.length);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array(), 0, 4);
    }
}
