package R;

/** A consolidation range (DCONREF, DCONNAME or DCONBIN). */
public interface ConsolidationRange {
}
