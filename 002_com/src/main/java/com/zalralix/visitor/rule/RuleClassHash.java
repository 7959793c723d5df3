/*
 * Loads generated ruleset classes from class files on disk and caches them by class name. On a
 * cache miss, loadRuleClass reads the ruleset's class file and its numbered Rule class files into
 * a ClassTable. It then hands that table to a new RuleLoader, which defines classes in the
 * ruleset's package from those bytes and passes every other name to this class's own loader. The
 * method is synchronized because the base path and directory fields are shared across calls.
 */
package com.zalralix.visitor.rule;

import COM.AldeNo.Interfaces.ICS;

import com.ralbevex.cs.core.util.SoftHashMap;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.visitor.util.Properties;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import oracle.sites.nio.nioPath;
import oracle.sites.nio.nioUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RuleClassHash
{
  private Map classHash;
  private static final Log rulesetLogger = LogFactory.getLog("oracle.wcsites.visitor.ruleset");
  private String classBasePath = null;
  private String classApplicability = "com.zalralix.genrules.";
  /**
   * Recomputed on each cache miss by joining the base path and the package folder with no
   * separator between them, so the base path must end with one.
   */
  private Path classDirectory = null;
  private static final String pathAddendum = 
    "com/zalralix/genrules";
  protected static final String DOT = ".";

  public RuleClassHash()
  {
    this.classHash = new SoftHashMap();
  }

  /**
   * Returns the cached class or defines it from disk. Throws ClassNotFoundException if the ruleset
   * class file or any rule file found is unreadable. Each miss builds its own RuleLoader.
   */
  public synchronized Class loadRuleClass(ICS ics, String className) throws AssetException, ClassNotFoundException
  {
    Class cls = (Class)this.classHash.get(className);
    if (cls != null)
      return cls;

    if (this.classBasePath == null) {
      this.classBasePath = Properties.getRequiredProperty(ics, "vis.genclasspath");
    }

    this.classDirectory = nioPath.get(this.classBasePath + getClassPackageFolder(className));

    if (rulesetLogger.isDebugEnabled()) {
      rulesetLogger.debug("className :" + className + 
        " has classDirectory  :" + this.classDirectory);
    }

    ClassTable ct = new ClassTable();

    // Simple name after the last dot, e.g. com.a.b.Foo gives Foo.
    String namePart = className.substring(className.lastIndexOf(".") + 1);
    // collect the generated rule classes Name$Rule0, Name$Rule1, ... followed by the ruleset class itself
    List filelist = new ArrayList();
    int i = 0;
    String sep;
    // Probes Foo$Rule0.class, Foo$Rule1.class and so on, stopping at the first missing index, so a
    // gap in the numbering hides later rule files.
    while (true) {
      sep = nioUtil.getSeparator(this.classDirectory);
      Path file = nioPath.get(
        this.classDirectory
        .toUri().toString() + sep + namePart + "$Rule" + i + 
        ".class");
      if (!Files.exists(file))
        break;
      filelist.add(file.getFileName().toString());
      i++;
    }

    Path path = nioPath.get(this.classDirectory.toUri().toString() + sep + namePart + ".class");
    String fileName = path.getFileName().toString();
    // The ruleset class file is added last without an existence check; ClassTable.addClass throws
    // if it is absent.
    filelist.add(fileName);
    String cApplicability = getClassApplicability(className);
    String[] files = new String[filelist.size()];
    filelist.toArray(files);
    for (int fileIndex = 0; fileIndex < files.length; fileIndex++) {
      // Binary name is the package prefix plus the file name without .class, e.g. com.a.b. plus
      // Foo$Rule0, matching the names the loader is asked for.
      String withoutDotClass = 
        files[fileIndex].substring(0, files[fileIndex]
        .lastIndexOf("."));
      ct.addClass(cApplicability + withoutDotClass, 
        nioPath.get(this.classDirectory
        .toUri().toString(), files[fileIndex]));
    }

    // The parent is this class's own loader, so names outside the ruleset package resolve as
    // usual.
    RuleLoader ruleLoader = new RuleLoader(super.getClass()
      .getClassLoader(), super.getClass().getProtectionDomain(), ct, 
      cApplicability);

    cls = ruleLoader.loadClass(className);
    this.classHash.put(new String(className), cls);
    return cls;
  }

  /**
   * Package prefix with its trailing dot, e.g. com.a.b.Foo gives com.a.b.; a name with no dot gets
   * the default genrules prefix.
   */
  private String getClassApplicability(String className)
  {
    String classPackage = null;
    int endIndex = -1;
    if ((endIndex = className.lastIndexOf(".")) > -1) {
      classPackage = className.substring(0, endIndex + 1);
    }
    else {
      classPackage = this.classApplicability;
    }
    return classPackage;
  }

  /**
   * Package as a slash-separated folder, e.g. com.a.b.Foo gives com/a/b; a name with no dot uses
   * the default folder.
   */
  private String getClassPackageFolder(String className) {
    String classPackageFolder = null;
    int endIndex = -1;
    if ((endIndex = className.lastIndexOf(".")) > -1) {
      classPackageFolder = className.substring(0, endIndex);
      classPackageFolder = 
        classPackageFolder.replace('.', '/');
    }
    else {
      classPackageFolder = "com/zalralix/genrules";
    }
    return classPackageFolder;
  }

  /**
   * Holds class file bytes in memory keyed by binary class name, filled before the loader is
   * created.
   */
  protected class ClassTable
  {
    protected Hashtable table;

    public ClassTable()
    {
      this.table = new Hashtable();
    }

    public void addClass(String classPath, Path pClass)
      throws ClassNotFoundException
    {
      if (!Files.exists(pClass) || 
        !Files.isRegularFile(pClass) || 
        !Files.isReadable(pClass)) {
        throw new ClassNotFoundException(
          "Couldn't find or read ruleset: " + classPath);
      }

      long len0;
      try {
        len0 = Files.size(pClass);
      } catch (IOException e) {
        throw new ClassNotFoundException(
          "Error accessing ruleset: " + pClass.toString() + " " + 
          e);
      }
      int len = (int)len0;
      byte[] buf = new byte[len];
      try {
        InputStream is = Files.newInputStream(pClass);
        try {
          is.read(buf, 0, len);
        } finally {
          is.close();
        }
      }
      catch (Exception e) {
        throw new ClassNotFoundException("Error reading ruleset: " + 
          classPath);
      }

      this.table.put(classPath, buf);
    }

    public byte[] readClass(String classPath) {
      return (byte[])(byte[])this.table.get(classPath);
    }
  }

  /**
   * Defines ruleset classes from preloaded bytes. The JVM also calls loadClass on this loader when
   * a defined ruleset class refers to its Rule classes, so those come from the same table.
   */
  protected class RuleLoader extends ClassLoader
  {
    private RuleClassHash.ClassTable loadedClassBinaries;
    private String applicabilitySubstring;
    private ClassLoader stdLdr;
    private ProtectionDomain protectionDomain;

    public RuleLoader(ClassLoader classLoader, ProtectionDomain pd, RuleClassHash.ClassTable loadedClassBinaries, String applicabilitySubstring)
    {
      super(classLoader);
      this.loadedClassBinaries = loadedClassBinaries;
      this.applicabilitySubstring = applicabilitySubstring;
      this.stdLdr = classLoader;
      this.protectionDomain = pd;
    }

    @Override
    public Class loadClass(String className) throws ClassNotFoundException
    {
      // The length check runs first so substring cannot run past the end of a short name.
      if ((className.length() < this.applicabilitySubstring.length()) || 
        (!className.substring(0, this.applicabilitySubstring.length()).equals(this.applicabilitySubstring)))
      {
        return this.stdLdr.loadClass(className);
      }

      byte[] buf = this.loadedClassBinaries.readClass(className);
      // A name in the ruleset package that was not preloaded fails here rather than falling back
      // to the parent.
      if (buf == null) {
        throw new ClassNotFoundException(
          "Can't find preloaded class: " + className);
      }
      return defineClass(className, buf, 0, buf.length, 
        this.protectionDomain);
    }
  }
}
