package soldatix;

import java.awt.BorderLayout;
import java.io.File;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

// The main window: a row of buttons over a table of the archive's entries.
class GUI extends JFrame {
  static final String[] COLUMNS = {"Name", "Size", "Compressed size", "Time"};
  WorkHorse wh = new WorkHorse();
  JTable table = new JTable();
  JButton newButton = new JButton("New");
  JButton openButton = new JButton("Open");
  JButton addButton = new JButton("Add");
  JButton extractButton = new JButton("Extract");

  GUI() {
    super("soldatix");
    setDefaultCloseOperation(EXIT_ON_CLOSE);
    setSize(800, 600);
    JPanel buttons = new JPanel();
    buttons.add(newButton);
    buttons.add(openButton);
    buttons.add(addButton);
    buttons.add(extractButton);
    getContentPane().add(buttons, BorderLayout.NORTH);
    getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
    newButton.addActionListener(e -> choose("New", JFileChooser.FILES_ONLY, false, fc -> {
      wh.newFile(fc);
      refresh();
    }));
    openButton.addActionListener(e -> choose("Open", JFileChooser.FILES_ONLY, false, fc -> {
      wh.openFile(fc.getSelectedFile());
      refresh();
    }));
    addButton.addActionListener(e -> choose("Add", JFileChooser.FILES_AND_DIRECTORIES, true, fc -> {
      wh.addFile(fc);
      refresh();
    }));
    extractButton.addActionListener(e -> {
      int[] rows = table.getSelectedRows();
      Object[] names = new Object[rows.length];
      for (int i = 0; i < rows.length; i++) {
        names[i] = table.getValueAt(rows[i], 0);
      }
      choose("Extract", JFileChooser.DIRECTORIES_ONLY, false, fc -> wh.extractFile(fc, names));
    });
    refresh();
  }

  // args[0] is an archive to open at start.
  GUI(String[] args) {
    this();
    wh.openFile(new File(args[0]));
    refresh();
  }

  // Shows a chooser and runs the job with it once the user approves; cancelling does nothing.
  void choose(String approveText, int mode, boolean multi, Consumer<JFileChooser> job) {
    JFileChooser fc = new JFileChooser();
    fc.setFileSelectionMode(mode);
    fc.setMultiSelectionEnabled(multi);
    if (mode == JFileChooser.FILES_ONLY) {
      fc.setFileFilter(new MyFilter());
    }
    if (fc.showDialog(this, approveText) == JFileChooser.APPROVE_OPTION) {
      job.accept(fc);
    }
  }

  // Shows WorkHorse's rows again; Add and Extract wait until an archive is new or open.
  void refresh() {
    table.setModel(new DefaultTableModel(wh.getObject(), COLUMNS));
    addButton.setEnabled(wh.filename != null);
    extractButton.setEnabled(wh.filename != null);
  }
}
