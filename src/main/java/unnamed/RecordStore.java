/*
 * Declares a persistent store of resource records keyed by a string id. It has methods to add
 * entries and download records, update a record's timestamp or flag, and look records up or check
 * their presence and deletion state.
 */
package unnamed;

public interface RecordStore {
    void insertEntry(String resId, int type, String name, int size,
                     long timestamp, long modified, boolean flag1, int flag2,
                     String path, String url);

    void updateTimestamp(String resId, String path, long timestamp);

    /**
     * Keyed by taskId rather than resId; partNames is passed as a single string.
     */
    void insertDownload(String taskId, String filePath, String url, String icon,
                        String thumb, int ten, String partNames);

    void updateFlag(String resId, String name, String path, boolean flag);

    boolean contains(String resId);

    StoredRecord query(String resId);

    boolean isDeleted(String resId);

    boolean exists(String resId);
}
