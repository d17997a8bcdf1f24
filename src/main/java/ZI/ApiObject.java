package ZI;

/** Base of the product's API objects: the helpers that end a call with a SXException carrying an error code. */
public abstract class ApiObject {
    /** the code of a call that could not be carried out */
    public static final short GENERAL_ERROR = 1;
    /** the code of a call with a bad argument */
    public static final short BAD_ARGUMENT = 2;

    protected void throwBadArgument() throws SXException {
        throw new SXException(BAD_ARGUMENT);
    }

    protected void throwGeneralException() throws SXException {
        throw new SXException(GENERAL_ERROR);
    }

    protected void throwSXException(short code) throws SXException {
        throw new SXException(code);
    }
}
