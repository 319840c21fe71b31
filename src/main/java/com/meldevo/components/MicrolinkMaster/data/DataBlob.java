/*
 * Lays out a fixed-row byte buffer holding a header area followed by usage values, and keeps a
 * row-by-row index of which data elements occupy each row. Calling initialize sizes the MicroLink,
 * descriptor and undescribed-data headers in that order, with each placed at the running
 * combinedHeaderLength. It then allocates theBlob from the series file's row count and row length,
 * and copies the combined header bytes in at index 0. After that it appends each usage value at
 * theTailIndex and marks usages as Static or Dynamic by position. Later, getRowCopy serves rows
 * back, and masterSetData validates incoming row writes and passes them to the element map.
 */
package com.meldevo.components.MicrolinkMaster.data;

import com.meldevo.components.MicrolinkMaster.util.TypeUtil;
import com.meldevo.components.MicrolinkMaster.util.Validator;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DataBlob {
  private static final Logger Logger = LogManager.getLogger(DataBlob.class);
  private static final String kNEWLINE = System.getProperty("line.separator");
  /**
   * Hard ceiling on bytes written; appendBytes rejects any write that would bring theTailIndex to
   * this value or beyond, independent of the allocated size.
   */
  public static int MAX_BLOB_LENGTH = 61200;
  public static int UL_HEADER_LENGTH = 8;
  public byte[] theBlob;
  public SeriesFile theSeriesFile;
  protected int theUsageCount;
  public int theNumRows;
  public int theRowLength;
  public int theMaxLength;
  /**
   * Next free byte index in theBlob; every append advances it, and row/offset pairs are derived
   * from it as index / theRowLength and index % theRowLength.
   */
  public int theTailIndex;
  public int theIntegerSize;
  /**
   * Tail index captured just after the headers are loaded, so it marks where usage data begins.
   */
  public int theFirstUsageOffset;
  public int theBlobDataLen;
  public boolean headerOK;

  protected MicroLinkHeader theUlHeader;
  protected DescriptorHeader theDescriptorHeader;
  protected DescriptorHeader theTransmittedDescriptorHeader;
  protected UndescribedDataHeader theUndescribedDataHeader;

  // length of the descriptor header, 0 when it is not added
  protected int descriptorHdrLength;
  /**
   * length of the header part of the BLOB
   */
  protected int combinedHeaderLength;
  protected byte[] combinedHeaderBytes;

  protected int describedDataRow;
  public boolean loadedOK;

  /**
   * Row index of data elements, created in loadUsages; a usage that crosses row boundaries is
   * registered in every row it touches.
   */
  public DataBlobElementMap map;

  public DataBlob(SeriesFile argSeriesfile) {
    assert argSeriesfile != null;
    theSeriesFile = argSeriesfile;
    Logger.debug("DataBlob: Initializing");
    init();
  }

  protected void init() {
    theMaxLength = MAX_BLOB_LENGTH;
    theIntegerSize = 2;
    theTailIndex = 0;
    theBlobDataLen = 0;
    Logger.debug("DataBlob:init: maxlength: " + theMaxLength);
    Logger.debug("DataBlob:init: rowLength: " + theRowLength);
    headerOK = false;
    theUsageCount = 0;
    loadedOK = false;
  }

  /**
   * Builds the descriptor header at the row and offset just after the MicroLink header, e.g. a
   * 20-byte header with row length 16 gives row 1, offset 4. The header object is always created,
   * but its length only counts toward combinedHeaderLength when flag 8 is set; otherwise
   * descriptorHdrLength stays 0. The returned flag tells combineHeaders whether to include its
   * bytes.
   */
  private boolean initDescriptorHeader()
      throws Exception {
    boolean addHeader;
    int row;
    int offset;
    byte status = theUlHeader.getFlags();
    // flag 8: descriptor header is added
    addHeader = ((status & 8) != 0);

    row = this.combinedHeaderLength / this.theRowLength;
    offset = this.combinedHeaderLength % this.theRowLength;

    this.theDescriptorHeader = new DescriptorHeader(theSeriesFile, row, offset);

    if (addHeader)
    {
      descriptorHdrLength = this.theDescriptorHeader.getHeaderByteLength();
    }

    this.combinedHeaderLength += descriptorHdrLength;
    this.headerOK = true;
    return addHeader;
  }

  /**
   * Must run after initDescriptorHeader, because its row and offset come from combinedHeaderLength
   * after the descriptor length has been added.
   */
  private void initUndescribedData()
      throws Exception {
    int row = this.combinedHeaderLength / this.theRowLength;
    int offset = this.combinedHeaderLength % this.theRowLength;
    this.theUndescribedDataHeader = new UndescribedDataHeader(theSeriesFile, row, offset);
    this.combinedHeaderLength += this.theUndescribedDataHeader.getHeaderByteLength();
  }

  /**
   * Runs once all header lengths are summed, so the described data position it records is the
   * first byte after the whole header area, e.g. header total 40 with row length 16 gives row 2,
   * offset 8.
   */
  private void setDescriptorHeaderPointerInfo() throws Exception {
    Logger.debug("DataBlob: populating Descriptor header");
    this.describedDataRow = this.combinedHeaderLength / this.theRowLength;
    int describedBytesOffset = this.combinedHeaderLength % this.theRowLength;
    this.theDescriptorHeader.setDescribedDataOffset(describedBytesOffset);
    this.theDescriptorHeader.setDescribedDataRow(this.describedDataRow);
    this.theDescriptorHeader.setVersion(1);
  }

  /**
   * Concatenates the headers as hex strings and converts the result back to bytes. The order is
   * MicroLink, then descriptor (only if flagged), then undescribed data (only if its length is
   * positive). This order matches the offsets computed for each header.
   */
  private void combineHeaders(boolean addDescriptorHeaders) throws Exception {
    StringBuffer combinedHeaders = new StringBuffer();
    this.combinedHeaderBytes = new byte[this.combinedHeaderLength];
    combinedHeaders.append(TypeUtil.byteArrayToHexString(this.theUlHeader.getBytes()));
    if (addDescriptorHeaders) {
      combinedHeaders.append(TypeUtil.byteArrayToHexString(this.theDescriptorHeader.getBytes()));
    }


    if (this.theUndescribedDataHeader.getHeaderByteLength() > 0) {

      combinedHeaders.append(TypeUtil.byteArrayToHexString(this.theUndescribedDataHeader.getBytes()));
    }
    this.combinedHeaderBytes = TypeUtil.getByteArrayFromHexString(combinedHeaders.toString());
  }

  /**
   * Steps must run in this order: each header's position depends on the lengths summed before it,
   * and the blob must exist before loadCombinedHeaders copies into it. The headers must also be
   * loaded before the usages so usage offsets start after them. Returns true on success; any
   * failure is thrown as an exception.
   */
  public synchronized boolean initialize()
      throws Exception {
    Logger.trace("DataBlob: initialize");

    boolean useDescriptorHdr;

    if (theSeriesFile == null) {
      Logger.error("DataBlob: go: Series file is null");
      throw new Exception("DataBlob: init: core Series file is null");
    }
    Logger.trace("DataBlob: go: Computing dimensions");
    String rowlen = theSeriesFile.getRowLength();
    Logger.debug("DataBlob: go: row length from seriesfile: "
        + rowlen);
    Validator.nullOrZeroLengthString("RowLength from seriesfile", rowlen);
    // Row length drives every row/offset computation in this class, so it is parsed before any
    // header is built.
    this.theRowLength = Integer.parseInt(rowlen); // set block rowlength

    if (this.theRowLength > MAX_BLOB_LENGTH) {
      Logger.error("DataBlob: initialize: illegal rowlength " + rowlen);
      throw new Exception("DataBlob: initialize: illegal rowlength " + rowlen);
    }
    Logger.trace("DataBlob: initializing headers");

    this.theUlHeader = new MicroLinkHeader(theSeriesFile);

    this.combinedHeaderLength = this.theUlHeader.getHeaderByteLength();
    this.headerOK = true;

    useDescriptorHdr = initDescriptorHeader();

    initUndescribedData();

    setDescriptorHeaderPointerInfo();

    // combine the headers into array combinedHeaderBytes
    combineHeaders(useDescriptorHdr);

    if (this.headerOK != true) {
      String err = "allocateBlob: Cannot allocate blob, headerOK is false";
      Logger.error(err);
      throw new Exception(err);
    }
    Logger.trace("DataBlob: initialize: Done creating headers");

    // byte[] theBlob sized from the series file rows
    this.theBlob = allocateBlob();

    Logger.trace("DataBlob: initialize: Loading headers");

    // Load the DataBlobs based on offsets just defined
    Logger.trace("Loading combinedHeaders");
    loadCombinedHeaders();
    Logger.trace("initialize: setNumRows: Setting number of rows");

    // THIS WAS SET in DataBlob.allocateBlob();
    Logger.trace("initialize: setNumRows: setting number of rows in the MicroLink header");
    // Header bytes already copied into theBlob are not rewritten after this call; getRowCopy
    // builds header rows from the header objects instead.
    this.theUlHeader.setNumRows(theNumRows);
    // Confirm theNumRows equals <numberOfRows> as specified in SeriesFile
    int SeriesFileRows = Integer.parseInt(this.theSeriesFile.getNumberOfRows());
    // A mismatch is only logged and does not stop initialization.
    if (this.theNumRows != SeriesFileRows) {
      Logger.error("Specified NumberOfRows does not match derived value." + kNEWLINE
          + kNEWLINE
          + "Derived: " + this.theNumRows + kNEWLINE
          + "Specified: " + SeriesFileRows);
    }

    this.headerOK = true;

    Logger.trace("initialize: Done loading header");

    Logger.trace("DataBlob: initialize: Loading usages");

    loadUsages();

    this.loadedOK = true;

    return true;
  }

  /**
   * Also sets theNumRows as a side effect. A series byte size below 1 and a missing or non-numeric
   * row count or row length are each turned into a checked Exception with a descriptive message.
   */
  private byte[] allocateBlob()
      throws Exception {

    int usageDataLen;

    Logger.debug("allocateblob: invoking core.seriesFile.getByteSize()");
    usageDataLen = theSeriesFile.getByteSize();
    Logger.debug("allocateBlob: usageDataLen: " + usageDataLen);
    if (usageDataLen < 1) {
      String err = "allocateBlob: usageDataLen < 1";
      Logger.error(err);
      throw new Exception(err);
    }

    if (theSeriesFile.getNumberOfRows() == null) {
      throw new Exception("Cannot allocate BLOB as <numberOfRows> was not specified in the series file.");
    }
    try {
      this.theNumRows = Integer.parseInt(theSeriesFile.getNumberOfRows());
    } catch (RuntimeException e) {
      assert (theSeriesFile != null);
      assert (theSeriesFile.getNumberOfRows() != null);
      throw new Exception ("Series file contains a non-integer value for <numberOfRows>" + theSeriesFile.getNumberOfRows() + "</numberOfRows>");
    }
    int lengthOfRow;
    try {
      lengthOfRow = Integer.parseInt(theSeriesFile.getRowLength());
    } catch (RuntimeException e) {
      assert (theSeriesFile != null);
      assert (theSeriesFile.getRowLength() != null);
      throw new Exception ("Series file contains a non-integer value for <lengthOfRow>" + theSeriesFile.getRowLength() + "</lengthOfRow>");
    }

    byte[] theBlob = new byte[theNumRows * lengthOfRow];
    Logger.debug("allocateBlob: setting numRows to: " + theNumRows);
    return theBlob;
  }

  /**
   * Builds a fresh element map and appends all usages after the headers. It compares the loaded
   * usage count with the series file's count, but only logs a mismatch. A failure while dumping
   * the map index is logged and swallowed.
   */
  private void loadUsages()
      throws Exception {
    Logger.debug("DataBlob:loadUsages: starting");
    Logger.debug("DataBlob:oadUsages: seriesFile size: "
        + theSeriesFile.getByteSize());
    Logger.debug("DataBlob:loadUsages : usage count: "
        + theSeriesFile.theUsageCount);

    Logger.trace("loadUsages: initializing DataBlobElementMap");
    this.map = new DataBlobElementMap(this);
    this.theFirstUsageOffset = this.theTailIndex;
    // Start by extracting the group's first-level connections
    extractUsages(theSeriesFile.getAllDataElements());
    //Once the usages are loaded then set  the Static or Dynamic Property of usages
    setTypeofUSage();

    Logger.debug("#### Element Map Dump ####");
    try {
      this.map.dumpIndex();
    } catch (Exception e) {
      Logger.error("loadUsage: map.dumpIndex threw exception");
      Logger.error(e.toString());
    }

    int sfuc = theSeriesFile.theUsageCount;
    int tluc = this.theUsageCount;

    if (sfuc != tluc) {
      Logger.error("DataBlob:loadUsages: usage counts dont match");
    }
    Logger.debug("DataBlob:loadUsages: Total Series Usages: " + sfuc);
    Logger.debug("DataBlob:loadUsages: Total Loaded Usages: " + tluc);
  }

  private int staticDataRangerow = 0;
  private int staticDataRangeoffsetinrow = 0;

  /**
   * The first pass finds the first usage (type 103) whose lower-cased name contains the marker
   * text and records its row and offset as the boundary. The second pass marks usages at or before
   * that boundary Static and later ones Dynamic. If no element matches, the boundary keeps its
   * earlier value, which is row 0, offset 0 on the first call.
   */
  protected void setTypeofUSage() {
    Iterator it = theSeriesFile.iterator();
    while (it.hasNext()) {
      DataElement el = (DataElement) it.next();
      if (el.getType() == 103) {
        if (el.getName().toLowerCase().contains("authenticationversion_1b")) {
          staticDataRangerow = el.getBlobRow();
          staticDataRangeoffsetinrow = el.blobOffsetInRow;
          break;
        }
      }
    }

    Iterator it1 = theSeriesFile.iterator();
    while (it1.hasNext()) {
      DataElement el = (DataElement) it1.next();
      if (el.getType() == 103) {
        if (el.getBlobRow() < staticDataRangerow) {
          el.setStaticOrDynamic("Static");
        } else if (el.getBlobRow() == staticDataRangerow) {
          // Within the boundary row, the offset decides, e.g. boundary at row 3 offset 5: a usage
          // at row 3 offset 5 is Static, at offset 6 Dynamic.
          if (el.getBlobOffsetInRow() <= staticDataRangeoffsetinrow)
            el.setStaticOrDynamic("Static");
          else
            el.setStaticOrDynamic("Dynamic");
        } else {
          el.setStaticOrDynamic("Dynamic");
        }
      }
    }


  }

  /**
   * Walks elements depth first. Usages (103) are appended, collection arrays (107) are recursed
   * into, and atomic containers (105) write nothing but may push theTailIndex to the next row.
   * Other element types are ignored.
   */
  private void extractUsages(Vector v)
      throws Exception {
    Enumeration elements = v.elements();
    DataElement e;

    while (elements.hasMoreElements()) {
      e = (DataElement) elements.nextElement();
      switch (e.getType()) {
        case 103:
          appendUsage(e);
          Usage u = (Usage) e.getData();
          if (u.getDataType() != 904) {
            int elen = u.getByteWidth();
            int offs = e.getBlobOffsetInRow() + elen; // unstringize
            assert offs <= theRowLength;
          }
          break;
        case 105:
          if (e.getData() instanceof AtomicDataContainer) {
            AtomicDataContainer uc = (AtomicDataContainer) e.getData();

            if (uc.getDataLength() > this.theRowLength) {
              throw new Exception(
                  "Atomic data is larger than row length");
            }

            // Unlike usages, this row bump does not depend on header flag 2, e.g. row length 16,
            // tail 30 and data length 4 moves the tail to 32.
            int offset = this.theTailIndex % this.theRowLength;
            if ((offset + uc.getDataLength()) > this.theRowLength) {
              // need to bump the row
              int bump = this.theRowLength - offset;
              this.theTailIndex = this.theTailIndex + bump;
            }
          }
          break;
        case 107:
          extractUsages(((CollectionArray) e.getData()).getDataElements());
          break;
      } // switch
    } // while
  }

  public void loadCombinedHeaders()
      throws Exception {
    Logger.debug("loadCombinedHeaders: start");
    try {
      Logger.trace("loadCombinedHeaders: Appending combinedHeaderBytes");
      appendBytes(this.combinedHeaderBytes);
    } catch (Exception e) {
      Logger.error("loadCombinedHeaders: appendBytes failed");
      throw e;
    }
  }

  /**
   * Copies b at theTailIndex and returns the start index it was written at. It refuses writes that
   * reach MAX_BLOB_LENGTH or run past the allocated array, leaving the tail unchanged in both
   * cases.
   */
  private int appendBytes(byte[] b)
      throws Exception {
    int ndx = this.theTailIndex;
    assert b != null;
    int bloblen = b.length;
    // at this point -  no expansion is supported, so stop at MAX_BLOB_LENGTH
    if (this.theTailIndex + bloblen >= MAX_BLOB_LENGTH) {
      throw new Exception("Adding bytes would exceed Blob Length");
    }
    if (this.theTailIndex + b.length > this.theBlob.length) {
      throw
          new Exception("BLOB overflow. Need more rows than " + this.theNumRows + ". BLOB size " + theBlob.length + " is too small.");
    }
    System.arraycopy(b, 0, this.theBlob, this.theTailIndex, b.length);
    this.theTailIndex = this.theTailIndex + (b.length);
    // Data length always equals the tail, so skipped row padding counts as used.
    this.theBlobDataLen = this.theTailIndex;
    return ndx;
  }

  /**
   * Appends the value bytes of a single usage element and indexes it in the map.
   */
  private void appendUsage(DataElement e)
      throws Exception {
    Validator.nullObject("Element", e);
    Usage u = (Usage) e.getData();
    Logger.trace("DataBlob: appendUsage: invoking u.getByteValue");
    Logger.trace("appendUsage: tailIndex: " + this.theTailIndex);

    int offset = this.theTailIndex % this.theRowLength;

    // if the remaining space in the current row is not big enough to hold
    // the complete usage and flag 2 is set, start writing it at the
    // beginning of the next row.
    // If this move happens then there will be a space in the
    // row that cannot be used by future entries.
    // this behavior is expected.
    if (u.getDataType() != 904) {
      if ((offset + u.theByteWidth) > this.theRowLength) {
        if ((this.getUlHeader().getFlags() & 2) != 0) {
          // need to bump the row
          int bump = this.theRowLength - offset;
          this.theTailIndex = this.theTailIndex + bump;
        }
      }
    }

    byte[] ulbytes = u.getValueByteArray();
    int ndx = this.appendBytes(ulbytes);
    Logger.trace("appendUsage: appended at offset: " + ndx);
    // The element records its absolute start index and start row, which callers can use to locate
    // the value in theBlob.
    e.setDescribedDataOffsetInBlob(ndx);
    int row = ndx / this.theRowLength;
    e.setBlobRow(row);
    Logger.trace("appendUsage: row: " + row);
    // add this element so it is indexed by blob address
    try {
      Logger.debug("appendUsage: SFID :  to map row: "
          + row + ", " + u.getName());
      // must decide if the length will span more than a single row
      int localoffset = ndx % this.theRowLength;
      int testbytes = localoffset + u.getByteWidth();
      int spans = testbytes / this.theRowLength;
      if (testbytes % this.theRowLength > 0) spans++;
      int idx = 0;
      for (idx = 0; idx < spans; idx++) {
        map.addElementToRow(row + idx, e);
      }
    } catch (Exception eee) {
      Logger.error("appendUsage: map.addElementToRow: failed");
      Logger.error(eee.toString());
    }
    this.theUsageCount++;
  }

  @Override
  public String toString() {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < this.theTailIndex; i++) {
      byte b = this.theBlob[i];
      String bs = Byte.toString(b);
      sb.append(bs);
      sb.append("|");
    }
    return sb.toString();
  }

  /**
   * The three bytes are read as unsigned row, column and length, e.g. (byte)0xC8 becomes 200. The
   * row array is copied before validation so the map receives its own array. Returns 1 when
   * checkData accepts the write and the map is updated, otherwise 0.
   */
  public int masterSetData(byte by1, byte by2, byte by3, byte[] rowArray) {
    Logger.trace("DataBlob: masterSetData: starting");
    int argRow = convertByteToUnsignedInt(by1);
    int argCol = convertByteToUnsignedInt(by2);
    int argLen = convertByteToUnsignedInt(by3);
    byte[] newRowArray = new byte[rowArray.length];
    System.arraycopy(rowArray, 0, newRowArray, 0, rowArray.length);
    if (checkData(argRow, argCol, argLen, newRowArray)) {
      this.map.updateRowEntry(argRow, argCol, newRowArray);
      return 1;
    }
    return 0;
  }

  public static int convertByteToUnsignedInt(byte byteVal) {
    int intval = byteVal & 0xFF;
    return intval;
  }

  /**
   * Rows that lie wholly inside the header area, found by integer division of the summed header
   * lengths by row length, are rebuilt from the current header objects. All other rows come from
   * the element map. For example, 40 header bytes with row length 16 serve rows 0 and 1 from the
   * headers and row 2 from the map.
   */
  public byte[] getRowCopy(int row) {
    // rows inside the header part are built from the header objects
    if (row < (this.theUlHeader.getBytes().length + this.descriptorHdrLength + this.theUndescribedDataHeader.getHeaderByteLength()) / this.theRowLength) {
      byte[] headers = new byte[this.theUlHeader.getBytes().length + this.descriptorHdrLength + this.theUndescribedDataHeader.getHeaderByteLength()];
      try {
        System.arraycopy(this.theUlHeader.getBytes(), 0, headers, 0, this.theUlHeader.getBytes().length);
        if (this.descriptorHdrLength > 0)
          System.arraycopy(this.theDescriptorHeader.getBytes(), 0, headers, this.theUlHeader.getBytes().length, this.theDescriptorHeader.getBytes().length);
        System.arraycopy(this.theUndescribedDataHeader.getBytes(), 0, headers, this.theUlHeader.getBytes().length + this.descriptorHdrLength, this.theUndescribedDataHeader.getBytes().length);
      } catch (Exception e) {
        Logger.error("Exception:" + e);
      }
      int offset = row * this.theRowLength;    // row is 0 based - needs to know units
      byte[] rowArray = new byte[this.theRowLength];
      for (int i = 0; i < rowArray.length; i++) {
        if (offset + i < headers.length)
          rowArray[i] = headers[offset + i];
        else
          rowArray[i] = (byte) 0xf7;
      }
      return rowArray;
    } else {
      return this.map.getBytesForRow(row, this.theRowLength);
    }
  }

  /**
   * Collects usages row by row from a copy of the map's row list. The contains check drops
   * repeats, since a usage spanning several rows appears in each of them, and keeps first-seen
   * order.
   */
  public Vector<Usage> getAllUsages(){
    Vector<Usage> usages=new Vector<Usage>();
    ArrayList<ArrayList> rows=(ArrayList)map.rows.clone();
    for (int i = 0; i < rows.size(); i++){
      ArrayList row=(ArrayList)rows.get(i);
          for(int j=0;j<row.size();j++){
            DataElement el=(DataElement)row.get(j);
            if(el.getData() instanceof Usage){
              Usage u=(Usage)el.getData();
              if(!usages.contains(u))
                usages.add(u);
          }
          
          }
    }
    return usages;
  }

  public MicroLinkHeader getUlHeader() {
    return theUlHeader;
  }

  /**
   * Returns false and logs for a negative row, a row above theNumRows, a null array or one shorter
   * than dataLength. It also returns false when the absolute address row * theRowLength + offset
   * falls outside theBlob. A failure to build the hex log string is logged and does not affect the
   * result.
   */
  public boolean checkData(int rowNumber, int offset, int dataLength, byte[] rowArray) {

    if (rowNumber < 0) {
      Logger.error("checkData: Parameter rowNumber < 0");
      return false;
    }
    if (rowNumber > this.theNumRows) {
      Logger.debug("checkData: Parameter rowNumber exceeds number of rows");
      return false;
    }
    if (rowArray == null) {
      Logger.error("checkData: Parameter rowArray is null");
      return false;
    }
    if (rowArray.length < dataLength) {
      Logger.error("checkData: rowArray < dataLength: " + dataLength);
      return false;
    }

    try {
      Logger.debug("checkData: " + TypeUtil.byteArrayToHexString(rowArray));
    } catch (Exception e) {
      Logger.error("checkData: failed to get hex string from rowArray");
    }
    int rrr = rowNumber * this.theRowLength;
    int targetAddress = rrr + offset;
    if (targetAddress >= this.theBlob.length) {
      Logger.error("checkData: target read exceeds blob length");
      return false;
    }
    if (targetAddress < 0) {
      Logger.error("checkData: target read is < 0");
      return false;
    }
    return true;
  }
}
