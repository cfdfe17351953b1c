/*
 * Loads packed resource files from the class path into numbered slots of a shared table, then
 * hands out images and localized strings from it. loadResourceFile fills slots, and unloadSlot and
 * unloadRange release them. The image helpers return zero sizes or draw nothing when an entry is
 * not loaded. loadStrings must run before getString, since it points the string table at the slot
 * of the chosen language. The record helpers keep a single record per named store, which
 * readRecord returns and writeRecord adds or overwrites.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Shared store of loaded resources. Each top-level slot is lazily created as an Object array sized
 * from AppConstants.RES_ENTRY_COUNTS and holds images or strings by entry index.
 */
public class ResourceCache implements AppConstants
{

    public static final int IMAGE_SLOT_0 = 0;

    public static final int IMAGE_SLOT_1 = 1;

    public static final int IMAGE_SLOT_2 = 2;

    public static final int IMAGE_SLOT_3 = 3;

    public static final int IMAGE_SLOT_4 = 4;

    public static final int IMAGE_SLOT_5 = 5;

    public static final int IMAGE_SLOT_6 = 6;

    public static final int IMAGE_SLOT_7 = 7;

    public static final int IMAGE_SLOT_8 = 8;

    public static final int IMAGE_SLOT_9 = 9;

    public static final int IMAGE_SLOT_10 = 10;

    public static final int STRING_SLOT_0 = 0;

    public static final int STRING_SLOT_1 = 1;

    /**
     * Indexed by the slot number stored in each resource file. An entry stays null until a file
     * fills it, and again after unloadSlot.
     */
    public static Object[] resourceSlots = new Object[15];

    /**
     * String entries of the current language's slot, set only by loadStrings.
     */
    private static Object strings[];

    private static int slotSizes[] = AppConstants.RES_ENTRY_COUNTS;

    /**
     * Reads /s followed by the id, e.g. /s3 for id 3. Each object names its slot, entry index and
     * type: 0 is an image, 1 is a UTF string, and any other type stores null in its entry. A slot
     * array is allocated on first use with the length from RES_ENTRY_COUNTS.
     */
    public static final void loadResourceFile(int resourceId)
    {
        DataInputStream in = null;
        try
        {
            in = new DataInputStream("".getClass().getResourceAsStream("/s" + resourceId));
            // every resource file starts with this marker
            if(in.readInt() == 305419896)
            {
                int objectCount = in.readShort();
                for(int objectIndex = 0; objectIndex < objectCount; objectIndex++)
                {
                    int slotIndex = in.readShort();
                    int entryIndex = in.readShort();
                    int typeId = in.readByte();
                    Object resource = null;
                    switch(typeId)
                    {
                    case 0:
                        {
                            // image: 24-bit length followed by the encoded image data
                            int dataLength = in.readUnsignedByte() << 16 | in.readUnsignedShort();
                            byte resourceData[] = new byte[dataLength];
                            // read may return fewer bytes than requested, so it loops until the
                            // whole image is in the buffer.
                            for(int bytesRead = 0; bytesRead < dataLength; bytesRead += in.read(resourceData, bytesRead, dataLength - bytesRead));
                            resource = Image.createImage(resourceData, 0, dataLength);
                            resourceData = null;
                            break;
                        }

                    case 1:
                        resource = in.readUTF();
                        break;

                    default:
                        break;
                    }
                    if(resourceSlots[slotIndex] == null)
                        resourceSlots[slotIndex] = new Object[AppConstants.RES_ENTRY_COUNTS[slotIndex]];
                    ((Object[])resourceSlots[slotIndex])[entryIndex] = resource;
                }

                System.gc();
            }
        }
        catch(Throwable throwable)
        {
        }
        // Any error above is ignored, leaving entries already stored in place. If the stream was
        // never opened, the close attempt fails quietly here.
        try
        {
            in.close();
        }
        catch(Throwable throwable)
        {
        }
    }

    /**
     * Drops the whole slot so its images and strings can be collected; a later load allocates it
     * again.
     */
    public static final void unloadSlot(int slotIndex)
    {
        resourceSlots[slotIndex] = null;
        System.gc();
    }

    /**
     * Both ends are inclusive: (3, 5) unloads slots 3, 4 and 5.
     */
    public static final void unloadRange(int startSlot, int endSlot)
    {
        for(int index = startSlot; index <= endSlot; index++)
            unloadSlot(index);

    }

    /**
     * An unloaded slot, an index out of range or a non-image entry all give null instead of an
     * exception.
     */
    private static final Image getImage(int resourceId, int imageId)
    {
        try
        {
            return (Image)((Object[])resourceSlots[resourceId])[imageId];
        }
        catch(Exception exception)
        {
            return null;
        }
    }

    public static final int getImageWidth(int resourceId, int imageId)
    {
        Image image = getImage(resourceId, imageId);
        if(image != null)
            return image.getWidth();
        else
            return 0;
    }

    public static int getImageHeight(int resourceId, int imageId)
    {
        Image image = getImage(resourceId, imageId);
        if(image != null)
            return image.getHeight();
        else
            return 0;
    }

    /**
     * Anchor 20 is the MIDP TOP | LEFT anchor, so x and y give the image's top-left corner.
     */
    public static void drawImage(int resourceId, int imageId, Graphics g, int x, int y)
    {
        Image image = getImage(resourceId, imageId);
        if(image != null)
            g.drawImage(image, x, y, 20);
    }

    /**
     * Draws through the Nokia DirectGraphics extension with manipulation 8192, its horizontal
     * flip, at the same top-left anchor.
     */
    public static void drawImageDirect(int resourceId, int imageId, Graphics g, int x, int y)
    {
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        Image i = getImage(resourceId, imageId);
        if(i != null)
            dg.drawImage(i, x, y, 20, 8192);
    }

    /**
     * Starts with the first language, then compares the first two characters of the device locale
     * (e.g. "de-DE" becomes "de") with LANGUAGE_CODES. The loop does not stop early, so the last
     * match wins. The matching file is loaded, then strings points at its slot.
     */
    public static final void loadStrings()
    {
        int stringSlot = AppConstants.LANGUAGE_STRING_RESOURCES[0];
        int stringFile = AppConstants.LANGUAGE_SECONDARY_RESOURCES[0];
        String locale = System.getProperty("microedition.locale");
        if(locale != null)
        {
            locale = locale.substring(0, 2);
            for(int i = 0; i < AppConstants.LANGUAGE_CODES.length; i++)
                if(AppConstants.LANGUAGE_CODES[i].equals(locale))
                {
                    stringSlot = AppConstants.LANGUAGE_STRING_RESOURCES[i];
                    stringFile = AppConstants.LANGUAGE_SECONDARY_RESOURCES[i];
                }

        }
        loadResourceFile(stringFile);
        strings = (Object[])resourceSlots[stringSlot];
    }

    /**
     * Throws if loadStrings has not run or the index is outside the language's slot.
     */
    public static final String getString(int stringIndex)
    {
        return (String)strings[stringIndex];
    }

    /**
     * Opening with create set to true makes an empty store if none exists, and null is returned in
     * that case. Any record-store error is rethrown as IOException naming the record.
     */
    public static byte[] readRecord(String recordName)
        throws IOException
    {
        byte data[] = null;
        try
        {
            RecordStore recordstore = RecordStore.openRecordStore(recordName, true);
            RecordEnumeration recordenumeration = recordstore.enumerateRecords(null, null, false);
            if(recordstore.getNumRecords() >= 1)
                data = recordenumeration.nextRecord();
            recordstore.closeRecordStore();
            return data;
        }
        catch(Exception exception)
        {
            throw new IOException("read('" + recordName + "')");
        }
    }

    /**
     * Keeps one record per store: an empty store gets the data added, otherwise the first
     * enumerated record is overwritten. On failure the store is closed if it was opened, and
     * IOException is thrown.
     */
    public static void writeRecord(String recordName, byte data[])
        throws IOException
    {
        RecordStore recordstore = null;
        try
        {
            recordstore = RecordStore.openRecordStore(recordName, true);
            if(recordstore.getNumRecords() == 0)
            {
                recordstore.getNextRecordID();
                recordstore.addRecord(data, 0, data.length);
            } else
            {
                recordstore.setRecord((recordstore.enumerateRecords(null, null, false)).nextRecordId(), data, 0, data.length);
            }
            recordstore.closeRecordStore();
            return;
        }
        catch(Exception exception)
        {
            try
            {
                recordstore.closeRecordStore();
            }
            catch(Exception closeException)
            {
            }
            throw new IOException("write('" + recordName + "')");
        }
    }

    /**
     * Removes the entire named store rather than one record; failures become IOException.
     */
    public static void deleteRecord(String recordName)
        throws IOException
    {
        try
        {
            RecordStore.deleteRecordStore(recordName);
            return;
        }
        catch(Exception exception)
        {
            throw new IOException("write('" + recordName + "')");
        }
    }
}
