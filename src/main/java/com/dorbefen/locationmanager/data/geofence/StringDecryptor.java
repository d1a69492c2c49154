/*
 * Turns a ciphertext string back into text by XORing each character with a key stream from a
 * 128-bit, ten-round block cipher built from lookup tables. The tables and expanded key are built
 * once by initTables on the first decrypt and cached in the static tables array. The starting
 * cipher state is seeded from the hash of the class and method name found at a fixed stack depth,
 * so the same ciphertext yields different text at different call sites. findCallerIndex measures
 * that depth once, and every later decrypt reuses it.
 */
package com.dorbefen.locationmanager.data.geofence;

/**
 * Utility class to decrypt encrypted strings.
 */
public class StringDecryptor {
    // sbox, te0, te1, te2, te3, ENC, DEC, caller stack index
    private static Object[] tables;

    /**
     * Builds every lookup table and the expanded key in local arrays, stores them together in
     * tables, then lets findCallerIndex fill the last slot; decrypt calls it only while tables is
     * null.
     */
    private static final void initTables() {
        int[] pow = new int[256];
        byte[] sbox = new byte[256];
        int[] te0 = new int[256];
        int[] te1 = new int[256];
        int[] te2 = new int[256];
        int[] te3 = new int[256];
        int[] rcon = new int[30];

        // build exp[] table:
        int x = 1;
        for (int i = 0; i < 256; i++) {
            pow[i] = x;
            // Multiplies x by 3 in the 256-element field: the shift doubles it, the XOR adds the
            // old value, and (x >>> 7) * 283 reduces it when bit 7 was set, keeping x below 256;
            // the values run 1, 3, 5, 15, 17.
            x ^= x << 1 ^ (x >>> 7) * 283;
        }
        // Zero is not among the powers, so it has no inverse and its entry is set directly instead
        // of in the loop below.
        sbox[0] = 99;
        int tableState = 0;
        while (true) {
            if (tableState == 0) {
                // Set before the try, so if building throws, the continue skips straight to key
                // setup instead of retrying.
                tableState = 2;
                try {
                    // build sbox[] table:
                    for (int i = 0; i < 255; i++) {
                        // Powers of 3 repeat every 255 steps, so pow[255 - i] is the inverse of
                        // pow[i]; the shifts of the doubled copy then mix rotated versions of that
                        // inverse into the entry.
                        int inv = pow[255 - i];
                        int ninv = inv | inv << 8;
                        sbox[pow[i]] = (byte) (ninv ^ (ninv >> 4 ^ ninv >> 5 ^ ninv >> 6 ^ ninv >> 7) ^ 0x63);
                    }
                    // build te?[] tables:
                    for (int i = 0; i < 256; i++) {
                        int s = sbox[i] & 0xff;
                        // x2 is s doubled in the field, using the same reduction as the power
                        // table.
                        int x2 = s << 1 ^ (s >>> 7) * 283;
                        // Packs one column of the round transform for byte s; from low byte to
                        // high, the bytes are 2s, s, s and 3s.
                        int w = s << 8 ^ ((s ^ x2) << 24 ^ s << 16) ^ x2;
                        te0[i] = w;
                        // A shift by -8 uses only the low five bits of the count, so it acts as 24
                        // and this line rotates w left by 8; te2 and te3 rotate by 16 and 24 the
                        // same way.
                        te1[i] = w << 8 | w >>> -8;
                        te2[i] = w << 16 | w >>> -16;
                        te3[i] = w >>> -24 | w << 24;
                    }
                    // build rcon[] table:
                    int r = 1;
                    // Thirty constants are built by repeated doubling, but key expansion reads
                    // only the first ten.
                    for (int i = 0; i < 30; i++) {
                        rcon[i] = r;
                        r = (r >>> 7) * 283 ^ r << 1;
                    }
                } catch (Exception e) {
                    continue;
                }
            }

            // cipher key bytes (placeholder values)
            byte[] key = new byte[16];
            // The key is filled in two halves; the else branch, reached after the first half
            // throws, fills only the upper half.
            int keyState = 0;
            while (true) {
                if (keyState == 0) {
                    keyState++;
                    try {
                        key[0] = 0;
                        key[1] = 0;
                        key[2] = 0;
                        key[3] = 0;
                        key[4] = 0;
                        key[5] = 0;
                        key[6] = 0;
                        key[7] = 0;
                    } catch (Exception e) {
                        continue;
                    } catch (Throwable e) {
                        key[8] = 0;
                        key[9] = 0;
                        key[10] = 0;
                        key[11] = 0;
                        key[12] = 0;
                        key[13] = 0;
                        key[14] = 0;
                        key[15] = 0;
                        throw e;
                    }
                    key[8] = 0;
                    key[9] = 0;
                    key[10] = 0;
                    key[11] = 0;
                    key[12] = 0;
                    key[13] = 0;
                    key[14] = 0;
                    key[15] = 0;
                } else {
                    key[8] = 0;
                    key[9] = 0;
                    key[10] = 0;
                    key[11] = 0;
                    key[12] = 0;
                    key[13] = 0;
                    key[14] = 0;
                    key[15] = 0;
                }

                // expand the key into 11 round keys
                int[] ENC = new int[44];
                int expandState = 0;
                expand: while (expandState == 0) {
                    expandState += 3;
                    int word = 0;
                    int offset = 0;
                    load: while (true) {
                        int step = 0;
                        while (true) {
                            if (step == 0) {
                                step += 3;
                                // The first four words take the key bytes directly, four bytes per
                                // word with the lowest byte in the lowest bits.
                                if (offset < 16) {
                                    int slot = (word >> 2) * 4 + word & 3;
                                    try {
                                        ENC[slot] = key[offset] & 0xff | (key[offset + 1] & 0xff) << 8
                                                | (key[offset + 2] & 0xff) << 16 | key[offset + 3] << 24;
                                        offset += 4;
                                        word++;
                                        break;
                                    } catch (Exception e) {
                                        continue;
                                    }
                                }
                            }
                            // Each later word is the previous word XOR the word four back; every
                            // fourth word first has its bytes rotated, substituted and XORed with
                            // the next round constant, so word 8, for example, uses rcon[1].
                            int i = 4;
                            while (i < 44) {
                                int previous = (i - 1 >> 2) * 4 + (i - 1 & 3);
                                try {
                                    int t = ENC[previous];
                                    if (i % 4 == 0) {
                                        t = substituteWord(sbox, rotateRight(t, 8)) ^ rcon[i / 4 - 1];
                                    }
                                    ENC[(i >> 2) * 4 + (i & 3)] = t ^ ENC[(i - 4 >> 2) * 4 + (i - 4 & 3)];
                                    i++;
                                } catch (Exception e) {
                                    continue expand;
                                }
                            }
                            break load;
                        }
                    }
                    break;
                }

                // These four words are XORed with the caller hash to form the starting state in
                // decrypt.
                int[] DEC = {0, 0, 0, 0};
                Object[] newTables = new Object[8];
                newTables[0] = sbox;
                newTables[1] = te0;
                newTables[2] = te1;
                newTables[3] = te2;
                newTables[4] = te3;
                newTables[5] = ENC;
                newTables[6] = DEC;
                // Slot 7 is still empty at this point; findCallerIndex fills it before initTables
                // returns.
                tables = newTables;
                findCallerIndex();
                return;
            }
        }
    }

    /**
     * Decrypt an encrypted string.
     *
     * The key stream is derived from the class and method names of the caller.
     *
     * @param ciphertext text to decrypt.
     * @return String decrypted text.
     */
    static final String decrypt(String ciphertext) {
        if (tables == null) {
            initTables();
        }
        // callerHash ties the key stream to the frame at the stored depth, so the same ciphertext
        // decrypted from another method gives a different result.
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        int callerHash = (stack[((Integer) tables[7]).intValue()].getClassName()
                + stack[((Integer) tables[7]).intValue()].getMethodName()).hashCode();
        int[] DEC = (int[]) tables[6];
        int s0 = callerHash ^ DEC[0];
        int s1 = callerHash ^ DEC[1];
        int s2 = callerHash ^ DEC[2];
        int s3 = callerHash ^ DEC[3];
        int[] ENC = (int[]) tables[5];
        int[] te0 = (int[]) tables[1];
        int[] te1 = (int[]) tables[2];
        int[] te2 = (int[]) tables[3];
        int[] te3 = (int[]) tables[4];
        byte[] sbox = (byte[]) tables[0];
        // Works on a fresh character array, and since XOR undoes itself, the same routine also
        // turns plain text into ciphertext.
        char[] crypted = ciphertext.toCharArray();
        done: for (int pass = 0; pass == 0; pass = 1) {
            int length;
            int i;
            try {
                length = crypted.length;
                i = 0;
            } catch (Exception e1) {
                continue;
            }
            while (true) {
                int step;
                try {
                    if (i >= length) {
                        break done;
                    }
                    // every 8 chars, encrypt the state block once more to get a new key stream block
                    if (i % 8 == 0) {
                        // First XOR with round key ENC[0..3]; the state words are the previous
                        // block's output, so each key stream block is chained from the one before.
                        int t0 = s0 ^ ENC[0];
                        int t1 = s1 ^ ENC[1];
                        int t2 = s2 ^ ENC[2];
                        int t3 = ENC[3] ^ s3;
                        int r;
                        // Each pass applies two table rounds, for r = 4, 12, 20 and 28, so eight
                        // rounds are done when the loop ends with r = 36.
                        for (r = 4; r < 36; r += 4) {
                            int u0 = te0[t0 & 0xff] ^ te1[t1 >> 8 & 0xff] ^ te2[t2 >> 16 & 0xff] ^ te3[t3 >>> 24]
                                    ^ ENC[r];
                            int u1 = te0[t1 & 0xff] ^ te1[t2 >> 8 & 0xff] ^ te2[t3 >> 16 & 0xff] ^ te3[t0 >>> 24]
                                    ^ ENC[r + 1];
                            int u2 = te0[t2 & 0xff] ^ te1[t3 >> 8 & 0xff] ^ te2[t0 >> 16 & 0xff] ^ te3[t1 >>> 24]
                                    ^ ENC[r + 2];
                            int u3 = te0[t3 & 0xff] ^ te1[t0 >> 8 & 0xff] ^ te2[t1 >> 16 & 0xff] ^ te3[t2 >>> 24]
                                    ^ ENC[r + 3];
                            r += 4;
                            t0 = te0[u0 & 0xff] ^ te1[u1 >> 8 & 0xff] ^ te2[u2 >> 16 & 0xff] ^ te3[u3 >>> 24]
                                    ^ ENC[r];
                            t1 = te0[u1 & 0xff] ^ te1[u2 >> 8 & 0xff] ^ te2[u3 >> 16 & 0xff] ^ te3[u0 >>> 24]
                                    ^ ENC[r + 1];
                            t2 = te0[u2 & 0xff] ^ te1[u3 >> 8 & 0xff] ^ te2[u0 >> 16 & 0xff] ^ te3[u1 >>> 24]
                                    ^ ENC[r + 2];
                            t3 = te0[u3 & 0xff] ^ te1[u0 >> 8 & 0xff] ^ te2[u1 >> 16 & 0xff] ^ te3[u2 >>> 24]
                                    ^ ENC[r + 3];
                        }
                        // Ninth round, using round key ENC[36..39].
                        int u0 = te0[t0 & 0xff] ^ te1[t1 >> 8 & 0xff] ^ te2[t2 >> 16 & 0xff] ^ te3[t3 >>> 24]
                                ^ ENC[r];
                        int u1 = te0[t1 & 0xff] ^ te1[t2 >> 8 & 0xff] ^ te2[t3 >> 16 & 0xff] ^ te3[t0 >>> 24]
                                ^ ENC[r + 1];
                        int u2 = te0[t2 & 0xff] ^ te1[t3 >> 8 & 0xff] ^ te2[t0 >> 16 & 0xff] ^ te3[t1 >>> 24]
                                ^ ENC[r + 2];
                        int u3 = te0[t3 & 0xff] ^ te1[t0 >> 8 & 0xff] ^ te2[t1 >> 16 & 0xff] ^ te3[t2 >>> 24]
                                ^ ENC[r + 3];
                        // last round: sbox only
                        int last = r + 4;
                        // The top byte needs no mask because the left shift by 24 drops the
                        // sign-extended bits; the output replaces the state and seeds the next
                        // block.
                        int w0 = sbox[u0 & 0xff] & 0xff ^ (sbox[u1 >> 8 & 0xff] & 0xff) << 8
                                ^ (sbox[u2 >> 16 & 0xff] & 0xff) << 16 ^ sbox[u3 >>> 24] << 24;
                        s0 = ENC[last + 0] ^ w0;
                        int w1 = sbox[u1 & 0xff] & 0xff ^ (sbox[u2 >> 8 & 0xff] & 0xff) << 8
                                ^ (sbox[u3 >> 16 & 0xff] & 0xff) << 16 ^ sbox[u0 >>> 24] << 24;
                        s1 = ENC[last + 1] ^ w1;
                        int w2 = sbox[u2 & 0xff] & 0xff ^ (sbox[u3 >> 8 & 0xff] & 0xff) << 8
                                ^ (sbox[u0 >> 16 & 0xff] & 0xff) << 16 ^ sbox[u1 >>> 24] << 24;
                        s2 = ENC[last + 2] ^ w2;
                        int w3 = sbox[u3 & 0xff] & 0xff ^ (sbox[u0 >> 8 & 0xff] & 0xff) << 8
                                ^ (sbox[u1 >> 16 & 0xff] & 0xff) << 16 ^ sbox[u2 >>> 24] << 24;
                        s3 = ENC[last + 3] ^ w3;
                    }
                    step = 0;
                } catch (Exception e1) {
                    break;
                }
                while (true) {
                    if (step == 0) {
                        step = 3;
                        try {
                            // xor the char with the upper or lower half of a state word
                            switch (i % 8) {
                                // Position 5, for example, takes the low half of s2, and position
                                // 8 first triggers a new block and then takes the high half of the
                                // new s0.
                                case 0:
                                    // The (char) cast keeps bits 16 to 31 of s0 and drops the sign
                                    // extension from the shift.
                                    crypted[i] = (char) (s0 >> 16 ^ crypted[i]);
                                    break;
                                case 1:
                                    // The compound assignment narrows to char, so only the low 16
                                    // bits of s0 are used.
                                    crypted[i] ^= s0;
                                    break;
                                case 2:
                                    crypted[i] = (char) (s1 >> 16 ^ crypted[i]);
                                    break;
                                case 3:
                                    crypted[i] ^= s1;
                                    break;
                                case 4:
                                    crypted[i] = (char) (s2 >> 16 ^ crypted[i]);
                                    break;
                                case 5:
                                    crypted[i] ^= s2;
                                    break;
                                case 6:
                                    crypted[i] = (char) (s3 >> 16 ^ crypted[i]);
                                    break;
                                case 7:
                                    crypted[i] ^= s3;
                                    break;
                                default:
                                    break;
                            }
                        } catch (Exception e2) {
                            continue;
                        }
                    }
                    try {
                        // Moves to the next character; the break leaves the inner loop so the
                        // outer loop can check the length again.
                        step = i + 1;
                        i = step;
                        break;
                    } catch (Exception e2) {
                    }
                }
            }
        }
        return new String(crypted);
    }

    /**
     * Valid for n from 1 to 31; for example, rotateRight(0x11223344, 8) gives 0x44112233.
     */
    private static final int rotateRight(int x, int n) {
        return (x << (32-n)) | (x >>> n);
    }

    // Finds the stack depth of the decrypting call site by the hash of its class and method names, or 3 when none matches.
    private static final void findCallerIndex() {
        // Default depth, kept when no frame matches.
        tables[7] = 3;
        int state = 0;
        while (true) {
            if (state != 0) {
                tables[7] = 3;
                return;
            }
            try {
                StackTraceElement[] stack = Thread.currentThread().getStackTrace();
                int length = stack.length;
                // Starts at index 1 and stops at the first frame whose joined class and method
                // names hash to the fixed value.
                for (int index = 1; index < length; index++) {
                    StringBuilder builder = new StringBuilder();
                    int attempt = 0;
                    failed: {
                        StringBuilder appended;
                        try {
                            while (true) {
                                if (attempt != 0) {
                                    // If appending the names throws, depth 4 is recorded, but the
                                    // search still goes on to later frames.
                                    tables[7] = 4;
                                    break failed;
                                }
                                try {
                                    appended = builder.append(stack[index].getClassName())
                                            .append(stack[index].getMethodName());
                                    break;
                                } catch (Exception e) {
                                    attempt = 2;
                                }
                            }
                        } catch (Throwable e) {
                            if (builder.toString().hashCode() != 61663143) {
                                throw e;
                            }
                            tables[7] = index;
                            return;
                        }
                        if (appended.toString().hashCode() == 61663143) {
                            tables[7] = index;
                            return;
                        }
                        continue;
                    }
                    if (builder.toString().hashCode() == 61663143) {
                        tables[7] = index;
                        return;
                    }
                }
            } catch (Exception e) {
                // Any failure in the walk sends the loop round once more, which restores depth 3
                // and returns.
                state = 2;
                continue;
            }
            return;
        }
    }

    /**
     * Replaces each of the four bytes of w through sbox, keeping each in its position, for the key
     * expansion; the unmasked top byte needs no mask because its sign bits fall off in the shift
     * by 24.
     */
    private static final int substituteWord(byte[] sbox, int w) {
        int fallbackState = 0;
        int result = sbox[14] << 16;
        int state = 0;
        while (state == 0) {
            state = 3;
            int low = w & 0xff;
            try {
                int lower = sbox[low] & 0xff | (sbox[w >> 8 & 0xff] & 0xff) << 8 | (sbox[w >> 16 & 0xff] & 0xff) << 16;
                result = sbox[w >> 24 & 0xff] << 24 | lower;
                return result;
            } catch (Exception e) {}
        }
        // Reached only if the byte lookups above throw.
        while (fallbackState == 0) {
            fallbackState = 2;
            int masked = w & 0x7f;
            try {
                return sbox[masked] >> 8;
            } catch (Exception e) {}
        }
        return result;
    }
}
