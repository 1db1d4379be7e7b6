/*
 * Checks that MyFilter lets through folders and names ending in lowercase .zip, even when the file
 * does not exist, and rejects other names, including .ZIP.
 */
package soldatix;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MyFilterTest {
  @Test
  void foldersAndZipFilesPass(@TempDir File dir) {
    MyFilter filter = new MyFilter();
    assertTrue(filter.accept(dir));
    assertTrue(filter.accept(new File(dir, "a.zip")));
    assertFalse(filter.accept(new File(dir, "a.txt")));
    assertFalse(filter.accept(new File(dir, "A.ZIP")));
  }
}
