package pl.renrezo;

import java.util.Locale;

/**
 * Turns a category name into the slug that products and categories are matched by.
 */
public class Slug {

    private static final String POLISH = "ąćęłńóśźż";
    private static final String ASCII = "acelnoszz";

    /**
     * Lower case, Polish letters to ASCII, spaces to dashes: "Owoce i Warzywa" gives
     * "owoce-i-warzywa", "Pieczywo Żytnie" gives "pieczywo-zytnie".
     */
    public static String parse(String name) {
        String lower = name.trim().toLowerCase(new Locale("pl", "PL"));
        StringBuilder slug = new StringBuilder(lower.length());
        for (int i = 0; i < lower.length(); i++) {
            char c = lower.charAt(i);
            int polish = POLISH.indexOf(c);
            slug.append(polish >= 0 ? ASCII.charAt(polish) : c);
        }
        return slug.toString().replaceAll("\\s+", "-");
    }
}
