/*
 * Builds a table of seven strings once, when the class loads, and publishes three of them as the
 * flag constants and three as the banner. print() writes a blank line, the header entry strings[4]
 * and then the banner lines. It stops after the first banner line when Environment.getModeFlag()
 * returns 0.
 */
package com.SoldeBex.Application;

public class AppFlags {

private static final String[] strings;

public static final String primaryFlag;
public static final String secondaryFlag;
public static final String tertiaryFlag;
public static String[] banner;

// Decodes the string table used by this class
static {
// Each chunk read from the current block becomes the next entry. When the first block runs out, a
// second block is read with its own start length and key.
String[] decoded = new String[7];
int currentStackEntryNum = 0;
String currentString = "";
int currentStringLen = "".length();
int currentKey = 14;
int xorKey = 97;
boolean secondBlock = false;
int ii = -1;
while (true)
{
ii++;
// If the next chunk would run past the end of the block, every slot not yet filled is set to "" so
// that no entry is left null.
if (ii + currentKey > currentString.length()) { java.util.Arrays.fill(decoded, currentStackEntryNum, decoded.length, ""); break; }
char[] chars = currentString.substring(ii, ii + currentKey).toCharArray();
for(int ee = 0; ee < chars.length; ee++)
{
int mask;
switch(ee % 7)
{
case 0:
mask = 111;
break;
case 1:
mask = 41;
break;
case 2:
mask = 22;
break;
case 3:
mask = 37;
break;
case 4:
mask = 96;
break;
case 5:
mask = 20;
break;
default:
mask = 7;
break;
}
// Each char is XORed with xorKey ^ mask, and the mask cycles by position mod 7, so the eighth char
// uses the first mask again.
chars[ee] = (char) (chars[ee] ^ (xorKey ^ mask));
}
decoded[currentStackEntryNum++] = new String(chars).intern();
if((ii += currentKey) < currentStringLen)
{
// The char right after a chunk gives the length of the next chunk.
currentKey = currentString.charAt(ii);
continue;
}
if(secondBlock)
break;
secondBlock = true;
currentString = "";
currentStringLen = "".length();
currentKey = 14;
xorKey = 45;
ii = -1;
}
strings = decoded;
primaryFlag = strings[3];
secondaryFlag = strings[5];
tertiaryFlag = strings[2];
banner = (new String[] {
strings[6], strings[1], strings[0]
});
}

public AppFlags()
{
}

public static void print()
{
System.out.println();
int z = Environment.getModeFlag();
System.out.println(strings[4]);
for(int ii = 0; ii < banner.length; ii++)
{
System.out.println(banner[ii]);
if(z == 0)
return;
}
System.out.println();
}

}
