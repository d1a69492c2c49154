/*
 * Turns a string into another of the same length by XORing its characters with a keystream. On the
 * first call it builds, once, a substitution box, four round tables and a 44-word key schedule. On
 * each call it takes the hash of the class and method name of the stack frame at depth keys[7] and
 * mixes it into a four-word block. It encrypts that block through ten rounds and XORs the 16-bit
 * halves of the resulting words into the characters. Every eight characters it encrypts the block
 * again to get the next keystream block. The keystream thus depends on which method sits at that
 * stack depth.
 */
package com.dorbefen.locationmanager.data.geofence;

public class StringDecoder {
    /**
     * Layout: [0] S-box, [1]-[4] round tables, [5] key schedule, [6] four mask words XORed with
     * the caller hash, [7] boxed stack depth used by decode.
     */
    private static Object[] keys;

    /**
     * Rotates a 32-bit word right by y bits, e.g. rotateRight(0x11223344, 8) = 0x44112233.
     */
    private static final int rotateRight(int x, int y) {
        return (x << (32 - y)) | (x >>> y);
    }

    /** Stores in keys[7] the stack depth of the frame whose class and method name hash to the expected value, or 3 when none does. */
    private static final void findCallerIndex() {
        keys[7] = 3;
        try {
            StackTraceElement[] stes = Thread.currentThread().getStackTrace();
            for (int i = 1; i < stes.length; i++) {
                StringBuilder sb = new StringBuilder();
                try {
                    sb.append(stes[i].getClassName()).append(stes[i].getMethodName());
                } catch (Exception e) {
                    keys[7] = 4;
                } finally {
                    // The check sits in finally, so it still runs when append threw and tests
                    // whatever the builder holds at that point.
                    if (sb.toString().hashCode() == -53562568) {
                        keys[7] = i;
                        return;
                    }
                }
            }
        } catch (Exception e) {
            // the stack could not be read, so we hedge using 3
            keys[7] = 3;
        }
    }

    /**
     * Fills keys once; decode calls it only while keys is null. The try blocks keep whatever was
     * filled if a step throws.
     */
    private static final void initKeys() {
        int[] powers = new int[256];
        byte[] sbox = new byte[256];
        int[] te0 = new int[256];
        int[] te1 = new int[256];
        int[] te2 = new int[256];
        int[] te3 = new int[256];
        int[] rcon = new int[30];
        // powers of 3 in GF(2^8)
        int p = 1;
        // Each step multiplies by 3 in the field, p ^ 2p reduced by 0x11B, giving powers 1, 3, 5,
        // 15, …
        for (int i = 0; i < 256; i++) {
            powers[i] = p;
            p ^= p << 1 ^ ((p >>> 7) * 0x11B);
        }
        sbox[0] = 0x63;
        try {
            for (int i = 0; i < 255; i++) {
                // powers[255-i] is the field inverse of powers[i], because their exponents sum to
                // 255. Zero has no inverse, which is why sbox[0] is set separately.
                int j = powers[256 - 1 - i];
                // Copying the byte into bits 8–15 makes the right shifts by 4 to 7 act as
                // rotations of the low byte; the cast keeps only those 8 bits.
                j |= j << 8;
                sbox[powers[i]] =
                        (byte)(j ^ (j >> 4) ^ (j >> 5) ^ (j >> 6) ^ (j >> 7) ^ 0x63);
            }
            for (int n = 0; n < 256; n++) {
                int j = sbox[n] & 0xFF;
                int j2 = j << 1 ^ ((j >>> 7) * 0x11B);
                // Packs the S-box value times 2, 1, 1 and 3 in the field into bytes 0 to 3; te1,
                // te2 and te3 are te0 rotated by one, two and three bytes.
                int mask = (j << 8) ^ ((j ^ j2) << 24) ^ (j << 16) ^ j2;
                te0[n] = mask;
                te1[n] = mask << 8 | mask >>> 24;
                te2[n] = mask << 16 | mask >>> 16;
                te3[n] = mask >>> 8 | mask << 24;
            }
            int m = 1;
            for (int n = 0; n < 30; n++) {
                rcon[n] = m;
                // Doubling in the field: 0x80 becomes 0x100 ^ 0x11B = 0x1B. Only the first ten
                // entries are read by the key expansion.
                m = (m << 1) ^ ((m >>> 7) * 0x11B);
            }
        } catch (Exception e) {
            // tables stay as far as they were filled
        }
        byte[] key = new byte[] {
                (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00
        };
        int[] xk = new int[44];
        // The sixteen key bytes are packed little-endian into the first four schedule words, e.g.
        // bytes 01 02 03 04 give 0x04030201.
        for (int i = 0, j = 0; i < 16; i += 4, j++) {
            xk[j] = (key[i] & 0xFF) |
                    ((key[i + 1] & 0xFF) << 8) |
                    ((key[i + 2] & 0xFF) << 16) |
                    (key[i + 3] << 24);
        }
        try {
            for (int n = 4; n < 44; n++) {
                int k = xk[n - 1];
                // Every fourth word is rotated, passed through the S-box and XORed with
                // rcon[n/4-1]: n=4 uses rcon[0] and n=40 uses rcon[9]. The 44 words form eleven
                // four-word round keys.
                if ((n % 4) == 0) {
                    k = substituteWord(sbox, rotateRight(k, 8)) ^ rcon[(n / 4) - 1];
                }
                xk[n] = k ^ xk[n - 4];
            }
        } catch (Exception e) {
            // expansion stays as far as it got
        }
        // keys[7] stays null until findCallerIndex fills it on the next line; decode unboxes it,
        // so this order is required.
        keys = new Object[]{sbox, te0, te1, te2, te3, xk, new int[]{0, 0, 0, 0}, null};
        findCallerIndex();
    }

    /** Substitutes each byte of the word through the S-box. */
    private static final int substituteWord(byte[] sbox, int word) {
        // Start value that is returned only if both lookups below throw.
        int sum = sbox[14] << 16;
        try {
            int x = (sbox[word & 0xFF] & 0xFF) |
                    ((sbox[(word >> 8) & 0xFF] & 0xFF) << 8) |
                    ((sbox[(word >> 16) & 0xFF] & 0xFF) << 16);
            // The top byte is not masked because shifting it left by 24 drops its sign-extension
            // bits.
            sum = (sbox[word >> 24 & 0xFF]) << 24 | x;
            return sum;
        } catch (Exception e) {
            // fall through to the fallback lookup
        }
        try {
            // Reached only if the full substitution above throws.
            return sbox[word & 0x7F] >> 8;
        } catch (Exception e) {
            // keep the initial value
        }
        return sum;
    }

    final static String decode(String s) {
        // First, initialize the null key object
        if (keys == null) initKeys();
        StackTraceElement[] stes = Thread.currentThread().getStackTrace();
        // The hash is taken of the class and method of the frame at depth keys[7], so the same
        // input decoded from another caller yields different output.
        int genericHashCode = (stes[((int)keys[7])].getClassName() + stes[((int)keys[7])].getMethodName()).hashCode();
        int[] k = new int[] {
                genericHashCode^(((int[]) keys[6])[0]),
                genericHashCode^(((int[]) keys[6])[1]),
                genericHashCode^(((int[]) keys[6])[2]),
                genericHashCode^(((int[]) keys[6])[3])
        };
        int[] rk = ((int[]) keys[5]);
        int s0 = k[0], s1 = k[1], s2 = k[2], s3 = k[3];
        int[] te0 = (int[]) keys[1];
        int[] te1 = (int[]) keys[2];
        int[] te2 = (int[]) keys[3];
        int[] te3 = (int[]) keys[4];
        byte[] sbox = (byte[]) keys[0];
        // Works on a copy of the characters; an empty string comes back empty without any block
        // being encrypted.
        char[] c = s.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (i % 8 == 0) {
                // every 8 chars the state is encrypted again to give the next key stream block
                try {
                    // The first four schedule words are XORed in before the rounds.
                    int t0 = s0 ^ rk[0];
                    int t1 = s1 ^ rk[1];
                    int t2 = s2 ^ rk[2];
                    int t3 = rk[3] ^ s3;
                    int r;
                    // Each pass runs two table rounds, so r goes 4, 12, 20, 28, 36: eight rounds
                    // over schedule words 4 to 35.
                    for (r = 4; r < 36; r += 4) {
                        int u0 = te0[t0 & 0xFF] ^ te1[t1 >> 8 & 0xFF] ^ te2[t2 >> 16 & 0xFF] ^ te3[t3 >>> 24] ^ rk[r];
                        int u1 = te0[t1 & 0xFF] ^ te1[t2 >> 8 & 0xFF] ^ te2[t3 >> 16 & 0xFF] ^ te3[t0 >>> 24] ^ rk[r + 1];
                        int u2 = te0[t2 & 0xFF] ^ te1[t3 >> 8 & 0xFF] ^ te2[t0 >> 16 & 0xFF] ^ te3[t1 >>> 24] ^ rk[r + 2];
                        int u3 = te0[t3 & 0xFF] ^ te1[t0 >> 8 & 0xFF] ^ te2[t1 >> 16 & 0xFF] ^ te3[t2 >>> 24] ^ rk[r + 3];
                        r += 4;
                        t0 = te0[u0 & 0xFF] ^ te1[u1 >> 8 & 0xFF] ^ te2[u2 >> 16 & 0xFF] ^ te3[u3 >>> 24] ^ rk[r];
                        t1 = te0[u1 & 0xFF] ^ te1[u2 >> 8 & 0xFF] ^ te2[u3 >> 16 & 0xFF] ^ te3[u0 >>> 24] ^ rk[r + 1];
                        t2 = te0[u2 & 0xFF] ^ te1[u3 >> 8 & 0xFF] ^ te2[u0 >> 16 & 0xFF] ^ te3[u1 >>> 24] ^ rk[r + 2];
                        t3 = te0[u3 & 0xFF] ^ te1[u0 >> 8 & 0xFF] ^ te2[u1 >> 16 & 0xFF] ^ te3[u2 >>> 24] ^ rk[r + 3];
                    }
                    // A ninth table round uses words 36 to 39. The final round below uses only the
                    // S-box with words 40 to 43, ten rounds in all, and its output replaces s0–s3,
                    // so each later block encrypts the previous output.
                    int u0 = te0[t0 & 0xFF] ^ te1[t1 >> 8 & 0xFF] ^ te2[t2 >> 16 & 0xFF] ^ te3[t3 >>> 24] ^ rk[r];
                    int u1 = te0[t1 & 0xFF] ^ te1[t2 >> 8 & 0xFF] ^ te2[t3 >> 16 & 0xFF] ^ te3[t0 >>> 24] ^ rk[r + 1];
                    int u2 = te0[t2 & 0xFF] ^ te1[t3 >> 8 & 0xFF] ^ te2[t0 >> 16 & 0xFF] ^ te3[t1 >>> 24] ^ rk[r + 2];
                    int u3 = te0[t3 & 0xFF] ^ te1[t0 >> 8 & 0xFF] ^ te2[t1 >> 16 & 0xFF] ^ te3[t2 >>> 24] ^ rk[r + 3];
                    r += 4;
                    s0 = rk[r] ^ ((sbox[u0 & 0xFF] & 0xFF) ^ (sbox[u1 >> 8 & 0xFF] & 0xFF) << 8
                            ^ (sbox[u2 >> 16 & 0xFF] & 0xFF) << 16 ^ sbox[u3 >>> 24] << 24);
                    s1 = rk[r + 1] ^ ((sbox[u1 & 0xFF] & 0xFF) ^ (sbox[u2 >> 8 & 0xFF] & 0xFF) << 8
                            ^ (sbox[u3 >> 16 & 0xFF] & 0xFF) << 16 ^ sbox[u0 >>> 24] << 24);
                    s2 = rk[r + 2] ^ ((sbox[u2 & 0xFF] & 0xFF) ^ (sbox[u3 >> 8 & 0xFF] & 0xFF) << 8
                            ^ (sbox[u0 >> 16 & 0xFF] & 0xFF) << 16 ^ sbox[u1 >>> 24] << 24);
                    s3 = rk[r + 3] ^ ((sbox[u3 & 0xFF] & 0xFF) ^ (sbox[u0 >> 8 & 0xFF] & 0xFF) << 8
                            ^ (sbox[u1 >> 16 & 0xFF] & 0xFF) << 16 ^ sbox[u2 >>> 24] << 24);
                } catch (Exception e) {
                    // A failure here stops the loop, and the characters not reached yet are
                    // returned unchanged.
                    break;
                }
            }
            // Each word covers two characters: with s0 = 0x12345678, c[0] is XORed with 0x1234 and
            // c[1] with 0x5678. Because this is XOR, applying the same keystream twice gives back
            // the input.
            switch (i % 8) {
                case 0:
                    c[i] = (char) (s0 >> 16 ^ c[i]);
                    break;
                case 1:
                    // The compound ^= narrows to char, so only the low 16 bits of the word are
                    // used.
                    c[i] ^= s0;
                    break;
                case 2:
                    c[i] = (char) (s1 >> 16 ^ c[i]);
                    break;
                case 3:
                    c[i] ^= s1;
                    break;
                case 4:
                    c[i] = (char) (s2 >> 16 ^ c[i]);
                    break;
                case 5:
                    c[i] ^= s2;
                    break;
                case 6:
                    c[i] = (char) (s3 >> 16 ^ c[i]);
                    break;
                case 7:
                    c[i] ^= s3;
                    break;
                default:
                    break;
            }
        }
        return new String(c);
    }
}
