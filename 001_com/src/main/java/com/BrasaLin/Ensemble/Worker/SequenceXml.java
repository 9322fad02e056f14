/*
 * Saves an EnsembleWorker_Sequence to an XML file and rebuilds one from it. writeWorkers tags the
 * root with a format value and appends, for each worker, a descriptive block comment and an
 * element holding the worker's class name, unique ID and parameters. readWorkers clears the
 * sequence and, when the root's format matches the by-name value, asks WorkerFactory to create
 * each worker from its stored ID, then loads its parameters and hooks it to the sequence.
 * saveToFile and loadFromFile wrap these two methods with document creation, file I/O and the
 * sequence's dirty flag, and they record errors instead of throwing them.
 */
package com.BrasaLin.Ensemble.Worker;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_XML;
import com.BrasaLin.Refraction.RefractionSession;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SequenceXml {

  private static final String[] STRINGS;

  /**
   * Despite the throws clause, every exception ends in the outer catch and is only recorded; a
   * failing worker element stops the loop and leaves the workers read so far in the sequence.
   */
  public static void readWorkers(EnsembleWorker_Sequence sequence, Element root) throws Exception {
    RefractionSession[] flags = WorkerFactory.flags();
    try {
      WorkerFactory factory = WorkerFactory.instance();
      // The format falls back to a fixed value when the root has no format attribute; only a
      // case-insensitive match with the by-name value turns on creation by ID.
      String t = SequenceXml.STRINGS[7];
      if (root.hasAttribute(SequenceXml.STRINGS[5])) {
        t = root.getAttribute(SequenceXml.STRINGS[5]);
      }
      boolean bWorkerSelectionByName = t.equalsIgnoreCase(SequenceXml.STRINGS[9]);
      // Clearing first means the sequence holds only what this document describes.
      sequence.clear();
      ArrayList<Element> selChildList = Tools_XML.getChildListWithTagName(root, SequenceXml.STRINGS[8]);
      for (Element workerData : selChildList) {
        try {
          if (flags != null) return;
          EnsembleWorker_Base worker = null;
          if (bWorkerSelectionByName) {
            String className = "";
            if (workerData.hasAttribute(SequenceXml.STRINGS[1])) {
              className = workerData.getAttribute(SequenceXml.STRINGS[1]);
            }

            // The factory receives the attribute that writeWorkers fills with uniqueID, so each
            // worker round-trips by its ID; a missing attribute passes an empty name.
            worker = factory.createWorker(className);

          }

          // Elements for which no worker was created are skipped silently, and this covers every
          // element when selection by name is off.
          if (worker != null) {
            worker.readParametersFromXmlNode(workerData);
            // The sequence becomes a listener of each worker before that worker is added, so the
            // worker's broadcasts reach it.
            worker.addListener(sequence);
            sequence.add(worker);
          }

        } catch (Exception ex) {
          Exception e = ex;
          throw SequenceXml.passThrough(e);
        }
        if (flags != null) {
          break;
        }
      }
      // Selects the first worker even when none were read.
      sequence.setSelectedIndex(0);
    } catch (Exception ex) {
      Exception e = ex;
      ExceptionMonitor.add(e);
    }
  }

  /**
   * Workers are written in sequence order, so reading the file back restores the same order.
   */
  public static void writeWorkers(EnsembleWorker_Sequence sequence, Element root, String format) throws Exception {
    RefractionSession[] flags = WorkerFactory.flags();
    try {
      root.setAttribute(SequenceXml.STRINGS[5], format);
      int i = 0;
      while (i < sequence.size()) {
        EnsembleWorker_Base worker = sequence.worker(i);

        // The block comment is filled from a format string with the worker's name and description,
        // and it is placed just before that worker's element.
        String description = String.format(SequenceXml.STRINGS[4], new Object[] { worker.workerName, worker.workerDescription });
        Tools_XML.addBlockComment(root, description);

        Document doc = root.getOwnerDocument();
        Element workerNode = doc.createElement(SequenceXml.STRINGS[8]);
        try {
          // The class name is stored only for reference; readWorkers creates workers from the ID
          // in the next attribute.
          workerNode.setAttribute(SequenceXml.STRINGS[0], worker.getClass().getName());
          workerNode.setAttribute(SequenceXml.STRINGS[1], worker.uniqueID());
          worker.saveParametersInXmlNode(workerNode);
          // The element is appended only after its parameters are saved, so a failed save leaves
          // no half-filled element in the document.
          root.appendChild(workerNode);
          ++i;
          if (flags != null) return;
        } catch (Exception ex) {
          Exception e = ex;
          throw SequenceXml.passThrough(e);
        }
      }
    } catch (Exception ex2) {
      Exception e2 = ex2;
      ExceptionMonitor.add(e2);
    }
  }

  /**
   * Any exception is recorded and skips setDirty, so the dirty flag stays as it was when the save
   * fails before that point.
   */
  public static void saveToFile(EnsembleWorker_Sequence sequence, String path) {
    try {
      Document doc = Tools_XML.createDocument();
      String tagName = SequenceXml.STRINGS[3];
      String format = SequenceXml.STRINGS[2];
      Element root = doc.createElement(tagName);
      doc.appendChild(root);
      writeWorkers(sequence, root, format);
      Tools_XML.writeDocumentToFile(doc, path);

      sequence.setDirty(false);
    } catch (Exception ex) {
      Exception e = ex;
      ExceptionMonitor.add(e);
    }
  }

  /**
   * A missing file leaves the sequence empty and, when emitChanged is set, still emits
   * SequenceModified.
   */
  public static void loadFromFile(EnsembleWorker_Sequence sequence, String path, boolean emitChanged) {
    try {
      sequence.clear();
      if (!Tools_FileSystem.exists_file(path)) {
        if (emitChanged) {
          sequence.emit(EnsembleWorker_Sequence.MessageType.SequenceModified, null);
        }
        return;
      }
      // The loading flag is raised before readWorkers runs and lowered only after it returns.
      sequence.loading = true;
      Document doc = Tools_XML.readDocument(path);
      // The document's first child is taken as the root element.
      Element root = (Element) doc.getFirstChild();
      try {
        readWorkers(sequence, root);
        sequence.loading = false;
        if (emitChanged) {
          sequence.emit(EnsembleWorker_Sequence.MessageType.SequenceModified, null);
        }

      } catch (Exception ex) {
        Exception e = ex;
        throw SequenceXml.passThrough(e);
      }
      sequence.setDirty(false);
    } catch (Exception ex2) {
      Exception e2 = ex2;
      ExceptionMonitor.add(e2);
    }
  }

  /**
   * Behaves like loadFromFile with emitChanged set to true.
   */
  public static void loadFromFileAndNotify(EnsembleWorker_Sequence sequence, String path) {
    try {
      loadFromFile(sequence, path, true);
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  private static Exception passThrough(Exception ex) {
    return ex;
  }

  // Decodes the string table from its packed, masked form.
  static {
    String[] decoded = new String[12];
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    char partLength = '\t';
    int index = -1;
    outer:
    while (true) {
      int key = 41;
      index++;
      // Once the packed text has no room for another part, all remaining table entries are set to
      // empty strings, so no lookup returns null.
      if (index + partLength > packed.length()) { java.util.Arrays.fill(decoded, count, decoded.length, ""); STRINGS = decoded; break; }
      String part = packed.substring(index, index + partLength);
      int stage = -1;
      while (true) {
        char[] chars = part.toCharArray();
        for (int pos = 0; pos < chars.length; pos++) {
          int mask;
          switch (pos % 7) {
          case 0: 
            mask = 89;
            break;
          case 1: 
            mask = 64;
            break;
          case 2: 
            mask = 20;
            break;
          case 3: 
            mask = 82;
            break;
          case 4: 
            mask = 88;
            break;
          case 5: 
            mask = 30;
            break;
          default: 
            mask = 93;
            break;
          }
          // Each character is XORed with the current key combined with one of seven masks, picked
          // by the character's position modulo 7.
          chars[pos] = (char) (chars[pos] ^ (key ^ mask));
        }
        String value = new String(chars).intern();

        switch (stage) {
        case 0: 
          decoded[count++] = value;
          if ((index += partLength) < packedLength) {
            partLength = packed.charAt(index);
            break;
          }
          STRINGS = decoded;
          break outer;
        default: 
          decoded[count++] = value;
          if ((index += partLength) < packedLength) {
            partLength = packed.charAt(index);
            continue outer;
          }
          packed = "";
          packedLength = "".length();
          partLength = '\b';
          index = -1;
          break;
        }
        key = 8;
        index++;
        part = packed.substring(index, index + partLength);
        stage = 0;
      }
    }
  }
}
