/*
 * Part of the stand-in API server (see StubServer): the endpoints of the profile tabs, genealogy, sponsors and announcements (jobs C11-C20).
 */
package stubserver;

class AffiliateProfileEndpoints {

    static void register() {
    }
}
