import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Handles license management of software.
 * <p>
 * Keeps the installation date in the "lic" record store.
 */
public final class LicenseChecker {
    // Timestamp installation data
    private Date installDate = new java.util.Date();

    /**
     * Returns true if the application is licensed.
     */
    public static synchronized boolean isLicensed() {
    	return true;
    }

    /**
     * Returns true if the trial period has expired.
     */
    public static synchronized boolean isTrialExpired() {
    	return false;
    }

    /**
     * Reads the installation date, or stores the current date if none is saved yet.
     */
    private LicenseChecker() {
    	final java.util.Date today = new java.util.Date();

	    RecordStore rs = null;
	    RecordEnumeration re = null;

	    // The store is created if missing. Only its first record is ever read.
	    try {
	        // Open the record store
	        rs = RecordStore.openRecordStore("lic", true);
	        re = rs.enumerateRecords(null, null, false);

	        if (re.hasNextElement()) {
	            byte[] data = re.nextRecord();
	            ByteArrayInputStream bais = new ByteArrayInputStream(data);
	            DataInputStream dis = new DataInputStream(bais);
	            // The record holds a single long: the install time in milliseconds since the
	            // epoch, as written by writeLong below.
	            long time = dis.readLong();
	            this.installDate = new java.util.Date(time);
	        } else {
	            // No startup data found. Lets store the start dates.
	            ByteArrayOutputStream baos = new ByteArrayOutputStream();
	            DataOutputStream dos = new DataOutputStream(baos);
	            // Written only when the store is empty. Later constructions read the same value
	            // back, so the install date stays fixed.
	            this.installDate = new java.util.Date();
	            dos.writeLong(this.installDate.getTime());
	            byte[] rec = baos.toByteArray();
	            rs.addRecord(rec, 0, rec.length);
	        }
	        DebugLog.log("License installa data:" + this.installDate.toString());

	    } catch (IOException e) {
	        // Errors are only logged. installDate then keeps the current time from its field
	        // initializer.
	        DebugLog.logException(e);
	    } catch (RecordStoreException e) {
	        DebugLog.logException(e);
	        
	    } finally {
	    	try {
	    		if (rs != null) rs.closeRecordStore();
	    		if (re != null) re.destroy();
	    	} catch (RecordStoreException e) {
	    		DebugLog.logException(e);
	    	}
	    }
    }
}
