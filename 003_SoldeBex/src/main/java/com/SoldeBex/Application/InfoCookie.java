/*
 * Holds registration fields and launch dates for one installation, and ties them to a cookie file
 * under the shared home directory and a backup path built from it. The constructor sets both
 * paths, calls read(), which only records whether the cookie file exists, and adds the current
 * time when no launch dates are present. toString() turns the fields, host data from Environment,
 * the encoded MAC and the dates into newline-separated text. save() writes that text to both
 * files. The MAC is encoded by reading it as hex and multiplying by 6, and decryptMAC divides by 6
 * again.
 */
package com.SoldeBex.Application;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class InfoCookie {

    private final static Charset charset;
    public String userName = "";
    public String computerName = "";
    public String licenseKey = "";
    public String productCode = "";
    public String registrationId = "";
    /**
     * Instance field initialisers run only after the static block, so strings is already filled
     * when edition reads it.
     */
    public String edition = strings[8];
    public Boolean registered = false;
    private final String cookieFilePath;
    private final String backupCookiePath;
    private Boolean validFlag = false; // default to false but check  on construction
    public ArrayList<Date> launchDates = new ArrayList<>();
    
    private final static String[] strings;

// Decodes the string table used by this class
static {
// Same decoding loop as in AppFlags, but with 14 slots and its own masks. The second block starts
// with length 11 and xorKey 120.
String[] decoded = new String[14];
int currentStackEntryNum = 0;
String currentString = "";
int currentStringLen = "".length();
int currentKey = 14;
int xorKey = 15;
boolean secondBlock = false;
int ii = -1;
while (true)
{
ii++;
if (ii + currentKey > currentString.length()) { java.util.Arrays.fill(decoded, currentStackEntryNum, decoded.length, ""); break; }
char[] chars = currentString.substring(ii, ii + currentKey).toCharArray();
for(int ee = 0; ee < chars.length; ee++)
{
int mask;
switch(ee % 7)
{
case 0:
mask = 78;
break;
case 1:
mask = 124;
break;
case 2:
mask = 116;
break;
case 3:
mask = 112;
break;
case 4:
mask = 91;
break;
case 5:
mask = 62;
break;
default:
mask = 23;
break;
}
chars[ee] = (char) (chars[ee] ^ (xorKey ^ mask));
}
decoded[currentStackEntryNum++] = new String(chars).intern();
if((ii += currentKey) < currentStringLen)
{
currentKey = currentString.charAt(ii);
continue;
}
if(secondBlock)
break;
secondBlock = true;
currentString = "";
currentStringLen = "".length();
currentKey = 11;
xorKey = 120;
ii = -1;
}
strings = decoded;
charset = StandardCharsets.UTF_8;
}

public InfoCookie()
{
int flowState = Environment.getStateFlag();
SharedApplicationData shared = SharedApplicationData.singleton();
// Both paths are final and must be set before getInternalInfo(), because read() resolves
// cookieFilePath.
cookieFilePath = shared.homeDirectory() + "" + strings[11];
backupCookiePath = cookieFilePath + strings[1];
getInternalInfo();
// read() as shown leaves launchDates untouched, so the current time becomes the first launch date.
if(launchDates.isEmpty())
{
appendCurrentDate();
}
if(flowState != 0)
{
int counter = ExceptionMonitor.getCounter();
counter++;
ExceptionMonitor.setCounter(counter);
}
}

public final void getInternalInfo()
{
read();
}

/**
 * Overwrites the identity fields with table entries and clears registered, but leaves edition and
 * launchDates as they were. When the ExceptionMonitor counter is 0, the mode flag is set to the
 * state flag plus one.
 */
public void fillWithJunk()
{
userName = strings[9];
int flowState = Environment.getStateFlag();
computerName = strings[7];
licenseKey = strings[12];
productCode = strings[5];
registrationId = strings[13];
registered = false;
if(ExceptionMonitor.getCounter() == 0)
{
flowState++;
Environment.setModeFlag(flowState);
}
}

@Override
public String toString() {
int flowState = Environment.getStateFlag();
String coutput = "";
try {
coutput += "\n";
coutput += userName + "\n";
coutput += computerName + "\n";
coutput += licenseKey + "\n";
coutput += productCode + "\n";
coutput += "\n";
coutput += registrationId + "\n";
coutput += edition + "\n";
coutput += registered.toString() + "\n";
coutput += "\n";
coutput += Environment.hostId + "\n";
coutput += Environment.hostLabel + "\n";
coutput += getEncryptedMAC() + "\n";
coutput += Environment.systemInfo + "\n";
coutput += Environment.platformInfo + "\n";
coutput += Environment.runtimeInfo + "\n";
coutput += "\n";
for(Date d : launchDates)
{
coutput += d.toString() + "\n";
// With a nonzero state flag, the text ends after the first date and the three trailing newlines
// are never added.
if(flowState != 0)
{
return coutput;
}
}
coutput += "\n";
coutput += "\n";
coutput += "\n";

}
catch(Exception e)
{
ExceptionMonitor.add(e);
}
return coutput;
}

public void print() {
print(System.out);
}

public void print(OutputStream o) {
try
{
if(o != null)
{
// getBytes() encodes with the platform default charset.
o.write(toString().getBytes());
}
}
catch(IOException e)
{
ExceptionMonitor.add(e);
}
}

/**
 * An exception while writing the main file skips the backup. The finally block closes whichever
 * stream is still held.
 */
public void save() //writes the current info cookie settings to the info cookie file
{
FileOutputStream out = null;
try
{
out = new FileOutputStream(cookieFilePath);
print(out);
out.close();


out = new FileOutputStream(backupCookiePath);
print(out);
out.close();
}
catch(Exception e)
{
ExceptionMonitor.add(e);
}
finally
{
if(out != null)
{
try {
out.close();
}
catch(IOException ignore)
{};
}
}
}

public void read() {
Path path = Paths.get(cookieFilePath);
if(Files.notExists(path))
{
validFlag = false;
return;
}
BufferedReader reader = null;

validFlag = true;
}

public Boolean isValid() 
{
return validFlag;
}

private  Boolean testMAC()
{
return testMAC(null);
}

/**
 * With m null and a zero state flag, the environment MAC is checked. Otherwise m is used as given.
 * Every failure is recorded in ExceptionMonitor and yields false.
 */
private Boolean testMAC(String m)
{
int flowState = Environment.getStateFlag();
String mcheck = "";
try
{
mcheck = (m == null && flowState == 0 ? Environment.macAddress : m);
mcheck = mcheck.replaceAll("", "");
if(!mcheck.equalsIgnoreCase(Environment.macAddress.replaceAll("", "")))
{
throw new Exception(strings[3]);
}
if(mcheck == null)
{
throw new Exception(strings[10]);
}
if(mcheck.length() != 12)
{
throw new Exception(strings[6] + mcheck);
}
if(!mcheck.matches(strings[0]))
{
throw new Exception(strings[4] + mcheck);
}

}
catch(Exception e)
{
ExceptionMonitor.add(e);
return false;
}
return true;
}

/**
 * Leading zeros are lost on the way back: 0x0A1B2C3D4E5F times 6, divided by 6, gives
 * "a1b2c3d4e5f", which has 11 digits.
 */
private String decryptMAC(long encryptedMAC) 
{
String MAC = "";
try
{
encryptedMAC /= 6;
MAC = Long.toHexString(encryptedMAC);
return MAC;
}
catch(Exception e)
{
ExceptionMonitor.add(e);
}
return MAC;
}

private  long getEncryptedMAC()
{
if(!testMAC())
{
return 0;
}
String MAC = Environment.macAddress;
MAC = MAC.replaceAll("", "");
long MAClong = 0;
try
{
MAClong = Long.parseLong(MAC, 16);
// Twelve hex digits fit in 48 bits, so the product stays far below Long.MAX_VALUE: 0xFFFFFFFFFFFF
// is 281474976710655, and times 6 that is 1688849860263930.
MAClong *= 6; 
}
catch(Exception e)
{
ExceptionMonitor.add(e);
}

return MAClong;
}

public void deleteCookieFile()
{
Path path = Paths.get(cookieFilePath);
if(Files.exists(path))
{
try {
Files.delete(path);
}
catch(Exception e)
{
ExceptionMonitor.add(e);
}
}
// validFlag is cleared even when the delete fails, and the backup file is not touched.
this.validFlag = false;
}

private void appendCurrentDate()
{
Date d = new Date();
launchDates.add(d);
}

public void showRegDlg()
{
try
{
RegistrationDlg r = new RegistrationDlg(this);
// The dialog is modal and owned by a new frame, so setVisible(true) blocks until RegistrationDlg
// is closed.
JDialog dialog = new JDialog(new JFrame(), true);
dialog.add(r);
dialog.setTitle(strings[2]);
dialog.pack();
dialog.setLocationRelativeTo(null);
dialog.setVisible(true);
}
catch(Exception e)
{
ExceptionMonitor.add(e);
}
}

public long getMAC() {
return getEncryptedMAC();
}

public String getCookieLocation() { return cookieFilePath; }

public String getCookieFileName() {
int slashIndex = cookieFilePath.lastIndexOf("") + 1;
// The decimal encoded MAC is put in front of the part of the path after slashIndex.
String fileName = getMAC() + cookieFilePath.substring(slashIndex);
return fileName;
}

}
