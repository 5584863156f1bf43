// Part of the stand-in for the diet app's API server: the accounts it keeps in memory and the
// data file (/apiserver/data.json) its diets, dishes and lists are computed from.
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.SplittableRandom;
import java.util.TreeMap;

class Store {

    /** An account, or a family member (no login, ownerId set). */
    static class Person {
        int id;
        Integer ownerId;
        String name, email, phone, passwordHash, apiKey, activationHash;
        boolean active;
        /** Premium valid until this epoch millisecond; null = none. Nothing in the stand-in sets it. */
        Long premiumUntil;
        /** gender, age, weight, height, exercise; null until the questionnaire is sent. */
        int[] questionnaire;
        /** Meal time (1-5) to its hour "H:mm". */
        final TreeMap<Integer, String> meals = new TreeMap<>();
        final Map<Integer, Integer> diseases = new LinkedHashMap<>();
        Integer target;
        final List<Weight> weights = new ArrayList<>();
        /** "daySeconds/type" to the eaten status. */
        final Map<String, Eaten> eaten = new LinkedHashMap<>();
        /** Chosen replacements, applied in order. */
        final List<Swap> swaps = new ArrayList<>();
        final List<Integer> family = new ArrayList<>();
    }

    static class Weight {
        int id, weight;
        LocalDate day;
        /** The questionnaire's weight: not counted in the one-weight-a-day rule. */
        boolean start;
    }

    static class Eaten {
        Boolean status;
        String comment;
    }

    /** On the day given, the dish orig is served as repl. */
    static class Swap {
        long day;
        int orig, repl;
    }

    /** A replacement offered in a diet answer, so its id can be chosen later. */
    static class Offer {
        int personId, orig, repl;
        long day;
    }

    static final ZoneId ZONE = ZoneId.systemDefault();

    final JsonObject data;
    final Map<String, JsonObject> products = new LinkedHashMap<>();
    final Map<Integer, JsonObject> dishes = new LinkedHashMap<>();
    final Map<Integer, Person> people = new LinkedHashMap<>();
    final Map<String, Integer> resetCodes = new LinkedHashMap<>();
    final Map<Integer, Offer> offers = new LinkedHashMap<>();
    private final Map<String, Integer> offerIds = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextId = 1, nextWeightId = 1;

    Store() {
        try (Reader r = new InputStreamReader(Store.class.getResourceAsStream("/apiserver/data.json"), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(r).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read /apiserver/data.json", e);
        }
        for (JsonElement p : data.getAsJsonArray("products"))
            products.put(p.getAsJsonObject().get("code").getAsString(), p.getAsJsonObject());
        for (JsonElement d : data.getAsJsonArray("dishes"))
            dishes.put(d.getAsJsonObject().get("id").getAsInt(), d.getAsJsonObject());
    }

    static long daySeconds(LocalDate day) {
        return day.atStartOfDay(ZONE).toEpochSecond();
    }

    static LocalDate today() {
        return LocalDate.now(ZONE);
    }

    String randomHex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++)
            sb.append(String.format("%02x", random.nextInt(256)));
        return sb.toString();
    }

    static String hash(String password) {
        try {
            byte[] d = java.security.MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d)
                sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- accounts

    Person byEmail(String email) {
        for (Person p : people.values())
            if (p.email != null && p.email.equalsIgnoreCase(email.trim()))
                return p;
        return null;
    }

    Person byKey(String key) {
        if (key == null)
            return null;
        for (Person p : people.values())
            if (key.equals(p.apiKey))
                return p;
        return null;
    }

    /** A new inactive account with the data file's family members. */
    Person register(String email, String phone, String password, String name) {
        Person p = new Person();
        p.id = nextId++;
        p.email = email.trim();
        p.phone = phone;
        p.name = name == null || name.trim().isEmpty() ? p.email.substring(0, p.email.indexOf('@')) : name.trim();
        p.passwordHash = hash(password);
        p.apiKey = randomHex(16);
        p.activationHash = randomHex(8);
        people.put(p.id, p);
        for (JsonElement e : data.getAsJsonArray("family"))
            p.family.add(addMember(p, e.getAsJsonObject()).id);
        return p;
    }

    private Person addMember(Person owner, JsonObject m) {
        Person f = new Person();
        f.id = nextId++;
        f.ownerId = owner.id;
        f.name = m.get("name").getAsString();
        f.active = true;
        for (Map.Entry<String, JsonElement> e : m.getAsJsonObject("meals").entrySet())
            f.meals.put(Integer.valueOf(e.getKey()), e.getValue().getAsString());
        JsonArray first = m.getAsJsonArray("weights").get(0).getAsJsonArray();
        setQuestionnaire(f, new int[]{m.get("gender").getAsInt(), m.get("age").getAsInt(), m.get("weight").getAsInt(),
                m.get("height").getAsInt(), m.get("exercise").getAsInt()}, today().plusDays(first.get(0).getAsInt()));
        f.target = m.get("target").getAsInt();
        for (int i = 1; i < m.getAsJsonArray("weights").size(); i++) {
            JsonArray w = m.getAsJsonArray("weights").get(i).getAsJsonArray();
            addWeight(f, w.get(1).getAsInt(), today().plusDays(w.get(0).getAsInt()), false);
        }
        people.put(f.id, f);
        return f;
    }

    /** Takes the questionnaire; its weight becomes (or updates) the start weight. */
    void setQuestionnaire(Person p, int[] q, LocalDate day) {
        p.questionnaire = q;
        for (Weight w : p.weights)
            if (w.start) {
                w.weight = q[2];
                return;
            }
        addWeight(p, q[2], day, true);
    }

    Weight addWeight(Person p, int weight, LocalDate day, boolean start) {
        Weight w = new Weight();
        w.id = nextWeightId++;
        w.weight = weight;
        w.day = day;
        w.start = start;
        p.weights.add(w);
        p.weights.sort((a, b) -> a.day.compareTo(b.day));
        return w;
    }

    boolean weighedOn(Person p, LocalDate day) {
        for (Weight w : p.weights)
            if (!w.start && w.day.equals(day))
                return true;
        return false;
    }

    /** The last weight, or 0 without any. */
    int actualWeight(Person p) {
        return p.weights.isEmpty() ? 0 : p.weights.get(p.weights.size() - 1).weight;
    }

    int startWeight(Person p) {
        return p.questionnaire != null ? p.questionnaire[2] : actualWeight(p);
    }

    int targetWeight(Person p) {
        return p.target != null ? p.target : startWeight(p);
    }

    /** How much of the way from the start weight to the target is done, 0-100. */
    int percent(Person p) {
        int start = startWeight(p), target = targetWeight(p), actual = actualWeight(p);
        if (start == target)
            return actual == target ? 100 : 0;
        double pct = 100.0 * (start - actual) / (start - target);
        return (int) Math.round(Math.max(0, Math.min(100, pct)));
    }

    /** BMI of the last weight and the questionnaire height, two decimals; null without a height. */
    Double bmi(Person p) {
        if (p.questionnaire == null || p.questionnaire[3] <= 0)
            return null;
        double m = p.questionnaire[3] / 100.0;
        return Math.round(actualWeight(p) / (m * m) * 100) / 100.0;
    }

    /** The BMI state whose range holds the value (the last one starting below it for a gap). */
    JsonObject bmiState(double bmi) {
        JsonObject found = null;
        for (JsonElement e : data.getAsJsonArray("bmiStates"))
            if (e.getAsJsonObject().get("from").getAsDouble() <= bmi)
                found = e.getAsJsonObject();
        return found;
    }

    // ---- diets

    /** The dish served to the person on that day at that meal time, replacements applied. */
    int dishFor(Person p, LocalDate day, int type) {
        List<Integer> c = candidates(type);
        // A well-mixed seed of person, day and type, so that each person gets a diet of their own.
        int dish = c.get(new SplittableRandom(Objects.hash(p.id, day, type)).nextInt(c.size()));
        long sec = daySeconds(day);
        for (Swap s : p.swaps)
            if (sec == s.day && dish == s.orig)
                dish = s.repl;
        return dish;
    }

    /** Dishes of the meal type (all dishes when the data file has none of it). */
    List<Integer> candidates(int type) {
        List<Integer> c = new ArrayList<>();
        for (JsonObject d : dishes.values())
            if (d.get("type").getAsInt() == type)
                c.add(d.get("id").getAsInt());
        return c.isEmpty() ? new ArrayList<>(dishes.keySet()) : c;
    }

    /** The id of the offer to serve repl instead of orig on that day (same id each time). */
    int offer(Person p, long day, int orig, int repl) {
        String key = p.id + "/" + day + "/" + orig + "/" + repl;
        Integer id = offerIds.get(key);
        if (id == null) {
            Offer o = new Offer();
            id = offers.size() + 1;
            o.personId = p.id;
            o.day = day;
            o.orig = orig;
            o.repl = repl;
            offers.put(id, o);
            offerIds.put(key, id);
        }
        return id;
    }

    /** Cost of the dish in zł from its ingredients and the products' prices per kg. */
    double dishCost(int dishId) {
        double cost = 0;
        for (JsonElement i : dishes.get(dishId).getAsJsonArray("items")) {
            JsonArray item = i.getAsJsonArray();
            cost += item.get(1).getAsDouble() * products.get(item.get(0).getAsString()).get("pricePerKg").getAsDouble() / 1000;
        }
        return cost;
    }

    /** Category to product code to grams, summed over the person's dishes of the days. */
    Map<String, Map<String, Double>> shopping(Person p, LocalDate from, LocalDate to) {
        Map<String, Map<String, Double>> result = new LinkedHashMap<>();
        for (JsonElement c : data.getAsJsonArray("categories"))
            result.put(c.getAsString(), new TreeMap<>());
        for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1))
            for (int type : p.meals.keySet())
                for (JsonElement i : dishes.get(dishFor(p, d, type)).getAsJsonArray("items")) {
                    JsonArray item = i.getAsJsonArray();
                    JsonObject product = products.get(item.get(0).getAsString());
                    result.get(product.get("category").getAsString()).merge(item.get(0).getAsString(), item.get(1).getAsDouble(), Double::sum);
                }
        result.values().removeIf(Map::isEmpty);
        return result;
    }
}
