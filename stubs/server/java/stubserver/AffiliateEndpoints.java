/*
 * Part of the stand-in API server (see StubServer): the endpoints of the registration, personal data, profile tabs, genealogy, sponsors, announcements (jobs C).
 */
package stubserver;

class AffiliateEndpoints {

    static void register() {
    }
}
