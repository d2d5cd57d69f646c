package little.elephant.stub;

import org.json.JSONObject;

/** Stand-in backend, not the real one: the shop's users: login, registration, SMS codes, binding, profile, money, orders, for {@link ShopApi}. */
final class ShopUsers {

    private ShopUsers() {
    }

    /** The reply to the endpoint name, or null when it is not one of these. */
    static JSONObject handle(String name, StubServer.Req req) throws Exception {
        switch (name) {
            default:
                return null;
        }
    }
}
