/*
 * Turns an encoded string back into text by XORing its characters with a keystream. On the first
 * call, initState builds AES-128 lookup tables and a 44-word expanded key in cipherState, and
 * locateCaller records a stack depth there. Each decrypt call hashes the class and method name
 * found at that depth in its own stack and XORs the hash into four starting words. It then
 * encrypts those words again and again, each block feeding the next, and uses each 32-bit word for
 * two characters. Because the step is an XOR, the same routine both encodes and decodes for a
 * given frame.
 */
package com.dorbefen.locationmanager.data;

/**
 * Decodes obfuscated string literals with a keystream from an AES-style block cipher
 * whose starting words are derived from the class and method name of a stack frame.
 */
public class LocationDAO$LocationDAO$LocationDAO {
    /**
     * Slot 0 holds the S-box, 1 to 4 the round tables, 5 the expanded key, 6 the words mixed with
     * the frame hash, and 7 a boxed Integer depth; the array is null until the first decrypt.
     */
    private static Object[] cipherState;

    // Stores in cipherState[7] the stack depth of the frame whose class and method name hash to a fixed value.
    private static final void locateCaller() {
        // This stays 0 on the first pass; if reading the stack throws, it is set to 2, and the
        // next pass stores 3 as the depth.
        int initCtxIndex = 0;
        while (true) {
            if (initCtxIndex != 0) {
                cipherState[7] = 3;
                return;
            } else {
                try {
                    StackTraceElement[] currentStack = Thread.currentThread().getStackTrace();
                    int length = currentStack.length;
                    // Index 0 is skipped, and the first frame whose class plus method name hashes
                    // to the constant has its index stored. If no frame matches, slot 7 is left
                    // unwritten. The finally block still checks a frame whose names threw, so a
                    // match there replaces the 4.
                    for (int i = 1; i < length; i++) {
                        StringBuilder frameName = new StringBuilder();
                        try {
                            frameName.append(currentStack[i].getClassName()).append(currentStack[i].getMethodName());
                        } catch (Exception e) {
                            cipherState[7] = 4;
                        } finally {
                            if (frameName.toString().hashCode() == 1022495017) {
                                cipherState[7] = i;
                                return;
                            }
                        }
                    }
                    return;
                } catch (Exception e2) {
                    initCtxIndex = 2;
                }
            }
        }
    }

    /**
     * A negative shift count uses its low five bits, so -distance acts as 32 - distance; distance
     * 8 gives value >>> 8 | value << 24.
     */
    private static final int rotateRight(int value, int distance) {
        return (value >>> distance) | (value << (-distance));
    }

    /**
     * Each byte of word is looked up in the S-box and stays in its position. The top byte needs no
     * mask, because the shift by 24 discards its sign bits.
     */
    private static final int substitute(byte[] sbox, int word) {
        int out = sbox[14] << 16;
        int initCtxIndex = 0;
        while (initCtxIndex == 0) {
            initCtxIndex = 3;
            try {
                int lowBytes = ((sbox[word & 255] & 255) | ((sbox[(word >> 8) & 255] & 255) << 8)) | ((sbox[(word >> 16) & 255] & 255) << 16);
                out = (sbox[(word >> 24) & 255] << 24) | lowBytes;
                return out;
            } catch (Exception e) {
            }
        }
        int initCtxIndex2 = 0;
        while (initCtxIndex2 == 0) {
            initCtxIndex2 = 2;
            try {
                return sbox[word & 127] >> 8;
            } catch (Exception e2) {
            }
        }
        return out;
    }

    private static final void initState() {
        int[] RCON = new int[30];
        int[] TE3 = new int[256];
        int[] TE2 = new int[256];
        int[] TE1 = new int[256];
        int[] TE0 = new int[256];
        byte[] SBOX = new byte[256];
        int[] ETOL = new int[256];
        int tmp1 = 1;
        // ETOL[i] is 3 to the power i in GF(2^8): tmp ^ (tmp << 1) is tmp * 3, and (tmp >>> 7) *
        // 283 XORs in 0x11B to clear bit 8. The values start 1, 3, 5, 15.
        for (int i = 0; i < 256; i++) {
            ETOL[i] = tmp1;
            tmp1 ^= (tmp1 << 1) ^ ((tmp1 >>> 7) * 283);
        }
        SBOX[0] = 99;
        try {
            // ETOL[255 - i] is the inverse of ETOL[i], since the exponents sum to 255. Spreading
            // the byte over 16 bits makes the shifts by 4 to 7 act as left rotations by 4 to 1
            // before 0x63 is added. Zero has no inverse, which is why SBOX[0] is set separately.
            for (int i = 0; i < 255; i++) {
                int temp = ETOL[255 - i];
                int spread = temp | (temp << 8);
                SBOX[ETOL[i]] = (byte) (spread ^ ((spread >> 4) ^ (spread >> 5) ^ (spread >> 6) ^ (spread >> 7)) ^ 0x63);
            }
            // For S-box value s, the word packs 2s, s, s and 3s into bytes 0 to 3. TE1 to TE3 hold
            // it rotated left by 8, 16 and 24 bits, since shift counts of -8 and -24 act as 24 and
            // 8.
            for (int i = 0; i < 256; i++) {
                int tmp2 = SBOX[i] & 255;
                int tmp3 = (tmp2 << 1) ^ ((tmp2 >>> 7) * 283);
                int word = ((tmp2 << 8) ^ (((tmp2 ^ tmp3) << 24) ^ (tmp2 << 16)) ^ tmp3) & -1;
                TE0[i] = word;
                TE1[i] = (word << 8) | (word >>> (8 * (-1)));
                TE2[i] = (word << 16) | (word >>> (16 * (-1)));
                TE3[i] = (word >>> (24 * (-1))) | (word << 24);
            }
            int rcon = 1;
            // RCON[i] is 2 to the power i in GF(2^8), giving 1, 2, 4, ..., 128, 27, 54.
            for (int i = 0; i < 30; i++) {
                RCON[i] = rcon;
                rcon = ((rcon << 1) ^ ((rcon >>> 7) * 283)) * 1;
            }
        } catch (Exception e) {
        }
        // cipher key
        byte[] RAW = new byte[16];
        try {
            RAW[0] = 0;
            RAW[1] = 0;
            RAW[2] = 0;
            RAW[3] = 0;
            RAW[4] = 0;
            RAW[5] = 0;
            RAW[6] = 0;
            RAW[7] = 0;
        } finally {
            RAW[8] = 0;
            RAW[9] = 0;
            RAW[10] = 0;
            RAW[11] = 0;
            RAW[12] = 0;
            RAW[13] = 0;
            RAW[14] = 0;
            RAW[15] = 0;
        }
        int[] KEYS = new int[RAW.length + 7 * 4];
        int j = 0;
        int byteOffset = 0;
        // The 16 key bytes become four little-endian words of the 44-word schedule, and for j
        // below 4 the index reduces to j.
        while (byteOffset < RAW.length) {
            try {
                KEYS[(((j >> 2) * 4) + j) & 3] = (RAW[byteOffset] & 255) | ((RAW[byteOffset + 1] & 255) << 8) | ((RAW[byteOffset + 2] & 255) << 16) | (RAW[byteOffset + 3] << 24);
                byteOffset += 4;
                j++;
            } catch (Exception e) {
                break;
            }
        }
        try {
            // The index expressions reduce to i, i - 1 and i - 4. Each word is the previous word
            // XOR the word four back, and every fourth word is first rotated, S-boxed and XORed
            // with RCON; word 4 uses RCON[0] = 1 and word 40 uses RCON[9] = 54.
            for (int i = 4; i < KEYS.length; i++) {
                int temp2 = KEYS[(((i - 1) >> 2) * 4) + ((i - 1) & 3)];
                if (i % 4 == 0) {
                    temp2 = substitute(SBOX, rotateRight(temp2, 8)) ^ RCON[(i / 4) - 1];
                }
                KEYS[((i >> 2) * 4) + (i & 3)] = temp2 ^ KEYS[(((i - 4) >> 2) * 4) + ((i - 4) & 3)];
            }
        } catch (Exception e) {
        }
        int[] CODE = {0, 0, 0, 0};
        cipherState = new Object[]{SBOX, TE0, TE1, TE2, TE3, KEYS, CODE, null};
        locateCaller();
    }

    /**
     * The result has the same length as payload, and an empty payload encrypts no block at all.
     */
    static final String decrypt(String payload) {
        if (cipherState == null) {
            initState();
        }
        StackTraceElement[] currentStack = Thread.currentThread().getStackTrace();
        // The starting words depend on the method at the stored depth, so the same payload yields
        // different text when that frame differs.
        int decryptionCode = (currentStack[((Integer) cipherState[7]).intValue()].getClassName() + currentStack[((Integer) cipherState[7]).intValue()].getMethodName()).hashCode();
        int[] CODE = (int[]) cipherState[6];
        int ncode0 = decryptionCode ^ CODE[0];
        int ncode1 = decryptionCode ^ CODE[1];
        int ncode2 = decryptionCode ^ CODE[2];
        int ncode3 = decryptionCode ^ CODE[3];
        int[] KEYS = (int[]) cipherState[5];
        int[] TE0 = (int[]) cipherState[1];
        int[] TE1 = (int[]) cipherState[2];
        int[] TE2 = (int[]) cipherState[3];
        int[] TE3 = (int[]) cipherState[4];
        byte[] SBOX = (byte[]) cipherState[0];
        char[] chars = payload.toCharArray();
        try {
            int length = chars.length;
            for (int idx = 0; idx < length; idx++) {
                // Each block of four words serves eight characters, so a ten-character payload
                // encrypts two blocks, at idx 0 and idx 8.
                int bidx = idx % 8;
                if (bidx == 0) {
                    // Encrypt the current words in place; they supply the next eight keystream characters.
                    int nibble0 = ncode0 ^ KEYS[0];
                    int nibble1 = ncode1 ^ KEYS[1];
                    int nibble2 = (ncode2 ^ KEYS[2]) ^ (-1) ^ (-1);
                    int nibble3 = (ncode3 ^ KEYS[3]) * 1;
                    int round;
                    // KEYS[0..3] whitened the input. Each pass does two rounds because round also
                    // grows by 4 inside the loop, so passes start at 4, 12, 20 and 28, cover
                    // rounds one to eight and leave round at 36.
                    for (round = 4; round < 36; round += 4) {
                        int ixor02 = TE0[nibble0 & 255] ^ TE1[(nibble1 >> 8) & 255] ^ TE2[(nibble2 >> 16) & 255] ^ TE3[nibble3 >>> 24] ^ KEYS[round];
                        int ixor12 = TE0[nibble1 & 255] ^ TE1[(nibble2 >> 8) & 255] ^ TE2[(nibble3 >> 16) & 255] ^ TE3[nibble0 >>> 24] ^ KEYS[round + 1];
                        int ixor22 = TE0[nibble2 & 255] ^ TE1[(nibble3 >> 8) & 255] ^ TE2[(nibble0 >> 16) & 255] ^ TE3[nibble1 >>> 24] ^ KEYS[round + 2];
                        int ixor32 = TE0[nibble3 & 255] ^ TE1[(nibble0 >> 8) & 255] ^ TE2[(nibble1 >> 16) & 255] ^ TE3[nibble2 >>> 24] ^ KEYS[round + 3];
                        round += 4;
                        nibble0 = TE0[ixor02 & 255] ^ TE1[(ixor12 >> 8) & 255] ^ TE2[(ixor22 >> 16) & 255] ^ TE3[ixor32 >>> 24] ^ KEYS[round];
                        nibble1 = TE0[ixor12 & 255] ^ TE1[(ixor22 >> 8) & 255] ^ TE2[(ixor32 >> 16) & 255] ^ TE3[ixor02 >>> 24] ^ KEYS[round + 1];
                        nibble2 = TE0[ixor22 & 255] ^ TE1[(ixor32 >> 8) & 255] ^ TE2[(ixor02 >> 16) & 255] ^ TE3[ixor12 >>> 24] ^ KEYS[round + 2];
                        nibble3 = TE0[ixor32 & 255] ^ TE1[(ixor02 >> 8) & 255] ^ TE2[(ixor12 >> 16) & 255] ^ TE3[ixor22 >>> 24] ^ KEYS[round + 3];
                    }
                    // Round nine uses KEYS[36..39]; the final round then substitutes bytes without
                    // the mixing tables and adds KEYS[40..43].
                    int ixor03 = ((TE0[nibble0 & 255] ^ TE1[(nibble1 >> 8) & 255]) ^ TE2[(nibble2 >> 16) & 255]) ^ TE3[nibble3 >>> 24] ^ KEYS[round];
                    int ixor13 = ((TE0[nibble1 & 255] ^ TE1[(nibble2 >> 8) & 255]) ^ TE2[(nibble3 >> 16) & 255]) ^ TE3[nibble0 >>> 24] ^ KEYS[round + 1];
                    int ixor23 = (TE0[nibble2 & 255] ^ TE1[(nibble3 >> 8) & 255]) ^ ((TE2[(nibble0 >> 16) & 255] ^ TE3[nibble1 >>> 24]) * 1) ^ KEYS[round + 2];
                    int ixor33 = ((TE0[nibble3 & 255] ^ TE1[(nibble0 >> 8) & 255]) ^ TE2[(nibble1 >> 16) & 255]) ^ TE3[nibble2 >>> 24] ^ KEYS[round + 3];
                    int roundOffset = round + 4;
                    int c00 = ((((SBOX[ixor03 & 255] & 255) | ((SBOX[(ixor13 >> 8) & 255] & 255) << 8)) | ((SBOX[(ixor23 >> 16) & 255] & 255) << 16)) | (SBOX[ixor33 >>> 24] << 24)) ^ KEYS[roundOffset + 0];
                    int c01 = ((((SBOX[ixor13 & 255] & 255) | ((SBOX[(ixor23 >> 8) & 255] & 255) << 8)) | ((SBOX[(ixor33 >> 16) & 255] & 255) << 16)) | (SBOX[ixor03 >>> 24] << 24)) ^ KEYS[roundOffset + 1];
                    int c02 = ((((SBOX[ixor23 & 255] & 255) | ((SBOX[(ixor33 >> 8) & 255] & 255) << 8)) | ((SBOX[(ixor03 >> 16) & 255] & 255) << 16)) | (SBOX[ixor13 >>> 24] << 24)) ^ KEYS[roundOffset + 2];
                    int c03 = ((((SBOX[ixor33 & 255] & 255) | ((SBOX[(ixor03 >> 8) & 255] & 255) << 8)) | ((SBOX[(ixor13 >> 16) & 255] & 255) << 16)) | (SBOX[ixor23 >>> 24] << 24)) ^ KEYS[roundOffset + 3];
                    // The output block becomes the next input, so block n is the starting words
                    // encrypted n times.
                    ncode0 = c00;
                    ncode1 = c01;
                    ncode2 = c02;
                    ncode3 = c03;
                }
                try {
                    // Even positions take the high 16 bits of a word and odd positions the low 16,
                    // with the char cast dropping the rest; bidx 5 uses the low half of ncode2.
                    switch (bidx) {
                        case 0:
                            chars[idx] = (char) (chars[idx] ^ (ncode0 >> 16));
                            break;
                        case 1:
                            chars[idx] = (char) (chars[idx] ^ ncode0);
                            break;
                        case 2:
                            chars[idx] = (char) (chars[idx] ^ (ncode1 >> 16));
                            break;
                        case 3:
                            chars[idx] = (char) (chars[idx] ^ ncode1);
                            break;
                        case 4:
                            chars[idx] = (char) (chars[idx] ^ (ncode2 >> 16));
                            break;
                        case 5:
                            chars[idx] = (char) (chars[idx] ^ ncode2);
                            break;
                        case 6:
                            chars[idx] = (char) (chars[idx] ^ (ncode3 >> 16));
                            break;
                        case 7:
                            chars[idx] = (char) (chars[idx] ^ ncode3);
                            break;
                    }
                } catch (Exception e) {
                }
            }
        } catch (Exception e2) {
        }
        return new String(chars);
    }
}
