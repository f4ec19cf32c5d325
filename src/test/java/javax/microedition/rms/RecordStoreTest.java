/*
 * Checks that a record store's records, reopened by name, keep their order after a delete and an
 * add, with the later records moving down to fill the deleted id.
 */
package javax.microedition.rms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

public class RecordStoreTest {

    private static final String NAME = "RecordStoreTest";

    /**
     * Deleting the store after each test keeps a rerun from finding earlier records.
     */
    @After
    public void deleteStore() throws Exception {
        RecordStore.deleteRecordStore(NAME);
    }

    @Test
    public void recordsAfterADeletedOneStayAfterAnAddAndAReopen() throws Exception {
        RecordStore rs = RecordStore.openRecordStore(NAME, true);
        for (byte b = 1; b <= 3; b++) rs.addRecord(new byte[] {b}, 0, 1);
        // Ids 1 to 3 hold bytes 1 to 3; deleting id 2 and adding byte 4 must leave 1, 3 and 4 at
        // ids 1 to 3.
        rs.deleteRecord(2);
        rs.addRecord(new byte[] {4}, 0, 1);

        RecordStore again = RecordStore.openRecordStore(NAME, false);
        assertEquals(3, again.getNumRecords());
        assertArrayEquals(new byte[] {1}, again.getRecord(1));
        assertArrayEquals(new byte[] {3}, again.getRecord(2));
        assertArrayEquals(new byte[] {4}, again.getRecord(3));
    }
}
