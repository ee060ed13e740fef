package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * One record per store, serialised by the subclass through readFrom and writeTo.
 */
public abstract class PersistentRecord {
	private String storeName;
	private int recordId;
	private boolean newRecord;

	public PersistentRecord(String storeName) {
		this.storeName = storeName;
	}

	/**
	 * Synchronized with save. Returns true when defaults were used: an empty store makes
	 * nextRecordId throw, as does any read failure, and both reset to defaults. Only an empty
	 * store marks the record new; a record that cannot be read is overwritten by the next save.
	 */
	public final synchronized boolean load() throws Exception {
		RecordStore recordStore = null;
		this.newRecord = true;
		try {
			recordStore = RecordStore.openRecordStore(this.storeName, true);

			RecordEnumeration recEnum = recordStore.enumerateRecords(null, null,
					true);

			// Only the first enumerated record is read.
			recordId = recEnum.nextRecordId();
			this.newRecord = false;
			byte[] b = recordStore.getRecord(recordId);
			DataInputStream input = new DataInputStream(new ByteArrayInputStream(b));
			readFrom(input);
			recordStore.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
			// Closed before the defaults are set, as setting them may save them.
			closeAfterError(recordStore);
			resetDefaults();
			return true;
		}
		return false;
	}

	/** Closes a store left open by a failure; a store that never opened is skipped. */
	private static void closeAfterError(RecordStore recordStore) {
		try {
			recordStore.closeRecordStore();
		} catch (Exception closed) {
		}
	}

	public abstract void resetDefaults() throws Exception;

	/**
	 * Errors are printed and swallowed; the in-memory values stay as they are either way.
	 */
	public final synchronized void save() {
		RecordStore recordStore = null;
		try {
			recordStore = RecordStore.openRecordStore(this.storeName, true);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(baos);
			writeTo(out);
			byte[] b = baos.toByteArray();

			// the first save after loading an empty store adds the record instead of overwriting it
			if (newRecord) {
				recordId = recordStore.addRecord(b, 0, b.length);
				newRecord = false;
			} else {
				recordStore.setRecord(recordId, b, 0, b.length);
			}
			recordStore.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
			closeAfterError(recordStore);
		}
	}

	public abstract void readFrom(DataInputStream in)
			throws Exception;

	public abstract void writeTo(DataOutputStream out)
			throws Exception;
}
