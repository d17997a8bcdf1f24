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
    
    public ZI.Copyable newInstance(final ZI.CopyContext context) {
        throw new UnsupportedOperationException();
    }
    
    public void copy(final ZI.ListItem from, final ZI.CopyContext context) {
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
    
    public int prepareFormula(final R.Formula formula, final int row, final int col, final int flags, final int writeFlags) {
        int result = 0;
        this.baseRow = row;
        this.baseCol = col;
        this.formulaFlags = flags;
        if (this.data == null) {
            this.data = new byte[1024];
        }
        if (this.extraData != null) {
            this.extraData.position = 0;
        }
        final FormulaImpl formulaImpl = (FormulaImpl)formula;
        this.position = 0;
        if (formulaImpl.isAlwaysCalc() && !this.ownType) {
            this.putInt(281);
        }
        Token token = formulaImpl.m_firstToken;
        do {
            if ((writeFlags & token.getWriteFlags()) != 0x0) {
                if ((writeFlags & token.getWriteDeleteFlags()) != 0x0) {
                    // discard everything written so far and write the error token instead
                    token = this.emptyToken;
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
            token.write(this);
            this.tokenWritten(token.m_next);
            for (int parens = token.getParens(); parens > 0; --parens) {
                this.putByte(21);
            }
            token = token.m_next;
        } while (token != null);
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
        final SupBook supBook = (SupBook)this.supBooks.getObject(supBookIndex);
        if (supBook.sheets.getSize() > 0) {
            if (firstSheet >= 0) {
                firstSheet = supBook.getSupSheet(firstSheet).getLegacyNewIndex();
            }
            if (lastSheet >= 0) {
                lastSheet = supBook.getSupSheet(lastSheet).getLegacyNewIndex();
            }
        }
        final ExternSheet externSheet = new ExternSheet(supBook, firstSheet, lastSheet);
        this.externSheets.setObject(index, externSheet);
        externSheet.setLegacyNewIndex(this.builder.makeExternSheet(this.builder.getSupBook(supBook.getLegacyNewIndex()), firstSheet, lastSheet).getLegacyNewIndex());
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
    public R.Formula readFormula(final byte[] data, final int offset, final int postfixLength, final int totalLength, final Sheet sheet, final int row, final int col, final int flags) {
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
        this.baseRow = row;
        this.baseCol = col;
        this.formulaFlags = flags;
        int postfixSize = this.postfixSize;
        boolean isArray = (flags & 0x4000) != 0x0;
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
                        ExternSheet externSheet;
                        int nameIndex;
                        if (!this.supBookLinks) {
                            nameIndex = this.peekWord(10) - 1;
                            this.skip(24);
                            if (sheetRef > 0) {
                                final ExternSheetEntry externEntry = this.getExternEntry(sheetRef);
                                externSheet = builder.makeExternSheet(builder.getSupBook(externEntry.m_nSupBook), -2, -2);
                                nameIndex = externEntry.m_extNameIndex[nameIndex];
                            }
                            else {
                                externSheet = this.getExternSheet(-1, -2, -2);
                            }
                        }
                        else {
                            nameIndex = this.peekWord(2) - 1;
                            this.skip(6);
                            final ExternSheet known = (ExternSheet)this.externSheets.getObject(sheetRef);
                            if (known.supBook.book != this.book) {
                                nameIndex = known.supBook.getExternName(nameIndex).getLegacyNewIndex();
                            }
                            externSheet = builder.getExternSheet(known.getLegacyNewIndex());
                        }
                        DefinedName definedName = null;
                        ExternName externName = null;
                        if (externSheet.supBook.book == this.book) {
                            definedName = this.book.makeDefinedName(nameIndex);
                        }
                        else {
                            externName = externSheet.supBook.getExternName(nameIndex);
                        }
                        tokens.putName(new ExternNameToken(externSheet, definedName, externName, token, this.getAttributes()), 1);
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
                        final ValueArray array = new ValueArray();
                        if (postfixSize == this.postfixSize) {
                            postfixSize += 4;
                        }
                        postfixSize = this.readArray(postfixSize, array);
                        tokens.putArray(array, false, token, this.getAttributes());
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
                        this.skip(refOffset + this.getRef(refOffset, isArea, (flags & 0x2000) == 0x0));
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
            if ((flags & 0x8000) != 0x0) {
                tokens.setShared();
            }
            final FormulaImpl formula = (FormulaImpl)tokens.finishTokens();
            if (isArray) {
                formula.setArrayRange(builder, arrayRow1, arrayCol1, arrayRow2, arrayCol2);
            }
            if (formula.isAlwaysCalc()) {
                builder.invalidateRecalc(this.book);
            }
            return formula;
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
    public void readFormulas(final R.RecordReader in) throws Exception {
        final int count = in.getInt();
        if (count > 0) {
            this.formulaBuffer = new byte[384];
            this.m_formulas = new FormulaImpl[count];
            for (int i = 0; i < count; ++i) {
                final int postfixLength = in.getWord();
                final int totalLength = in.getWord();
                if (totalLength > this.formulaBuffer.length) {
                    this.formulaBuffer = new byte[totalLength];
                }
                in.get(this.formulaBuffer, 0, totalLength);
                this.m_formulas[i] = (FormulaImpl)this.readFormula(this.formulaBuffer, 0, postfixLength, totalLength, null, 0, 0, 0);
            }
        }
    }
    
    public void readSharedField(final String s) {
        if (this.sharedNames == null) {
            this.sharedNames = new ZI.SizedList(SharedIdentifier.class);
        }
        final SharedIdentifier field = new SharedIdentifier(new Identifier(this.builder.m_group, s));
        this.sharedNames.add(this.builder.sharedFields.makeNew(field));
        this.builder.invalidateSharedFields();
    }
    
    public void readSharedGrouping(final String s) {
        if (this.sharedGroupings == null) {
            this.sharedGroupings = new ZI.SizedList(SharedIdentifier.class);
        }
        final SharedIdentifier grouping = new SharedIdentifier(new Identifier(this.builder.m_group, s));
        this.sharedGroupings.add(this.builder.sharedGroupings.makeNew(grouping));
        this.builder.invalidateSharedGroupings();
    }
    
    public void readSharedVName(final String s) {
        if (this.sharedVNames == null) {
            this.sharedVNames = new ZI.SizedList(SharedIdentifier.class);
        }
        final SharedIdentifier vName = new SharedIdentifier(new Identifier(this.builder.m_group, s));
        this.sharedVNames.add(this.builder.sharedVNames.makeNew(vName));
        this.builder.invalidateSharedVirtualNames();
    }
    
    public void readSharedVRef(final int groupingIndex, final int nameIndex) {
        if (this.sharedVRefs == null) {
            this.sharedVRefs = new ZI.SizedList(VirtualRef.class);
        }
        final SharedIdentifier grouping = (groupingIndex >= 0) ? ((SharedIdentifier)this.sharedGroupings.getObject(groupingIndex)) : null;
        final VirtualRef vRef = new VirtualRef(grouping, (nameIndex >= 0) ? ((SharedIdentifier)this.sharedVNames.getObject(nameIndex)) : null, this.builder);
        this.sharedVRefs.add(this.builder.sharedVRefs.makeNew(vRef));
    }
    
    public void readSupBook(final boolean isLocal, final boolean isAddin, final String name, final String[] sheetNames) {
        if (this.supBooks == null) {
            this.supBooks = new ZI.SizedList(SupBook.class);
        }
        final SupBook supBook = new SupBook(this.builder);
        supBook.addin = isAddin;
        supBook.setName(name);
        if (!isAddin) {
            supBook.book = (isLocal ? this.book : this.builder.books.findBook(name));
        }
        final int n = (sheetNames == null) ? 0 : sheetNames.length;
        for (int j = 0; j < n; ++j) {
            final SupSheet supSheet = new SupSheet(this.builder, sheetNames[j]);
            supBook.sheets.add(supSheet);
            supSheet.setLegacyNewIndex(j);
        }
        final int newIndex = this.builder.supBooks.makeNewIndex(supBook);
        supBook.setLegacyNewIndex(newIndex);
        this.localSupBook = this.builder.getSupBook(newIndex);
        this.localSupBook.addBookSheets(this.book);
        if (this.localSupBook != supBook) {
            // an equal book was already registered: map the sheets onto its sheets
            for (int k = 0; k < n; ++k) {
                final SupSheet supSheet = supBook.getSupSheet(k);
                supSheet.setLegacyNewIndex(this.localSupBook.makeSheetIndex(supSheet.name));
            }
        }
        this.supBooks.add(this.curSupBook = supBook);
        this.builder.invalidateSupBooks();
    }
    
    public int getExternSheetIndex(final Sheet sheet) {
        final int sheetNumber = sheet.getSheetNumber();
        return this.builder.makeSupBook(sheet.m_book).getSupSheet(sheetNumber).getLegacyNewIndex() + 1;
    }
    
    public void setIndexesForWriting(final Sheet sheet, final boolean all) {
        final FormulaBuilder builder = this.builder;
        boolean hasSheetNames = false;
        if (!all && sheet == null) {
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
            this.book.visitAllFormulas(true, true, sheet, all, false, false, (short)1);
        }
        catch (InterruptedException ex) {}
        if (hasSheetNames) {
            for (int l = 0; l < this.book.getSheetCount(); ++l) {
                builder.makeExternSheet(builder.makeSupBook(this.book), l, l).setUsedIndexFlag();
            }
        }
        if (all) {
            for (int m = builder.getExternSheetCount(); m > 0; --m) {
                final ExternSheet externSheet = builder.getExternSheet(m - 1);
                if (externSheet.isUsedIndexFlag()) {
                    externSheet.supBook.setUsedIndexFlag();
                }
            }
            for (int n = builder.getSupBookCount(); n > 0; --n) {
                final SupBook supBook = builder.getSupBook(n - 1);
                if (supBook.isUsedIndexFlag()) {
                    supBook.externNames.setNewUsedIndexes(0);
                    supBook.sheets.setNewUsedIndexes(supBook.sheets.getSize());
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
    
    public void startSheet(final Sheet sheet) {
    }
    
    public void writeConsolidationRange(final RecordWriter out, final R.ConsolidationRange range) throws Exception {
        ((ConsolidationRangeImpl)range).write(out, range);
    }
    
    public void writeExternSheets(final Sheet sheet, final RecordWriter out) throws Exception {
        this.setIndexesForWriting(sheet, false);
        if (this.externSheetCount > 0) {
            final ZI.TextBuffer nameBuf = new ZI.TextBuffer();
            final StringParser stringParser = this.book.getGroup().getStringParser();
            out.start(22);
            out.putShort((short)this.externSheetCount);
            out.write();
            if (this.builder.selfEntryNeeded) {
                out.start(23);
                out.put((byte)1);
                out.put((byte)4);
                out.write();
            }
            for (int i = 0; i < this.builder.getSupBookCount(); ++i) {
                nameBuf.clear();
                final SupBook supBook = this.builder.getSupBook(i);
                final boolean isExternal = supBook.book != this.book;
                final boolean legacyNewIndexDefined = supBook.isLegacyNewIndexDefined();
                if (legacyNewIndexDefined) {
                    out.start(23);
                }
                if (supBook.addin) {
                    if (legacyNewIndexDefined) {
                        out.put((byte)1);
                        out.put((byte)58);
                        out.write();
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
                        out.put((byte)(out.prepareString(nameBuf, 254) + 1));
                        out.put((byte)1);
                        out.writeString();
                        out.write();
                    }
                }
                else if (legacyNewIndexDefined) {
                    out.put((byte)1);
                    out.put((byte)4);
                    out.write();
                }
                final int length = nameBuf.m_nLength;
                for (int j = 0; j < supBook.getSupSheetCount(); ++j) {
                    final SupSheet supSheet = supBook.getSupSheet(j);
                    if (supSheet.isLegacyNewIndexDefined()) {
                        out.start(23);
                        if (!isExternal && sheet != null && j == sheet.getSheetNumber()) {
                            out.putShort((short)513);
                        }
                        else {
                            nameBuf.append(supSheet.name);
                            out.put((byte)(out.prepareString(nameBuf, 254) + (isExternal ? 1 : 0)));
                            out.put((byte)(isExternal ? 1 : 3));
                            out.writeString();
                            nameBuf.m_nLength = length;
                        }
                        out.write();
                    }
                }
                for (int k = 0; k < supBook.getExternNameCount(); ++k) {
                    final ExternName externName = supBook.getExternName(k);
                    if (externName.isLegacyNewIndexDefined()) {
                        out.start(35);
                        out.putShort((short)(externName.flag ? 1 : 0));
                        out.putShort((short)(externName.number + 1));
                        out.putShort((short)0);
                        out.put((byte)out.prepareString(externName.name, 255));
                        out.writeString();
                        final int prepareFormula = out.prepareFormula(externName.formula, 0, 0, 0);
                        if (prepareFormula > 0) {
                            out.putShort((short)prepareFormula);
                            out.writeFormula();
                        }
                        else {
                            out.putShort((short)2);
                            out.put((byte)28);
                            out.put((byte)23);
                        }
                        out.write();
                    }
                }
            }
            this.book.getGroup().release(stringParser);
        }
    }
    
    public void writeFormulas(final RecordWriter out) throws Exception {
        if (this.usedFormulaCount > 0) {
            out.start(63475);
            out.putInt(this.usedFormulaCount);
            final int bucketCount = this.builder.sharedFormulas.bucketCount;
            final FormulaImpl[] buckets = this.builder.sharedFormulas.buckets;
            for (int j = 0; j < bucketCount; ++j) {
                for (FormulaImpl formula = buckets[j]; formula != null; formula = formula.m_next) {
                    if (formula.isLegacyNewIndexDefined()) {
                        final int prepareFormula = out.prepareFormula(formula, 0, 0, 0);
                        out.putShort((short)prepareFormula);
                        out.putShort((short)out.m_nTotalLen);
                        out.writeFormula();
                    }
                }
            }
            out.write();
        }
    }
    
    public void writeSupBooks(final RecordWriter out) throws Exception {
        final StringParser stringParser = this.book.getGroup().getStringParser();
        final FormulaBuilder builder = this.builder;
        for (int i = 0; i < builder.getSupBookCount(); ++i) {
            final SupBook supBook = builder.getSupBook(i);
            if (supBook.isLegacyNewIndexDefined()) {
                this.postfixSize = 0;
                out.start(430);
                if (supBook.book == this.book) {
                    out.putShort((short)this.book.getSheetCount());
                    out.put((byte)1);
                    out.put((byte)4);
                }
                else if (supBook.addin) {
                    out.putShort((short)1);
                    out.put((byte)1);
                    out.put((byte)58);
                }
                else {
                    final boolean url = supBook.isURL();
                    final O.RecordText path = out.m_cb;
                    stringParser.init(supBook.getName());
                    if (url) {
                        path.init('\u0001');
                        path.append('\u0005');
                        path.append((char)supBook.getName().length());
                        path.append(supBook.getName());
                    }
                    else {
                        // encode drive letters, UNC prefixes, separators and parent references
                        path.init('\u0001');
                        while (!stringParser.atEnd()) {
                            final char nextCharWithoutAdvance = stringParser.getNextCharWithoutAdvance();
                            if (isPathSeparator(nextCharWithoutAdvance)) {
                                if (stringParser.getCharFromOffset(1) == nextCharWithoutAdvance) {
                                    path.append('\u0001');
                                    path.append('@');
                                    stringParser.advance();
                                }
                                else if (stringParser.m_nNext == 0) {
                                    path.append('\u0002');
                                }
                                else {
                                    path.append('\u0003');
                                }
                                stringParser.advance();
                            }
                            else if (nextCharWithoutAdvance == '.' && (stringParser.m_nNext == 0 || isPathSeparator(stringParser.getCharFromOffset(-1)) || stringParser.getCharFromOffset(-1) == ':') && stringParser.getCharFromOffset(1) == '.' && isPathSeparator(stringParser.getCharFromOffset(2))) {
                                path.append('\u0004');
                                stringParser.m_nNext += 3;
                            }
                            else if (((nextCharWithoutAdvance >= 'A' && nextCharWithoutAdvance <= 'Z') || (nextCharWithoutAdvance >= 'a' && nextCharWithoutAdvance <= 'z')) && stringParser.getCharFromOffset(1) == ':') {
                                path.append('\u0001');
                                path.append(Character.toUpperCase(nextCharWithoutAdvance));
                                stringParser.m_nNext += ((stringParser.getCharFromOffset(2) != '\\') ? 2 : 3);
                            }
                            else {
                                path.append(nextCharWithoutAdvance);
                                stringParser.advance();
                            }
                        }
                    }
                    out.putShort((short)supBook.sheets.getSize());
                    out.writeString(path);
                    for (int j = 0; j < supBook.sheets.getSize(); ++j) {
                        out.writeString(supBook.getSupSheet(j).name);
                    }
                }
                out.write();
                for (int k = 0; k < supBook.getExternNameCount(); ++k) {
                    final ExternName externName = supBook.getExternName(k);
                    if (externName.isLegacyNewIndexDefined()) {
                        out.start(35);
                        final String name = externName.name;
                        out.putShort((short)RecordWriter.b2i(externName.flag));
                        out.putInt(0);
                        out.put((byte)out.prepareString(name, 255));
                        out.writeString();
                        final int prepareFormula = out.prepareFormula(externName.formula, 0, 0, 0);
                        if (prepareFormula > 0) {
                            out.putShort((short)prepareFormula);
                            out.writeFormula();
                        }
                        else if (supBook.addin) {
                            out.putShort((short)0);
                        }
                        else {
                            out.putShort((short)2);
                            out.put((byte)28);
                            out.put((byte)23);
                        }
                        out.write();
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
            out.start(23);
            out.putShort((short)usedCount);
            for (int l = 0; l < externSheetTotal; ++l) {
                final ExternSheet externSheet = builder.getExternSheet(l);
                if (externSheet.isLegacyNewIndexDefined()) {
                    final SupBook supBook = externSheet.supBook;
                    out.putShort((short)supBook.getLegacyNewIndex());
                    int sheetIndex = externSheet.firstSheet;
                    for (int pass = 0; pass < 2; ++pass) {
                        if (supBook.book != this.book && sheetIndex >= 0) {
                            sheetIndex = supBook.getSupSheet(sheetIndex).getLegacyNewIndex();
                        }
                        out.putShort((short)sheetIndex);
                        sheetIndex = externSheet.lastSheet;
                    }
                }
            }
            out.write();
        }
        this.book.getGroup().release(stringParser);
    }
    
    public void writeSharedFields(final RecordWriter out) throws Exception {
        final FormulaBuilder builder = this.builder;
        for (int i = 0; i < builder.getSharedFieldCount(); ++i) {
            final SharedIdentifier field = builder.getSharedField(i);
            if (field.isLegacyNewIndexDefined()) {
                out.start(63454);
                out.putShort((short)1);
                out.writeString(field.m_stName.toString());
                out.write();
            }
        }
    }
    
    public void writeSharedGroupings(final RecordWriter out) throws Exception {
        final FormulaBuilder builder = this.builder;
        for (int i = 0; i < builder.getSharedGroupingCount(); ++i) {
            final SharedIdentifier sharedGrouping = builder.getSharedGrouping(i);
            if (sharedGrouping.isLegacyNewIndexDefined()) {
                out.start(63454);
                out.putShort((short)2);
                out.writeString(sharedGrouping.m_stName.toString());
                out.write();
            }
        }
    }
    
    public void writeSharedVNames(final RecordWriter out) throws Exception {
        final FormulaBuilder builder = this.builder;
        for (int i = 0; i < builder.getSharedVNameCount(); ++i) {
            final SharedIdentifier vName = builder.getSharedVName(i);
            if (vName.isLegacyNewIndexDefined()) {
                out.start(63454);
                out.putShort((short)3);
                out.writeString(vName.m_stName.toString());
                out.write();
            }
        }
    }
    
    public void writeSharedVRefs(final RecordWriter out) throws Exception {
        final FormulaBuilder builder = this.builder;
        for (int i = 0; i < builder.getSharedVRefCount(); ++i) {
            final VirtualRef vRef = builder.getSharedVRef(i);
            if (vRef.isLegacyNewIndexDefined()) {
                out.start(63454);
                out.putShort((short)4);
                out.putShort((short)((vRef.m_grouping != null) ? vRef.m_grouping.getLegacyNewIndex() : -1));
                out.putShort((short)((vRef.m_name != null) ? vRef.m_name.getLegacyNewIndex() : -1));
                out.write();
            }
        }
    }
    
    public final int getAttributes() {
        return 0;
    }
    
    public R.Formula getFormulaFromIndex(final int index, final int flags) {
        FormulaImpl formula = this.m_formulas[index];
        if ((flags & 0x8000) != 0x0) {
            formula = this.tokens.getSharedFormula(formula);
        }
        return formula;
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
    
    int readArray(final int start, final ValueArray array) {
        if (this.fileType == 3) {
            return this.readArrayWide(start, array);
        }
        final int savedPos = this.position;
        this.position = start;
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
        array.setSize(rows, cols);
        for (int k = 0; k < rows; ++k) {
            final CellValue[] row = array.getRow(k);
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
    
    int readArrayWide(final int start, final ValueArray array) {
        final int savedPos = this.position;
        this.position = start;
        final int rows = this.getInt();
        final int cols = this.getInt();
        if (rows <= 0 || cols <= 0 || this.position + rows * cols > this.readLimit) {
            throw new Error();
        }
        array.setSize(rows, cols);
        for (int i = 0; i < rows; ++i) {
            final CellValue[] row = array.getRow(i);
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
    public R.ConsolidationRange readConsolidationRange(final R.RecordReader in, final boolean option) throws ZI.RecordException, IOException {
        final boolean byteColumns = true;
        ConsolidationRangeImpl range = null;
        switch (in.getRecordType()) {
            case 82: {
                range = new ConsolidationRangeImpl(this.builder, (short)1, in.readString(), option);
                break;
            }
            case 81: {
                final int firstRow = in.readRow();
                final int lastRow = in.readRow();
                final int firstCol = byteColumns ? (in.get() & 0xFF) : (in.getShort() & 0xFF);
                final int lastCol = byteColumns ? (in.get() & 0xFF) : (in.getShort() & 0xFF);
                range = new ConsolidationRangeImpl(this.builder, firstRow, firstCol, lastRow, lastCol, option);
                break;
            }
            case 437: {
                final String name = String.valueOf((char)(in.get() & 0xFF));
                in.skip(3);
                range = new ConsolidationRangeImpl(this.builder, (short)2, name, option);
                break;
            }
            default: {
                return null;
            }
        }
        final int nameLength = in.getShort();
        String encoded = "";
        if (nameLength > 0) {
            encoded = in.readString(nameLength);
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
        range.finishRead(this.builder, this.book, in.getSheet(), (bookPath != null) ? bookPath.toString() : null, (rest != null) ? rest.toString() : null);
        return (ConsolidationRangeImpl)this.builder.consolidationRanges.makeNew(range);
    }
    
    @Override
    public void finishGlobals() throws ZI.RecordException {
        for (int i = this.builder.consolidationRanges.getSize(); i > 0; --i) {
            ((ConsolidationRangeImpl)this.builder.consolidationRanges.getObject(i - 1)).resolve(this.builder, this.book, null);
        }
    }
    
    @Override
    public void finishSheet(final Sheet sheet) throws ZI.RecordException {
        for (int i = this.builder.consolidationRanges.getSize(); i > 0; --i) {
            ((ConsolidationRangeImpl)this.builder.consolidationRanges.getObject(i - 1)).resolve(this.builder, this.book, sheet);
        }
    }
}
