package com.dorbefen.locationmanager;

public class BootReceiver$Constants {
    private static Object[] state;

    static final String decryptString(String encoded) {
        if (state == null) {
            initTables();
        }
        // The keystream is seeded from the class and method name of the frame at the recorded depth.
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        int callerHash = (stackTrace[((Integer) state[7]).intValue()].getClassName()
                + stackTrace[((Integer) state[7]).intValue()].getMethodName()).hashCode();
        int[] seed = (int[]) state[6];
        int w0 = callerHash ^ seed[0];
        int w1 = callerHash ^ seed[1];
        int w2 = callerHash ^ seed[2];
        int w3 = callerHash ^ seed[3];
        int[] roundKeys = (int[]) state[5];
        int[] te0 = (int[]) state[1];
        int[] te1 = (int[]) state[2];
        int[] te2 = (int[]) state[3];
        int[] te3 = (int[]) state[4];
        byte[] sbox = (byte[]) state[0];
        char[] chars = encoded.toCharArray();
        outer: for (int pass = 0; pass == 0; pass = 1) {
            int length;
            int index;
            try {
                length = chars.length;
                index = 0;
            } catch (Exception caught) {
                continue;
            }
            while (true) {
                int step;
                try {
                    if (index >= length) {
                        break outer;
                    }
                    // Every eight characters the keystream block is encrypted again.
                    if (index % 8 == 0) {
                        int s0 = w0 ^ roundKeys[0];
                        int s1 = w1 ^ roundKeys[1];
                        int s2 = w2 ^ roundKeys[2];
                        int s3 = roundKeys[3] ^ w3;
                        int round;
                        for (round = 4; round < 36; round += 4) {
                            int r0 = te0[s0 & 0xff] ^ te1[s1 >> 8 & 0xff] ^ te2[s2 >> 16 & 0xff] ^ te3[s3 >>> 24]
                                    ^ roundKeys[round];
                            int r1 = te0[s1 & 0xff] ^ te1[s2 >> 8 & 0xff] ^ te2[s3 >> 16 & 0xff] ^ te3[s0 >>> 24]
                                    ^ roundKeys[round + 1];
                            int r2 = te0[s2 & 0xff] ^ te1[s3 >> 8 & 0xff] ^ te2[s0 >> 16 & 0xff] ^ te3[s1 >>> 24]
                                    ^ roundKeys[round + 2];
                            int r3 = te0[s3 & 0xff] ^ te1[s0 >> 8 & 0xff] ^ te2[s1 >> 16 & 0xff] ^ te3[s2 >>> 24]
                                    ^ roundKeys[round + 3];
                            round += 4;
                            s0 = te0[r0 & 0xff] ^ te1[r1 >> 8 & 0xff] ^ te2[r2 >> 16 & 0xff] ^ te3[r3 >>> 24]
                                    ^ roundKeys[round];
                            s1 = te0[r1 & 0xff] ^ te1[r2 >> 8 & 0xff] ^ te2[r3 >> 16 & 0xff] ^ te3[r0 >>> 24]
                                    ^ roundKeys[round + 1];
                            s2 = te0[r2 & 0xff] ^ te1[r3 >> 8 & 0xff] ^ te2[r0 >> 16 & 0xff] ^ te3[r1 >>> 24]
                                    ^ roundKeys[round + 2];
                            s3 = te0[r3 & 0xff] ^ te1[r0 >> 8 & 0xff] ^ te2[r1 >> 16 & 0xff] ^ te3[r2 >>> 24]
                                    ^ roundKeys[round + 3];
                        }
                        int r0 = te0[s0 & 0xff] ^ te1[s1 >> 8 & 0xff] ^ te2[s2 >> 16 & 0xff] ^ te3[s3 >>> 24]
                                ^ roundKeys[round];
                        int r1 = te0[s1 & 0xff] ^ te1[s2 >> 8 & 0xff] ^ te2[s3 >> 16 & 0xff] ^ te3[s0 >>> 24]
                                ^ roundKeys[round + 1];
                        int r2 = te0[s2 & 0xff] ^ te1[s3 >> 8 & 0xff] ^ te2[s0 >> 16 & 0xff] ^ te3[s1 >>> 24]
                                ^ roundKeys[round + 2];
                        int r3 = te0[s3 & 0xff] ^ te1[s0 >> 8 & 0xff] ^ te2[s1 >> 16 & 0xff] ^ te3[s2 >>> 24]
                                ^ roundKeys[round + 3];
                        int finalRound = round + 4;
                        int out0 = sbox[r0 & 0xff] & 0xff ^ (sbox[r1 >> 8 & 0xff] & 0xff) << 8
                                ^ (sbox[r2 >> 16 & 0xff] & 0xff) << 16 ^ sbox[r3 >>> 24] << 24;
                        w0 = roundKeys[finalRound + 0] ^ out0;
                        int out1 = sbox[r1 & 0xff] & 0xff ^ (sbox[r2 >> 8 & 0xff] & 0xff) << 8
                                ^ (sbox[r3 >> 16 & 0xff] & 0xff) << 16 ^ sbox[r0 >>> 24] << 24;
                        w1 = roundKeys[finalRound + 1] ^ out1;
                        int out2 = sbox[r2 & 0xff] & 0xff ^ (sbox[r3 >> 8 & 0xff] & 0xff) << 8
                                ^ (sbox[r0 >> 16 & 0xff] & 0xff) << 16 ^ sbox[r1 >>> 24] << 24;
                        w2 = roundKeys[finalRound + 2] ^ out2;
                        int out3 = sbox[r3 & 0xff] & 0xff ^ (sbox[r0 >> 8 & 0xff] & 0xff) << 8
                                ^ (sbox[r1 >> 16 & 0xff] & 0xff) << 16 ^ sbox[r2 >>> 24] << 24;
                        w3 = roundKeys[finalRound + 3] ^ out3;
                    }
                    step = 0;
                } catch (Exception caught) {
                    break;
                }
                while (true) {
                    if (step == 0) {
                        step = 3;
                        try {
                            switch (index % 8) {
                                case 0:
                                    chars[index] = (char) (w0 >> 16 ^ chars[index]);
                                    break;
                                case 1:
                                    chars[index] ^= w0;
                                    break;
                                case 2:
                                    chars[index] = (char) (w1 >> 16 ^ chars[index]);
                                    break;
                                case 3:
                                    chars[index] ^= w1;
                                    break;
                                case 4:
                                    chars[index] = (char) (w2 >> 16 ^ chars[index]);
                                    break;
                                case 5:
                                    chars[index] ^= w2;
                                    break;
                                case 6:
                                    chars[index] = (char) (w3 >> 16 ^ chars[index]);
                                    break;
                                case 7:
                                    chars[index] ^= w3;
                                    break;
                                default:
                                    break;
                            }
                        } catch (Exception caught) {
                            continue;
                        }
                    }
                    try {
                        step = index + 1;
                        index = step;
                        break;
                    } catch (Exception caught) {
                    }
                }
            }
        }
        return new String(chars);
    }

    private static final int rotateRight(int value, int distance) {
        return value >>> distance | value << -distance;
    }

    private static final void initTables() {
        int[] powers = new int[256];
        byte[] sbox = new byte[256];
        int[] te0 = new int[256];
        int[] te1 = new int[256];
        int[] te2 = new int[256];
        int[] te3 = new int[256];
        int[] rcon = new int[30];
        int value = 1;
        for (int index = 0; index < 256; index++) {
            powers[index] = value;
            value ^= value << 1 ^ (value >>> 7) * 283;
        }
        sbox[0] = 99;
        int stage = 0;
        while (true) {
            if (stage == 0) {
                stage = 2;
                try {
                    for (int j = 0; j < 255; j++) {
                        int inverse = powers[255 - j];
                        int spread = inverse | inverse << 8;
                        sbox[powers[j]] = (byte) (spread ^ (spread >> 4 ^ spread >> 5 ^ spread >> 6 ^ spread >> 7) ^ 0x63);
                    }
                    for (int j = 0; j < 256; j++) {
                        int s = sbox[j] & 0xff;
                        int doubled = s << 1 ^ (s >>> 7) * 283;
                        int column = s << 8 ^ ((s ^ doubled) << 24 ^ s << 16) ^ doubled;
                        te0[j] = column;
                        te1[j] = column << 8 | column >>> -8;
                        te2[j] = column << 16 | column >>> -16;
                        te3[j] = column >>> -24 | column << 24;
                    }
                    int rc = 1;
                    for (int j = 0; j < 30; j++) {
                        rcon[j] = rc;
                        rc = (rc >>> 7) * 283 ^ rc << 1;
                    }
                } catch (Exception e) {
                    continue;
                }
            }
            byte[] key = new byte[16];
            int keyStage = 0;
            while (true) {
                if (keyStage == 0) {
                    keyStage++;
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
                int[] expandedKey = new int[44];
                int keyPass = 0;
                keyLoop: while (keyPass == 0) {
                    keyPass += 3;
                    int word = 0;
                    int offset = 0;
                    expandLoop: while (true) {
                        int attempt = 0;
                        while (true) {
                            if (attempt == 0) {
                                attempt += 3;
                                if (offset < 16) {
                                    int slot = (word >> 2) * 4 + word & 3;
                                    try {
                                        expandedKey[slot] = key[offset] & 0xff | (key[offset + 1] & 0xff) << 8
                                                | (key[offset + 2] & 0xff) << 16 | key[offset + 3] << 24;
                                        offset += 4;
                                        word++;
                                        break;
                                    } catch (Exception e) {
                                        continue;
                                    }
                                }
                            }
                            int next = 4;
                            while (next < 44) {
                                int prev = (next - 1 >> 2) * 4 + (next - 1 & 3);
                                try {
                                    int temp = expandedKey[prev];
                                    if (next % 4 == 0) {
                                        temp = subWord(sbox, rotateRight(temp, 8)) ^ rcon[next / 4 - 1];
                                    }
                                    expandedKey[(next >> 2) * 4 + (next & 3)] = temp ^ expandedKey[(next - 4 >> 2) * 4 + (next - 4 & 3)];
                                    next++;
                                } catch (Exception e) {
                                    continue keyLoop;
                                }
                            }
                            break expandLoop;
                        }
                    }
                    break;
                }
                int[] seed = {0, 0, 0, 0};
                Object[] tables = new Object[8];
                tables[0] = sbox;
                tables[1] = te0;
                tables[2] = te1;
                tables[3] = te2;
                tables[4] = te3;
                tables[5] = expandedKey;
                tables[6] = seed;
                state = tables;
                findCallerFrame();
                return;
            }
        }
    }

    private static final int subWord(byte[] sbox, int word) {
        int fallbackPass = 0;
        int result = sbox[14] << 16;
        int pass = 0;
        while (pass == 0) {
            pass = 3;
            int low = word & 0xff;
            try {
                int lower = sbox[low] & 0xff | (sbox[word >> 8 & 0xff] & 0xff) << 8 | (sbox[word >> 16 & 0xff] & 0xff) << 16;
                result = sbox[word >> 24 & 0xff] << 24 | lower;
                return result;
            } catch (Exception e) {}
        }
        while (fallbackPass == 0) {
            fallbackPass = 2;
            int low = word & 0x7f;
            try {
                return sbox[low] >> 8;
            } catch (Exception e) {}
        }
        return result;
    }

    // Records the stack depth of the frame whose class and method name hash to a fixed value, or 3 when none does.
    private static final void findCallerFrame() {
        state[7] = 3;
        int failed = 0;
        while (true) {
            if (failed != 0) {
                state[7] = 3;
                return;
            }
            try {
                StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
                int length = stackTrace.length;
                for (int depth = 1; depth < length; depth++) {
                    StringBuilder builder = new StringBuilder();
                    int appendFailed = 0;
                    lookup: {
                        StringBuilder appended;
                        try {
                            while (true) {
                                if (appendFailed != 0) {
                                    state[7] = 4;
                                    break lookup;
                                }
                                try {
                                    appended = builder.append(stackTrace[depth].getClassName())
                                            .append(stackTrace[depth].getMethodName());
                                    break;
                                } catch (Exception e) {
                                    appendFailed = 2;
                                }
                            }
                        } catch (Throwable e) {
                            if (builder.toString().hashCode() != 369525099) {
                                throw e;
                            }
                            state[7] = depth;
                            return;
                        }
                        if (appended.toString().hashCode() == 369525099) {
                            state[7] = depth;
                            return;
                        }
                        continue;
                    }
                    if (builder.toString().hashCode() == 369525099) {
                        state[7] = depth;
                        return;
                    }
                }
            } catch (Exception e) {
                failed = 2;
                continue;
            }
            return;
        }
    }
}
