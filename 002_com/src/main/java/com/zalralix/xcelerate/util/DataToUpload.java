/*
 * Copies a value into an output list as binary upload data. Execute reads the input value, output
 * name, optional disk file name and input type from vIn. It turns the value into bytes, either
 * directly or by reading the named file, then writes the bytes and companion _file, _size and
 * _type entries to vOut. Bad parameters set errno -106 and a file read that yields no bytes sets
 * errno -300; both return an HTML comment string, while success returns null.
 */
package com.zalralix.xcelerate.util;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.Utilities;
import COM.AldeNo.XML.Template.Seed;

import java.nio.file.Path;

import oracle.sites.nio.nioPath;

public class DataToUpload
  implements Seed
{
  static final String iv = "inputValue";
  static final String ov = "outputName";
  static final String it = "inputType";
  static final String df = "diskFile";
  static final String files = "file";
  static final String strings = "string";
  static final String paramerr = "<!-- Bad paramaters to COM.AldeNo.Extras.DataToUpload -->";
  static final String dataerr = "<!-- Data error to COM.AldeNo.Extras.DataToUpload -->";
  byte[] bb;
  
  public String Execute(FTValList vIn, FTValList vOut)
  {
    String invalue = vIn.getValString("inputValue");
    String outname = vIn.getValString("outputName");
    String filespec = vIn.getValString("diskFile");
    // Without a diskFile the upload is named data.txt; a file input later replaces this with the
    // read file's own name.
    if (filespec == null)
      filespec = "data.txt";
    if ((invalue == null) || (invalue.length() < 1) || (outname == null) || (outname.length() < 1))
    {
      vOut.setValString("errno", Integer.toString(-106));
      return "<!-- Bad paramaters to COM.AldeNo.Extras.DataToUpload -->";
    }
    String intype = vIn.getValString("inputType");
    if (intype != null)
      if (intype.equals("string"))
      {
        // String input is stored as its bytes in the platform default charset, so the size is a
        // byte count, not a character count.
        this.bb = invalue.getBytes();
      }
      else
      {
        if (!intype.equals("file"))
        {
          vOut.setValString("errno", Integer.toString(-106));
          return "<!-- Bad paramaters to COM.AldeNo.Extras.DataToUpload -->";
        }
        this.bb = Utilities.readByteFile(invalue);
        if ((this.bb == null) || (this.bb.length < 1))
        {
          vOut.setValString("errno", Integer.toString(-300));
          return "<!-- Data error to COM.AldeNo.Extras.DataToUpload -->";
        }
        // Only the last path component is kept, so for a value like dir/sub/a.gif the _file entry
        // becomes a.gif.
        Path filePath = nioPath.get(Utilities.osSafeSpec(invalue));
        filespec = filePath.getFileName().toString();
      }
    vOut.setValBLOB(outname, this.bb, this.bb.length);
    vOut.setValString(outname + "_file", filespec);
    vOut.setValInt(outname + "_size", this.bb.length);
    vOut.setValString(outname + "_type", "unknown");
    return null;
  }
}
