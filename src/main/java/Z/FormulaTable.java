package Z;

import java.util.Arrays;

/**
 * The builder's shared formulas, hashed by their tokens as the product's own file type writes them: buckets
 * chained through FormulaImpl.m_next. The formula table record (63475) holds the used ones.
 */
class FormulaTable {
    int bucketCount = 256;
    FormulaImpl[] buckets = new FormulaImpl[bucketCount];
    private final FormulaBuilder m_builder;
    private FormulaRecords m_keys;

    FormulaTable(FormulaBuilder builder) {
        m_builder = builder;
    }

    /** the formula equal to ei, or ei itself, added */
    FormulaImpl intern(FormulaImpl formula) {
        if (m_keys == null)
            m_keys = new FormulaRecords(m_builder, null, (short) 3, false);
        m_keys.prepareFormula(formula, 0, 0, 0x2000, 0);
        byte[] key = Arrays.copyOf(m_keys.getPostfix(), m_keys.getTotalSize());
        int bucket = (Arrays.hashCode(key) & 0x7FFFFFFF) % bucketCount;
        for (FormulaImpl e = buckets[bucket]; e != null; e = e.m_next) {
            if (Arrays.equals(e.m_key, key))
                return e;
        }
        formula.m_key = key;
        formula.m_next = buckets[bucket];
        return buckets[bucket] = formula;
    }

    /** drops the numbers and marks of the last write */
    void setNewIndexToUnused() {
        for (FormulaImpl chain : buckets)
            for (FormulaImpl e = chain; e != null; e = e.m_next)
                e.unuse();
    }

    /** numbers the used formulas in bucket order; returns how many */
    int setNewUsedIndexes() {
        int count = 0;
        for (FormulaImpl chain : buckets)
            for (FormulaImpl e = chain; e != null; e = e.m_next)
                if (e.isUsedIndexFlag())
                    e.setLegacyNewIndex(count++);
        return count;
    }
}
