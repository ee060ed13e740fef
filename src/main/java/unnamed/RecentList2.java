/*
 * Keeps a sorted, duplicate-free list of strings, each with the time it was added, persisted under
 * a record name built from the slot. add inserts in order, drops the entry with the oldest time
 * once the size reaches maxSize, and then saves. readFrom and writeTo use a count followed by
 * pairs of a UTF string and a long time. An empty read or a reset refills the list with the
 * default entry.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

/**
 * Two persistent parallel vectors (entries, timestamps) that contain a list of Strings and long
 * timestamps.
 */
public final class RecentList2
  extends PersistentRecord {
  private Vector entries = new Vector();

  private Vector timestamps = new Vector();

  private int maxSize;

  private String defaultEntry;

  public int slot;

  public RecentList2(int slot, int maxSize, String defaultEntry) {
    super("NavFunProrecent" + slot);
    this.maxSize = maxSize;
    this.defaultEntry = defaultEntry;
    // add runs and saves before slot is assigned; the record name already carries the slot from
    // the super call.
    this.add(defaultEntry);
    this.slot = slot;
  }

  public final int count() {
    return entries.size();
  }

  /**
   * Return the nth item.
   * 
   * @param index
   *          n
   * @return some String in this RecentList2
   */
  public final String getEntry(int index) {
    return (String) entries.elementAt(index);
  }

  /**
   * Add a String to this list, updating any saved data.
   * 
   * @param entry
   *          entry to add
   */
  public final void add(String entry) {
    insertSorted(entry);
    // The check follows the insert, so the list keeps at most maxSize-1 entries: with maxSize 5, a
    // fifth entry triggers a removal back to 4.
    if (entries.size() >= maxSize) {
      removeOldest();
    }

    save();
  }

  private void insertSorted(String entry) {
    int i = 0;
    for (; i < entries.size(); ++i) {
      String existing = (String) entries.elementAt(i);
      // Comparison is lexicographic; a duplicate is not inserted and keeps its original timestamp.
      if (entry.compareTo(existing) == 0) {
        // already there
        return;
      } else if (entry.compareTo(existing) < 0) {
        break;
      }
    }
    entries.insertElementAt(entry, i);
    timestamps.insertElementAt(new Long(System.currentTimeMillis()), i);
  }

  private void removeOldest() {
    // Assumes a non-empty list; the strict comparison keeps the lowest index when times tie.
    long oldest = ((Long) timestamps.elementAt(0)).longValue();
    int at = 0;
    for (int i = 0; i < timestamps.size(); i++) {
      long time;
      if ((time = ((Long) timestamps.elementAt(i)).longValue()) < oldest) {
        oldest = time;
        at = i;
      }
    }
    entries.removeElementAt(at);
    timestamps.removeElementAt(at);
  }

  public final void readFrom(DataInputStream in)
    throws Exception {
    entries.removeAllElements();
    timestamps.removeAllElements();

    // Entries are read back in stored order without re-sorting or a size check against maxSize.
    int count = in.readInt();
    for (int i = 0; i < count; i++) {
      String entry = in.readUTF();
      Long date = new Long(in.readLong());
      entries.addElement(entry);
      timestamps.addElement(date);
    }
    // An empty stored list gets the default entry, and add saves it again.
    if (count == 0) {
      this.add(defaultEntry);
    }
  }

  public final void writeTo(DataOutputStream out)
    throws Exception {
    out.writeInt(entries.size());
    for (int i = 0; i < entries.size(); ++i) {
      String zz = (String) entries.elementAt(i);
      out.writeUTF(zz);
      long t = ((Long) timestamps.elementAt(i)).longValue();
      out.writeLong(t);
    }
  }

  public final void resetDefaults()
    throws Exception {
    entries.removeAllElements();
    timestamps.removeAllElements();
    add(defaultEntry);
  }
}
