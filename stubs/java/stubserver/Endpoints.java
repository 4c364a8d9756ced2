// Server replacement: registers every area's endpoints.
package stubserver;

final class Endpoints {
    private Endpoints() {
    }

    static void registerAll(StubServer s) {
        VehicleEndpoints.register(s);
        AccountEndpoints.register(s);
        DeviceEndpoints.register(s);
        CarManEndpoints.register(s);
        CarCareEndpoints.register(s);
        TripEndpoints.register(s);
    }
}
