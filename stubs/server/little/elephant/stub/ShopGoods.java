package little.elephant.stub;

import org.json.JSONObject;

/** Stand-in backend, not the real one: the shop's goods: home, lists, search, detail, share links, for {@link ShopApi}. */
final class ShopGoods {

    private ShopGoods() {
    }

    /** The reply to the endpoint name, or null when it is not one of these. */
    static JSONObject handle(String name, StubServer.Req req) throws Exception {
        switch (name) {
            default:
                return null;
        }
    }
}
