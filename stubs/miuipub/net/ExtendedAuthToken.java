package miuipub.net;

/**
 * Stand-in for the phone maker's account SDK token format (miuipub.net.ExtendedAuthToken): a
 * service token and its security, joined by a comma.
 */
public class ExtendedAuthToken {
    public final String authToken;
    public final String security;

    private ExtendedAuthToken(String authToken, String security) {
        this.authToken = authToken;
        this.security = security;
    }

    public static ExtendedAuthToken build(String authToken, String security) {
        return new ExtendedAuthToken(authToken, security);
    }

    public String toPlain() {
        return authToken + "," + security;
    }
}
