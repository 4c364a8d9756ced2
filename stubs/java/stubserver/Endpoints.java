// Server replacement: registers every area's endpoints.
package stubserver;

final class Endpoints {
    private Endpoints() {
    }

    static void registerAll(StubServer s) {
        VehicleEndpoints.register(s);
        AccountEndpoints.register(s);
    }
}
