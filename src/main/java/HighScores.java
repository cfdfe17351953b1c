/*
 * Loads the saved score table from a record store into four parallel arrays, then inserts each new
 * result in score order. After every insertion it rewrites the whole record. Only the first 20
 * entries are written, so lower results drop out on the next load.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * High-score table kept in descending score order and stored as one record: int count, then name,
 * killer, level and score per entry.
 */
public class HighScores
{

    public static final String RECORD_NAME = "highscores";

    public String names[];

    public byte killers[];

    public byte levels[];

    public int scores[];

    /**
     * Number of saved entries. After addEntry it is capped at 20, while the arrays can be longer.
     */
    public int count;

    public HighScores()
        throws IOException
    {
        // With no saved record the arrays start empty and count stays 0; a record-store failure
        // surfaces as IOException.
        byte data[] = ResourceCache.readRecord("highscores");
        if(data != null)
        {
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
            DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            count = dataInputStream.readInt();
            names = new String[count];
            killers = new byte[count];
            levels = new byte[count];
            scores = new int[count];
            for(int i = 0; i < count; i++)
            {
                names[i] = dataInputStream.readUTF();
                killers[i] = dataInputStream.readByte();
                levels[i] = dataInputStream.readByte();
                scores[i] = dataInputStream.readInt();
            }

        } else
        {
            names = new String[0];
            killers = new byte[0];
            levels = new byte[0];
            scores = new int[0];
        }
    }

    /**
     * Scans for the first entry with a lower score, so equal scores go after existing ones.
     * Example: scores 500, 300, 300, 100 and a new 300 give position 3. A score below every entry
     * gets position count.
     */
    public int addEntry(String name, byte killer, byte level, int score)
        throws IOException
    {
        int position = 0;
        int max = count;
        if(max > 0)
        {
            while(score <= scores[position] && ++position < max) ;
        }
        String newNames[] = new String[max + 1];
        byte newKillers[] = new byte[max + 1];
        byte newLevels[] = new byte[max + 1];
        int newScores[] = new int[max + 1];
        if(max > 0)
        {
            // Entries from position onward shift one slot right to make room; the earlier entries
            // are copied afterwards.
            System.arraycopy(names, position, newNames, position + 1, max - position);
            System.arraycopy(killers, position, newKillers, position + 1, max - position);
            System.arraycopy(levels, position, newLevels, position + 1, max - position);
            System.arraycopy(scores, position, newScores, position + 1, max - position);
        }
        newNames[position] = name;
        newKillers[position] = killer;
        newLevels[position] = level;
        newScores[position] = score;
        System.arraycopy(names, 0, newNames, 0, position);
        System.arraycopy(killers, 0, newKillers, 0, position);
        System.arraycopy(levels, 0, newLevels, 0, position);
        System.arraycopy(scores, 0, newScores, 0, position);
        names = newNames;
        killers = newKillers;
        levels = newLevels;
        scores = newScores;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        // A returned position of 20 or more means the entry was not written to the record.
        count = names.length;
        if(count > 20)
            count = 20;
        dataOutputStream.writeInt(count);
        for(int i = 0; i < count; i++)
        {
            dataOutputStream.writeUTF(names[i]);
            dataOutputStream.writeByte(killers[i]);
            dataOutputStream.writeByte(levels[i]);
            dataOutputStream.writeInt(scores[i]);
        }

        byte data[] = byteArrayOutputStream.toByteArray();
        ResourceCache.writeRecord("highscores", data);
        return position;
    }
}
