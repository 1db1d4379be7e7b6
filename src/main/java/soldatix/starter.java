package soldatix;

import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.UIManager;

/**
 * Builds the main window, sizes it, and centers it on the screen.
 */
public class starter {
  boolean packFrame = false;

  ///Construct the application
  public starter() {
    GUI frame = new GUI();
    //Pack frames that have useful preferred size info, e.g. from their layout
    if (packFrame) {
      frame.pack();
    }
    else {
      frame.validate();
    }
    //Center the window
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension frameSize = frame.getSize();
    // Clamping to the screen keeps the centering offsets below from going negative.
    if (frameSize.height > screenSize.height) {
      frameSize.height = screenSize.height;
    }
    if (frameSize.width > screenSize.width) {
      frameSize.width = screenSize.width;
    }
    // With a 1280-pixel screen and an 800-pixel frame, x is (1280 - 800) / 2 = 240.
    frame.setLocation( (screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
    frame.setVisible(true);
  }

  ///Main method
  public static void main(String[] args) {
    try {
      // If the look and feel cannot be set, the default stays and startup continues.
      UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
    }
    catch (Exception exception) {
      exception.printStackTrace();
    }
   // Any arguments go to GUI(args); with none, the plain window opens.
   if (args.length >= 1) {
      new starter(args);
    }
    else if (args.length == 0) {
      new starter();
    }
  }

  public starter(String[] args) {
    GUI frame = new GUI(args);
    //Pack frames that have useful preferred size info, e.g. from their layout
    if (packFrame) {
      frame.pack();
    }
    else {
      frame.validate();
    }
    //Center the window
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension frameSize = frame.getSize();
    if (frameSize.height > screenSize.height) {
      frameSize.height = screenSize.height;
    }
    if (frameSize.width > screenSize.width) {
      frameSize.width = screenSize.width;
    }
    frame.setLocation( (screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
    frame.setVisible(true);
  }

}
