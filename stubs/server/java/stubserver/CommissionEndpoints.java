/*
 * Part of the stand-in API server (see StubServer): the endpoints of the commission and bonus lists (jobs D).
 */
package stubserver;

class CommissionEndpoints {

    static void register() {
    }
}
