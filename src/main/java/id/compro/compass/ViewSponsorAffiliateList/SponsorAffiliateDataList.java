package id.compro.compass.ViewSponsorAffiliateList;

import java.util.HashMap;
import java.util.List;

/**
 * The list content shown before a screen's reply arrives. It is empty: every caller replaces the
 * map once the reply is read, and their child clicks index lists that only the reply fills.
 */
public class SponsorAffiliateDataList {

    /**
     * Returns a new, empty map on each call, so one screen's changes never reach another.
     */
    public static HashMap<String, List<String>> getData() {
        return new HashMap<String, List<String>>();
    }
}
