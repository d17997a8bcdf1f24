package Z;

import R.RecordWriter;
import R.ExternSheetEntry;
import R.Sheet;
import R.DefinedName;

import ZI.CellValue;
import ZI.ValueArray;
import ZI.Identifier;
import ZI.StringParser;

import java.io.File;
import java.io.IOException;

class FormulaRecords extends TokenCodec implements R.FileFormulas, R.ConsolidationRanges {
    FormulaBuilder builder;
    TokenBuilder tokens;
    SupBook curSupBook;
    SupBook localSupBook;
    ZI.SizedList supBooks;
    ZI.SizedList externSheets;
    ZI.SizedList oldRefs;
    Sheet currentSheet;
    ExternSheet readRef;
    ExternSheetEntry currentOldRef;
    ZI.SizedList sharedNames;
    ZI.SizedList sharedGroupings;
    ZI.SizedList sharedVNames;
    ZI.SizedList sharedVRefs;
    FunctionLists funcNames;
    int readLimit;
    int totalSize;
    int externSheetCount;
    int usedFormulaCount;
    int postfixSize;
    int endPos;
    byte[] formulaBuffer;
    public FormulaImpl[] m_formulas;
    CellValue cellValue;
    static CellValue errorValue;
    Token emptyToken;
    
    public ZI.Copyable newInstance(final ZI.CopyContext si) {
        throw new UnsupportedOperationException();
    }
    
    public void copy(final ZI.ListItem x_2, final ZI.CopyContext si) {
        throw new UnsupportedOperationException();
    }
    
    public byte[] getPostfix() {
        return this.data;
    }
    
    public int getPostfixSize() {
        return this.postfixSize;
    }
    
    public int getTotalSize() {
        return this.totalSize;
    }
    
    public boolean hadUnsupportedFeature() {
        return this.unsupported;
    }
    
    public int prepareFormula(final R.Formula formula, final int o, final int p, final int h, final int flags) {
        int result = 0;
        this.baseRow = o;
        this.baseCol = p;
        this.formulaFlags = h;
        if (this.data == null) {
            this.data = new byte[1024];
        }
        if (this.extraData != null) {
            this.extraData.position = 0;
        }
        final FormulaImpl ei = (FormulaImpl)formula;
        this.position = 0;
        if (ei.isAlwaysCalc() && !this.ownType) {
            this.putInt(281);
        }
        Token vc = ei.m_firstToken;
        do {
            if ((flags & vc.getWriteFlags()) != 0x0) {
                if ((flags & vc.getWriteDeleteFlags()) != 0x0) {
                    // discard everything written so far and write the error token instead
                    vc = this.emptyToken;
                    this.position = 0;
                    if (this.extraData != null) {
                        this.extraData.position = 0;
                    }
                    result = 2;
                }
                else {
                    result = 1;
                }
            }
            this.makeRoom(256);
            vc.write(this);
            this.tokenWritten(vc.m_next);
            for (int parens = vc.getParens(); parens > 0; --parens) {
                this.putByte(21);
            }
            vc = vc.m_next;
        } while (vc != null);
        this.postfixSize = (this.totalSize = this.position);
        if (this.extraData != null && this.extraData.position > 0) {
            final int extraSize = this.extraData.position;
            this.makeRoom(extraSize);
            this.putBytes(this.extraData.data, extraSize);
            this.totalSize += extraSize;
        }
        return result;
    }
    
    public void readExternName(final String name, final boolean flag, final int index) {
        final ExternName externName = new ExternName(this.builder);
        externName.flag = flag;
        if (this.curSupBook.addin) {
            final FormulaFunction addin = FormulaFunction.findAddin(this.funcNames, name, this.builder.m_group);
            externName.addin = addin;
            externName.name = ((addin == null || addin.resourceId < 0) ? name : FormulaResources.getResources(this.builder.m_group).getString(addin.resourceId));
        }
        else {
            externName.name = name;
        }
        externName.number = index;
        if (this.supBookLinks) {
            this.curSupBook.externNames.add(externName);
            externName.setLegacyNewIndex(this.localSupBook.externNames.makeNewIndex(externName));
        }
        else {
            this.currentOldRef.newExtName();
            this.currentOldRef.m_extNameIndex[this.currentOldRef.m_nExtNames - 1] = (short)this.curSupBook.externNames.makeNewIndex(externName);
        }
    }
    
    public void readExternSheet(final int size, final int index, final int supBookIndex, int firstSheet, int lastSheet) {
        if (this.externSheets == null) {
            this.externSheets = new ZI.SizedList(ExternSheet.class);
        }
        this.externSheets.setSize(size, true);
        final SupBook rc = (SupBook)this.supBooks.getObject(supBookIndex);
        if (rc.sheets.getSize() > 0) {
            if (firstSheet >= 0) {
                firstSheet = rc.getSupSheet(firstSheet).getLegacyNewIndex();
            }
            if (lastSheet >= 0) {
                lastSheet = rc.getSupSheet(lastSheet).getLegacyNewIndex();
            }
        }
        final ExternSheet fi = new ExternSheet(rc, firstSheet, lastSheet);
        this.externSheets.setObject(index, fi);
        fi.setLegacyNewIndex(this.builder.makeExternSheet(this.builder.getSupBook(rc.getLegacyNewIndex()), firstSheet, lastSheet).getLegacyNewIndex());
    }
    
    public Sheet getSheetFromOldIndex(final int index) {
        return this.book.findSheet(this.getExternEntry(index).m_sheetName);
    }
    
    public void readExternSheet(final Sheet currentSheet, final int supSheet, final ExternSheetEntry currentOldRef) {
        if (this.oldRefs == null) {
            this.oldRefs = new ZI.SizedList(ExternSheetEntry.class);
        }
        if (this.currentSheet != currentSheet) {
            this.oldRefs.clear();
        }
        this.currentSheet = currentSheet;
        this.currentOldRef = currentOldRef;
        int sheetIndex = supSheet;
        if (sheetIndex < 0) {
            sheetIndex = -2;
        }
        if (currentOldRef.m_eType == 4 || currentOldRef.m_eType == 2) {
            this.curSupBook = this.builder.makeSupBook(this.book, false, null, this.book);
            currentOldRef.m_nSupBook = this.curSupBook.getLegacyNewIndex();
            currentOldRef.m_nSupSheet = sheetIndex;
        }
        else if (currentOldRef.m_eType == 58) {
            this.curSupBook = this.builder.makeSupBook(null, true, null, this.book);
            currentOldRef.m_nSupBook = this.curSupBook.getLegacyNewIndex();
            currentOldRef.m_nSupSheet = sheetIndex;
        }
        else {
            R.Workbook book = this.book;
            if (currentOldRef.m_bookName.length() == 0 || (book = this.builder.books.findBook(currentOldRef.m_bookName)) != null) {
                book.findSheet(currentOldRef.m_sheetName);
            }
            this.curSupBook = this.builder.makeSupBook(book, false, currentOldRef.m_bookName, this.book);
            currentOldRef.m_nSupBook = this.curSupBook.getLegacyNewIndex();
            int resolvedSheet = sheetIndex;
            if (book != this.book) {
                resolvedSheet = this.curSupBook.makeSheetIndex(currentOldRef.m_sheetName);
            }
            currentOldRef.m_nSupSheet = resolvedSheet;
        }
        this.oldRefs.add(currentOldRef);
    }
    
    @Override
    public R.Formula readFormula(final byte[] data, final int offset, final int postfixLength, final int totalLength, final Sheet sheet, final int o, final int p, final int h) {
        int arrayRow1 = 0;
        int arrayCol1 = 0;
        int arrayRow2 = 0;
        int arrayCol2 = 0;
        final FormulaBuilder builder = this.builder;
        final TokenBuilder tokens = this.tokens;
        this.data = data;
        this.position = offset;
        this.postfixSize = offset + postfixLength;
        this.readLimit = offset + totalLength;
        this.baseRow = o;
        this.baseCol = p;
        this.formulaFlags = h;
        int postfixSize = this.postfixSize;
        boolean isArray = (h & 0x4000) != 0x0;
        if (this.peekByte(0) == 1) {
            this.skip(1);
            isArray = true;
            this.skip(this.getRef(0, true, false));
            arrayRow1 = this.row1;
            arrayCol1 = this.col1;
            arrayRow2 = this.row2;
            arrayCol2 = this.col2;
        }
        tokens.startTokens(isArray);
        this.currentOldRef = null;
        try {
            readLoop:
            while (this.position < this.postfixSize) {
                final short token = this.getToken();
                final short baseToken = this.baseToken(token);
                switch (baseToken) {
                    case 29: {
                        this.cellValue.setValue(this.getByte() != 0);
                        tokens.putTokenValue(this.cellValue, this.getAttributes());
                        continue;
                    }
                    case 42:
                    case 43:
                    case 61: {
                        this.skip(this.supBookLinks ? this.payloadSize(baseToken) : ((baseToken == 42) ? 3 : ((baseToken == 43) ? 6 : ((baseToken == 60) ? 17 : 20))));
                        this.cellValue.setError((short)4);
                        tokens.putTokenValue(this.cellValue, this.getAttributes());
                        continue;
                    }
                    case 46:
                    case 47: {
                        this.skip(this.payloadSize(baseToken));
                        continue;
                    }
                    case 31: {
                        this.cellValue.setValue(this.getDouble());
                        tokens.putTokenValue(this.cellValue, this.getAttributes());
                        continue;
                    }
                    case 30: {
                        this.cellValue.setValue(this.getWord());
                        tokens.putTokenValue(this.cellValue, this.getAttributes());
                        continue;
                    }
                    case 28: {
                        this.cellValue.setExcelError(this.getByte());
                        tokens.putTokenValue(this.cellValue, this.getAttributes());
                        continue;
                    }
                    case 23: {
                        this.getString(this.cellValue.makeEmptyText(16), false);
                        tokens.putTokenValue(this.cellValue, this.getAttributes());
                        continue;
                    }
                    case 35: {
                        ExternNameToken externRef = null;
                        final int nameIndex = this.peekWord(0) - 1;
                        if (!this.supBookLinks) {
                            this.skip(14);
                            if (this.currentOldRef != null) {
                                externRef = new ExternNameToken(this.readRef, null, this.readRef.supBook.getExternName(this.currentOldRef.m_extNameIndex[nameIndex]), (short)57, this.getAttributes());
                                externRef.setOperandType((short)(token & 0x60));
                            }
                        }
                        else {
                            this.skip(4);
                        }
                        tokens.putName((externRef != null) ? externRef : new NameToken(this.book.makeDefinedName(nameIndex), token, this.getAttributes()), 1);
                        continue;
                    }
                    case 36: {
                        this.skip(this.getRef(0, false, baseToken == 44));
                        tokens.putRef(this.row1, this.col1, this.rowRel1, this.colRel1, token, this.getAttributes());
                        continue;
                    }
                    case 44: {
                        final short shiftedToken = (short)(token - 8);
                        this.skip(this.getRef(0, false, baseToken == 44));
                        tokens.putRef(this.row1, this.col1, this.rowRel1, this.colRel1, shiftedToken, this.getAttributes());
                        continue;
                    }
                    case 37: {
                        this.skip(this.getRef(0, true, baseToken == 45));
                        tokens.putArea(this.row1, this.col1, this.row2, this.col2, this.rowRel1, this.colRel1, this.rowRel2, this.colRel2, token, this.getAttributes());
                        continue;
                    }
                    case 45: {
                        final short shiftedToken = (short)(token - 8);
                        this.skip(this.getRef(0, true, baseToken == 45));
                        tokens.putArea(this.row1, this.col1, this.row2, this.col2, this.rowRel1, this.colRel1, this.rowRel2, this.colRel2, shiftedToken, this.getAttributes());
                        continue;
                    }
                    case 57: {
                        final int sheetRef = this.peekShort(0);
                        ExternSheet fi;
                        int nameIndex;
                        if (!this.supBookLinks) {
                            nameIndex = this.peekWord(10) - 1;
                            this.skip(24);
                            if (sheetRef > 0) {
                                final ExternSheetEntry externEntry = this.getExternEntry(sheetRef);
                                fi = builder.makeExternSheet(builder.getSupBook(externEntry.m_nSupBook), -2, -2);
                                nameIndex = externEntry.m_extNameIndex[nameIndex];
                            }
                            else {
                                fi = this.getExternSheet(-1, -2, -2);
                            }
                        }
                        else {
                            nameIndex = this.peekWord(2) - 1;
                            this.skip(6);
                            final ExternSheet known = (ExternSheet)this.externSheets.getObject(sheetRef);
                            if (known.supBook.book != this.book) {
                                nameIndex = known.supBook.getExternName(nameIndex).getLegacyNewIndex();
                            }
                            fi = builder.getExternSheet(known.getLegacyNewIndex());
                        }
                        DefinedName definedName = null;
                        ExternName externName = null;
                        if (fi.supBook.book == this.book) {
                            definedName = this.book.makeDefinedName(nameIndex);
                        }
                        else {
                            externName = fi.supBook.getExternName(nameIndex);
                        }
                        tokens.putName(new ExternNameToken(fi, definedName, externName, token, this.getAttributes()), 1);
                        continue;
                    }
                    case 2176: {
                        tokens.putSharedField(builder.sharedFields.makeNewIndex(this.sharedNames.getObject(this.getInt())), this.getAttributes());
                        continue;
                    }
                    case 21: {
                        tokens.putParentheses();
                        continue;
                    }
                    case 27: {
                        this.skip(4);
                        this.currentOldRef = null;
                        continue;
                    }
                    case 26: {
                        final int index = this.peekShort(6);
                        this.currentOldRef = this.getExternEntry(index);
                        this.readRef = this.getExternSheet(index, index, index);
                        this.skip(10);
                        continue;
                    }
                    case 25: {
                        final int attrFlags = this.getByte();
                        final int count = this.getWord();
                        if ((attrFlags & 0x10) != 0x0) {
                            tokens.putSum(1, this.getAttributes());
                            continue;
                        }
                        if (attrFlags == 0 || (attrFlags & 0x8) != 0x0) {
                            tokens.putGoto();
                            continue;
                        }
                        if ((attrFlags & 0x2) != 0x0) {
                            tokens.putIf();
                            continue;
                        }
                        if ((attrFlags & 0x4) != 0x0) {
                            tokens.putChoose();
                            this.skip((count + 1) * 2);
                            continue;
                        }
                        continue;
                    }
                    case 22: {
                        tokens.putToken((short)22, this.getAttributes(), 1);
                        continue;
                    }
                    case 33: {
                        tokens.putFunction((int)this.getShort(), token, this.getAttributes());
                        continue;
                    }
                    case 32: {
                        if (this.fileType == 3) {
                            this.skip(14);
                        }
                        else {
                            this.skip(7);
                        }
                        final ValueArray gs = new ValueArray();
                        if (postfixSize == this.postfixSize) {
                            postfixSize += 4;
                        }
                        postfixSize = this.readArray(postfixSize, gs);
                        tokens.putArray(gs, false, token, this.getAttributes());
                        continue;
                    }
                    case 34: {
                        final int argCount = this.getByte();
                        final int funcIndex = this.getWord();
                        if (FormulaFunction.getFunc(funcIndex) == null) {
                            // registers a placeholder for an unknown function
                            new FormulaFunction("#FUNC!", -1, true, funcIndex, 0, 30, (short)(-1));
                        }
                        tokens.putFunction(funcIndex, argCount, token, this.getAttributes());
                        continue;
                    }
                    case 38:
                    case 39:
                    case 40:
                    case 41: {
                        this.skip(this.payloadSize(baseToken));
                        continue;
                    }
                    case 58:
                    case 59:
                    case 60: {
                        final int sheetRef = this.peekShort(0);
                        final boolean isArea = baseToken == 59;
                        ExternSheet externSheet;
                        int refOffset = 2;
                        if (!this.supBookLinks) {
                            externSheet = this.getExternSheet((short)sheetRef, this.peekShort(10), this.peekShort(12));
                            refOffset = 14;
                        }
                        else {
                            ExternSheet known;
                            if (this.externSheets == null || (known = (ExternSheet)this.externSheets.getObject(sheetRef)) == null) {
                                externSheet = builder.makeExternSheet(builder.makeSupBook(this.book, false, null, this.book), 0, 0);
                            }
                            else {
                                externSheet = builder.getExternSheet(known.getLegacyNewIndex());
                            }
                        }
                        this.skip(refOffset + this.getRef(refOffset, isArea, (h & 0x2000) == 0x0));
                        if (isArea) {
                            tokens.putArea(externSheet, this.row1, this.col1, this.row2, this.col2, this.rowRel1, this.colRel1, this.rowRel2, this.colRel2, token, this.getAttributes());
                            continue;
                        }
                        tokens.putRef(externSheet, this.row1, this.col1, this.rowRel1, this.colRel1, token, this.getAttributes());
                        continue;
                    }
                    case 2464: {
                        final int vRefIndex = this.getWord();
                        VirtualRef vRef = null;
                        if (vRefIndex >= 0 && vRefIndex < this.sharedVRefs.getSize()) {
                            vRef = (VirtualRef)this.sharedVRefs.getObject(vRefIndex);
                        }
                        tokens.putVRef(vRef, token, this.getAttributes());
                        continue;
                    }
                    case 2688: {
                        this.getWord();
                        continue;
                    }
                    default: {
                        Operator operator = Operator.first;
                        while (operator != null && operator.m_eOpToken != token) {
                            operator = operator.next;
                        }
                        if (operator == null) {
                            // unknown token: the whole formula becomes an error value
                            tokens.startTokens(isArray);
                            this.cellValue.setError((short)8);
                            tokens.putTokenValue(this.cellValue, 0);
                            break readLoop;
                        }
                        tokens.putOperator(operator, this.getAttributes());
                        continue;
                    }
                }
            }
            this.endPos = postfixSize;
            if ((h & 0x8000) != 0x0) {
                tokens.setShared();
            }
            final FormulaImpl ei = (FormulaImpl)tokens.finishTokens();
            if (isArray) {
                ei.setArrayRange(builder, arrayRow1, arrayCol1, arrayRow2, arrayCol2);
            }
            if (ei.isAlwaysCalc()) {
                builder.invalidateRecalc(this.book);
            }
            return ei;
        }
        catch (Throwable t) {
            tokens.startTokens(false);
            this.cellValue.setError((short)8);
            tokens.putTokenValue(this.cellValue, 0);
            return tokens.finishTokens();
        }
    }
    
    public int getEndPos() {
        return this.endPos;
    }
    
    @Override
    public void readFormulas(final R.RecordReader ii_2) throws Exception {
        final int count = ii_2.getInt();
        if (count > 0) {
            this.formulaBuffer = new byte[384];
            this.m_formulas = new FormulaImpl[count];
            for (int i = 0; i < count; ++i) {
                final int postfixLength = ii_2.getWord();
                final int totalLength = ii_2.getWord();
                if (totalLength > this.formulaBuffer.length) {
                    this.formulaBuffer = new byte[totalLength];
                }
                ii_2.get(this.formulaBuffer, 0, totalLength);
                this.m_formulas[i] = (FormulaImpl)this.readFormula(this.formulaBuffer, 0, postfixLength, totalLength, null, 0, 0, 0);
            }
        }
    }
    
    public void readSharedField(final String s) {
        if (this.sharedNames == null) {
            this.sharedNames = new ZI.SizedList(SharedIdentifier.class);
        }
        final SharedIdentifier zc = new SharedIdentifier(new Identifier(this.builder.m_group, s));
        this.sharedNames.add(this.builder.sharedFields.makeNew(zc));
        this.builder.invalidateSharedFields();
    }
    
    public void readSharedGrouping(final String s) {
        if (this.sharedGroupings == null) {
            this.sharedGroupings = new ZI.SizedList(SharedIdentifier.class);
        }
        final SharedIdentifier zc = new SharedIdentifier(new Identifier(this.builder.m_group, s));
        this.sharedGroupings.add(this.builder.sharedGroupings.makeNew(zc));
        this.builder.invalidateSharedGroupings();
    }
    
    public void readSharedVName(final String s) {
        if (this.sharedVNames == null) {
            this.sharedVNames = new ZI.SizedList(SharedIdentifier.class);
        }
        final SharedIdentifier zc = new SharedIdentifier(new Identifier(this.builder.m_group, s));
        this.sharedVNames.add(this.builder.sharedVNames.makeNew(zc));
        this.builder.invalidateSharedVirtualNames();
    }
    
    public void readSharedVRef(final int index, final int index2) {
        if (this.sharedVRefs == null) {
            this.sharedVRefs = new ZI.SizedList(VirtualRef.class);
        }
        final SharedIdentifier zc = (index >= 0) ? ((SharedIdentifier)this.sharedGroupings.getObject(index)) : null;
        final VirtualRef cc = new VirtualRef(zc, (index2 >= 0) ? ((SharedIdentifier)this.sharedVNames.getObject(index2)) : null, this.builder);
        this.sharedVRefs.add(this.builder.sharedVRefs.makeNew(cc));
    }
    
    public void readSupBook(final boolean isLocal, final boolean isAddin, final String name, final String[] sheetNames) {
        if (this.supBooks == null) {
            this.supBooks = new ZI.SizedList(SupBook.class);
        }
        final SupBook rc = new SupBook(this.builder);
        rc.addin = isAddin;
        rc.setName(name);
        if (!isAddin) {
            rc.book = (isLocal ? this.book : this.builder.books.findBook(name));
        }
        final int n = (sheetNames == null) ? 0 : sheetNames.length;
        for (int j = 0; j < n; ++j) {
            final SupSheet tc = new SupSheet(this.builder, sheetNames[j]);
            rc.sheets.add(tc);
            tc.setLegacyNewIndex(j);
        }
        final int newIndex = this.builder.supBooks.makeNewIndex(rc);
        rc.setLegacyNewIndex(newIndex);
        this.localSupBook = this.builder.getSupBook(newIndex);
        this.localSupBook.addBookSheets(this.book);
        if (this.localSupBook != rc) {
            // an equal book was already registered: map the sheets onto its sheets
            for (int k = 0; k < n; ++k) {
                final SupSheet supSheet = rc.getSupSheet(k);
                supSheet.setLegacyNewIndex(this.localSupBook.makeSheetIndex(supSheet.name));
            }
        }
        this.supBooks.add(this.curSupBook = rc);
        this.builder.invalidateSupBooks();
    }
    
    public int getExternSheetIndex(final Sheet xh) {
        final int sheetNumber = xh.getSheetNumber();
        return this.builder.makeSupBook(xh.m_book).getSupSheet(sheetNumber).getLegacyNewIndex() + 1;
    }
    
    public void setIndexesForWriting(final Sheet xh, final boolean b) {
        final FormulaBuilder builder = this.builder;
        boolean hasSheetNames = false;
        if (!b && xh == null) {
            for (int j = this.book.getDefinedNameCount(); j > 0; --j) {
                if (this.book.getDefinedName(j - 1).m_sheet != null) {
                    hasSheetNames = true;
                    for (int k = 0; k < this.book.getSheetCount(); ++k) {
                        builder.makeExternSheet(this.book, k, k, this.book);
                    }
                }
            }
        }
        builder.checkEverything();
        builder.selfEntryNeeded = false;
        builder.sharedFormulas.setNewIndexToUnused();
        builder.supBooks.setNewIndexToUnused();
        builder.externSheets.setNewIndexToUnused();
        builder.sharedFields.setNewIndexToUnused();
        builder.sharedGroupings.setNewIndexToUnused();
        builder.sharedVNames.setNewIndexToUnused();
        builder.sharedVRefs.setNewIndexToUnused();
        try {
            this.book.visitAllFormulas(true, true, xh, b, false, false, (short)1);
        }
        catch (InterruptedException ex) {}
        if (hasSheetNames) {
            for (int l = 0; l < this.book.getSheetCount(); ++l) {
                builder.makeExternSheet(builder.makeSupBook(this.book), l, l).setUsedIndexFlag();
            }
        }
        if (b) {
            for (int m = builder.getExternSheetCount(); m > 0; --m) {
                final ExternSheet fi = builder.getExternSheet(m - 1);
                if (fi.isUsedIndexFlag()) {
                    fi.supBook.setUsedIndexFlag();
                }
            }
            for (int n = builder.getSupBookCount(); n > 0; --n) {
                final SupBook rc = builder.getSupBook(n - 1);
                if (rc.isUsedIndexFlag()) {
                    rc.externNames.setNewUsedIndexes(0);
                    rc.sheets.setNewUsedIndexes(rc.sheets.getSize());
                }
            }
            this.usedFormulaCount = builder.sharedFormulas.setNewUsedIndexes();
            builder.supBooks.setNewUsedIndexes(0);
            builder.externSheets.setNewUsedIndexes(0);
        }
        else {
            this.externSheetCount = (this.builder.selfEntryNeeded ? 1 : 0);
            for (int n2 = 0; n2 < this.builder.getSupBookCount(); ++n2) {
                final SupBook supBook = this.builder.getSupBook(n2);
                if (supBook.isUsedIndexFlag()) {
                    supBook.setLegacyNewIndex(this.externSheetCount++);
                }
                for (int n3 = 0; n3 < supBook.getSupSheetCount(); ++n3) {
                    final SupSheet supSheet = supBook.getSupSheet(n3);
                    if (supSheet.isUsedIndexFlag()) {
                        supSheet.setLegacyNewIndex(this.externSheetCount++);
                    }
                }
                supBook.externNames.setNewUsedIndexes(0);
            }
        }
        this.unsupported |= (builder.sharedFields.setNewUsedIndexes(0) > 0 && (this.option || !this.ownType));
        this.unsupported |= (builder.sharedGroupings.setNewUsedIndexes(0) > 0 && (this.option || !this.ownType));
        this.unsupported |= (builder.sharedVNames.setNewUsedIndexes(0) > 0 && (this.option || !this.ownType));
        this.unsupported |= (builder.sharedVRefs.setNewUsedIndexes(0) > 0 && (this.option || !this.ownType));
    }
    
    public void prepareAllTablesForWrite() {
        this.setIndexesForWriting(null, true);
    }
    
    public void startSheet(final Sheet xh) {
    }
    
    public void writeConsolidationRange(final RecordWriter ci_2, final R.ConsolidationRange qz) throws Exception {
        ((ConsolidationRangeImpl)qz).write(ci_2, qz);
    }
    
    public void writeExternSheets(final Sheet xh, final RecordWriter ci_2) throws Exception {
        this.setIndexesForWriting(xh, false);
        if (this.externSheetCount > 0) {
            final ZI.TextBuffer nameBuf = new ZI.TextBuffer();
            final StringParser stringParser = this.book.getGroup().getStringParser();
            ci_2.start(22);
            ci_2.putShort((short)this.externSheetCount);
            ci_2.write();
            if (this.builder.selfEntryNeeded) {
                ci_2.start(23);
                ci_2.put((byte)1);
                ci_2.put((byte)4);
                ci_2.write();
            }
            for (int i = 0; i < this.builder.getSupBookCount(); ++i) {
                nameBuf.clear();
                final SupBook supBook = this.builder.getSupBook(i);
                final boolean isExternal = supBook.book != this.book;
                final boolean legacyNewIndexDefined = supBook.isLegacyNewIndexDefined();
                if (legacyNewIndexDefined) {
                    ci_2.start(23);
                }
                if (supBook.addin) {
                    if (legacyNewIndexDefined) {
                        ci_2.put((byte)1);
                        ci_2.put((byte)58);
                        ci_2.write();
                    }
                }
                else if (isExternal) {
                    // encode the book path; the book name is wrapped in brackets
                    stringParser.init(supBook.getName());
                    int bookStart = 0;
                    char c = stringParser.getNextCharWithoutAdvance();
                    if (((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')) && stringParser.getCharFromOffset(1) == ':') {
                        nameBuf.append('\u0001');
                        nameBuf.append(Character.toUpperCase(c));
                        stringParser.m_nNext += 2;
                        if (stringParser.getNextCharWithoutAdvance() == '\\') {
                            stringParser.advance();
                        }
                        bookStart = nameBuf.m_nLength;
                    }
                    else if (isPathSeparator(c)) {
                        if (isPathSeparator(stringParser.getCharFromOffset(1))) {
                            nameBuf.append('\u0001');
                            nameBuf.append('@');
                            stringParser.m_nNext += 2;
                        }
                        else {
                            nameBuf.append('\u0002');
                            stringParser.advance();
                        }
                        bookStart = nameBuf.m_nLength;
                    }
                    while ((c = stringParser.getNextChar()) != '\0') {
                        if (isPathSeparator(c)) {
                            nameBuf.append('\u0003');
                            bookStart = nameBuf.m_nLength;
                        }
                        else if (c == '.' && stringParser.getNextCharWithoutAdvance() == '.' && isPathSeparator(stringParser.getCharFromOffset(1))) {
                            nameBuf.append('\u0004');
                            stringParser.m_nNext += 2;
                            bookStart = nameBuf.m_nLength;
                        }
                        else if (c == '.' && isPathSeparator(stringParser.getNextCharWithoutAdvance())) {
                            stringParser.advance();
                        }
                        else {
                            nameBuf.append(c);
                        }
                    }
                    nameBuf.insert('[', bookStart);
                    nameBuf.append(']');
                    if (legacyNewIndexDefined) {
                        ci_2.put((byte)(ci_2.prepareString(nameBuf, 254) + 1));
                        ci_2.put((byte)1);
                        ci_2.writeString();
                        ci_2.write();
                    }
                }
                else if (legacyNewIndexDefined) {
                    ci_2.put((byte)1);
                    ci_2.put((byte)4);
                    ci_2.write();
                }
                final int length = nameBuf.m_nLength;
                for (int j = 0; j < supBook.getSupSheetCount(); ++j) {
                    final SupSheet supSheet = supBook.getSupSheet(j);
                    if (supSheet.isLegacyNewIndexDefined()) {
                        ci_2.start(23);
                        if (!isExternal && xh != null && j == xh.getSheetNumber()) {
                            ci_2.putShort((short)513);
                        }
                        else {
                            nameBuf.append(supSheet.name);
                            ci_2.put((byte)(ci_2.prepareString(nameBuf, 254) + (isExternal ? 1 : 0)));
                            ci_2.put((byte)(isExternal ? 1 : 3));
                            ci_2.writeString();
                            nameBuf.m_nLength = length;
                        }
                        ci_2.write();
                    }
                }
                for (int k = 0; k < supBook.getExternNameCount(); ++k) {
                    final ExternName externName = supBook.getExternName(k);
                    if (externName.isLegacyNewIndexDefined()) {
                        ci_2.start(35);
                        ci_2.putShort((short)(externName.flag ? 1 : 0));
                        ci_2.putShort((short)(externName.number + 1));
                        ci_2.putShort((short)0);
                        ci_2.put((byte)ci_2.prepareString(externName.name, 255));
                        ci_2.writeString();
                        final int prepareFormula = ci_2.prepareFormula(externName.formula, 0, 0, 0);
                        if (prepareFormula > 0) {
                            ci_2.putShort((short)prepareFormula);
                            ci_2.writeFormula();
                        }
                        else {
                            ci_2.putShort((short)2);
                            ci_2.put((byte)28);
                            ci_2.put((byte)23);
                        }
                        ci_2.write();
                    }
                }
            }
            this.book.getGroup().release(stringParser);
        }
    }
    
    public void writeFormulas(final RecordWriter ci_2) throws Exception {
        if (this.usedFormulaCount > 0) {
            ci_2.start(63475);
            ci_2.putInt(this.usedFormulaCount);
            final int bucketCount = this.builder.sharedFormulas.bucketCount;
            final FormulaImpl[] buckets = this.builder.sharedFormulas.buckets;
            for (int j = 0; j < bucketCount; ++j) {
                for (FormulaImpl ei = buckets[j]; ei != null; ei = ei.m_next) {
                    if (ei.isLegacyNewIndexDefined()) {
                        final int prepareFormula = ci_2.prepareFormula(ei, 0, 0, 0);
                        ci_2.putShort((short)prepareFormula);
                        ci_2.putShort((short)ci_2.m_nTotalLen);
                        ci_2.writeFormula();
                    }
                }
            }
            ci_2.write();
        }
    }
    
    public void writeSupBooks(final RecordWriter ci_2) throws Exception {
        final StringParser stringParser = this.book.getGroup().getStringParser();
        final FormulaBuilder builder = this.builder;
        for (int i = 0; i < builder.getSupBookCount(); ++i) {
            final SupBook supBook = builder.getSupBook(i);
            if (supBook.isLegacyNewIndexDefined()) {
                this.postfixSize = 0;
                ci_2.start(430);
                if (supBook.book == this.book) {
                    ci_2.putShort((short)this.book.getSheetCount());
                    ci_2.put((byte)1);
                    ci_2.put((byte)4);
                }
                else if (supBook.addin) {
                    ci_2.putShort((short)1);
                    ci_2.put((byte)1);
                    ci_2.put((byte)58);
                }
                else {
                    final boolean url = supBook.isURL();
                    final O.RecordText m_cb = ci_2.m_cb;
                    stringParser.init(supBook.getName());
                    if (url) {
                        m_cb.init('\u0001');
                        m_cb.append('\u0005');
                        m_cb.append((char)supBook.getName().length());
                        m_cb.append(supBook.getName());
                    }
                    else {
                        // encode drive letters, UNC prefixes, separators and parent references
                        m_cb.init('\u0001');
                        while (!stringParser.atEnd()) {
                            final char nextCharWithoutAdvance = stringParser.getNextCharWithoutAdvance();
                            if (isPathSeparator(nextCharWithoutAdvance)) {
                                if (stringParser.getCharFromOffset(1) == nextCharWithoutAdvance) {
                                    m_cb.append('\u0001');
                                    m_cb.append('@');
                                    stringParser.advance();
                                }
                                else if (stringParser.m_nNext == 0) {
                                    m_cb.append('\u0002');
                                }
                                else {
                                    m_cb.append('\u0003');
                                }
                                stringParser.advance();
                            }
                            else if (nextCharWithoutAdvance == '.' && (stringParser.m_nNext == 0 || isPathSeparator(stringParser.getCharFromOffset(-1)) || stringParser.getCharFromOffset(-1) == ':') && stringParser.getCharFromOffset(1) == '.' && isPathSeparator(stringParser.getCharFromOffset(2))) {
                                m_cb.append('\u0004');
                                stringParser.m_nNext += 3;
                            }
                            else if (((nextCharWithoutAdvance >= 'A' && nextCharWithoutAdvance <= 'Z') || (nextCharWithoutAdvance >= 'a' && nextCharWithoutAdvance <= 'z')) && stringParser.getCharFromOffset(1) == ':') {
                                m_cb.append('\u0001');
                                m_cb.append(Character.toUpperCase(nextCharWithoutAdvance));
                                stringParser.m_nNext += ((stringParser.getCharFromOffset(2) != '\\') ? 2 : 3);
                            }
                            else {
                                m_cb.append(nextCharWithoutAdvance);
                                stringParser.advance();
                            }
                        }
                    }
                    ci_2.putShort((short)supBook.sheets.getSize());
                    ci_2.writeString(m_cb);
                    for (int j = 0; j < supBook.sheets.getSize(); ++j) {
                        ci_2.writeString(supBook.getSupSheet(j).name);
                    }
                }
                ci_2.write();
                for (int k = 0; k < supBook.getExternNameCount(); ++k) {
                    final ExternName externName = supBook.getExternName(k);
                    if (externName.isLegacyNewIndexDefined()) {
                        ci_2.start(35);
                        final String name = externName.name;
                        ci_2.putShort((short)RecordWriter.b2i(externName.flag));
                        ci_2.putInt(0);
                        ci_2.put((byte)ci_2.prepareString(name, 255));
                        ci_2.writeString();
                        final int prepareFormula = ci_2.prepareFormula(externName.formula, 0, 0, 0);
                        if (prepareFormula > 0) {
                            ci_2.putShort((short)prepareFormula);
                            ci_2.writeFormula();
                        }
                        else if (supBook.addin) {
                            ci_2.putShort((short)0);
                        }
                        else {
                            ci_2.putShort((short)2);
                            ci_2.put((byte)28);
                            ci_2.put((byte)23);
                        }
                        ci_2.write();
                    }
                }
            }
        }
        int usedCount = 0;
        final int externSheetTotal = builder.getExternSheetCount();
        for (int n = externSheetTotal; n > 0; --n) {
            if (builder.getExternSheet(n - 1).isLegacyNewIndexDefined()) {
                ++usedCount;
            }
        }
        if (usedCount > 0) {
            ci_2.start(23);
            ci_2.putShort((short)usedCount);
            for (int l = 0; l < externSheetTotal; ++l) {
                final ExternSheet fi = builder.getExternSheet(l);
                if (fi.isLegacyNewIndexDefined()) {
                    final SupBook supBook = fi.supBook;
                    ci_2.putShort((short)supBook.getLegacyNewIndex());
                    int sheetIndex = fi.firstSheet;
                    for (int pass = 0; pass < 2; ++pass) {
                        if (supBook.book != this.book && sheetIndex >= 0) {
                            sheetIndex = supBook.getSupSheet(sheetIndex).getLegacyNewIndex();
                        }
                        ci_2.putShort((short)sheetIndex);
                        sheetIndex = fi.lastSheet;
                    }
                }
            }
            ci_2.write();
        }
        this.book.getGroup().release(stringParser);
    }
    
    public void writeSharedFields(final RecordWriter ci_2) throws Exception {
        final FormulaBuilder builder = this.builder;
        for (int i = 0; i < builder.getSharedFieldCount(); ++i) {
            final SharedIdentifier field = builder.getSharedField(i);
            if (field.isLegacyNewIndexDefined()) {
                ci_2.start(63454);
                ci_2.putShort((short)1);
                ci_2.writeString(field.m_stName.toString());
                ci_2.write();
            }
        }
    }
    
    public void writeSharedGroupings(final RecordWriter ci_2) throws Exception {
        final FormulaBuilder builder = this.builder;
        for (int i = 0; i < builder.getSharedGroupingCount(); ++i) {
            final SharedIdentifier sharedGrouping = builder.getSharedGrouping(i);
            if (sharedGrouping.isLegacyNewIndexDefined()) {
                ci_2.start(63454);
                ci_2.putShort((short)2);
                ci_2.writeString(sharedGrouping.m_stName.toString());
                ci_2.write();
            }
        }
    }
    
    public void writeSharedVNames(final RecordWriter ci_2) throws Exception {
        final FormulaBuilder builder = this.builder;
        for (int i = 0; i < builder.getSharedVNameCount(); ++i) {
            final SharedIdentifier vName = builder.getSharedVName(i);
            if (vName.isLegacyNewIndexDefined()) {
                ci_2.start(63454);
                ci_2.putShort((short)3);
                ci_2.writeString(vName.m_stName.toString());
                ci_2.write();
            }
        }
    }
    
    public void writeSharedVRefs(final RecordWriter ci_2) throws Exception {
        final FormulaBuilder builder = this.builder;
        for (int i = 0; i < builder.getSharedVRefCount(); ++i) {
            final VirtualRef vRef = builder.getSharedVRef(i);
            if (vRef.isLegacyNewIndexDefined()) {
                ci_2.start(63454);
                ci_2.putShort((short)4);
                ci_2.putShort((short)((vRef.m_grouping != null) ? vRef.m_grouping.getLegacyNewIndex() : -1));
                ci_2.putShort((short)((vRef.m_name != null) ? vRef.m_name.getLegacyNewIndex() : -1));
                ci_2.write();
            }
        }
    }
    
    public final int getAttributes() {
        return 0;
    }
    
    public R.Formula getFormulaFromIndex(final int index, final int flags) {
        FormulaImpl ei = this.m_formulas[index];
        if ((flags & 0x8000) != 0x0) {
            ei = this.tokens.getSharedFormula(ei);
        }
        return ei;
    }
    
    FormulaRecords(final FormulaBuilder builder, final R.Workbook book, final short fileType, final boolean option) {
        this.builder = builder;
        this.tokens = builder.getTokenBuilder();
        int locale = builder.m_group.getUILocale();
        switch (fileType) {
            case 1: {
                locale = 1073745120;
                break;
            }
            case 2: {
                locale = 1073748288;
                break;
            }
            case 3: {
                locale = 1073749312;
                break;
            }
        }
        this.funcNames = FunctionLists.getFuncLists(builder.m_group, locale);
        this.book = book;
        this.fileType = fileType;
        this.supBookLinks = (fileType == 2 | fileType == 5 | (this.ownType = (fileType == 3)));
        this.option = option;
        this.cellValue = new CellValue();
        this.maxRow = 1073741823;
        this.maxCol = Short.MAX_VALUE;
        this.minRowOffset = 0;
        this.minColOffset = 0;
        switch (fileType) {
            case 1:
            case 4: {
                this.maxRow = 16383;
                this.maxCol = 255;
                this.minRowOffset = -8192;
                this.minColOffset = -128;
                break;
            }
            case 2:
            case 5: {
                this.maxRow = 65535;
                this.maxCol = 255;
                this.minRowOffset = -32768;
                this.minColOffset = -128;
                break;
            }
        }
        (FormulaRecords.errorValue = new CellValue()).setError((short)7);
        this.emptyToken = new ValueToken(FormulaRecords.errorValue, 0);
    }
    
    int readArray(final int d, final ValueArray gs) {
        if (this.fileType == 3) {
            return this.readArrayWide(d, gs);
        }
        final int savedPos = this.position;
        this.position = d;
        int cols = this.getByte() + 1;
        int rows = this.getWord() + 1;
        if (!this.supBookLinks) {
            // older formats store the column count directly, with 0 meaning 256
            if (--cols == 0) {
                cols = 256;
            }
            --rows;
        }
        if (rows <= 0 || cols <= 0 || this.position + rows * cols > this.readLimit) {
            throw new Error();
        }
        gs.setSize(rows, cols);
        for (int k = 0; k < rows; ++k) {
            final CellValue[] row = gs.getRow(k);
            for (int l = 0; l < cols; ++l) {
                final CellValue value = row[l];
                switch ((short)this.getByte()) {
                    case 1: {
                        value.setValue(this.getDouble());
                        break;
                    }
                    case 2: {
                        this.getString(value.makeEmptyText(0), true);
                        break;
                    }
                    case 4: {
                        value.setValue(this.getByte() != 0);
                        this.position += 7;
                        break;
                    }
                    case 16: {
                        value.setExcelError(this.getByte());
                        this.position += 7;
                        break;
                    }
                    default: {
                        throw new Error();
                    }
                }
            }
        }
        final int endPos = this.position;
        if (endPos > this.readLimit) {
            throw new Error();
        }
        this.position = savedPos;
        return endPos;
    }
    
    int readArrayWide(final int d, final ValueArray gs) {
        final int savedPos = this.position;
        this.position = d;
        final int rows = this.getInt();
        final int cols = this.getInt();
        if (rows <= 0 || cols <= 0 || this.position + rows * cols > this.readLimit) {
            throw new Error();
        }
        gs.setSize(rows, cols);
        for (int i = 0; i < rows; ++i) {
            final CellValue[] row = gs.getRow(i);
            for (int j = 0; j < cols; ++j) {
                final CellValue value = row[j];
                switch ((short)this.getByte()) {
                    case 0: {
                        value.setValue(this.getDouble());
                        break;
                    }
                    case 1: {
                        this.getString(value.makeEmptyText(0), true);
                        break;
                    }
                    case 2: {
                        value.setValue(this.getByte() != 0);
                        break;
                    }
                    case 4: {
                        value.setExcelError(this.getInt());
                        break;
                    }
                    default: {
                        throw new Error();
                    }
                }
            }
        }
        final int endPos = this.position;
        this.position = savedPos;
        return endPos;
    }
    
    ExternSheetEntry getExternEntry(final int index) {
        return (ExternSheetEntry) this.oldRefs.getObject(index - 1);
    }
    
    ExternSheet getExternSheet(final int index, int firstSheet, int lastSheet) {
        SupBook supBook;
        if (index < 0) {
            supBook = this.builder.makeSupBook(this.book, false, null, this.book);
        }
        else {
            final ExternSheetEntry externEntry = this.getExternEntry(index);
            supBook = this.builder.getSupBook(externEntry.m_nSupBook);
            firstSheet = externEntry.m_nSupSheet;
            lastSheet = this.getExternEntry(lastSheet).m_nSupSheet;
        }
        if (firstSheet > lastSheet) {
            final int swap = firstSheet;
            firstSheet = lastSheet;
            lastSheet = swap;
        }
        return this.builder.makeExternSheet(supBook, firstSheet, lastSheet);
    }
    
    @Override
    public R.ConsolidationRange readConsolidationRange(final R.RecordReader ii_2, final boolean option) throws ZI.RecordException, IOException {
        final boolean byteColumns = true;
        ConsolidationRangeImpl m_2 = null;
        switch (ii_2.getRecordType()) {
            case 82: {
                m_2 = new ConsolidationRangeImpl(this.builder, (short)1, ii_2.readString(), option);
                break;
            }
            case 81: {
                final int firstRow = ii_2.readRow();
                final int lastRow = ii_2.readRow();
                final int firstCol = byteColumns ? (ii_2.get() & 0xFF) : (ii_2.getShort() & 0xFF);
                final int lastCol = byteColumns ? (ii_2.get() & 0xFF) : (ii_2.getShort() & 0xFF);
                m_2 = new ConsolidationRangeImpl(this.builder, firstRow, firstCol, lastRow, lastCol, option);
                break;
            }
            case 437: {
                final String name = String.valueOf((char)(ii_2.get() & 0xFF));
                ii_2.skip(3);
                m_2 = new ConsolidationRangeImpl(this.builder, (short)2, name, option);
                break;
            }
            default: {
                return null;
            }
        }
        final int nameLength = ii_2.getShort();
        String encoded = "";
        if (nameLength > 0) {
            encoded = ii_2.readString(nameLength);
        }
        ZI.TextBuffer bookPath = null;
        ZI.TextBuffer rest = new ZI.TextBuffer();
        boolean inBrackets = false;
        final int length = encoded.length();
        if (length > 0) {
            int pos = 0;
            switch (encoded.charAt(pos++)) {
                case 0:
                case 58: {
                    break;
                }
                case 1: {
                    while (pos < length) {
                        final char c = encoded.charAt(pos++);
                        switch (c) {
                            case '\u0001': {
                                rest.append(encoded.charAt(pos++));
                                rest.append(':');
                                rest.append('\\');
                                continue;
                            }
                            case '\u0002':
                            case '\u0003': {
                                break;
                            }
                            case '\u0004': {
                                rest.append("..");
                                break;
                            }
                            case '\u0005':
                            case '\u0006':
                            case '\u0007':
                            case '\b':
                            case '\t': {
                                continue;
                            }
                            case '[': {
                                if (!inBrackets && bookPath == null) {
                                    inBrackets = true;
                                    continue;
                                }
                                throw new ZI.RecordException();
                            }
                            case ']': {
                                if (inBrackets) {
                                    bookPath = rest;
                                    rest = new ZI.TextBuffer();
                                    inBrackets = false;
                                }
                                continue;
                            }
                            default: {
                                rest.append(c);
                                continue;
                            }
                        }
                        // path separator codes: add a separator unless one is already there
                        final char lastChar = rest.getLastChar();
                        if (!isPathSeparator(lastChar) && lastChar != '[') {
                            rest.append(File.separatorChar);
                        }
                    }
                    if (bookPath == null) {
                        bookPath = rest;
                        rest = null;
                    }
                    break;
                }
                case 2:
                case 3:
                case 4: {
                    rest.append(encoded, pos, length - pos);
                    break;
                }
                default: {
                    rest.append(encoded, pos - 1, length - (pos - 1));
                    break;
                }
            }
        }
        if (rest != null && rest.length() == 0) {
            rest = null;
        }
        m_2.finishRead(this.builder, this.book, ii_2.getSheet(), (bookPath != null) ? bookPath.toString() : null, (rest != null) ? rest.toString() : null);
        return (ConsolidationRangeImpl)this.builder.consolidationRanges.makeNew(m_2);
    }
    
    @Override
    public void finishGlobals() throws ZI.RecordException {
        for (int i = this.builder.consolidationRanges.getSize(); i > 0; --i) {
            ((ConsolidationRangeImpl)this.builder.consolidationRanges.getObject(i - 1)).resolve(this.builder, this.book, null);
        }
    }
    
    @Override
    public void finishSheet(final Sheet xh) throws ZI.RecordException {
        for (int i = this.builder.consolidationRanges.getSize(); i > 0; --i) {
            ((ConsolidationRangeImpl)this.builder.consolidationRanges.getObject(i - 1)).resolve(this.builder, this.book, xh);
        }
    }
}
