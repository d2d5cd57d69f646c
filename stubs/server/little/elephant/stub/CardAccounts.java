package little.elephant.stub;

import org.json.JSONObject;

/** Stand-in backend, not the real one: the card accounts: login, registration, SMS codes, passwords, for {@link CardApi}. */
final class CardAccounts {

    private CardAccounts() {
    }

    /** The reply to the endpoint name, or null when it is not one of these. */
    static JSONObject handle(String name, StubServer.Req req) throws Exception {
        switch (name) {
            default:
                return null;
        }
    }
}
