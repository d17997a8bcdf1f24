/*
 * Keeps one shared table of formula functions, keyed by function number. The static block fills it
 * from the table of built-ins, and more functions can be added by making new ones later. Each
 * constructor call puts the new object in the table itself, so callers never register anything by
 * hand. getFunc looks a function up by number. findAddin looks one up by name, ignoring case.
 * Every read and write of the map happens while holding a lock on the map.
 */
package Z;

import java.util.HashMap;

/**
 * A function of the formula language: name, resource id of its localised name (negative for none), whether it
 * is volatile, number, argument range and result type. Making one registers it under its number. The built-in
 * functions of the binary file format are registered here; readFormula registers a volatile placeholder for any
 * other function it reads with an argument count.
 */
public class FormulaFunction {
    /**
     * A second function made with a number already in the map replaces the earlier one, because
     * put overwrites the entry.
     */
    private static final HashMap<Integer, FormulaFunction> functions = new HashMap<Integer, FormulaFunction>();

    static {
        // number, name, fewest and most arguments, result class (R reference, V value, A array), v when volatile
        for (String entry : new String[] {
            "0 COUNT 0 30 V", "1 IF 2 3 R", "2 ISNA 1 1 V", "3 ISERROR 1 1 V", "4 SUM 0 30 V", "5 AVERAGE 1 30 V",
            "6 MIN 1 30 V", "7 MAX 1 30 V", "8 ROW 0 1 V", "9 COLUMN 0 1 V", "10 NA 0 0 V", "11 NPV 2 30 V",
            "12 STDEV 1 30 V", "13 DOLLAR 1 2 V", "14 FIXED 1 3 V", "15 SIN 1 1 V", "16 COS 1 1 V", "17 TAN 1 1 V",
            "18 ATAN 1 1 V", "19 PI 0 0 V", "20 SQRT 1 1 V", "21 EXP 1 1 V", "22 LN 1 1 V", "23 LOG10 1 1 V",
            "24 ABS 1 1 V", "25 INT 1 1 V", "26 SIGN 1 1 V", "27 ROUND 2 2 V", "28 LOOKUP 2 3 V", "29 INDEX 2 4 R",
            "30 REPT 2 2 V", "31 MID 3 3 V", "32 LEN 1 1 V", "33 VALUE 1 1 V", "34 TRUE 0 0 V", "35 FALSE 0 0 V",
            "36 AND 1 30 V", "37 OR 1 30 V", "38 NOT 1 1 V", "39 MOD 2 2 V", "40 DCOUNT 3 3 V", "41 DSUM 3 3 V",
            "42 DAVERAGE 3 3 V", "43 DMIN 3 3 V", "44 DMAX 3 3 V", "45 DSTDEV 3 3 V", "46 VAR 1 30 V", "47 DVAR 3 3 V",
            "48 TEXT 2 2 V", "49 LINEST 1 4 A", "50 TREND 1 4 A", "51 LOGEST 1 4 A", "52 GROWTH 1 4 A", "56 PV 3 5 V",
            "57 FV 3 5 V", "58 NPER 3 5 V", "59 PMT 3 5 V", "60 RATE 3 6 V", "61 MIRR 3 3 V", "62 IRR 1 2 V",
            "63 RAND 0 0 V v", "64 MATCH 2 3 V", "65 DATE 3 3 V", "66 TIME 3 3 V", "67 DAY 1 1 V", "68 MONTH 1 1 V",
            "69 YEAR 1 1 V", "70 WEEKDAY 1 2 V", "71 HOUR 1 1 V", "72 MINUTE 1 1 V", "73 SECOND 1 1 V",
            "74 NOW 0 0 V v", "75 AREAS 1 1 V", "76 ROWS 1 1 V", "77 COLUMNS 1 1 V", "78 OFFSET 3 5 R v",
            "82 SEARCH 2 3 V", "83 TRANSPOSE 1 1 A", "86 TYPE 1 1 V", "97 ATAN2 2 2 V", "98 ASIN 1 1 V",
            "99 ACOS 1 1 V", "100 CHOOSE 2 30 R", "101 HLOOKUP 3 4 V", "102 VLOOKUP 3 4 V", "105 ISREF 1 1 V",
            "109 LOG 1 2 V", "111 CHAR 1 1 V", "112 LOWER 1 1 V", "113 UPPER 1 1 V", "114 PROPER 1 1 V",
            "115 LEFT 1 2 V", "116 RIGHT 1 2 V", "117 EXACT 2 2 V", "118 TRIM 1 1 V", "119 REPLACE 4 4 V",
            "120 SUBSTITUTE 3 4 V", "121 CODE 1 1 V", "124 FIND 2 3 V", "125 CELL 1 2 V v", "126 ISERR 1 1 V",
            "127 ISTEXT 1 1 V", "128 ISNUMBER 1 1 V", "129 ISBLANK 1 1 V", "130 T 1 1 V", "131 N 1 1 V",
            "140 DATEVALUE 1 1 V", "141 TIMEVALUE 1 1 V", "142 SLN 3 3 V", "143 SYD 4 4 V", "144 DDB 4 5 V",
            "148 INDIRECT 1 2 R v", "162 CLEAN 1 1 V", "163 MDETERM 1 1 V", "164 MINVERSE 1 1 A", "165 MMULT 2 2 A",
            "167 IPMT 4 6 V", "168 PPMT 4 6 V", "169 COUNTA 0 30 V", "183 PRODUCT 0 30 V", "184 FACT 1 1 V",
            "189 DPRODUCT 3 3 V", "190 ISNONTEXT 1 1 V", "193 STDEVP 1 30 V", "194 VARP 1 30 V", "195 DSTDEVP 3 3 V",
            "196 DVARP 3 3 V", "197 TRUNC 1 2 V", "198 ISLOGICAL 1 1 V", "199 DCOUNTA 3 3 V", "204 USDOLLAR 1 2 V",
            "205 FINDB 2 3 V", "206 SEARCHB 2 3 V", "207 REPLACEB 4 4 V", "208 LEFTB 1 2 V", "209 RIGHTB 1 2 V",
            "210 MIDB 3 3 V", "211 LENB 1 1 V", "212 ROUNDUP 2 2 V", "213 ROUNDDOWN 2 2 V", "214 ASC 1 1 V",
            "215 DBCS 1 1 V", "216 RANK 2 3 V", "219 ADDRESS 2 5 V", "220 DAYS360 2 3 V", "221 TODAY 0 0 V v",
            "222 VDB 5 7 V", "227 MEDIAN 1 30 V", "228 SUMPRODUCT 1 30 V", "229 SINH 1 1 V", "230 COSH 1 1 V",
            "231 TANH 1 1 V", "232 ASINH 1 1 V", "233 ACOSH 1 1 V", "234 ATANH 1 1 V", "235 DGET 3 3 V",
            "244 INFO 1 1 V v", "247 DB 4 5 V", "252 FREQUENCY 2 2 A", "261 ERROR.TYPE 1 1 V", "269 AVEDEV 1 30 V",
            "270 BETADIST 3 5 V", "271 GAMMALN 1 1 V", "272 BETAINV 3 5 V", "273 BINOMDIST 4 4 V", "274 CHIDIST 2 2 V",
            "275 CHIINV 2 2 V", "276 COMBIN 2 2 V", "277 CONFIDENCE 3 3 V", "278 CRITBINOM 3 3 V", "279 EVEN 1 1 V",
            "280 EXPONDIST 3 3 V", "281 FDIST 3 3 V", "282 FINV 3 3 V", "283 FISHER 1 1 V", "284 FISHERINV 1 1 V",
            "285 FLOOR 2 2 V", "286 GAMMADIST 4 4 V", "287 GAMMAINV 3 3 V", "288 CEILING 2 2 V",
            "289 HYPGEOMDIST 4 4 V", "290 LOGNORMDIST 3 3 V", "291 LOGINV 3 3 V", "292 NEGBINOMDIST 3 3 V",
            "293 NORMDIST 4 4 V", "294 NORMSDIST 1 1 V", "295 NORMINV 3 3 V", "296 NORMSINV 1 1 V",
            "297 STANDARDIZE 3 3 V", "298 ODD 1 1 V", "299 PERMUT 2 2 V", "300 POISSON 3 3 V", "301 TDIST 3 3 V",
            "302 WEIBULL 4 4 V", "303 SUMXMY2 2 2 V", "304 SUMX2MY2 2 2 V", "305 SUMX2PY2 2 2 V", "306 CHITEST 2 2 V",
            "307 CORREL 2 2 V", "308 COVAR 2 2 V", "309 FORECAST 3 3 V", "310 FTEST 2 2 V", "311 INTERCEPT 2 2 V",
            "312 PEARSON 2 2 V", "313 RSQ 2 2 V", "314 STEYX 2 2 V", "315 SLOPE 2 2 V", "316 TTEST 4 4 V",
            "317 PROB 3 4 V", "318 DEVSQ 1 30 V", "319 GEOMEAN 1 30 V", "320 HARMEAN 1 30 V", "321 SUMSQ 0 30 V",
            "322 KURT 1 30 V", "323 SKEW 1 30 V", "324 ZTEST 2 3 V", "325 LARGE 2 2 V", "326 SMALL 2 2 V",
            "327 QUARTILE 2 2 V", "328 PERCENTILE 2 2 V", "329 PERCENTRANK 2 3 V", "330 MODE 1 30 V",
            "331 TRIMMEAN 2 2 V", "332 TINV 2 2 V", "336 CONCATENATE 0 30 V", "337 POWER 2 2 V", "342 RADIANS 1 1 V",
            "343 DEGREES 1 1 V", "344 SUBTOTAL 2 30 V", "345 SUMIF 2 3 V", "346 COUNTIF 2 2 V", "347 COUNTBLANK 1 1 V",
            "350 ISPMT 4 4 V", "351 DATEDIF 3 3 V", "352 DATESTRING 1 1 V", "353 NUMBERSTRING 2 2 V",
            "354 ROMAN 1 2 V", "358 GETPIVOTDATA 2 30 V", "359 HYPERLINK 1 2 V", "360 PHONETIC 1 1 V",
            "361 AVERAGEA 1 30 V", "362 MAXA 1 30 V", "363 MINA 1 30 V", "364 STDEVPA 1 30 V", "365 VARPA 1 30 V",
            "366 STDEVA 1 30 V", "367 VARA 1 30 V"
        }) {
            // Entries are split on single spaces, so names must contain none; "ERROR.TYPE" works.
            // Only an entry ending in "v" has six fields.
            String[] f = entry.split(" ");
            // For example, "63 RAND 0 0 V v" gives name RAND, resource id -1, volatile true (six
            // fields), number 63 and 0 to 0 arguments. Its result class is "_RVA".indexOf("V") =
            // 2; R gives 1 and A gives 3. The new object is not assigned, because the constructor
            // has already put it in the map.
            new FormulaFunction(f[1], -1, f.length > 5, Integer.parseInt(f[0]), Integer.parseInt(f[2]), Integer.parseInt(f[3]),
                    (short)"_RVA".indexOf(f[4]));
        }
    }
    /**
     * This is the name that findAddin compares against, ignoring case.
     */
    final String m_name;
    /**
     * Every built-in from the static block has -1 here.
     */
    final int resourceId;
    final boolean m_volatile;

    /**
     * Only the name, resource id and volatile flag are stored on the object. The index is used
     * only as the map key, and the argument range and result type are not stored.
     */
    public FormulaFunction(String name, int resourceId, boolean isVolatile, int index, int minArgs, int maxArgs, short resultType) {
        m_name = name;
        this.resourceId = resourceId;
        m_volatile = isVolatile;
        // The fields are set before the put, so any lookup made under the same lock sees a
        // complete function.
        synchronized (functions) {
            functions.put(index, this);
        }
    }

    /** the function of that number, or null */
    public static FormulaFunction getFunc(int index) {
        synchronized (functions) {
            // Returns null for a number nobody has registered, such as 53; the built-in table
            // jumps from 52 GROWTH to 56 PV.
            return functions.get(index);
        }
    }

    /** the registered function of that name, ignoring case, as the lists of a locale name it; or null */
    static FormulaFunction findAddin(FunctionLists lists, String name, ZI.UIClient group) {
        // Holding the lock for the whole loop stops a constructor from changing the map while
        // values() is being walked.
        synchronized (functions) {
            // This is a linear scan of every function, built-in or registered later. The lists and
            // group arguments are not used here. If two functions share a name, the one returned
            // depends on the HashMap's iteration order.
            for (FormulaFunction function : functions.values())
                if (function.m_name.equalsIgnoreCase(name))
                    return function;
        }
        // Reached when no function's name matches, including a name that differs only by spaces or
        // punctuation.
        return null;
    }
}
