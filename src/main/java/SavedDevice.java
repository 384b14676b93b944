/*
 * Keeps one Bluetooth device name and address in the record store "bluetoothdevice" as a single
 * record of two UTF strings, name first. save deletes every existing record before adding the new
 * one, so load reads only the first record it enumerates. clear removes the whole store, and EMPTY
 * holds empty strings so isEmpty reports true for it.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * A saved Bluetooth device.
 */
public final class SavedDevice {

    private String name;

    private String address;

    public final static SavedDevice EMPTY = new SavedDevice();

    public SavedDevice(String name, String address) {
        // Both values are required; either one null throws IllegalArgumentException.
        if ((address == null) || (name == null)) {
            throw new IllegalArgumentException("Invalid BluetoothDevice address");
        }
        this.name = name;
        this.address = address;
    }

    /**
     * Used only to build EMPTY.
     */
    private SavedDevice() {
        this.name = "";
        this.address = "";
    }

    public final String getName() {
        return name;
    }

    public final String getAddress() {
        return address;
    }

    public final String toString() {
        return name + "[" + address + "]";
    }

    /**
     * Only the address is tested; a device with a name but an empty address still counts as empty.
     */
    public final boolean isEmpty() {
        if (address.length() == 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns null when the store does not exist, when it holds no records, or when a record
     * cannot be read.
     */
    public static SavedDevice load() {
        RecordStore store = null;
        RecordEnumeration enumer = null;
        SavedDevice dev = null;

        try {
            // Passing false does not create the store, so a missing store throws a
            // RecordStoreException and gives null.
            store = RecordStore.openRecordStore("bluetoothdevice", false);

            enumer = store.enumerateRecords(null, null, false);
            if (enumer.hasNextElement()) {
                byte[] data = enumer.nextRecord();
                ByteArrayInputStream bis = new ByteArrayInputStream(data);
                DataInputStream dis = new DataInputStream(bis);
                // The read order must match the write order in save.
                String name = dis.readUTF();
                String address = dis.readUTF();
                dev = new SavedDevice(name, address);
            }
        } catch (RecordStoreException e) {
            dev = null;
        } catch (IOException e) {
            dev = null;
        } finally {
            // A close failure skips destroying the enumeration, and both failures are ignored.
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
                if (enumer != null) {
                    enumer.destroy();
                }
            } catch (RecordStoreException e) {
            }
        }

        return dev;
    }

    public static void save(SavedDevice dev) {
        RecordStore store = null;
        RecordEnumeration enumer = null;

        try {
            // Passing true creates the store on first save.
            store = RecordStore.openRecordStore("bluetoothdevice", true);

            enumer = store.enumerateRecords(null, null, false);
            // Clearing old records first keeps the store at one record at most.
            while (enumer.hasNextElement()) {
                int id = enumer.nextRecordId();
                store.deleteRecord(id);
            }

            // A null device leaves the store empty, so a later load returns null.
            if (dev != null) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(bos);
                dos.writeUTF(dev.name);
                dos.writeUTF(dev.address);
                byte[] b = bos.toByteArray();
                store.addRecord(b, 0, b.length);
            }
        } catch (IOException e) {
        } catch (RecordStoreException e) {
        } finally {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
                if (enumer != null) {
                    enumer.destroy();
                }
            } catch (RecordStoreException e) {
            }
        }
    }

    public static void clear() {
        try {
            RecordStore.deleteRecordStore("bluetoothdevice");
        } catch (RecordStoreException e) {
        }
    }
}
