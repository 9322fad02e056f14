/*
 * Holds one seismic data attribute's key name, description, sampling, value and unit names, index
 * range and line count, copied from the given info object in the constructor and exposed through
 * getters. Before any instance exists, a static block fills a two-entry label table, which the
 * constructor compares with the value and unit names. toString joins the value and unit names with
 * a space, reading them through the wrapped info, and clears the import tip if one is set.
 */
package com.BrasaLin.Windows.Echos;

import com.BrasaLin.Echos.XtParadigmSeisDataAttributeInfo;
import com.BrasaLin.Refraction.Project;

public class SeisAttributeWrapper 
{
        XtParadigmSeisDataAttributeInfo attributeInfo;
        
        String keyName;
        String description;
        
        int sampleCount;
        int sampleInterval;

        String valueName;
        String unitName;
        
        int startIndex;
        int endIndex;
        int lineCount;

        /**
         * Filled once by the static block below; entry 0 is compared with the value name and entry
         * 1 with the unit name.
         */
        private static final String labels[];
        
        //decode the string table
        static
        {
            String[] values = new String[2];
            int count = 0;
            String blob = "";
            int blobLength = "".length();
            // The blob is read in segments: this value is the first segment's length, and each
            // later length is the char just after the previous segment.
            char segmentLength = '\b';
            int pos = -1;
            
            while (true) {
                pos++;
                // When a segment would run past the end of the blob, every unused slot gets an
                // empty string, so no entry is left null.
                if (pos + segmentLength > blob.length()) { java.util.Arrays.fill(values, count, values.length, ""); break; }
                char[] chars = blob.substring(pos, pos + segmentLength).toCharArray();
                
                for (int n = 0; n < chars.length; n++) {
                    int mask;
                    // The mask repeats every 7 chars; for example, char 8 has n % 7 = 1, so its
                    // mask is 124 and it is XORed with 113 ^ 124 = 13.
                    switch (n % 7) {
                        case 0:
                            mask = 101;
                            break;
                        case 1:
                            mask = 124;
                            break;
                        case 2:
                            mask = 81;
                            break;
                        case 3:
                            mask = 45;
                            break;
                        case 4:
                            mask = 49;
                            break;
                        case 5:
                            mask = 127;
                            break;
                        default:
                            mask = 39;
                            break;
                    }
                    chars[n] = (char) (chars[n] ^ (113 ^ mask));
                }
                
                values[count++] = new String(chars).intern();
                
                // Moves past the segment; if the new position is still inside the blob, the char
                // there gives the next segment's length.
                pos += segmentLength;
                if (pos < blobLength) {
                    segmentLength = blob.charAt(pos);
                    continue;
                }
                break;
            }
            
            labels = values;
        }
        
        public SeisAttributeWrapper(XtParadigmSeisDataAttributeInfo info)
        {
            attributeInfo = info;
            
            // The tip is read before the fields are copied and is used only at the end, to decide
            // whether the status text is reset.
            String temp = ImportSettings.getTip();
            keyName = attributeInfo.getKeyName();
            description = attributeInfo.getDescription();
            
            sampleCount = attributeInfo.getSampleCount();
            sampleInterval = attributeInfo.getSampleInterval();
            
            valueName = attributeInfo.getValueName();
            unitName = attributeInfo.getUnitName();
            
            startIndex = attributeInfo.getStartIndex();
            endIndex = attributeInfo.getEndIndex();
            
            lineCount = attributeInfo.getLineCount();
            
            // The value name must be non-null here, because equals is called on it.
            if(valueName.equals(labels[0]) && unitName.equals(labels[1]))
            {}
            
            if(temp != null)
                Project.setStatusText("");
        }
        
        public XtParadigmSeisDataAttributeInfo getAttributeInfo() { return attributeInfo; }
        
        public String getKeyName() { return keyName; }
        
        public String getDescription() { return description; }
        
        public int getSampleCount() { return sampleCount; }
        
        public int getSampleInterval() { return sampleInterval; }
        
        public String getValueName() { return valueName; }
        
        public String getUnitName() { return unitName; }
        
        public int getStartIndex() { return startIndex; }
        
        public int getEndIndex() { return endIndex; }
        
        public int getLineCount() { return lineCount; }
        
        @Override
        public String toString() 
        { 
            // Reads the names through attributeInfo rather than the cached fields; for example,
            // value name Velocity and unit m/s give "Velocity m/s".
            String temp = attributeInfo.getValueName();
            
            String temp2 = ImportSettings.getTip();
            
            String desc =  temp + " " + attributeInfo.getUnitName();
            
            // Calling toString has a side effect: a set tip is replaced with an empty string.
            if(temp2 != null)
                ImportSettings.setTip("");
            
            return desc;
        }
}
