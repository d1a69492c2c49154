/*
 * Unmasks a string by XORing it with a keystream from an AES-style block cipher. buildCache fills
 * the static cache once with an S-box, four rotated lookup tables and a 44-word round-key
 * schedule, and locateFrame then stores a stack depth in the same cache. getContext seeds the
 * cipher state from the class and method name at that depth. It encrypts the state again every
 * eight characters and XORs each 32-bit result word into two characters.
 */
package com.dorbefen.locationmanager.event;

public class HeartbeatEvent$SecurityExceptionEvent {

    /**
     * Shared by all calls and null until the first getContext call. It holds the S-box at [0], the
     * round tables at [1]-[4], the round keys at [5], four words XORed into the seed at [6] and
     * the stack index at [7].
     */
    private static Object[] cache;

    /**
     * Decodes an obfuscated string.
     */
    static final String getContext(String encoded) {
        // Rebuild cache if needed.
        if (cache == null) {
            // Built on first use; later calls reuse the same tables and keys.
            buildCache();
        }

        // Current call stack.
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();

        // Derive the initial seed from stack frame.
        int seed = (stack[(int) cache[7]].getClassName() + stack[(int) cache[7]].getMethodName()).hashCode();

        // Extract cypher parameters.
        int key0 = seed ^ ((int[]) cache[6])[0];
        // All four state words start from one hash of the chosen frame's class name plus method
        // name, each XORed with one word of cache[6], so the result depends on which caller sits
        // at that depth.
        int key1 = seed ^ ((int[]) cache[6])[1];
        int key2 = seed ^ ((int[]) cache[6])[2];
        int key3 = seed ^ ((int[]) cache[6])[3];

        // Words 0-3 whiten the state, words 4-39 feed the nine table rounds and words 40-43 feed
        // the closing S-box round.
        int[] roundKey = (int[]) cache[5];
        int[] tabl0 = (int[]) cache[1];
        int[] tabl1 = (int[]) cache[2];
        int[] tabl2 = (int[]) cache[3];
        int[] tabl3 = (int[]) cache[4];
        byte[] sbox = (byte[]) cache[0];

        // toCharArray gives a new array, so the argument is left as it is; a null argument throws
        // here, before either try block.
        char[] chars = encoded.toCharArray();

        try {
            // XOR cypher against the encoded text.
            for (int i = 0, i_length = chars.length; i < i_length; i++) {
                // One 128-bit block covers eight 16-bit chars, so a block is made at i = 0, 8, 16
                // and so on. Each block encrypts the previous one, so the keystream depends on the
                // seed and not on the text.
                if (i % 8 == 0) {
                    // Encrypt the key block again for the next eight characters.
                    int t0 = key0 ^ roundKey[0];
                    int t1 = key1 ^ roundKey[1];
                    int t2 = key2 ^ roundKey[2];
                    int t3 = key3 ^ roundKey[3];
                    int a0, a1, a2, a3;
                    int r;

                    // Each pass runs two rounds because r also steps by 4 inside it. Passes at r =
                    // 4, 12, 20 and 28 use keys 4-35 for eight rounds and leave r at 36.
                    for (r = 4; r < 36; r+=4) {
                        // Each output word takes one byte from each state word in rotated order
                        // and looks it up in the matching rotated table, then XORs a round key, so
                        // four lookups do substitution, row shift and column mixing.
                        a0 = tabl0[t0 & 0xff] ^ tabl1[(t1 >> 8) & 0xff] ^ tabl2[(t2 >> 16) & 0xff] ^ tabl3[t3 >>> 24 ] ^ roundKey[r];
                        a1 = tabl0[t1 & 0xff] ^ tabl1[(t2 >> 8) & 0xff] ^ tabl2[(t3 >> 16) & 0xff] ^ tabl3[t0 >>> 24 ] ^ roundKey[r + 1];
                        a2 = tabl0[t2 & 0xff] ^ tabl1[(t3 >> 8) & 0xff] ^ tabl2[(t0 >> 16) & 0xff] ^ tabl3[t1 >>> 24 ] ^ roundKey[r + 2];
                        a3 = tabl0[t3 & 0xff] ^ tabl1[(t0 >> 8) & 0xff] ^ tabl2[(t1 >> 16) & 0xff] ^ tabl3[t2 >>> 24 ] ^ roundKey[r + 3];

                        r += 4;
                        t0 = tabl0[a0 & 0xff] ^ tabl1[(a1 >> 8) & 0xff] ^ tabl2[(a2 >> 16) & 0xff] ^ tabl3[a3 >>> 24 ] ^ roundKey[r];
                        t1 = tabl0[a1 & 0xff] ^ tabl1[(a2 >> 8) & 0xff] ^ tabl2[(a3 >> 16) & 0xff] ^ tabl3[a0 >>> 24 ] ^ roundKey[r + 1];
                        t2 = tabl0[a2 & 0xff] ^ tabl1[(a3 >> 8) & 0xff] ^ tabl2[(a0 >> 16) & 0xff] ^ tabl3[a1 >>> 24 ] ^ roundKey[r + 2];
                        t3 = tabl0[a3 & 0xff] ^ tabl1[(a0 >> 8) & 0xff] ^ tabl2[(a1 >> 16) & 0xff] ^ tabl3[a2 >>> 24 ] ^ roundKey[r + 3];
                    }

                    // Final round works differently.
                    int a0final = tabl0[t0 & 0xff] ^ tabl1[(t1 >> 8) & 0xff] ^ tabl2[(t2 >> 16) & 0xff] ^ tabl3[t3 >>> 24 ] ^ roundKey[r];
                    int a1final = tabl0[t1 & 0xff] ^ tabl1[(t2 >> 8) & 0xff] ^ tabl2[(t3 >> 16) & 0xff] ^ tabl3[t0 >>> 24 ] ^ roundKey[r + 1];
                    int a2final = tabl0[t2 & 0xff] ^ tabl1[(t3 >> 8) & 0xff] ^ tabl2[(t0 >> 16) & 0xff] ^ tabl3[t1 >>> 24 ] ^ roundKey[r + 2];
                    int a3final = tabl0[t3 & 0xff] ^ tabl1[(t0 >> 8) & 0xff] ^ tabl2[(t1 >> 16) & 0xff] ^ tabl3[t2 >>> 24 ] ^ roundKey[r + 3];
                    // r is now 40, so the S-box layer below uses round keys 40-43, the last four
                    // of the 44.
                    r += 4;

                    // The last round uses only the S-box and skips column mixing; its output is
                    // both the next keystream block and the state for the next encryption.
                    key0 = ((sbox[a0final & 0xff] & 0xff) << 0)
                            ^ ((sbox[(a1final >> 8) & 0xff] & 0xff) << 8)
                            ^ ((sbox[(a2final >> 16) & 0xff] & 0xff) << 16)
                            ^ (sbox[a3final >>> 24] << 24) ^ roundKey[r + 0];

                    // The top byte needs no 0xff mask: after the shift by 24, any sign bits from
                    // the byte lie beyond bit 31 and are lost.
                    key1 = ((sbox[a1final & 0xff] & 0xff) << 0)
                            ^ ((sbox[(a2final >> 8) & 0xff] & 0xff) << 8)
                            ^ ((sbox[(a3final >> 16) & 0xff] & 0xff) << 16)
                            ^ (sbox[a0final >>> 24] << 24) ^ roundKey[r + 1];

                    key2 = ((sbox[a2final & 0xff] & 0xff) << 0)
                            ^ ((sbox[(a3final >> 8) & 0xff] & 0xff) << 8)
                            ^ ((sbox[(a0final >> 16) & 0xff] & 0xff) << 16)
                            ^ (sbox[a1final >>> 24] << 24) ^ roundKey[r + 2];

                    key3 = ((sbox[a3final & 0xff] & 0xff) << 0)
                            ^ ((sbox[(a0final >> 8) & 0xff] & 0xff) << 8)
                            ^ ((sbox[(a1final >> 16) & 0xff] & 0xff) << 16)
                            ^ (sbox[a2final >>> 24] << 24) ^ roundKey[r + 3];
                }

                // An exception on one character is caught here, so the loop goes on to the next
                // character.
                try {
                    // Apply xor mask
                    switch (i % 8) {
                        // Even positions use the high 16 bits of a key word and odd positions the
                        // low 16; the char cast and the compound ^= both keep only 16 bits.
                        // Example: i = 9 is case 1, the low half of key0 from the block made at i
                        // = 8.
                        case 0 : chars[i] = (char) (key0 >> 16 ^ chars[i]); break;
                        case 1 : chars[i] ^= key0; break;
                        case 2 : chars[i] = (char) (key1 >> 16 ^ chars[i]); break;
                        case 3 : chars[i] ^= key1; break;
                        case 4 : chars[i] = (char) (key2 >> 16 ^ chars[i]); break;
                        case 5 : chars[i] ^= key2; break;
                        case 6 : chars[i] = (char) (key3 >> 16 ^ chars[i]); break;
                        case 7 : chars[i] ^= key3; break;
                    }
                }
                catch (Exception e) {
                    // Leave this character as it is.
                }
            }
        }
        catch (Exception e) {
            // Stop decoding; the remaining characters stay as they are.
        }

        // Return the decoded text.
        return new String(chars);
    }

    /**
     * Build cache.
     */
    private static final void buildCache() {
        // pow holds the powers of 3 in GF(2^8) with reduction by 283, which gives a log table for
        // finding inverses.
        int[] pow = new int[256];
        byte[] sbox = new byte[256];
        int[] tab0 = new int[256];
        int[] tab1 = new int[256];
        int[] tab2 = new int[256];
        int[] tab3 = new int[256];
        int[] rcon = new int[30];

        // Build precalculated exponentiation table.
        int x = 1;

        for (int i = 0; i < 256; i ++) {
            pow[i] = x;
            // Multiplies x by 3 as x ^ 2x, reducing 2x by 283 when bit 7 was set. Example: 1 -> 3
            // -> 5 -> 15 -> 17; for 128, 2x is 256 ^ 283 = 27, so x becomes 155.
            x ^= (x << 1) ^ ((x >>> 7) * 283);
        }

        // Build SBOX.
        sbox[0] = 0x63;

        try {
            // pow[255 - i] is the inverse of pow[i], because 3 to the 255th power is 1 in this
            // field. 0 has no inverse and never appears in pow, so its entry is set before the
            // loop.
            for (int i = 0; i < 255; i ++) {
                int   s = pow[255 - i];
                // Doubling the byte into t makes the shifts by 4-7 act as 8-bit rotations, and the
                // byte cast keeps only the low 8 bits of the mix.
                int   t = s | (s << 8);
                sbox[pow[i]] = (byte) (t ^ (t>>4 ^ t>>5 ^ t>>6 ^ t>>7) ^ 0x63);
            }

            // Build internal tables.
            for (int i = 0; i < 256; i ++) {
                int s  = sbox[i] & 0xff;
                int p1 = s;
                // p2 is 2s in the field, so t holds 2s, s, s and 3s from low byte to high.
                // Example: s = 1 gives t = 0x03010102.
                int p2 = (s << 1) ^ ((s >>> 7) * 283);

                int t =  ((p1 ^ p2) << 24) ^ (p1 << 16) ^ (p1 << 8) ^ p2;

                tab0[i] = t;
                // tab1-tab3 are t rotated left by 8, 16 and 24 bits, so each byte position has its
                // own table and needs no rotate per lookup.
                tab1[i] = (t << 8) | (t >>> (32 - 8));
                tab2[i] = (t << 16) | (t >>> (32 - 16));
                tab3[i] = (t << 24) | (t >>> (32 - 24));
            }

            int ri = 1;

            // rcon runs 1, 2, 4 up to 128, then 27 after reduction by 283. The key expansion reads
            // only entries 0-9.
            for (int i = 0; i < 30; i ++) {
                rcon[i] = ri;
                ri = ((ri >>> 7) * 283) ^ (ri << 1);
            }
        }
        catch (Exception e) {
            // Keep whatever was built so far.
        }

        // Build seed key.
        byte[] seed = new byte[16];

        seed[0]  = (byte) 0x00;
        seed[1]  = (byte) 0x00;
        seed[2]  = (byte) 0x00;
        seed[3]  = (byte) 0x00;
        seed[4]  = (byte) 0x00;
        seed[5]  = (byte) 0x00;
        seed[6]  = (byte) 0x00;
        seed[7]  = (byte) 0x00;
        seed[8]  = (byte) 0x00;
        seed[9]  = (byte) 0x00;
        seed[10] = (byte) 0x00;
        seed[11] = (byte) 0x00;
        seed[12] = (byte) 0x00;
        seed[13] = (byte) 0x00;
        seed[14] = (byte) 0x00;
        seed[15] = (byte) 0x00;

        // Expand the seed into round keys.
        int[] keyo = new int[44];

        try {
            for (int j = 0, offset = 0; offset < 16;) {
                // Packs each four seed bytes little-endian into one word, so words 0-3 hold all 16
                // bytes; the top byte skips the mask for the same shift-by-24 reason.
                keyo[j] = (seed[offset    ] & 0xff)
                        | ((seed[offset + 1] & 0xff) << 8)
                        | ((seed[offset + 2] & 0xff) << 16)
                        |  (seed[offset + 3] << 24);

                offset += 4;
                j ++;
            }

            // Each later word is the word four back XOR the previous word. At every fourth index,
            // the previous word is first rotated one byte, passed through the S-box and XORed with
            // rcon; for example, i = 8 uses rcon[1] = 2.
            for (int i = 4; i < 44; i++) {
                int t = keyo[i - 1];

                if (i % 4 == 0) {
                    t = substituteWord(sbox, rotateRight(t, 8)) ^ rcon[i / 4 - 1];
                }

                keyo[i] = t ^ keyo[i - 4];
            }
        }
        catch (Exception e) {
            // Keep whatever was expanded so far.
        }

        // Create cache; the frame index is filled in by locateFrame.
        cache = new Object[] {
            sbox,
            tab0,
            tab1,
            tab2,
            tab3,
            keyo,
            new int[] {0, 0, 0, 0},
            null
        };

        // Must run after cache is assigned, because locateFrame writes cache[7].
        locateFrame();
    }

    // Stores in cache[7] the stack depth of the matching frame, or 3 when none matches.
    private static final void locateFrame() {
        // 3 stays as the depth when no frame matches or the stack cannot be read.
        cache[7] = 3;
        try {
            StackTraceElement[] stack = Thread.currentThread().getStackTrace();

            // Scans from index 1 and stops at the first frame whose class name plus method name
            // hashes to the constant, so the most recent matching call wins.
            for (int s = 1, l = stack.length; s < l; s ++) {
                StringBuilder frame = new StringBuilder();

                try {
                    frame.append(stack[s].getClassName()).append(stack[s].getMethodName());
                }
                catch (Exception e) {
                    // If reading a name fails, the default becomes 4, but the partly built name is
                    // still compared below.
                    cache[7] = 4;
                }

                // Check identifier.
                if (frame.toString().hashCode() == -1742193226) {
                    // Store position.
                    cache[7] = s;
                    return;
                }
            }
        }
        catch (Exception e) {
            cache[7] = 3;
        }
    }

    private static final int substituteWord(byte[] sbox, int word) {
        // Computed before the lookups so that a value is ready if both of them fail.
        int fallback = sbox[14] << 16;

        try {
            // Passes each of the four bytes of word through the S-box and keeps each byte in its
            // position.
            return (
                        sbox[(word)       & 0xff] & 0xff
                    ) | (
                        (sbox[(word >> 8)  & 0xff] & 0xff) << 8
                    ) | (
                        (sbox[(word >> 16) & 0xff] & 0xff) << 16
                    ) | (
                        sbox[(word >> 24) & 0xff] << 24
                    );
        }
        catch (Exception e) {
            // Try the reduced lookup below.
        }

        try {
            return (
                sbox[word & 0x7f] >> 8
            );
        }
        catch (Exception e) {
            // Use the fallback below.
        }

        return fallback;
    }

    private static final int rotateRight(int x, int n) {
        int  y = 32 - n;

        // With n = 8, the word 0x04030201 becomes 0x01040302; the key expansion uses this to move
        // the lowest byte of a little-endian word to the top.
        return (x >>> n) | (x << y);
    }
}
