/*
 * Checks four BlockTransform implementations on zzbz states whose public fields are filled by
 * reflection from a seeded Random. Each transform changes the state it wraps in place, so every
 * run gets a fresh state. One test shows every bit position of the fields is mixed on its own; the
 * other pins each result to a recorded checksum.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.google.android.gms.internal.ads.zzbz;

import java.lang.reflect.Field;
import java.util.Random;
import java.util.function.Function;

import org.junit.Test;

public class BlockTransformTest {
    private static final Field[] FIELDS = zzbz.class.getFields();

    @SuppressWarnings("unchecked")
    private static final Function<zzbz, BlockTransform>[] TRANSFORMS = new Function[] {
            s -> new BitslicePermutation((zzbz) s, new ConstructionToken()),
            s -> new BitslicePermutation2((zzbz) s, new ConstructionToken()),
            s -> new BitslicedStateUpdater((zzbz) s, new ConstructionToken()),
            s -> new StateTransform((zzbz) s, new ConstructionToken()) };

    private static zzbz randomState(long seed) throws Exception {
        Random random = new Random(seed);
        zzbz state = new zzbz();
        for (Field f : FIELDS) f.setLong(state, random.nextLong());
        return state;
    }

    private static long checksum(zzbz state) throws Exception {
        long sum = 0;
        for (Field f : FIELDS) sum = sum * 31 + f.getLong(state);
        return sum;
    }

    @Test
    public void eachBitLaneIsMixedOnItsOwn() throws Exception {
        for (Function<zzbz, BlockTransform> make : TRANSFORMS) {
            zzbz wide = randomState(7);
            // A second state from the same seed, since equal seeds give equal values; it keeps the
            // input after wide is changed in place.
            zzbz before = randomState(7);
            make.apply(wide).transform(new byte[0], new byte[0]);
            assertNotEquals(checksum(before), checksum(wide));
            for (int lane = 0; lane < 64; lane++) {
                zzbz single = new zzbz();
                // Broadcast one bit: a field whose bit lane in before is 1 becomes -1L (all 64
                // bits set), otherwise 0L, so all 64 lanes of single hold the same input.
                for (Field f : FIELDS) f.setLong(single, ((f.getLong(before) >>> lane) & 1) == 0 ? 0L : -1L);
                make.apply(single).transform(null, null);
                for (Field f : FIELDS) {
                    long bit = (f.getLong(wide) >>> lane) & 1;
                    // Each output field must again be all ones or all zeros and match bit lane of
                    // the wide result; for example, if wide's field has bit 5 set, lane 5's field
                    // must be -1L.
                    assertEquals(f.getName() + " lane " + lane, bit == 0 ? 0L : -1L, f.getLong(single));
                }
            }
        }
    }

    @Test
    public void givenStatesTurnIntoKnownResults() throws Exception {
        long[] expected = { -1971098375163093321L, 8841840922653064423L, 359618089883847061L, 664321807993420009L };
        long[] got = new long[4];
        for (int i = 0; i < 4; i++) {
            zzbz state = randomState(42);
            TRANSFORMS[i].apply(state).transform(new byte[16], new byte[16]);
            got[i] = checksum(state);
            // No transform writes U or co.
            assertEquals(randomState(42).U, state.U);
            assertEquals(randomState(42).co, state.co);
        }
        for (int i = 0; i < 4; i++) assertEquals("transform " + i, expected[i], got[i]);
    }
}
