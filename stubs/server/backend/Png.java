// Part of the stand-in for the app's backend server (BackendServer): a tiny PNG encoder and a QR code maker
// (byte mode, error level L, versions 1-5, mask 0) for the share link image.
package backend;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.function.IntBinaryOperator;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Png {
	private Png() {
	}

	static byte[] solid(int w, int h, int rgb) {
		return encode(w, h, (x, y) -> rgb);
	}

	/** RGB 8-bit PNG; rgb gives 0xRRGGBB for (x, y). */
	static byte[] encode(int w, int h, IntBinaryOperator rgb) {
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
				byte[] row = new byte[1 + 3 * w];
				for (int y = 0; y < h; y++) {
					for (int x = 0; x < w; x++) {
						int c = rgb.applyAsInt(x, y);
						row[1 + 3 * x] = (byte) (c >> 16);
						row[2 + 3 * x] = (byte) (c >> 8);
						row[3 + 3 * x] = (byte) c;
					}
					z.write(row);
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10 });
			chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).array());
			chunk(out, "IDAT", raw.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] d) throws IOException {
		DataOutputStream o = new DataOutputStream(out);
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(d);
		o.writeInt(d.length);
		o.write(t);
		o.write(d);
		o.writeInt((int) crc.getValue());
	}

	static byte[] qr(String text) {
		byte[] msg = text.getBytes(StandardCharsets.UTF_8);
		int[] dataCw = { 0, 19, 34, 55, 80, 108 }, ecCw = { 0, 7, 10, 15, 20, 26 };
		int v = 1;
		while (v <= 5 && msg.length + 2 > dataCw[v])
			v++;
		if (v > 5)
			throw new IllegalArgumentException("text too long for a QR code of version 1-5");
		int n = dataCw[v];
		byte[] cw = new byte[n + ecCw[v]];
		int[] pos = { 0 };
		put(cw, pos, 4, 4);
		put(cw, pos, msg.length, 8);
		for (byte b : msg)
			put(cw, pos, b & 0xFF, 8);
		pos[0] = (pos[0] + Math.min(4, n * 8 - pos[0]) + 7) / 8 * 8;
		for (int i = pos[0] / 8, p = 0xEC; i < n; i++, p ^= 0xEC ^ 0x11)
			cw[i] = (byte) p;
		System.arraycopy(rs(Arrays.copyOf(cw, n), ecCw[v]), 0, cw, n, ecCw[v]);

		int size = 17 + 4 * v;
		boolean[][] m = new boolean[size][size], f = new boolean[size][size];
		for (int[] c : new int[][] { { 3, 3 }, { size - 4, 3 }, { 3, size - 4 } })
			for (int dy = -4; dy <= 4; dy++)
				for (int dx = -4; dx <= 4; dx++) {
					int x = c[0] + dx, y = c[1] + dy, d = Math.max(Math.abs(dx), Math.abs(dy));
					if (x >= 0 && y >= 0 && x < size && y < size)
						set(m, f, x, y, d != 2 && d != 4);
				}
		for (int i = 8; i < size - 8; i++) {
			set(m, f, 6, i, i % 2 == 0);
			set(m, f, i, 6, i % 2 == 0);
		}
		if (v > 1)
			for (int dy = -2; dy <= 2; dy++)
				for (int dx = -2; dx <= 2; dx++)
					set(m, f, size - 7 + dx, size - 7 + dy, Math.max(Math.abs(dx), Math.abs(dy)) != 1);
		int fd = 1 << 3, r = fd << 10; // level L (01), mask 0
		for (int i = 14; i >= 10; i--)
			if ((r >> i & 1) != 0)
				r ^= 0x537 << (i - 10);
		int fmt = (fd << 10 | r) ^ 0x5412;
		for (int i = 0; i <= 5; i++)
			set(m, f, 8, i, bit(fmt, i));
		set(m, f, 8, 7, bit(fmt, 6));
		set(m, f, 8, 8, bit(fmt, 7));
		set(m, f, 7, 8, bit(fmt, 8));
		for (int i = 9; i < 15; i++)
			set(m, f, 14 - i, 8, bit(fmt, i));
		for (int i = 0; i < 8; i++)
			set(m, f, size - 1 - i, 8, bit(fmt, i));
		for (int i = 8; i < 15; i++)
			set(m, f, 8, size - 15 + i, bit(fmt, i));
		set(m, f, 8, size - 8, true);

		int i = 0;
		for (int right = size - 1; right >= 1; right -= 2) {
			if (right == 6)
				right = 5;
			for (int vert = 0; vert < size; vert++)
				for (int j = 0; j < 2; j++) {
					int x = right - j, y = ((right + 1) & 2) == 0 ? size - 1 - vert : vert;
					if (f[y][x])
						continue;
					if (i < cw.length * 8)
						m[y][x] = bit(cw[i >> 3], 7 - (i++ & 7));
					m[y][x] ^= (x + y) % 2 == 0;
				}
		}
		int s = 6, q = 4, w = (size + 2 * q) * s;
		return encode(w, w, (x, y) -> {
			int cx = x / s - q, cy = y / s - q;
			return cx >= 0 && cy >= 0 && cx < size && cy < size && m[cy][cx] ? 0 : 0xFFFFFF;
		});
	}

	private static boolean bit(int x, int i) {
		return (x >> i & 1) != 0;
	}

	private static void set(boolean[][] m, boolean[][] f, int x, int y, boolean dark) {
		m[y][x] = dark;
		f[y][x] = true;
	}

	private static void put(byte[] a, int[] pos, int val, int len) {
		for (int i = len - 1; i >= 0; i--, pos[0]++)
			if ((val >> i & 1) != 0)
				a[pos[0] >> 3] |= 0x80 >> (pos[0] & 7);
	}

	/** Reed-Solomon error correction bytes over GF(256), polynomial 0x11D. */
	private static byte[] rs(byte[] data, int deg) {
		int[] div = new int[deg], res = new int[deg];
		div[deg - 1] = 1;
		for (int i = 0, root = 1; i < deg; i++, root = mul(root, 2))
			for (int j = 0; j < deg; j++)
				div[j] = mul(div[j], root) ^ (j + 1 < deg ? div[j + 1] : 0);
		for (byte b : data) {
			int k = (b & 0xFF) ^ res[0];
			System.arraycopy(res, 1, res, 0, deg - 1);
			res[deg - 1] = 0;
			for (int j = 0; j < deg; j++)
				res[j] ^= mul(div[j], k);
		}
		byte[] out = new byte[deg];
		for (int j = 0; j < deg; j++)
			out[j] = (byte) res[j];
		return out;
	}

	private static int mul(int x, int y) {
		int z = 0;
		for (int i = 7; i >= 0; i--) {
			z = (z << 1) ^ ((z >>> 7) * 0x11D);
			z ^= ((y >>> i) & 1) * x;
		}
		return z;
	}
}
