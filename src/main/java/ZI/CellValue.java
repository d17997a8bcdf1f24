package ZI;

/** A cell value: empty, a number, a boolean, a text or an error. */
public class CellValue implements Cloneable {
    public static final int EMPTY = 0, NUMBER = 1, BOOLEAN = 2, TEXT = 3, ERROR = 4;
    /** the error codes 1 to 7, as shown and as the binary file stores them */
    private static final String[] errorNames = { "#NULL!", "#DIV/0!", "#VALUE!", "#REF!", "#NAME?", "#NUM!", "#N/A" };
    private static final int[] excelErrors = { 0x00, 0x07, 0x0F, 0x17, 0x1D, 0x24, 0x2A };

    private int m_type;
    private double m_number;
    private boolean m_bool;
    private short m_error;
    private TextBuffer m_text;
    private boolean m_int;

    public int getType() {
        return m_type;
    }

    public void setValue(boolean value) {
        m_type = BOOLEAN;
        m_bool = value;
    }

    public void setValue(double value) {
        m_type = NUMBER;
        m_number = value;
        m_int = false;
    }

    /** sets the product's error code (1 #NULL! to 7 #N/A, others its own) */
    public void setError(short code) {
        m_type = ERROR;
        m_error = code;
    }

    /** sets an error from its code in the binary file */
    public void setExcelError(int code) {
        short error = 0;
        for (int i = 0; i < excelErrors.length; i++)
            if (excelErrors[i] == code)
                error = (short) (i + 1);
        setError(error);
    }

    /** makes the value an empty text and hands out its buffer */
    public TextBuffer makeEmptyText(int capacity) {
        m_type = TEXT;
        return m_text = new TextBuffer();
    }

    public double getNumber() {
        return m_type == NUMBER ? m_number : m_type == BOOLEAN && m_bool ? 1 : 0;
    }

    public boolean getBoolean() {
        return m_bool;
    }

    public short getError() {
        return m_error;
    }

    /** the error's code in the binary file */
    public int getExcelError() {
        return m_error >= 1 && m_error <= excelErrors.length ? excelErrors[m_error - 1] : excelErrors[2];
    }

    /** appends the value's display text */
    public TextBuffer getText(TextBuffer out, UIClient group) {
        switch (m_type) {
        case NUMBER:
            return out.append(m_number == (long) m_number ? Long.toString((long) m_number) : Double.toString(m_number));
        case BOOLEAN:
            return out.append(m_bool ? "TRUE" : "FALSE");
        case TEXT:
            return out.append(m_text.toString());
        case ERROR:
            return out.append(m_error >= 1 && m_error <= errorNames.length ? errorNames[m_error - 1] : "#VALUE!");
        }
        return out;
    }

    /** sets a number that the formula keeps as an integer */
    public void setValue(int value) {
        setValue((double) value);
        m_int = true;
    }

    /** whether the value is a number set as an integer */
    public boolean isInteger() {
        return m_type == NUMBER && m_int;
    }

    /** a copy of the value (a text shares its buffer) */
    public CellValue copy() {
        try {
            return (CellValue) clone();
        } catch (CloneNotSupportedException e) {
            throw new Error(e);
        }
    }
}
