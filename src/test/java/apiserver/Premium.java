package apiserver;

import java.time.Instant;

/** Test-only: gives an account of the API stand-in a premium date far ahead. */
public final class Premium {

    private Premium() {}

    public static void give(ApiServer server, String email) {
        synchronized (server.store) {
            Store.Person p = server.store.byEmail(email);
            if (p == null)
                throw new IllegalArgumentException("No account " + email);
            p.premiumUntil = Instant.parse("2999-12-31T00:00:00Z").toEpochMilli();
        }
    }
}
