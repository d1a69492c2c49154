package com.dorbefen.locationmanager.data.geofence;

public class StringDecoder {
    private static Object[] keys;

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

    private static final void initKeys() {
        int[] powers = new int[256];
        byte[] Td5 = new byte[256];
        int[] Td0 = new int[256];
        int[] Td1 = new int[256];
        int[] Td2 = new int[256];
        int[] Td3 = new int[256];
        int[] rcon = new int[30];
        // powers of 3 in GF(2^8)
        int p = 1;
        for (int i = 0; i < 256; i++) {
            powers[i] = p;
            p ^= p << 1 ^ ((p >>> 7) * 0x11B);
        }
        Td5[0] = (byte) 0x63;
        try {
            for (int i = 0; i < 255; i++) {
                int j = powers[256 - 1 - i];
                j |= j << 8;
                Td5[powers[i]] =
                        (byte)(j ^ (j >> 4) ^ (j >> 5) ^ (j >> 6) ^ (j >> 7) ^ 0x63);
            }
            for (int n = 0; n < 256; n++) {
                int j = Td5[n] & 0xFF;
                int j2 = j << 1 ^ ((j >>> 7) * 0x11B);
                int mask = (j << 8) ^ ((j ^ j2) << 24) ^ (j << 16) ^ j2;
                Td0[n] = mask;
                Td1[n] = mask << 8 | mask >>> 24;
                Td2[n] = mask << 16 | mask >>> 16;
                Td3[n] = mask >>> 8 | mask << 24;
            }
            int m = 1;
            for (int n = 0; n < 30; n++) {
                rcon[n] = m;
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
        for (int i = 0, j = 0; i < 16; i += 4, j++) {
            xk[j] = (key[i] & 0xFF) |
                    ((key[i + 1] & 0xFF) << 8) |
                    ((key[i + 2] & 0xFF) << 16) |
                    (key[i + 3] << 24);
        }
        try {
            for (int n = 4; n < 44; n++) {
                int k = xk[n - 1];
                if ((n % 4) == 0) {
                    k = unlock(Td5, rotateRight(k, 8)) ^ rcon[(n / 4) - 1];
                }
                xk[n] = k ^ xk[n - 4];
            }
        } catch (Exception e) {
            // expansion stays as far as it got
        }
        keys = new Object[]{Td5, Td0, Td1, Td2, Td3, xk, new int[]{0, 0, 0, 0}, null};
        findCallerIndex();
    }

    /** Substitutes each byte of the word through the S-box. */
    private static final int unlock(byte[] keys, int index) {
        int sum = keys[14] << 16;
        try {
            int x = (keys[index & 0xFF] & 0xFF) |
                    ((keys[(index >> 8) & 0xFF] & 0xFF) << 8) |
                    ((keys[(index >> 16) & 0xFF] & 0xFF) << 16);
            sum = (keys[index >> 24 & 0xFF]) << 24 | x;
            return sum;
        } catch (Exception e) {
            // fall through to the fallback lookup
        }
        try {
            return keys[index & 0x7F] >> 8;
        } catch (Exception e) {
            // keep the initial value
        }
        return sum;
    }

    final static String decode(String s) {
        // First, initialize the null key object
        if (keys == null) initKeys();
        StackTraceElement[] stes = Thread.currentThread().getStackTrace();
        int genericHashCode = (stes[((int)keys[7])].getClassName() + stes[((int)keys[7])].getMethodName()).hashCode();
        int[] k = new int[] {
                genericHashCode^(((int[]) keys[6])[0]),
                genericHashCode^(((int[]) keys[6])[1]),
                genericHashCode^(((int[]) keys[6])[2]),
                genericHashCode^(((int[]) keys[6])[3])
        };
        int[] rk = ((int[]) keys[5]);
        int s0 = k[0], s1 = k[1], s2 = k[2], s3 = k[3];
        int[] Td0 = (int[]) keys[1];
        int[] Td1 = (int[]) keys[2];
        int[] Td2 = (int[]) keys[3];
        int[] Td3 = (int[]) keys[4];
        byte[] Td5 = (byte[]) keys[0];
        char[] c = s.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (i % 8 == 0) {
                // every 8 chars the state is encrypted again to give the next key stream block
                try {
                    int t0 = s0 ^ rk[0];
                    int t1 = s1 ^ rk[1];
                    int t2 = s2 ^ rk[2];
                    int t3 = rk[3] ^ s3;
                    int r;
                    for (r = 4; r < 36; r += 4) {
                        int u0 = Td0[t0 & 0xFF] ^ Td1[t1 >> 8 & 0xFF] ^ Td2[t2 >> 16 & 0xFF] ^ Td3[t3 >>> 24] ^ rk[r];
                        int u1 = Td0[t1 & 0xFF] ^ Td1[t2 >> 8 & 0xFF] ^ Td2[t3 >> 16 & 0xFF] ^ Td3[t0 >>> 24] ^ rk[r + 1];
                        int u2 = Td0[t2 & 0xFF] ^ Td1[t3 >> 8 & 0xFF] ^ Td2[t0 >> 16 & 0xFF] ^ Td3[t1 >>> 24] ^ rk[r + 2];
                        int u3 = Td0[t3 & 0xFF] ^ Td1[t0 >> 8 & 0xFF] ^ Td2[t1 >> 16 & 0xFF] ^ Td3[t2 >>> 24] ^ rk[r + 3];
                        r += 4;
                        t0 = Td0[u0 & 0xFF] ^ Td1[u1 >> 8 & 0xFF] ^ Td2[u2 >> 16 & 0xFF] ^ Td3[u3 >>> 24] ^ rk[r];
                        t1 = Td0[u1 & 0xFF] ^ Td1[u2 >> 8 & 0xFF] ^ Td2[u3 >> 16 & 0xFF] ^ Td3[u0 >>> 24] ^ rk[r + 1];
                        t2 = Td0[u2 & 0xFF] ^ Td1[u3 >> 8 & 0xFF] ^ Td2[u0 >> 16 & 0xFF] ^ Td3[u1 >>> 24] ^ rk[r + 2];
                        t3 = Td0[u3 & 0xFF] ^ Td1[u0 >> 8 & 0xFF] ^ Td2[u1 >> 16 & 0xFF] ^ Td3[u2 >>> 24] ^ rk[r + 3];
                    }
                    int u0 = Td0[t0 & 0xFF] ^ Td1[t1 >> 8 & 0xFF] ^ Td2[t2 >> 16 & 0xFF] ^ Td3[t3 >>> 24] ^ rk[r];
                    int u1 = Td0[t1 & 0xFF] ^ Td1[t2 >> 8 & 0xFF] ^ Td2[t3 >> 16 & 0xFF] ^ Td3[t0 >>> 24] ^ rk[r + 1];
                    int u2 = Td0[t2 & 0xFF] ^ Td1[t3 >> 8 & 0xFF] ^ Td2[t0 >> 16 & 0xFF] ^ Td3[t1 >>> 24] ^ rk[r + 2];
                    int u3 = Td0[t3 & 0xFF] ^ Td1[t0 >> 8 & 0xFF] ^ Td2[t1 >> 16 & 0xFF] ^ Td3[t2 >>> 24] ^ rk[r + 3];
                    r += 4;
                    s0 = rk[r] ^ ((Td5[u0 & 0xFF] & 0xFF) ^ (Td5[u1 >> 8 & 0xFF] & 0xFF) << 8
                            ^ (Td5[u2 >> 16 & 0xFF] & 0xFF) << 16 ^ Td5[u3 >>> 24] << 24);
                    s1 = rk[r + 1] ^ ((Td5[u1 & 0xFF] & 0xFF) ^ (Td5[u2 >> 8 & 0xFF] & 0xFF) << 8
                            ^ (Td5[u3 >> 16 & 0xFF] & 0xFF) << 16 ^ Td5[u0 >>> 24] << 24);
                    s2 = rk[r + 2] ^ ((Td5[u2 & 0xFF] & 0xFF) ^ (Td5[u3 >> 8 & 0xFF] & 0xFF) << 8
                            ^ (Td5[u0 >> 16 & 0xFF] & 0xFF) << 16 ^ Td5[u1 >>> 24] << 24);
                    s3 = rk[r + 3] ^ ((Td5[u3 & 0xFF] & 0xFF) ^ (Td5[u0 >> 8 & 0xFF] & 0xFF) << 8
                            ^ (Td5[u1 >> 16 & 0xFF] & 0xFF) << 16 ^ Td5[u2 >>> 24] << 24);
                } catch (Exception e) {
                    break;
                }
            }
            switch (i % 8) {
                case 0:
                    c[i] = (char) (s0 >> 16 ^ c[i]);
                    break;
                case 1:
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
