/*
 * Drives the window through its own buttons the way a user would: choose clicks a button on the
 * Swing event thread, polls for the showing dialog, answers its chooser, then waits on the event
 * queue before the test reads the table. The zip and file helpers build inputs inside a temporary
 * folder that is new for each test, and names turns column 0 into one string. Tests compare the
 * table, the archive on disk and the extracted files against the expected entry names.
 */
package soldatix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Each job as a user does it: a button, then its chooser answered with files.
class GUITest {
  @TempDir
  File dir;

  @AfterEach
  void close() {
    // Frames from earlier tests stay in this list until disposed, and a leftover one could be
    // found by the window scans in choose and startListsTheArchiveGiven.
    for (Frame f : Frame.getFrames()) {
      f.dispose();
    }
  }

  // Writes an archive whose entries each hold their own name.
  File zip(String name, String... entries) throws Exception {
    File f = new File(dir, name);
    try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(f))) {
      for (String e : entries) {
        zos.putNextEntry(new ZipEntry(e));
        zos.write(e.getBytes());
      }
    }
    return f;
  }

  File file(String path) throws Exception {
    File f = new File(dir, path);
    // Makes nested paths such as docs/sub/c#1.txt work.
    f.getParentFile().mkdirs();
    // The content is the path relative to dir, so an extracted file can be checked against its own
    // name.
    Files.writeString(f.toPath(), path);
    return f;
  }

  // Clicks the button, selects the files in its chooser and approves them (cancels when none are
  // given), then waits until the action is done.
  static void choose(JButton button, File... files) throws Exception {
    // invokeLater is used because the click blocks inside the modal dialog until it is answered,
    // so waiting for it here would hang the test thread.
    SwingUtilities.invokeLater(button::doClick);
    JFileChooser fc = null;
    // Tries 200 times, 50 ms apart, for about ten seconds; if no dialog shows up, fc stays null
    // and the answer step below fails.
    for (int i = 0; fc == null && i < 200; i++) {
      Thread.sleep(50);
      for (Window w : Window.getWindows()) {
        if (w instanceof JDialog && w.isShowing()) {
          // Assumes the chooser is the first component of the dialog's content pane.
          fc = (JFileChooser) ((JDialog) w).getContentPane().getComponent(0);
        }
      }
    }
    JFileChooser chooser = fc;
    SwingUtilities.invokeAndWait(() -> {
      if (files.length == 0) {
        chooser.cancelSelection();
      }
      else {
        chooser.setSelectedFiles(files);
        chooser.approveSelection();
      }
    });
    // An empty task goes through the queue once more, so the job started by approval has run
    // before any assertion.
    SwingUtilities.invokeAndWait(() -> { });
  }

  static String names(GUI g) {
    String s = "";
    for (int i = 0; i < g.table.getRowCount(); i++) {
      s += g.table.getValueAt(i, 0) + " ";
    }
    // The trim drops the trailing space; an empty table gives "".
    return s.trim();
  }

  // Selects every row and extracts them into a new folder, which it returns.
  File extractAll(GUI g) throws Exception {
    g.table.selectAll();
    File out = new File(dir, "out");
    out.mkdir();
    choose(g.extractButton, out);
    return out;
  }

  @Test
  void startListsTheArchiveGiven() throws Exception {
    File z = zip("a.zip", "a.txt", "b.txt");
    new starter(new String[] {z.getPath()});
    for (Frame f : Frame.getFrames()) {
      if (f instanceof GUI && f.isShowing()) {
        assertEquals("a.txt b.txt", names((GUI) f));
        return;
      }
    }
    throw new AssertionError("no window shown");
  }

  @Test
  void newThenAddTwiceKeepsEveryEntry() throws Exception {
    GUI g = new GUI();
    File z = new File(dir, "t.zip");
    choose(g.newButton, z);
    assertEquals(0, g.table.getRowCount());
    // Passes a file and the docs folder, the grandparent of c#1.txt; adding the folder is expected
    // to store directory entries with a trailing slash.
    choose(g.addButton, file("a.txt"), file("docs/sub/c#1.txt").getParentFile().getParentFile());
    assertEquals("a.txt docs/ docs/sub/ docs/sub/c#1.txt", names(g));
    try (ZipFile zf = new ZipFile(z)) {
      assertEquals(List.of("a.txt", "docs/", "docs/sub/", "docs/sub/c#1.txt"),
                   zf.stream().map(ZipEntry::getName).toList());
    }
    choose(g.addButton, file("b.txt"));
    // Opening the archive again rereads it from disk, which shows the second Add appended b.txt.
    choose(g.openButton, z);
    assertEquals("a.txt docs/ docs/sub/ docs/sub/c#1.txt b.txt", names(g));
    File out = extractAll(g);
    assertEquals("a.txt", Files.readString(new File(out, "a.txt").toPath()));
    assertEquals("b.txt", Files.readString(new File(out, "b.txt").toPath()));
  }

  @Test
  void openListsOnlyTheArchiveOpened() throws Exception {
    GUI g = new GUI();
    choose(g.openButton, zip("a.zip", "a.txt", "docs/b.txt"));
    assertEquals("a.txt docs/b.txt", names(g));
    // Entry contents are their own names, so docs/b.txt is 10 bytes.
    assertEquals(10L, g.table.getValueAt(1, 1));
    choose(g.openButton, zip("b.zip", "c.txt"));
    assertEquals("c.txt", names(g));
  }

  @Test
  void extractSelectedEntriesButNoneOutsideTheFolder() throws Exception {
    GUI g = new GUI(new String[] {zip("a.zip", "a.txt", "docs/b.txt", "../x").getPath()});
    File out = extractAll(g);
    assertEquals("a.txt", Files.readString(new File(out, "a.txt").toPath()));
    assertEquals("docs/b.txt", Files.readString(new File(out, "docs/b.txt").toPath()));
    // out is dir/out, so the entry ../x would have landed at dir/x.
    assertFalse(new File(dir, "x").exists());
  }

  @Test
  void cancelChangesNothingAndAddWaitsForAnArchive() throws Exception {
    GUI g = new GUI();
    assertFalse(g.addButton.isEnabled() || g.extractButton.isEnabled());
    // No files given, so the chooser is cancelled.
    choose(g.openButton);
    assertFalse(g.addButton.isEnabled());
    choose(g.openButton, zip("a.zip", "a.txt"));
    // A cancel after an open keeps the listing and leaves the buttons enabled.
    choose(g.openButton);
    assertEquals("a.txt", names(g));
    assertTrue(g.addButton.isEnabled() && g.extractButton.isEnabled());
  }
}
