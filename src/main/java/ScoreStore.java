/*
 * Keeps unlocked and the five name and score pairs, best first, in one RMS record. The constructor
 * reads it once, and each save() first ranks any pending entry into the arrays, then writes the
 * whole table back. The record holds unlocked as an int, then each name as UTF followed by its
 * score as an int, and both methods must keep that order.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The local top 5, best first, and whether start option "O'yin" is unlocked, kept in one RMS
 * record. entry ("name::score::country::") is set just before save() puts it in its place.
 */
final class ScoreStore
{
	private static final String STORE = "DareDevil240";
	String[] names = {"", "", "", "", ""};
	int[] scores = new int[5];
	int unlocked;
	String entry;

	ScoreStore()
	{
		try
		{
			RecordStore store = RecordStore.openRecordStore(STORE, true);
			// With no record yet, or if reading throws, the fields keep their empty defaults and
			// the exception is only printed.
			if (store.getNumRecords() > 0)
			{
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
				unlocked = in.readInt();
				for (int i = 0; i < 5; i++)
				{
					names[i] = in.readUTF();
					scores[i] = in.readInt();
				}
			}
			store.closeRecordStore();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	void save()
	{
		if (entry != null)
		{
			int split = entry.indexOf("::");
			String name = entry.substring(0, split);
			int score = Integer.parseInt(entry.substring(split + 2, entry.indexOf("::", split + 2)));
			// The entry is cleared before ranking, so a later save() without a new entry only
			// rewrites the record.
			entry = null;

			for (int i = 0; i < 5; i++)
			{
				// Strictly greater, so a tie goes below the score it equals. Example: 900, 800,
				// 700, 600, 400 with 450 stops at i 4, copies nothing and overwrites 400; 399
				// beats none and is not entered.
				if (score > scores[i])
				{
					System.arraycopy(names, i, names, i + 1, 4 - i);
					System.arraycopy(scores, i, scores, i + 1, 4 - i);
					names[i] = name;
					scores[i] = score;
					break;
				}
			}
		}

		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(unlocked);
			for (int i = 0; i < 5; i++)
			{
				out.writeUTF(names[i]);
				out.writeInt(scores[i]);
			}

			byte[] data = bytes.toByteArray();
			RecordStore store = RecordStore.openRecordStore(STORE, true);
			// Only record 1 is ever written, so once it exists it is updated in place.
			if (store.getNumRecords() > 0)
			{
				store.setRecord(1, data, 0, data.length);
			}
			else
			{
				store.addRecord(data, 0, data.length);
			}
			store.closeRecordStore();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
