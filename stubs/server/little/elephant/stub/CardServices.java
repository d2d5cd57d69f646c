package little.elephant.stub;

import org.json.JSONObject;

/** Stand-in backend, not the real one: the cards: detail, notices, balance, trade password, top-ups, packages, orders, records, card change, real name, for {@link CardApi}. */
final class CardServices {

    private CardServices() {
    }

    /** The reply to the endpoint name, or null when it is not one of these. */
    static JSONObject handle(String name, StubServer.Req req) throws Exception {
        switch (name) {
            default:
                return null;
        }
    }
}
