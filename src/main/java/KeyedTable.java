/**
 * Keyed table.
 * Stores rows of [key, primary, primaryFlag, secondary, secondaryFlag].
 * Used as a lookup/index structure.
 */
public class KeyedTable {
    short[][] rows;  // each row: [key, primary, primaryFlag, secondary, secondaryFlag]
    int size;
    int currentRow;

    public KeyedTable() {
        allocate(0);
    }

    /**
     * Add/update a row
     * @param row [key, primary, primaryFlag, secondary, secondaryFlag]
     * @param replaceOnDuplicate if true, reuse an existing row with the same key; if false, always append
     */
    public void put(short[] row, boolean replaceOnDuplicate) {
        if (replaceOnDuplicate) {
            int idx = indexOf(row[0]);
            if (idx >= 0) {
                // Fill in the secondary values only if they are still unset
                if (rows[idx][3] == -2) {
                    rows[idx][3] = row[3];
                    rows[idx][4] = row[4];
                }
                currentRow = idx;
                return;
            }
            // For a new key the current row points at the slot about to be appended.
            currentRow = size;
        }

        if (isFull()) {
            grow();
        }
        // Copies the row so the caller's array can be reused; the row must hold at least 5 values.
        System.arraycopy(row, 0, rows[size++], 0, 5);
    }

    /**
     * Add row with individual fields
     */
    public void putRow(short key, short primary, byte primaryFlag, short secondary, byte secondaryFlag, boolean update) {
        put(new short[]{key, primary, primaryFlag, secondary, secondaryFlag}, update);
    }

    /**
     * Set primary values for existing key, or create new entry
     */
    public void setPrimary(short key, short primary, byte flag) {
        int idx = indexOf(key);
        if (idx >= 0) {
            rows[idx][1] = primary;
            rows[idx][2] = flag;
        } else {
            putRow(key, primary, flag, (short)-2, (byte)-1, false);
        }
    }

    /**
     * Set secondary values for existing key, or create new entry
     */
    public void setSecondary(short key, short secondary, byte flag) {
        int idx = indexOf(key);
        if (idx >= 0) {
            rows[idx][3] = secondary;
            rows[idx][4] = flag;
        } else {
            putRow(key, (short)-1, (byte)-1, secondary, flag, false);
        }
    }

    /**
     * Find index of row with given key, scanning from the start
     * Returns -1 if not found (or if empty row sentinel found)
     */
    public int indexOf(short key) {
        for (int i = 0; i < rows.length; i++) {
            if (rows[i][0] == key) {
                return i;
            }
            if (rows[i][0] == -1) {
                return -1;
            }
        }
        return -1;
    }

    private boolean isFull() {
        return rows.length == size;
    }

    /**
     * Grows by one row per append, so building a table of n rows copies on every insert.
     */
    private void grow() {
        short[][] old = new short[rows.length][5];
        System.arraycopy(rows, 0, old, 0, rows.length);
        allocate(rows.length + 1);
        // Old rows are copied over the new array, leaving only the added last row set to -1.
        System.arraycopy(old, 0, rows, 0, old.length);
    }

    private void allocate(int n) {
        rows = new short[n][5];
        for (int i = 0; i < n; i++) {
            for (int j = 0; j < 5; j++) {
                rows[i][j] = -1;
            }
        }
    }

    // Accessors for current row
    public short getPrimary() { return rows[currentRow][1]; }
    public byte getPrimaryFlag() { return (byte)rows[currentRow][2]; }
    public short getSecondary() { return rows[currentRow][3]; }
    public byte getSecondaryFlag() { return (byte)rows[currentRow][4]; }
}
