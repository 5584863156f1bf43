// Stand-in for the Facebook and Google sign-in SDKs: hands the login screen a token for the
// chosen account (its e-mail), which the API stand-in (apiserver.ApiServer) decodes on /sessions.json.
package signin;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public final class SignIn {

    private SignIn() {}

    /**
     * A token for provider "facebook" or "google" and the account's e-mail: the provider, a colon
     * and the e-mail, Base64 (URL-safe) encoded. {@link #email} reads it back.
     */
    public static String token(String provider, String email) {
        if (!"facebook".equals(provider) && !"google".equals(provider))
            throw new IllegalArgumentException("Unknown sign-in provider: " + provider);
        return Base64.getUrlEncoder().withoutPadding()
                .encodeToString((provider + ":" + email.trim()).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The e-mail a token of this provider carries, or null when the token is not one.
     */
    public static String email(String provider, String token) {
        try {
            String s = new String(Base64.getUrlDecoder().decode(token.trim()), StandardCharsets.UTF_8);
            return s.startsWith(provider + ":") ? s.substring(provider.length() + 1) : null;
        } catch (IllegalArgumentException | NullPointerException e) {
            return null;
        }
    }
}
