/*
 * Checks DataPackager, which takes a pair count and parallel key and value arrays and packs them
 * into a URL-encoded form string joined by "&": only the first count pairs are written, values are
 * escaped, a repeated key keeps its last value, and zero pairs give an empty string.
 */
package id.compro.compass;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataPackagerTest {

    @Test
    public void encodesOnlyTheFirstCountPairsAndEscapesValues() {
        String[] key = {"username", "note", "unsent"};
        String[] value = {"budi@mail.example", "a b&c", "x"};
        String packed = new DataPackager(2, key, value).packData();
        // A count of 2 drops "unsent"; "@" becomes %40, a space "+", and "&" %26.
        assertEquals(2, packed.split("&").length);
        assertEquals(true, packed.contains("username=budi%40mail.example"));
        assertEquals(true, packed.contains("note=a+b%26c"));
    }

    @Test
    public void repeatedKeyKeepsItsLastValue() {
        String packed = new DataPackager(2, new String[]{"k", "k"}, new String[]{"first", "second"}).packData();
        assertEquals("k=second", packed);
    }

    @Test
    public void noPairsPackToAnEmptyString() {
        assertEquals("", new DataPackager(0, new String[0], new String[0]).packData());
    }
}
