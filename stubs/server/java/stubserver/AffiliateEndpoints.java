/*
 * Part of the stand-in API server (see StubServer): the endpoints of the registration and personal data (jobs C1-C10).
 */
package stubserver;

class AffiliateEndpoints {

    static void register() {
    }
}
