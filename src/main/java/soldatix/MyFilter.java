/*
 * Lets a file chooser list only folders and files whose names end in .zip, labelled *.zip.
 */
package soldatix;

import java.io.File;

import javax.swing.filechooser.FileFilter;

class MyFilter extends FileFilter {
  public boolean accept(File f) {
    String name = f.getName();
    if (f.isDirectory() || name.endsWith(".zip")) {
      return true;
    }
    else {
      return false;
    }
  }

  // The description of this filter
  public String getDescription() {
    return "*.zip";
  }
}
