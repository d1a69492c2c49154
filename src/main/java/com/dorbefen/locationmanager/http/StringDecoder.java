package com.dorbefen.locationmanager.http;

public class StringDecoder {
        
    private static Object[] tables;
    
    /**
     * XOR with a keystream makes the same call both encode and decode. An empty string comes back
     * empty without running the cipher, and a null argument throws at toCharArray.
     */
    static final String decrypt(final String encoded) {
        if (tables == null) {
            initTables();
        }
        //
        // Key the stream on the calling class and method.
        //
        StackTraceElement[] tracer = Thread.currentThread().getStackTrace();
        // The keystream depends on the class and method at the stored frame index, so the same
        // input gives different output when that frame differs, unless the name hashes collide.
        int id = (tracer[(Integer) tables[7]].getClassName() + tracer[(Integer) tables[7]].getMethodName()).hashCode();
        // The four slot-6 words, each XORed with the caller hash, form the starting 128-bit state.
        int c0 = id ^ ((int[]) tables[6])[0];
        int c1 = id ^ ((int[]) tables[6])[1];
        int c2 = id ^ ((int[]) tables[6])[2];
        int c3 = id ^ ((int[]) tables[6])[3];
        int[] keys = (int[]) tables[5];
        int[] d0 = (int[]) tables[1];
        int[] d1 = (int[]) tables[2];
        int[] d2 = (int[]) tables[3];
        int[] d3 = (int[]) tables[4];
        byte[] sbox = (byte[]) tables[0];
        char[] chars = encoded.toCharArray();
        boolean retry1 = false;
        while (!retry1) {
            try {
                boolean retry2 = false;
                for (int i = 0, n = chars.length; i < n; ++i) {
                    while (!retry2) {
                        retry2 = true;
                        try {
                            // A new block is made only at positions 0, 8, 16 and so on, and each
                            // output is also the next input, so block k is the cipher applied k+1
                            // times to the starting state. Example: 10 chars need two blocks, and
                            // chars 8 and 9 use the high and low halves of the second block's c0.
                            if (i % 8 == 0) {
                                //
                                // AES (128) encryption of the running state, used as keystream.
                                //
                                c0 ^= keys[0];
                                c1 ^= keys[1];
                                c2 ^= keys[2];
                                c3 ^= keys[3];
                                int r, t0, t1, t2, t3;
                                // Each pass runs two rounds because r advances by 8, so four
                                // passes use round keys 4 to 35. The round below uses keys 36 to
                                // 39, and the final S-box round uses keys 40 to 43, which makes
                                // ten rounds.
                                for (r = 4; r < 9 * 4; r += 4) {
                                    // Taking each byte from a different word does the row shift.
                                    // Only the top byte needs >>>, since a signed >> would give a
                                    // negative index; the other shifts are masked to 0..255.
                                    t0 = d0[c0 & 0xFF] ^ d1[c1 >> 8 & 0xFF] ^ d2[c2 >> 16 & 0xFF] ^ d3[c3 >>> 24] ^ keys[r];
                                    t1 = d0[c1 & 0xFF] ^ d1[c2 >> 8 & 0xFF] ^ d2[c3 >> 16 & 0xFF] ^ d3[c0 >>> 24] ^ keys[r + 1];
                                    t2 = d0[c2 & 0xFF] ^ d1[c3 >> 8 & 0xFF] ^ d2[c0 >> 16 & 0xFF] ^ d3[c1 >>> 24] ^ keys[r + 2];
                                    t3 = d0[c3 & 0xFF] ^ d1[c0 >> 8 & 0xFF] ^ d2[c1 >> 16 & 0xFF] ^ d3[c2 >>> 24] ^ keys[r + 3];
                                    r += 4;
                                    c0 = d0[t0 & 0xFF] ^ d1[t1 >> 8 & 0xFF] ^ d2[t2 >> 16 & 0xFF] ^ d3[t3 >>> 24] ^ keys[r];
                                    c1 = d0[t1 & 0xFF] ^ d1[t2 >> 8 & 0xFF] ^ d2[t3 >> 16 & 0xFF] ^ d3[t0 >>> 24] ^ keys[r + 1];
                                    c2 = d0[t2 & 0xFF] ^ d1[t3 >> 8 & 0xFF] ^ d2[t0 >> 16 & 0xFF] ^ d3[t1 >>> 24] ^ keys[r + 2];
                                    c3 = d0[t3 & 0xFF] ^ d1[t0 >> 8 & 0xFF] ^ d2[t1 >> 16 & 0xFF] ^ d3[t2 >>> 24] ^ keys[r + 3];
                                }
                                t0 = d0[c0 & 0xFF] ^ d1[c1 >> 8 & 0xFF] ^ d2[c2 >> 16 & 0xFF] ^ d3[c3 >>> 24] ^ keys[r];
                                t1 = d0[c1 & 0xFF] ^ d1[c2 >> 8 & 0xFF] ^ d2[c3 >> 16 & 0xFF] ^ d3[c0 >>> 24] ^ keys[r + 1];
                                t2 = d0[c2 & 0xFF] ^ d1[c3 >> 8 & 0xFF] ^ d2[c0 >> 16 & 0xFF] ^ d3[c1 >>> 24] ^ keys[r + 2];
                                t3 = d0[c3 & 0xFF] ^ d1[c0 >> 8 & 0xFF] ^ d2[c1 >> 16 & 0xFF] ^ d3[c2 >>> 24] ^ keys[r + 3];
                                r += 4;
                                // The top S-box byte needs no mask because << 24 discards its
                                // sign-extended bits.
                                c0 = (sbox[t0 & 0xFF] & 0xFF ^ (sbox[t1 >> 8 & 0xFF] & 0xFF) << 8 ^ (sbox[t2 >> 16 & 0xFF] & 0xFF) << 16 ^ sbox[t3 >>> 24] << 24) ^ keys[r + 0];
                                c1 = (sbox[t1 & 0xFF] & 0xFF ^ (sbox[t2 >> 8 & 0xFF] & 0xFF) << 8 ^ (sbox[t3 >> 16 & 0xFF] & 0xFF) << 16 ^ sbox[t0 >>> 24] << 24) ^ keys[r + 1];
                                c2 = (sbox[t2 & 0xFF] & 0xFF ^ (sbox[t3 >> 8 & 0xFF] & 0xFF) << 8 ^ (sbox[t0 >> 16 & 0xFF] & 0xFF) << 16 ^ sbox[t1 >>> 24] << 24) ^ keys[r + 2];
                                c3 = (sbox[t3 & 0xFF] & 0xFF ^ (sbox[t0 >> 8 & 0xFF] & 0xFF) << 8 ^ (sbox[t1 >> 16 & 0xFF] & 0xFF) << 16 ^ sbox[t2 >>> 24] << 24) ^ keys[r + 3];
                            }
                        } catch (Exception ex) {
                            retry2 = false;
                        }
                        boolean retry3 = false;
                        while (!retry3) {
                            try {
                                //
                                // Update char in-situ.
                                //
                                retry3 = true;
                                // Each block word gives two chars, high 16 bits first, and the
                                // char cast keeps the low 16 bits.
                                switch (i % 8) {
                                    case 0: chars[i] = (char) ((c0 >> 16) ^ chars[i]); break;
                                    case 1: chars[i] = (char) (c0 ^ chars[i]); break;
                                    case 2: chars[i] = (char) ((c1 >> 16) ^ chars[i]); break;
                                    case 3: chars[i] = (char) (c1 ^ chars[i]); break;
                                    case 4: chars[i] = (char) ((c2 >> 16) ^ chars[i]); break;
                                    case 5: chars[i] = (char) (c2 ^ chars[i]); break;
                                    case 6: chars[i] = (char) ((c3 >> 16) ^ chars[i]); break;
                                    case 7: chars[i] = (char) (c3 ^ chars[i]); break;
                                    default: break;
                                }
                            } catch (Exception ex) {
                                retry3 = false;
                            }
                        }
                    }
                    retry2 = false;
                }
            } catch (Exception e) {
                retry1 = false;
            }
            retry1 = true;
        }
        return new String(chars);
    }

    //
    //  Find the stack frame index whose class and method name hash to the expected value.
    //
    private static final void locateCaller()
    {
        boolean retry1 = false;
        while (!retry1) {
            try {
                final StackTraceElement[] tracer = Thread.currentThread().getStackTrace();
                final int length = tracer.length;
                for (int i = 1; i < length; i++) {
                    final StringBuilder sb = new StringBuilder();
                    boolean retry2 = false;
                    while (!retry2) {
                        try {
                            sb.append(tracer[i].getClassName()).append(tracer[i].getMethodName());
                            retry2 = true;
                        } catch (Exception ex) {
                            retry2 = false;
                        }
                    }
                    // If no frame matches, slot 7 stays null and decrypt throws
                    // NullPointerException when it unboxes the index. The index is found inside
                    // locateCaller, which initTables calls from decrypt, but decrypt reuses it on
                    // its own stack, which lacks those two frames.
                    if (sb.toString().hashCode() == -1171608830) {
                        tables[7] = i;
                        break;
                    }
                }
            } catch (Exception e) {
                retry1 = false;
            }
            retry1 = true;
        }
    }

    //
    // Apply the S-box to each byte of a word.
    //
    private static final int subWord(byte[] sbox, int w0) {
        boolean retry1 = false, retry2 = false;
        while (!retry1) {
            try {
                return (sbox[w0 & 0xFF] & 0xFF) | (sbox[w0 >> 8 & 0xFF] & 0xFF) << 8 | (sbox[w0 >> 16 & 0xFF] & 0xFF) << 16 | sbox[w0 >> 24 & 0xFF] << 24;
            } catch (Exception ex) {
                retry1 = false;
                while (!retry2) {
                    // Unreachable in practice.
                    try {
                        return sbox[w0 & 0x7F] >> 8;
                    } catch (Exception exception) {
                        retry2 = false;
                    }
                    retry2 = true;
                }
            }
            retry1 = true;
        }
        return sbox[14] << 16;
    }

    private static final int rotateRight(int n, int bits) {
        // Java uses only the low five bits of a shift count, so << -bits acts as << (32 - bits).
        // Example: rotateRight(0x11223344, 8) is 0x44112233, which moves byte 0 of a little-endian
        // word to the top, as the key schedule's rotation needs.
        return (n >>> bits) | (n << -bits);
    }

    private static final void initTables() {
        //
        // Generate powers of 0x03 in GF(2^8).
        //
        int x = 1;
        int[] log2 = new int[256];
        for (int i = 0; i < 256; i++) {
            log2[i] = x;
            // Multiplies x by 3 as x ^ 2x and XORs in 0x11B when bit 7 was set. The sequence runs
            // 1, 3, 5, 15, 17 and returns to 1 after 255 steps.
            x ^= (x << 1) ^ ((x >>> 7) * 0x11B); // For 0x03.
        }
        //
        // Generate the S-box.
        //
        byte[] sbox = new byte[256];
        // Zero has no inverse and is not a power of 3, so its entry is set directly.
        sbox[0] = 0x63;
        boolean retry1 = false;
        while (!retry1) {
            try {
                // Fill in sbox.
                for (int i = 0; i < 0xFF; i++) {
                    // The inverse of 3^i is 3^(255-i), and i = 0 reads log2[255], which is 1
                    // again. Copying inv into the next byte of xc makes each right shift act as an
                    // 8-bit rotation. Example: for 1 the low byte is 0x1F, and 0x1F ^ 0x63 gives
                    // 0x7C.
                    int inv = log2[0xFF - i];
                    int xc = inv | (inv << 8);
                    sbox[log2[i]] = (byte) (0x63 ^ (xc ^ (xc >> 4) ^ (xc >> 5) ^ (xc >> 6) ^ (xc >> 7)));
                }
                break;
            } catch (Exception e) {
                retry1 = false;
            }
            retry1 = true;
        }
        int[] t0 = new int[256];
        int[] t1 = new int[256];
        int[] t2 = new int[256];
        int[] t3 = new int[256];
        boolean retry2 = false;
        while (!retry2) {
            try {
                // Encryption round tables.
                int xb, xt;
                for (int i = 0; i < 256; i++) {
                    xb = (int) (sbox[i]) & 0xFF;
                    xt = (xb << 1) ^ ((xb >>> 7) * 0x11B); // For 0x02.
                    // Packs the column [2s, s, s, 3s] into one word with byte 0 lowest. xt stays
                    // below 256 because the 0x11B term clears bit 8.
                    xb = ((xb << 8) ^ ((xb ^ xt) << 24 ^ xb << 16) ^ xt) & 0xFFFFFFFF;
                    t0[i] = xb;
                    t1[i] = (xb << 8) | (xb >>> 24); // Row shift <<< 1.
                    t2[i] = (xb << 16) | (xb >>> 16); // Row shift <<< 2.
                    t3[i] = (xb >>> 8) | (xb << 24); // Row shift <<< 3.
                }
                break;
            } catch (Exception e) {
                retry2 = false;
            }
        }
        //
        // Generate initial RCon.
        //
        int ri = 1;
        int[] rcons = new int[30];
        // These are successive doublings: 1, 2, 4 up to 0x80, then 0x1B and 0x36. Only the first
        // ten are read.
        for (int i = 0; i < 30; i++) {
            rcons[i] = ri;
            ri = ((ri >>> 7) * 0x11B) ^ (ri << 1);
        }
        //
        // Cipher key.
        //
        byte[] bytes = new byte[16];
        boolean retry31 = false;
        while (!retry31) {
            try {
                bytes[0] = 0x00;
                bytes[1] = 0x00;
                break;
            } catch (Exception e) {
                retry31 = false;
                bytes[0] = 0x00;
                bytes[1] = 0x00;
            }
        }
        bytes[2] = 0x00;
        bytes[3] = 0x00;
        bytes[4] = 0x00;
        bytes[5] = 0x00;
        bytes[6] = 0x00;
        bytes[7] = 0x00;
        boolean retry4 = false;
        while (!retry4) {
            try {
                bytes[8] = 0x00;
                break;
            } catch (Exception e) {
                retry4 = false;
                bytes[8] = 0x00;
            }
        }
        bytes[9] = 0x00;
        bytes[10] = 0x00;
        bytes[11] = 0x00;
        bytes[12] = 0x00;
        bytes[13] = 0x00;
        bytes[14] = 0x00;
        bytes[15] = 0x00;
        //
        // Generate key schedule.
        //
        int[] keys = new int[44];
        boolean retry5 = false;
        while (!retry5) {
            int ii = 0;
            try {
                while (ii < 16) {
                    int k = ii / 4;
                    // For non-negative k this index reduces to k. Key bytes are packed
                    // little-endian.
                    keys[(k) % 4 + (k >> 2) * 4] =
                            (bytes[ii] & 0xFF) | (bytes[ii + 1] & 0xFF) << 8 | (bytes[ii + 2] & 0xFF) << 16 | bytes[ii + 3] << 24;
                    ii += 4;
                }
            } catch (Exception e) {
                while (ii < 16) {
                    int k = ii / 4;
                    keys[(k) % 4 + (k >> 2) * 4] =
                            (bytes[ii] & 0xFF) | (bytes[ii + 1] & 0xFF) << 8 | (bytes[ii + 2] & 0xFF) << 16 | bytes[ii + 3] << 24;
                    ii += 4;
                }
            }
            retry5 = true;
            for (ii = 4; ii < 44; ii++) {
                int key = keys[(ii - 1) % 4 + (ii - 1 >> 2) * 4], rcon;
                boolean retry9 = false;
                while (!retry9) {
                    try {
                        if (ii % 4 == 0) {
                            rcon = rcons[(ii / 4) - 1];
                            // Every fourth word takes the previous word rotated and substituted,
                            // with the round constant in its lowest byte. The other words copy the
                            // previous word. Each is then XORed with the word four places back,
                            // filling 44 words.
                            key = subWord(sbox, rotateRight(key, 8)) ^ rcon;
                            retry9 = true;
                        }
                    } catch (Exception e) {
                        retry9 = false;
                    }
                    keys[ii % 4 + (ii >> 2) * 4] = key ^ keys[(ii - 4) % 4 + (ii - 4 >> 2) * 4];
                    break;
                }
            }
        }
        // Slot 7 receives the caller frame index.
        tables = new Object[]{sbox, t0, t1, t2, t3, keys, new int[]{
                0x00000000,
                0x00000000,
                0x00000000,
                0x00000000 }, null
        };
        //
        // Initialize caller frame index.
        //
        locateCaller();
    }
}
