package ZI;

/** An array of cell values, m_rows[row][column]. */
public class ValueArray {
    public CellValue[][] m_rows = new CellValue[0][0];

    /** sets the size, every cell an empty value */
    public void setSize(int rows, int cols) {
        m_rows = new CellValue[rows][cols];
        for (CellValue[] row : m_rows)
            for (int c = 0; c < cols; c++)
                row[c] = new CellValue();
    }

    public CellValue[] getRow(int row) {
        return m_rows[row];
    }

    public int getColCount() {
        return m_rows.length == 0 ? 0 : m_rows[0].length;
    }
}
