/**
 * Rewrites the PLTE entries of a PNG, so that one indexed image gives several colour variants.
 */
final class PaletteRemapper
{
	static byte[] remap(byte[] png, int[] palette)
	{
		byte[] out = new byte[png.length];
		System.arraycopy(png, 0, out, 0, png.length);

		// Chunks follow the 8-byte signature: length, type, data, CRC of type and data.
		for (int pos = 8; pos + 12 <= out.length; pos += 12 + readInt(out, pos))
		{
			int length = readInt(out, pos);

			if (out[pos + 4] == 'P' && out[pos + 5] == 'L' && out[pos + 6] == 'T' && out[pos + 7] == 'E')
			{
				for (int i = 0; i < length / 3 && i < palette.length; i++)
				{
					out[pos + 8 + i * 3] = (byte)(palette[i] >> 16);
					out[pos + 9 + i * 3] = (byte)(palette[i] >> 8);
					out[pos + 10 + i * 3] = (byte)palette[i];
				}

				int crc = ~0;
				for (int i = pos + 4; i < pos + 8 + length; i++)
				{
					crc ^= out[i] & 0xFF;
					for (int k = 0; k < 8; k++)
					{
						crc = (crc >>> 1) ^ (0xEDB88320 & -(crc & 1));
					}
				}

				crc = ~crc;
				for (int i = 0; i < 4; i++)
				{
					out[pos + 8 + length + i] = (byte)(crc >> (24 - i * 8));
				}
				break;
			}
		}

		return out;
	}

	private static int readInt(byte[] data, int pos)
	{
		return ((data[pos] & 0xFF) << 24) | ((data[pos + 1] & 0xFF) << 16) | ((data[pos + 2] & 0xFF) << 8) | (data[pos + 3] & 0xFF);
	}
}
