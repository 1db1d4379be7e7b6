/*
 * Keeps one zip archive by path and mirrors its entries for a table view. openFile or newFile sets
 * filename and resets ent and rows. addFile then rewrites the archive through a temporary file,
 * appending the chosen files and folders via zipItIn and recursivZip, which both add to ent.
 * extractFile copies selected entries under a chosen folder, guarded by isInside. After each
 * change rows is rebuilt from ent, and getObject hands that array to the caller.
 */
package soldatix;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.DateFormat;
import java.util.Date;
import java.util.Vector;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.swing.JFileChooser;

/**
 * Holds the current archive path, its entries in ent, and the table in rows, one row per entry
 * with four columns: name, size, compressed size and formatted time.
 */
public class WorkHorse {

  /**
   * Chunk size in bytes for the read loops in extractFile and zipItIn and for their buffered
   * streams.
   */
  static final int BUFFER = 2048;
  String filename;
  /**
   * ZipEntry objects in archive order; addFile never rereads the archive, so it relies on this
   * already holding the old entries from openFile or newFile.
   */
  Vector ent = new Vector(1);
  /**
   * Starts with zero rows; ROWS and COLS are compile-time constants, so using them above their
   * declarations is legal.
   */
  Object[][] rows = new Object[ROWS][COLS];
  /**
   * Folder of the first file picked in the last addFile; zipItIn resolves entry paths against it
   * to read sizes.
   */
  String parentDir;
  static final int ROWS = 0;
  static final int COLS = 4;

  public WorkHorse() {
  }

  /**
   * Returns the array itself, so the caller keeps seeing it until an open, new or add replaces it.
   */
  public Object[][] getObject() {
    return rows;
  }

  void deb(String s) {
    System.out.println(s);
  }

  /**
   * Creates or truncates the chosen file to zero bytes, which addFile later reads as an archive
   * with no entries.
   */
  boolean newFile(JFileChooser fc) {
    rows = new Object[ROWS][COLS];
    filename = fc.getSelectedFile().toString();
    try {
      FileOutputStream dest = new FileOutputStream(filename);
      dest.close();
    }
    catch (IOException e) {
      System.out.println("Problem with IO...sorry mate!");
      e.printStackTrace();
    }
    ent.clear();
    return true;
  }

  boolean openFile(File f) {
    filename = f.getPath();
    ent.clear();
    rows = new Object[ROWS][COLS];
    try {
      BufferedInputStream is = new BufferedInputStream(new FileInputStream(filename));
      ZipInputStream zis = new ZipInputStream(is);
      ZipEntry entry;
      // Each getNextEntry moves past the previous entry's data, so only the entry headers are
      // gathered.
      while ((entry = zis.getNextEntry()) != null) {
        ent.addElement(entry);
      }
      zis.close();
      // The table is sized only after the whole archive is read; an IOException before this leaves
      // rows empty and returns false.
      rows = new Object[ent.size()][COLS];
      for (int i = 0; i < ent.size(); i++) {
        ZipEntry entry1 = (ZipEntry) ent.get(i);
        rows[i][0] = entry1.getName();
        rows[i][1] = new Long(entry1.getSize());
        rows[i][2] = new Long(entry1.getCompressedSize());
        // A new formatter is made per row, in the default locale's medium date and time style.
        rows[i][3] = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
                                                  DateFormat.MEDIUM).format(new Date(entry1.getTime()));
      }
    }            
    catch (IOException e) {
      System.out.println("Problem with IO...sorry mate!");
      e.printStackTrace();
      return false;
    }
    return true;
  }

  boolean addFile(JFileChooser fc) {
    File[] cfile = fc.getSelectedFiles();
    // Only the first selection's folder is kept, for the size lookups in zipItIn.
    parentDir = cfile[0].getParent();
    try {
      // The archive is written anew to a temporary file, the entries it holds first, and then
      // replaced by it.
      File tmp = new File(filename + ".tmp");
      BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(tmp));
      ZipOutputStream zos = new ZipOutputStream(bos);
      zos.setLevel(Deflater.BEST_COMPRESSION);
      ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(filename)));
      ZipEntry old;
      // Old entries are copied first, header and uncompressed data, so they stay ahead of the new
      // ones.
      while ((old = zis.getNextEntry()) != null) {
        zos.putNextEntry(old);
        zis.transferTo(zos);
      }
      zis.close();
      for (int i = 0; i < cfile.length; i++) {
        if (cfile[i].isFile()) {
          // An empty target path makes zipItIn store the file under its bare name.
          zipItIn(cfile[i], new File(""), zos);
        }
        else if (cfile[i].isDirectory()) {
          deb("in addFile");
          try {
            // The trailing slash is what ZipEntry.isDirectory tests, so extractFile later makes a
            // folder for it.
            zos.putNextEntry(new ZipEntry(cfile[i].getName() + "/"));
            zos.closeEntry();
          }
          catch (Exception e) {
            deb("upsss");
          }
          ent.addElement(new ZipEntry(cfile[i].getName() + "/"));
          // The folder name starts the prefix that recursivZip extends one level per subfolder,
          // e.g. docs then docs and img joined by the platform separator.
          recursivZip(cfile[i], new File(cfile[i].getName()), zos);
        }
      }
      zos.close();
      // Done only after close, which writes the central directory; the old archive is then
      // replaced in one move.
      Files.move(tmp.toPath(), new File(filename).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
    catch (IOException e) {
      System.out.println("Problem with IO...sorry mate!");
      e.printStackTrace();
    }
    // Rebuilt from ent in the same four columns as openFile.
    rows = new Object[ent.size()][COLS];
    for (int i = 0; i < ent.size(); i++) {
      ZipEntry entry = (ZipEntry) ent.get(i);
      rows[i][0] = entry.getName();
      rows[i][1] = new Long(entry.getSize());
      rows[i][2] = new Long(entry.getCompressedSize());
      rows[i][3] = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
                                                DateFormat.MEDIUM).format(new Date(entry.getTime()));
    }
    return true;
  }

  boolean extractFile(JFileChooser fc, Object[] selectedFiles) {
    int count;
    byte data[] = new byte[BUFFER];

    File target = fc.getSelectedFile();
    try {
      ZipFile zf = new ZipFile(filename);
      for (int i = 0; i < selectedFiles.length; i++) {
        File entryPath = new File(selectedFiles[i].toString());
        File outFile = new File(target, entryPath.getPath());
        // A name containing .. can resolve outside target; with target /home/u/out, ../x gives
        // /home/u/x and is skipped.
        if (!isInside(target, outFile)) {
          deb("skipping entry outside target folder: " + selectedFiles[i]);
          continue;
        }
        ZipEntry entry = zf.getEntry(selectedFiles[i].toString());
        if (entry.isDirectory()) {
          outFile.mkdirs();
          deb("dir" + i);
        }
        else if (!entry.isDirectory()) {
          // Parent folders are made first, since a file entry can come without its folder entries
          // being selected.
          outFile.getParentFile().mkdirs();
          BufferedInputStream is = new BufferedInputStream(zf.getInputStream(entry), BUFFER);
          BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(outFile), BUFFER);
          while ((count = is.read(data, 0, BUFFER)) != -1) {
            os.write(data, 0, count);
          }
          is.close();
          os.close();
        }
      }
      zf.close();
    }
    catch (IOException e) {
      System.out.println("Problem with IO...sorry mate!");
      e.printStackTrace();
    }
    return true;
  }

  private boolean isInside(File base, File f) throws IOException {
    String basePath = base.getCanonicalPath();
    String path = f.getCanonicalPath();
    // The separator is appended so base /data/out does not also match /data/outside by prefix.
    String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
    return path.equals(basePath) || path.startsWith(prefix);
  }

  private void zipItIn(File sf, File targetDir, ZipOutputStream zos) {
    byte data[] = new byte[BUFFER];
    String unixPath = "";
    try {
      BufferedInputStream fis = new BufferedInputStream(new FileInputStream(sf), BUFFER);

      if (targetDir.getPath().length() == 0) {
        unixPath = sf.getName();
      }
      else {
        try {
          URL url = new URL("file:" + targetDir.getPath() + File.separator + sf.getName());
          // All the text after file: is kept, as getPath would cut a name such as c#1.txt at the #.
          unixPath = url.toString().substring("file:".length());
        }
        catch (MalformedURLException f) {
          deb("problems creating URL");
        }
      }

      ZipEntry entry = new ZipEntry(unixPath);
      entry.setSize(new File(parentDir, unixPath).length());
      zos.putNextEntry(entry);
      int count;
      while ((count = fis.read(data, 0, BUFFER)) != -1) {
        zos.write(data, 0, count);
      }
      // Recorded after its data is written, so ent grows in archive order; the next putNextEntry
      // or close ends this entry.
      ent.addElement(entry);
      fis.close();
    }
    catch (IOException e) {
      System.out.println("Problem with IO...sorry mate!");
      e.printStackTrace();
    }

  }

  private void recursivZip(File sFolder, File targetFolder, ZipOutputStream zos) {
    String unixPath = "";
    // The listing is fetched again on each pass; subfolders recurse with targetFolder one level
    // deeper, so entry names mirror the tree below the folder chosen in addFile.
    for (int i = 0; i < sFolder.list().length; i++) {
      File tmp = sFolder.listFiles()[i];
      if (tmp.isFile()) {
        zipItIn(tmp, targetFolder, zos);
      }
      else if (tmp.isDirectory()) {
        try {
          try {
            URL url = new URL("file:" + targetFolder.getPath() + File.separator + tmp.getName() + "/");
            unixPath = url.toString().substring("file:".length());
          }
          catch (MalformedURLException f) {
            deb("problems creating URL");
          }
          // Folder entries get a trailing slash and no data, as in addFile.
          zos.putNextEntry(new ZipEntry(unixPath));
          zos.closeEntry();
        }
        catch (Exception e) {
          deb("upsss");
        }
        ent.addElement(new ZipEntry(unixPath));
        recursivZip(tmp, new File(targetFolder.getPath() + File.separator + tmp.getName()), zos);
      }
    }
  }

}
