/*
 * Part of the stand-in API server (see StubServer): the endpoints of the home screen, profile, notifications, files (jobs B).
 */
package stubserver;

class HomeEndpoints {

    static void register() {
    }
}
