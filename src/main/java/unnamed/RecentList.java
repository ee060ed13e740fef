/*
 * Holds five recent-entry lists keyed by slot, each created with a maximum size of ten and a
 * default entry, and reloads all of them through refreshAll.
 */
package unnamed;

public final class RecentList {
  
  // slot, maximum size, default entry
  private RecentList2[] recentItems = new RecentList2[] {
      new RecentList2(0,10, "info@company.example"),
      new RecentList2(1,10, "Hi"),
      new RecentList2(2,10, "Hi"),
      new RecentList2(3,10, "Kalverstraat, Amsterdam"),
      new RecentList2(4,10, "Pizza")};

  /**
   * Linear search by slot; an unknown slot goes to Assertions.check, and null is returned if that
   * call returns.
   */
  public final RecentList2 findItem(int slot) throws Exception {
    for (int i = 0; i < recentItems.length; i++) {
      if (recentItems[i].slot == slot) {
        return recentItems[i];
      }
    } // end for

    Assertions.check(false,"getRecentList, Cannot find " + slot);
    return null;
  } // end findItem

  public final void refreshAll() throws Exception {
    for (int i = 0; i < recentItems.length; i++) {
      recentItems[i].load();
    } // end for
  } // end refreshAll
  
} // end RecentList
