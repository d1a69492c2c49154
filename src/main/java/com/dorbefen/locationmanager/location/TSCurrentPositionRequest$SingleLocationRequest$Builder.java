/*
 * Produces a string of the same length as its input by XORing each character with a keystream made
 * by table-driven AES-128 encryption. Because the operation is a plain XOR, passing the output
 * through post again with the same seed gives back the input. On the first call, init builds the
 * S-box, four round tables and 44 round-key words, and stores them with the starting block words
 * in the shared vector array. init then has locateCaller record a stack depth in slot 7 of that
 * array. Every call hashes the class and method name found at that depth to seed the keystream.
 */
package com.dorbefen.locationmanager.location;

public class TSCurrentPositionRequest$SingleLocationRequest$Builder {
	/**
	 * Filled once by init. Slot 0 is the S-box, slots 1 to 4 the round tables, 5 the round keys, 6
	 * the starting block words, and 7 the depth found by locateCaller.
	 */
	private static Object[] vector;

	// Finds the stack depth of the caller whose class and method names hash to the expected value.
	private static final void locateCaller() {
		try {
			StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
			int length = stackTrace.length;
			// Scans outward from the frame above getStackTrace and stops at the first frame whose
			// joined names give the fixed hash. If no frame matches, slot 7 is never written.
			for (int depth = 1; depth < length; depth++) {
				StringBuilder builder = new StringBuilder();
				try {
					builder.append(stackTrace[depth].getClassName())
							.append(stackTrace[depth].getMethodName());
				} catch (Exception e) {
					// A failure while reading this frame records 4, but the scan goes on and a
					// later match overwrites that value.
					vector[7] = 4;
				} catch (Throwable e) {
					// A Throwable that is not an Exception is rethrown unless the names gathered
					// so far already match.
					if (builder.toString().hashCode() != 2140535690) {
						throw e;
					}
					vector[7] = depth;
					return;
				}
				if (builder.toString().hashCode() == 2140535690) {
					vector[7] = depth;
					return;
				}
			}
		} catch (Exception e) {
			vector[7] = 3;
		}
	}

	// XORs the characters with an AES-based keystream seeded from the calling method's name.
	static final String post(String string) {
		if (vector == null) {
			init();
		}
		StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
		// The seed comes from the frame at the recorded depth of the current stack, so the same
		// input gives a different result when that frame differs.
		int callerHash = (stackTrace[((Integer) vector[7]).intValue()].getClassName()
				+ stackTrace[((Integer) vector[7]).intValue()].getMethodName()).hashCode();
		int[] iv = (int[]) vector[6];
		// All four words of the first block start from the same hash, each one mixed with its own
		// slot-6 word.
		int block0 = callerHash ^ iv[0];
		int block1 = callerHash ^ iv[1];
		int block2 = callerHash ^ iv[2];
		int block3 = callerHash ^ iv[3];
		int[] roundKeys = (int[]) vector[5];
		int[] t0 = (int[]) vector[1];
		int[] t1 = (int[]) vector[2];
		int[] t2 = (int[]) vector[3];
		int[] t3 = (int[]) vector[4];
		byte[] sbox = (byte[]) vector[0];
		char[] chars = string.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			try {
				// A new 128-bit block is needed every eighth character, because each of its four
				// ints supplies two 16-bit characters.
				if (index % 8 == 0) {
					// encrypt the running block to get the next eight characters of keystream
					int s0 = block0 ^ roundKeys[0];
					int s1 = block1 ^ roundKeys[1];
					int s2 = block2 ^ roundKeys[2];
					int s3 = roundKeys[3] ^ block3;
					int round;
					// Each pass does two rounds, and both the inner step and the loop step add 4.
					// Passes therefore start at 4, 12, 20 and 28, they use keys 4 to 35, and round
					// leaves the loop at 36.
					for (round = 4; round < 36; round += 4) {
						int u0 = t0[s0 & 0xff] ^ t1[s1 >> 8 & 0xff] ^ t2[s2 >> 16 & 0xff] ^ t3[s3 >>> 24]
								^ roundKeys[round];
						int u1 = t0[s1 & 0xff] ^ t1[s2 >> 8 & 0xff] ^ t2[s3 >> 16 & 0xff] ^ t3[s0 >>> 24]
								^ roundKeys[round + 1];
						int u2 = t0[s2 & 0xff] ^ t1[s3 >> 8 & 0xff] ^ t2[s0 >> 16 & 0xff] ^ t3[s1 >>> 24]
								^ roundKeys[round + 2];
						int u3 = t0[s3 & 0xff] ^ t1[s0 >> 8 & 0xff] ^ t2[s1 >> 16 & 0xff] ^ t3[s2 >>> 24]
								^ roundKeys[round + 3];
						round += 4;
						s0 = t0[u0 & 0xff] ^ t1[u1 >> 8 & 0xff] ^ t2[u2 >> 16 & 0xff] ^ t3[u3 >>> 24]
								^ roundKeys[round];
						s1 = t0[u1 & 0xff] ^ t1[u2 >> 8 & 0xff] ^ t2[u3 >> 16 & 0xff] ^ t3[u0 >>> 24]
								^ roundKeys[round + 1];
						s2 = t0[u2 & 0xff] ^ t1[u3 >> 8 & 0xff] ^ t2[u0 >> 16 & 0xff] ^ t3[u1 >>> 24]
								^ roundKeys[round + 2];
						s3 = t0[u3 & 0xff] ^ t1[u0 >> 8 & 0xff] ^ t2[u1 >> 16 & 0xff] ^ t3[u2 >>> 24]
								^ roundKeys[round + 3];
					}
					// The ninth table round uses keys 36 to 39. The tenth round uses keys 40 to 43
					// and the bare S-box, so it has no column mix.
					int u0 = t0[s0 & 0xff] ^ t1[s1 >> 8 & 0xff] ^ t2[s2 >> 16 & 0xff] ^ t3[s3 >>> 24]
							^ roundKeys[round];
					int u1 = t0[s1 & 0xff] ^ t1[s2 >> 8 & 0xff] ^ t2[s3 >> 16 & 0xff] ^ t3[s0 >>> 24]
							^ roundKeys[round + 1];
					int u2 = t0[s2 & 0xff] ^ t1[s3 >> 8 & 0xff] ^ t2[s0 >> 16 & 0xff] ^ t3[s1 >>> 24]
							^ roundKeys[round + 2];
					int u3 = t0[s3 & 0xff] ^ t1[s0 >> 8 & 0xff] ^ t2[s1 >> 16 & 0xff] ^ t3[s2 >>> 24]
							^ roundKeys[round + 3];
					int last = round + 4;
					// The top S-box byte is not masked, but shifting it left by 24 drops any
					// sign-extended bits.
					int word0 = sbox[u0 & 0xff] & 0xff ^ (sbox[u1 >> 8 & 0xff] & 0xff) << 8
							^ (sbox[u2 >> 16 & 0xff] & 0xff) << 16 ^ sbox[u3 >>> 24] << 24;
					// The output replaces the running block, so the next eight characters come
					// from encrypting this output again.
					block0 = roundKeys[last + 0] ^ word0;
					int word1 = sbox[u1 & 0xff] & 0xff ^ (sbox[u2 >> 8 & 0xff] & 0xff) << 8
							^ (sbox[u3 >> 16 & 0xff] & 0xff) << 16 ^ sbox[u0 >>> 24] << 24;
					block1 = roundKeys[last + 1] ^ word1;
					int word2 = sbox[u2 & 0xff] & 0xff ^ (sbox[u3 >> 8 & 0xff] & 0xff) << 8
							^ (sbox[u0 >> 16 & 0xff] & 0xff) << 16 ^ sbox[u1 >>> 24] << 24;
					block2 = roundKeys[last + 2] ^ word2;
					int word3 = sbox[u3 & 0xff] & 0xff ^ (sbox[u0 >> 8 & 0xff] & 0xff) << 8
							^ (sbox[u1 >> 16 & 0xff] & 0xff) << 16 ^ sbox[u2 >>> 24] << 24;
					block3 = roundKeys[last + 3] ^ word3;
				}
			} catch (Exception e) {
				// If a lookup throws, the loop stops and the remaining characters are returned
				// unchanged.
				break;
			}
			try {
				// Even positions take the high 16 bits of a word and odd positions take the low
				// 16, because the compound XOR truncates to a char. For example, index 5 uses the
				// low half of block2.
				switch (index % 8) {
					case 0:
						chars[index] = (char) (block0 >> 16 ^ chars[index]);
						break;
					case 1:
						chars[index] ^= block0;
						break;
					case 2:
						chars[index] = (char) (block1 >> 16 ^ chars[index]);
						break;
					case 3:
						chars[index] ^= block1;
						break;
					case 4:
						chars[index] = (char) (block2 >> 16 ^ chars[index]);
						break;
					case 5:
						chars[index] ^= block2;
						break;
					case 6:
						chars[index] = (char) (block3 >> 16 ^ chars[index]);
						break;
					case 7:
						chars[index] ^= block3;
						break;
					default:
						break;
				}
			} catch (Exception e) {
				// leave this character as it is
			}
		}
		return new String(chars);
	}

	// Builds the AES tables and the expanded key, then locates the caller.
	private static final void init() {
		int[] powers = new int[256];
		byte[] sbox = new byte[256];
		int[] t0 = new int[256];
		int[] t1 = new int[256];
		int[] t2 = new int[256];
		int[] t3 = new int[256];
		int[] rcon = new int[30];
		int power = 1;
		for (int index = 0; index < 256; index++) {
			powers[index] = power;
			// Each step multiplies by 3 in GF(2^8) modulo the AES polynomial 283 (0x11B), so the
			// table lists every nonzero element as a power of 3.
			power ^= power << 1 ^ (power >>> 7) * 283;
		}
		// Zero has no inverse, so its entry is set straight to the affine constant 0x63.
		sbox[0] = 99;
		try {
			for (int index = 0; index < 255; index++) {
				// Because 3 has order 255, the inverse of powers[index] is powers[255 - index].
				int inverse = powers[255 - index];
				// Copying the byte into bits 8 to 15 makes the right shifts act as 8-bit
				// rotations, and the cast keeps the low byte.
				int spread = inverse | inverse << 8;
				sbox[powers[index]] = (byte) (spread ^ (spread >> 4 ^ spread >> 5 ^ spread >> 6 ^ spread >> 7) ^ 0x63);
			}
			for (int index = 0; index < 256; index++) {
				int value = sbox[index] & 0xff;
				int doubled = value << 1 ^ (value >>> 7) * 283;
				// Packs the column-mix products 2s, s, s and 3s from the low byte up. t1, t2 and
				// t3 are this word rotated left by 8, 16 and 24 bits.
				int column = value << 8 ^ ((value ^ doubled) << 24 ^ value << 16) ^ doubled;
				t0[index] = column;
				t1[index] = column << 8 | column >>> -8;
				t2[index] = column << 16 | column >>> -16;
				t3[index] = column >>> -24 | column << 24;
			}
			int roundConstant = 1;
			// Successive doublings give 1, 2, 4 and so on, and key expansion reads only the first
			// ten values.
			for (int index = 0; index < 30; index++) {
				rcon[index] = roundConstant;
				roundConstant = (roundConstant >>> 7) * 283 ^ roundConstant << 1;
			}
		} catch (Exception e) {
			// go on with the tables built so far
		}
		byte[] key = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
		int[] roundKeys = new int[44];
		try {
			int word = 0;
			for (int offset = 0; offset < 16; offset += 4) {
				roundKeys[(word >> 2) * 4 + word & 3] = key[offset] & 0xff | (key[offset + 1] & 0xff) << 8
						| (key[offset + 2] & 0xff) << 16 | key[offset + 3] << 24;
				word++;
			}
		} catch (Exception e) {
			// go on with the key expansion
		}
		try {
			// Each word is the previous word XOR the word four back. Every fourth word is first
			// rotated, substituted and XORed with rcon[index/4 - 1]; for example, index 8 uses
			// rcon[1], which is 2.
			for (int index = 4; index < 44; index++) {
				int previous = roundKeys[(index - 1 >> 2) * 4 + (index - 1 & 3)];
				if (index % 4 == 0) {
					// Because bytes are stored low-first, rotating right by 8 is the AES word
					// rotation.
					previous = substitute(sbox, rotateRight(previous, 8)) ^ rcon[index / 4 - 1];
				}
				roundKeys[(index >> 2) * 4 + (index & 3)] = previous ^ roundKeys[(index - 4 >> 2) * 4 + (index - 4 & 3)];
			}
		} catch (Exception e) {
			// keep the round keys expanded so far
		}
		int[] iv = {0, 0, 0, 0};
		Object[] values = new Object[8];
		values[0] = sbox;
		values[1] = t0;
		values[2] = t1;
		values[3] = t2;
		values[4] = t3;
		values[5] = roundKeys;
		values[6] = iv;
		vector = values;
		// Must run after vector is assigned, because it writes slot 7.
		locateCaller();
	}

	private static final int rotateRight(int value, int distance) {
		// A shift by -distance is a shift by 32 - distance.
		return value >>> distance | value << -distance;
	}

	private static final int substitute(byte[] sbox, int value) {
		int result = sbox[14] << 16;
		int low = value & 0xff;
		try {
			// Applies the S-box to each of the four bytes and keeps each result in its byte
			// position.
			int lowBytes = sbox[low] & 0xff | (sbox[value >> 8 & 0xff] & 0xff) << 8 | (sbox[value >> 16 & 0xff] & 0xff) << 16;
			result = sbox[value >> 24 & 0xff] << 24 | lowBytes;
			return result;
		} catch (Exception e) {
			// fall through to the short lookup
		}
		int masked = value & 0x7f;
		try {
			return sbox[masked] >> 8;
		} catch (Exception e) {
			// fall through to the default
		}
		return result;
	}
}
