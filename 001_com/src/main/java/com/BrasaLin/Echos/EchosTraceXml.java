/*
 * Converts a seismic trace's identity to and from a one-element XML document, and copies trace
 * headers and samples into an Ensemble. encodeTraceHeader and buildTraceXml write the root element
 * with survey, line, trace id, file, count and channel attributes. parseTraceInfo,
 * parseTraceSource and parseTraceFile read such XML back, and the latter two locate the trace
 * through EchosLibrary once it reports ready. bindGatherSlots resolves EchoSupport slots against a
 * gather, and fillEnsemble and readTraces fill new ensemble traces from a gather or a trace file.
 * Tag and attribute names all come from the strings table built in the static initializer.
 */
package com.BrasaLin.Echos;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_XML;
import com.BrasaLin.Seismic.Echos.EchoSupport;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stateless helper: every method but applyHeaders is static, and the only shared state is the
 * strings table and the name constants copied from it at class initialization.
 */
public class EchosTraceXml {
  /**
   * Root element name that buildTraceXml writes and that parseTraceSource and parseTraceFile look
   * for; it is table entry 16.
   */
  public static final String TAG_ROOT;

  /**
   * Attribute holding the trace id as a decimal long; table entry 17.
   */
  public static final String ATTR_TRACE_ID;

  /**
   * Attribute holding the trace file name; table entry 27.
   */
  public static final String ATTR_TRACE_FILE;

  /**
   * Attribute holding the count value; parseTraceSource and parseTraceFile pass it to
   * EchosLibrary.findSurvey. Table entry 6.
   */
  public static final String ATTR_TRACE_COUNT;

  /**
   * Attribute holding the local channel; optional when parsed, in which case the channel stays -1.
   */
  public static final String ATTR_CHANNEL;

  /**
   * Attribute holding the survey name; table entry 2, the first attribute each parser requires.
   */
  public static final String ATTR_SURVEY;

  /**
   * Attribute holding the line name; table entry 23.
   */
  public static final String ATTR_LINE;

  /**
   * Table of 50 interned strings filled once by the static initializer; it supplies element and
   * attribute names and the text of every exception thrown here.
   */
  private static final String[] strings;

  /**
   * Reads trace id, file name and local channel from the record and delegates to buildTraceXml;
   * globalChannel goes into the parameter that buildTraceXml writes as the trace-count attribute.
   * Failures are recorded with ExceptionMonitor and rethrown.
   */
  public static String encodeTraceHeader(XtParadigmFileRec rec, String line, String survey,
      int globalChannel) throws Exception {
    try {
      long traceId = rec.getTraceId();
      String traceFile = rec.getFileName();
      int localChannel = rec.getLocalChannel();
      String traceXml = buildTraceXml(traceId, traceFile, line, survey, localChannel, globalChannel);
      return traceXml;
    }
    catch (Exception exception) {
      ExceptionMonitor.add(exception);
      throw exception;
    }
  }

  /**
   * Builds a fresh DOM document holding one root element with six attributes and serializes it
   * with Tools_XML. Numbers are written in decimal, so a traceId of 42 becomes the attribute text
   * "42", which parseTraceSource later reads back with Long.parseLong.
   */
  public static String buildTraceXml(long traceId, String traceFile, String line, String survey,
      int localChannel, int globalTraceCount) throws Exception {
    try {
      // A new document is created per call, so concurrent calls share no DOM state.
      Document document = Tools_XML.createDocument();
      Element rootElement = document.createElement(TAG_ROOT);
      document.appendChild(rootElement);
      rootElement.setAttribute(ATTR_SURVEY, survey);
      rootElement.setAttribute(ATTR_LINE, line);
      rootElement.setAttribute(ATTR_TRACE_ID, Long.toString(traceId));
      rootElement.setAttribute(ATTR_TRACE_FILE, traceFile);
      rootElement.setAttribute(ATTR_TRACE_COUNT, Integer.toString(globalTraceCount));
      rootElement.setAttribute(ATTR_CHANNEL, Integer.toString(localChannel));
      String xml = Tools_XML.writeDocumentToString(document);
      return xml;
    }
    catch (Exception exception) {
      ExceptionMonitor.add(exception);
      throw exception;
    }
  }

  /**
   * Parses XML into a TraceInfo without throwing: on any exception, missing attribute or bad
   * number included, the failure is recorded with ExceptionMonitor and the TraceInfo is returned
   * as it stood before assignment.
   */
  public static TraceInfo parseTraceInfo(String xml) {
    TraceInfo info = new TraceInfo();
    try {
      {
        Document document = Tools_XML.readDocumentFromString(xml);
        // A document with no children takes the same failure path as a missing root element and
        // throws table entry 10.
        if (document.hasChildNodes()) {
          // iterate over nodes list
          NodeList list = document.getChildNodes();
          Element element = null;
          int listLength = list.getLength();
          // Scans only the document's direct children; when several elements share the wanted
          // name, the last one seen wins.
          for (int nIndex = 0; nIndex < listLength; nIndex++) {
            Node node = list.item(nIndex);
            if (node instanceof Element) {
              Element tempElement = (Element) node;
              if (tempElement.getNodeName().equals(strings[9])) {
                element = tempElement;
              }
            }
          }
          // Locals start at empty text, id 0, count 0 and channel -1; only the channel keeps its
          // default into the result when its attribute is absent.
          if (element != null) {
            String lineText = "";
            String surveyText = "";
            String traceIdText = "";
            String traceFileText = "";
            String traceCountText = "";
            String channelText = "";
            long traceId = 0;
            int traceCount = 0;
            int channel = -1;
            // Each presence test guards the next level, so the first missing required attribute
            // decides which table message is thrown.
            if (element.hasAttribute(strings[49])) {
              surveyText = element.getAttribute(strings[2]);
              if (element.hasAttribute(strings[33])) {
                lineText = element.getAttribute(strings[23]);
                if (element.hasAttribute(strings[37])) {
                  traceCountText = element.getAttribute(strings[6]);
                  // The channel is optional here; when present it is parsed before the id and file
                  // checks, so a non-numeric channel fails the whole parse.
                  if (element.hasAttribute(strings[22])) {
                    channelText = element.getAttribute(strings[40]);
                    channel = Integer.parseInt(channelText);
                  }
                  if (element.hasAttribute(strings[19])) {
                    traceIdText = element.getAttribute(strings[17]);
                    if (element.hasAttribute(strings[39])) {
                      traceFileText = element.getAttribute(strings[27]);
                      // extract trace info

                      traceId = Long.parseLong(traceIdText);
                      // The id and count are parsed only after every required attribute is
                      // present; a NumberFormatException falls into the catch below.
                      traceCount = Integer.parseInt(traceCountText);
                      // Fields are assigned only on full success, so a failing parse never leaves
                      // a partly filled TraceInfo.
                      info.line = lineText;
                      info.survey = surveyText;
                      info.traceFile = traceFileText;
                      info.traceCount = traceCount;
                      info.traceId = traceId;
                      info.channel = channel;
                      return info;
                    } else {
                      throw (new Exception(strings[48]));
                    }
                  } else {
                    throw (new Exception(strings[46]));
                  }
                } else {
                  throw (new Exception(strings[43]));
                }
              } else {
                throw (new Exception(strings[14]));
              }
            } else {
              throw (new Exception(strings[8]));
            }
          } else {
            throw (new Exception(strings[10]));
          }
        } else {
          throw (new Exception(strings[10]));
        }
      }
    }
    catch (Exception exception) {
      // The exception is swallowed here, so callers must recognise failure from the returned
      // TraceInfo contents.
      ExceptionMonitor.add(exception);
    }
    return info;
  }

  /**
   * Parses trace XML, resolves the trace through EchosLibrary and returns a TraceSource bound to
   * echosSupport; every failure is recorded with ExceptionMonitor and rethrown, so a null result
   * is never returned.
   */
  public static TraceSource parseTraceSource(String xml, EchoSupport echosSupport) throws Exception {
    try {
      TraceSource source = null;
      Document document = Tools_XML.readDocumentFromString(xml);
      // Like parseTraceInfo, the root is found by scanning direct children, the last match with
      // the TAG_ROOT name winning.
      if (document.hasChildNodes()) {
        NodeList list = document.getChildNodes();
        Element element = null;
        int listLength = list.getLength();
        for (int nIndex = 0; nIndex < listLength; nIndex++) {
          Node node = list.item(nIndex);
          if (node instanceof Element) {
            Element tempElement = (Element) node;
            if (tempElement.getNodeName().equals(strings[16])) {
              element = tempElement;
            }
          }
        }
        if (element != null) {
          String lineText = "";
          String surveyText = "";
          String traceIdText = "";
          String traceFileText = "";
          String traceCountText = "";
          String channelText = "";
          long traceId = 0;
          int traceCount = 0;
          // Channel defaults to -1 and is the only attribute that may be absent; survey, line,
          // count, id and file are required in that order.
          int channel = -1;
          // extract survey name
          if (element.hasAttribute(strings[2])) {
            surveyText = element.getAttribute(strings[2]);
            // extract line name
            if (element.hasAttribute(strings[23])) {
              lineText = element.getAttribute(strings[23]);
              // extract trace count
              if (element.hasAttribute(strings[6])) {
                traceCountText = element.getAttribute(strings[6]);
                // extract trace id
                if (element.hasAttribute(strings[17])) {
                  traceIdText = element.getAttribute(strings[17]);
                  // extract channel
                  if (element.hasAttribute(strings[40])) {
                    channelText = element.getAttribute(strings[40]);
                    channel = Integer.parseInt(channelText);
                  }
                  // extract trace file name
                  if (element.hasAttribute(strings[27])) {
                    traceFileText = element.getAttribute(strings[27]);
                    // extract trace info

                    traceId = Long.parseLong(traceIdText);
                    // Parsing happens before the library check, so malformed numbers fail even
                    // when EchosLibrary is not ready.
                    traceCount = Integer.parseInt(traceCountText);
                    // The survey lookup keys on line, survey and the parsed count; a null survey
                    // means no match and throws with line and survey names in the message.
                    if (EchosLibrary.isReady() == true) {
                      XtParadigmSurvey line = EchosLibrary.findSurvey(lineText, surveyText, traceCount);
                      if (line != null) {
                        // iterate files to find channel correspondence
                        XtParadigmFileRec traceRec = null;
                        // get list
                        XtParadigmFileRecList fileList = line.getFileRecList();
                        // iterate for each file
                        int fileRecCount = fileList.size();
                        // Linear search for the first file record whose trace id equals the parsed
                        // id; with records holding ids 7, 9, 9 and traceId 9, the second record is
                        // used.
                        for (int nIndex2 = 0; nIndex2 < fileRecCount; nIndex2++) {
                          XtParadigmFileRec rec = fileList.get(nIndex2);
                          long outRecTraceId = rec.getTraceId();
                          String outRecFileName = rec.getFileName();
                          // if trace id is same, rec found
                          if (outRecTraceId == traceId) {
                            traceRec = rec;
                            break;
                          }
                        } // nIndex2 ( file iterator )
                        // A new XtParadigmTraceFile wraps the record for each call; the
                        // TraceSource also keeps the parsed line, survey, file name, id, count and
                        // channel.
                        if (traceRec != null) {
                          XtParadigmTraceFile file = new XtParadigmTraceFile(traceRec);
                          // create source
                          source = new TraceSource(echosSupport, file, lineText, surveyText,
                              traceFileText, traceId, traceCount, channel);
                          return source;
                        } else {
                          throw (new Exception(strings[36] + Long.toString(traceId) + strings[7]
                              + lineText + "" + surveyText));
                        }
                      } else {
                        throw (new Exception(strings[42] + lineText + "" + surveyText));
                      }
                    } else {
                      // Builds the not-ready message from library state: a default table entry,
                      // replaced when not loaded, and replaced again when not available, so
                      // unavailability takes precedence over a failed load.
                      Exception libErr = EchosLibrary.getLastError();
                      boolean loadedOk = EchosLibrary.isLoaded();
                      boolean available = EchosLibrary.isAvailable();
                      String loadString = strings[35];
                      if (loadedOk == false) {
                        loadString = strings[5];
                      }
                      if (available == false) {
                        loadString = strings[32];
                      }
                      String errString = "";
                      if (libErr != null) {
                        errString = libErr.getMessage();
                      }
                      // The last library error's message, if any, is appended after a separator
                      // entry so the caller sees why loading failed.
                      loadString += strings[44] + errString;
                      throw (new Exception(loadString));
                    }
                  } else {
                    throw (new Exception(strings[4]));
                  }
                } else {
                  throw (new Exception(strings[46]));
                }
              } else {
                throw (new Exception(strings[46]));
              }
            } else {
              throw (new Exception(strings[29]));
            }
          } else {
            throw (new Exception(strings[31]));
          }
        } else {
          throw (new Exception(strings[41]));
        }
      } else {
        throw (new Exception(strings[41]));
      }
    }
    catch (Exception exception) {
      ExceptionMonitor.add(exception);
      throw exception;
    }
  }

  /**
   * Same lookup as parseTraceSource but returns only the XtParadigmTraceFile and ignores any
   * channel attribute; failures are recorded and rethrown.
   */
  public static XtParadigmTraceFile parseTraceFile(String xml) throws Exception {
    try {
      Document document = Tools_XML.readDocumentFromString(xml);
      // the root element must carry the trace tag name
      Element element = null;
      // Unlike the two parsers above, only the document element is checked, so a single root with
      // the TAG_ROOT name is required.
      Element rootElement = document.getDocumentElement();
      if ((rootElement != null) && rootElement.getNodeName().equals(strings[16])) {
        element = rootElement;
      }
      if (element != null) {
        String lineText = "";
        String surveyText = "";
        String traceIdText = "";
        String traceFileText = "";
        String traceCountText = "";
        long traceId = 0;
        int traceCount = 0;
        // extract survey name
        if (element.hasAttribute(strings[2])) {
          surveyText = element.getAttribute(strings[2]);
          // extract line name
          if (element.hasAttribute(strings[23])) {
            lineText = element.getAttribute(strings[23]);
            // extract trace count
            if (element.hasAttribute(strings[6])) {
              traceCountText = element.getAttribute(strings[6]);
              // extract trace id
              if (element.hasAttribute(strings[17])) {
                traceIdText = element.getAttribute(strings[17]);
                // extract trace file name
                if (element.hasAttribute(strings[27])) {
                  traceFileText = element.getAttribute(strings[27]);
                  // extract trace info

                  traceId = Long.parseLong(traceIdText);
                  traceCount = Integer.parseInt(traceCountText);
                  // Library readiness is checked after parsing, so attribute and number errors are
                  // reported first.
                  if (EchosLibrary.isReady() == true) {
                    XtParadigmSurvey line = EchosLibrary.findSurvey(lineText, surveyText, traceCount);
                    if (line != null) {
                      // iterate files to find channel correspondence
                      XtParadigmFileRec traceRec = null;
                      // get list
                      XtParadigmFileRecList fileList = line.getFileRecList();
                      // iterate for each file
                      int fileRecCount = fileList.size();
                      // First record with a matching trace id is taken; later duplicates are never
                      // reached.
                      for (int nIndex2 = 0; nIndex2 < fileRecCount; nIndex2++) {
                        XtParadigmFileRec rec = fileList.get(nIndex2);
                        long outRecTraceId = rec.getTraceId();
                        String outRecFileName = rec.getFileName();
                        // if trace id is same, rec found
                        if (outRecTraceId == traceId) {
                          traceRec = rec;
                          break;
                        }
                      } // nIndex2 ( file iterator )
                      if (traceRec != null) {
                        XtParadigmTraceFile file = new XtParadigmTraceFile(traceRec);
                        return file;
                      } else {
                        // Message combines table entries with the id, line and survey so the
                        // failed lookup can be identified.
                        throw (new Exception(strings[3] + Long.toString(traceId) + strings[18]
                            + lineText + "" + surveyText));
                      }
                    } else {
                      throw (new Exception(strings[15] + lineText + "" + surveyText));
                    }
                  } else {
                    // Same precedence as in parseTraceSource: not-available overrides not-loaded,
                    // which overrides the default message.
                    Exception libErr = EchosLibrary.getLastError();
                    boolean loadedOk = EchosLibrary.isLoaded();
                    boolean available = EchosLibrary.isAvailable();
                    String loadString = strings[0];
                    if (loadedOk == false) {
                      loadString = strings[47];
                    }
                    if (available == false) {
                      loadString = strings[21];
                    }
                    String errString = "";
                    if (libErr != null) {
                      errString = libErr.getMessage();
                    }
                    loadString += strings[11] + errString;
                    throw (new Exception(loadString));
                  }
                } else {
                  throw (new Exception(strings[4]));
                }
              } else {
                throw (new Exception(strings[46]));
              }
            } else {
              throw (new Exception(strings[46]));
            }
          } else {
            throw (new Exception(strings[29]));
          }
        } else {
          throw (new Exception(strings[31]));
        }
      } else {
        throw (new Exception(strings[41]));
      }
    }
    catch (Exception exception) {
      ExceptionMonitor.add(exception);
      throw exception;
    }
  }

  /**
   * Resolves every EchoSupport slot against the gather's header names, storing the header index,
   * its type and a bound flag on the slot itself; returns true whenever it does not throw.
   */
  public static boolean bindGatherSlots(XtParadigmTfGather gather, EchoSupport echosSupport)
      throws Exception {
    {
      // Null checks come first so the loop never dereferences a missing gather or support.
      if (gather == null) {
        throw (new Exception(strings[30]));
      }
      if (echosSupport == null) {
        throw (new Exception(strings[24]));
      }
      // for each slot
      for (int nIndex = 0, nIndexEnd = echosSupport.getSlotCount(); nIndex < nIndexEnd; nIndex++) {
        EchoSupport.HeaderSlot slot = echosSupport.getSlot(nIndex);
        {
          // bind slot to gather
          slot.headerIndex = gather.findHeader(slot.headerName);
          slot.headerType = gather.getHeaderType(slot.headerName);
          // A slot counts as bound only for a non-negative index, the same test fillEnsemble uses
          // before reading a header value.
          slot.bound = (slot.headerIndex >= 0);
        }
      } // for each slot
    }
    return true;
  }

  /**
   * Iterates and decodes all traces inside gather, filling provided ensemble with headers and data
   * of traces
   *  
   */
  public static boolean fillEnsemble(EchoSupport echosSupport, XtParadigmTfGather gather,
      Ensemble ensemble, boolean useDictionary, boolean isTemplateBinded,
      FloatArrayHandle floatSamples, int floatSamplesCount, float[] floatDestBuffer) throws Exception {
    {
      // Validation runs before any trace is added, so a rejected call leaves the ensemble
      // unchanged.
      if (gather == null) {
        throw (new Exception(strings[34]));
      }
      // ensemble is required
      if (ensemble == null) {
        throw (new Exception(strings[1]));
      }
      // Sample copying needs the float handle only when a template is bound; otherwise
      // floatSamples may be null.
      if ((floatSamples == null) && (isTemplateBinded == true)) {
        throw (new Exception(strings[12]));
      }
      // use ensemble dictionary
      if (useDictionary == true) {
        // The ensemble's dictionary is applied before rebinding, so each slot's column and header
        // index reflect this ensemble; without useDictionary no headers are written at all.
        echosSupport.applyDictionary(ensemble.dictionary());
        bindGatherSlots(gather, echosSupport);
      }
      int columnCount = echosSupport.getSlotCount();
      int traceSamplesCount = gather.getSampleCount();
      // With a bound template the handle size and destination buffer must both equal the gather's
      // sample count, e.g. 1500 and 1500; a mismatch throws before any trace is added.
      if (isTemplateBinded == true) {
        if (floatSamplesCount != traceSamplesCount) {
          throw (new Exception(strings[20]));
        }
        if (floatDestBuffer != null) {
          if (floatDestBuffer.length != traceSamplesCount) {
            throw (new Exception(strings[38]));
          }
        } else {
          throw (new Exception(strings[28]));
        }
      }
      // for each trace
      for (int nTrace = 0, nTraceEnd = gather.getTraceCount(); nTrace < nTraceEnd; nTrace++) {
        // create trace at last index
        EnsembleTrace ensTrace = ensemble.addTrace();
        FloatArrayWrapper wrapper = ensTrace.data();
        Column_Abstract ioline = ensTrace.header();
        // fill
        if (useDictionary == true) {
          // Writes one column per slot: int, float and double headers are copied by type, and any
          // other type or an unbound slot gets the slot's default as a double.
          for (int nColumn = 0; nColumn < columnCount; nColumn++) {
            EchoSupport.HeaderSlot slot = echosSupport.getSlot(nColumn);
            {
              if (slot.headerIndex >= 0) {
                // put column info
                if (slot.headerType == XtType.XtTypeInt) {
                  int columnValueInt = gather.getIntHeader(nTrace, slot.headerIndex);
                  ioline.putInt(slot.column, columnValueInt);
                } else if (slot.headerType == XtType.XtTypeFloat) {
                  float columnValueFloat = gather.getFloatHeader(nTrace, slot.headerIndex);
                  ioline.putFloat(slot.column, columnValueFloat);
                } else if (slot.headerType == XtType.XtTypeDouble) {
                  double columnValueDouble = gather.getDoubleHeader(nTrace, slot.headerIndex);
                  ioline.putDouble(slot.column, columnValueDouble);
                } else {
                  ioline.putDouble(slot.column, slot.defaultValue);
                }
              } else {
                ioline.putDouble(slot.column, slot.defaultValue);
              }
            }
          } // for each column
        } // if use dictionary
        // copy sample data when a template is bound
        if (isTemplateBinded == true) {
          // Samples start at coordinate 0 and use the gather's interval narrowed to float.
          float firstSampleCoord = 0.0f;
          float sampleDelta = (float) gather.getSampleInterval();
          // copy floats to buffer
          gather.readSamples(nTrace, floatSamples, traceSamplesCount);
          for (int i = 0; i < traceSamplesCount; i++) {
            float floatVal = FloatArrays.get(floatSamples, i);
            floatDestBuffer[i] = floatVal;
          }
          wrapper.insertArray(floatDestBuffer, traceSamplesCount);
          wrapper.setFirstSampleCoord(firstSampleCoord);
          wrapper.setSampleInterval(sampleDelta);
        }
      } // for each trace
      // compute headers
      Tools_Ensemble.computeAzimuthAndOffset(ensemble);
    }
    return true;
  }

  /*!
   * @brief Read and parse traces from file
   */
  public static boolean readTraces(XtParadigmTraceFile traceFile, EchoSupport echosSupport,
      Ensemble ensemble, long[] traceIndex, int traceIndexCount, boolean readHeaders, boolean readData, float[] bufferInOut) throws Exception {
    // Reads the listed trace indices from a file into new ensemble traces, optionally copying
    // samples into bufferInOut and header values through the support's slots; failures are
    // recorded and rethrown.
    try {
      if (traceFile == null) {
        throw (new Exception(strings[26]));
      }
      long timeNsec = System.nanoTime();
      // headers need echo support
      readHeaders = readHeaders && (echosSupport != null);
      // get sample count to read
      int readTraceDataSamples = traceFile.getSampleCount();
      // check
      readData = (readData == true) && (readTraceDataSamples > 0) && (bufferInOut != null);
      // calc overall result
      boolean readResult = true;
      // clamp index count to array length
      traceIndexCount = Math.min(traceIndexCount, traceIndex.length);
      // open trace file
      if (traceFile.getOpenState() == 0) {
        // Opens the file only when its open state is 0, and throws with the file name if opening
        // fails.
        if (traceFile.open() == false) {
          throw (new Exception(strings[13] + traceFile.getFileName()));
        }
      }
      long totalTraceCount = traceFile.getTraceCount();
      // create trace header
      XtTraceHeader readFileTraceHeader = new XtTraceHeader(traceFile);
      // create buffer of max required samples
      FloatArrayHandle floatDestBuffer = FloatArrays.create(readTraceDataSamples);
      // Format and data format are set once before the loop, so every read uses the same settings.
      traceFile.setFormat(strings[45]);
      traceFile.setDataFormat(strings[25]);
      // The ensemble dictionary is applied once so slot columns match this ensemble before any
      // header is written.
      if (readHeaders) echosSupport.applyDictionary(ensemble.dictionary());
      // for each trace index to retrieve
      for (int nIndex = 0; nIndex < traceIndexCount; nIndex++) {
        // get current trace index
        long traceFileTraceIndex = traceIndex[nIndex];
        // check index is inside bounds
        if ((traceFileTraceIndex >= 0) && (traceFileTraceIndex < totalTraceCount)) {
          // read trace
          traceFile.readTrace(floatDestBuffer, readTraceDataSamples, 0, readFileTraceHeader,
              traceFileTraceIndex);
          // keep the trace read in the ensemble: its samples and the support's headers
          EnsembleTrace keptTrace = ensemble.addTrace();
          // Keeps at most the buffer's length: 1000 file samples and a 500-element buffer keep
          // 500.
          int keptSamples = readData ? Math.min(readTraceDataSamples, bufferInOut.length) : 0;
          for (int i = 0; i < keptSamples; i++) bufferInOut[i] = FloatArrays.get(floatDestBuffer, i);
          if (readData) { keptTrace.data().insertArray(bufferInOut, keptSamples); keptTrace.data().setSampleInterval((float) traceFile.getSampleInterval()); }
          // Each slot value is read by header name from the trace header just read, falling back
          // to the slot default, and stored as a double.
          for (int s = 0; readHeaders && s < echosSupport.getSlotCount(); s++) keptTrace.header().putDouble(echosSupport.getSlot(s).column, readFileTraceHeader.getDouble(echosSupport.getSlot(s).headerName, echosSupport.getSlot(s).defaultValue));
        } // if trace inside bounds
      } // for each index
      // readResult is never changed, so a normal return is always true.
      return (readResult);
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
      throw ex;
    }
  }

  /**
   * Does nothing with its arguments; calling it leaves the ensemble unchanged.
   */
  public void applyHeaders(Ensemble ensemble, int[] selectedHeadersIndex,
      int occurrenceCountToSelect, boolean computeGroupVelocity, boolean resetIndexAndOffsets)
          throws Exception {
    // no-op
  }

  static {
    // decode the packed string table
    String[] decoded = new String[50];
    // Fills the strings table from two packed blocks read in turn, each a run of chunks whose
    // length prefixes the next chunk.
    int decodedCount = 0;
    String packed = "";
    int packedLength = packed.length();
    // The first chunk of each block has a fixed length of 25; later lengths come from the
    // character following each chunk.
    char chunkLength = '\u0019';
    // Position starts at -1 so the increment lands on 0; after a 25-character chunk it sits at 25,
    // reads the next length there, and the next iteration begins at 26.
    int position = -1;
    int key = 54;
    boolean lastBlock = false;
    while (true) {
      position++;
      // When a chunk would run past the block end, every remaining table slot is set to an empty
      // string so no entry is null, and decoding stops.
      if (position + chunkLength > packed.length()) { java.util.Arrays.fill(decoded, decodedCount, decoded.length, ""); break; }
      char[] chars = packed.substring(position, position + chunkLength).toCharArray();
      for (int charIndex = 0; charIndex < chars.length; charIndex++) {
        int mask;
        // Each character is XORed with the block key combined with one of seven masks chosen by
        // its index within the chunk, the masks repeating every seven characters.
        switch (charIndex % 7) {
          case 0:
            mask = 22;
            break;
          case 1:
            mask = 58;
            break;
          case 2:
            mask = 86;
            break;
          case 3:
            mask = 16;
            break;
          case 4:
            mask = 59;
            break;
          case 5:
            mask = 72;
            break;
          default:
            mask = 62;
            break;
        }
        chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
      }
      // Decoded entries are interned so equal strings share one instance.
      decoded[decodedCount++] = new String(chars).intern();
      position += chunkLength;
      // More data in the block means its next character is the following chunk's length.
      if (position < packedLength) {
        chunkLength = packed.charAt(position);
        continue;
      }
      // After the second block the loop ends; otherwise the second block is set up with key 93 and
      // the same starting length.
      if (lastBlock) {
        break;
      }
      // switch to the second packed block
      lastBlock = true;
      packed = "";
      packedLength = packed.length();
      chunkLength = '\u0019';
      position = -1;
      key = 93;
    }
    // The name constants are copied from the table only after it is complete, which is why they
    // are assigned here rather than where declared.
    strings = decoded;
    ATTR_TRACE_FILE = strings[27];
    ATTR_LINE = strings[23];
    ATTR_SURVEY = strings[2];
    ATTR_TRACE_COUNT = strings[6];
    TAG_ROOT = strings[16];
    ATTR_CHANNEL = strings[40];
    ATTR_TRACE_ID = strings[17];
  }
}
