/*
 * Builds the backup tool's main window and turns its button and menu clicks into work. Every
 * control reports to actionPerformed, which picks a handler by comparing the action command with
 * the label strings set in the constructor. Choosing a folder, either directly or from saved
 * preferences, starts an HDD thread that counts the folder's contents and writes the result into
 * lbl01 or lbl02. Start checks both folders, asks for confirmation and launches a ManageHDD thread
 * that copies and prunes. Those threads write to the public labels and text area, and wrap their
 * work in freezeAppli and unFreezeAppli so that no new job can begin meanwhile.
 */
package obrera;

import java.awt.Desktop;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.DefaultCaret;

public class Fenetre extends JFrame implements ActionListener
{
	private static final long serialVersionUID = 1L;
	
	// MES ATTRIBUTS
	private JButton btSelectSOURCE;
	private JButton btSelectDEST;
	private JButton btStart;
	public JTextArea zoneTexte;
	public JLabel lblInfo;
	public JLabel lbl01;
	public JLabel lbl02;
	public JLabel lbl03;
	public JLabel lbl04;
	public JLabel lbl05;
	public JLabel lbl06;
	private String txtBtSource;
	private String txtBtDest;
	private String txtBtStart;
	private String txtMenuQuitter;
	private String txtMenuApropos;
	private String txtTitreFen;
	private String txtMenuAide;
	private String txtMenuSauver;
	private String txtMenuCharger;
	/**
	 * Set by the folder choosers or by Charger; stays null until a folder is chosen, which Sauver
	 * and Start check before use.
	 */
	private HDD dirSource;
	private HDD dirDest;
	private JMenuItem mntmSauver;
	private JMenuItem mntmCharger;
	private String txtNumVersion;
	private int nbGel; // nombre de threads qui figent la fenetre
	
	// MES METHODES
	public Fenetre()
	{
		// These strings are both the visible labels and the action commands that actionPerformed
		// compares, so changing one keeps the two in step; two controls with the same text would
		// both run the first matching handler.
		txtTitreFen = "ObreRa - Backup tool by @ExampleDev";
		txtNumVersion = "2014-02-01";
		txtBtSource = "Select SOURCE...";
		txtBtDest = "Select DEST...";
		txtBtStart = "GO >>";
		txtMenuCharger = "Charger";
		txtMenuSauver = "Sauver";
		txtMenuAide = "Aide";
		txtMenuApropos = "A propos...";
		txtMenuQuitter = "Quitter";
		
		// ICONE PERSO
		ImageIcon img = new ImageIcon(getClass().getResource("icon.png"));
		setIconImage(img.getImage());
				 
		setBounds(new Rectangle(0, 0, 700, 550));
                getContentPane().setBounds(new Rectangle(0, 0, 700, 550));
		// Fixed size, because every component below is placed with absolute bounds on a null
		// layout.
		setResizable(false);
		setTitle(txtTitreFen);
		// Centering needs the size set above, so it must come after setBounds.
		setLocationRelativeTo(null);	        
		setDefaultCloseOperation(EXIT_ON_CLOSE);           
		
		getContentPane().setLayout(null);
		
		btSelectSOURCE = new JButton(txtBtSource);
		// The three buttons share the row at y 472; the status labels sit above them, 15 pixels
		// apart from y 357 to 432, with lblInfo at 452, all under the 345-pixel-high log area.
		btSelectSOURCE.setBounds(5, 472, 300, 25);
		getContentPane().add(btSelectSOURCE);
		btSelectSOURCE.addActionListener(this);
		
		btSelectDEST = new JButton(txtBtDest);
		btSelectDEST.setBounds(298, 472, 300, 25);
		getContentPane().add(btSelectDEST);
		btSelectDEST.addActionListener(this);
		
		btStart = new JButton(txtBtStart);
		btStart.setBounds(589, 472, 100, 25);
		getContentPane().add(btStart);
		btStart.addActionListener(this);
                
                JScrollPane scrollPane = new JScrollPane();
                scrollPane.setBounds(0, 0, 694, 345);
                getContentPane().add(scrollPane);
		
		zoneTexte = new JTextArea();
                DefaultCaret caret = (DefaultCaret)zoneTexte.getCaret();
                // ALWAYS_UPDATE makes the caret follow text appended by the scan and copy threads,
                // which run off the event thread, so the log keeps scrolling to its end.
                caret.setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);
                scrollPane.setViewportView(zoneTexte);
		
		lblInfo = new JLabel("");
                lblInfo.setBounds(12, 452, 667, 15);
		getContentPane().add(lblInfo);
		
		// lbl01 and lbl02 receive the SOURCE and DESTINATION scan summaries; lbl03 to lbl06
		// receive the copy, file deletion, folder deletion and duration results.
		lbl01 = new JLabel("Veuillez sélectionner les dossiers SOURCE et DESTINATION");
		lbl01.setBounds(12, 357, 672, 15);
		getContentPane().add(lbl01);
		
		lbl02 = new JLabel("");
		lbl02.setBounds(12, 372, 672, 15);
		getContentPane().add(lbl02);
		
		lbl03 = new JLabel("");
		lbl03.setBounds(12, 387, 672, 15);
		getContentPane().add(lbl03);
		
		lbl04 = new JLabel("");
		lbl04.setBounds(12, 402, 672, 15);
		getContentPane().add(lbl04);
		
		lbl05 = new JLabel("");
		lbl05.setBounds(12, 417, 672, 15);
		getContentPane().add(lbl05);
		
		lbl06 = new JLabel("");
		lbl06.setBounds(12, 432, 672, 15);
		getContentPane().add(lbl06);
		
		JMenuBar menuBar = new JMenuBar();
		setJMenuBar(menuBar);
		
		JMenu mnFichier = new JMenu("Fichier");
		menuBar.add(mnFichier);
		
		mntmCharger = new JMenuItem(txtMenuCharger);
		mntmCharger.addActionListener(this);
		mnFichier.add(mntmCharger);
		
		mntmSauver = new JMenuItem(txtMenuSauver);
		mntmSauver.addActionListener(this);
		mnFichier.add(mntmSauver);

		JMenuItem mntmAide = new JMenuItem(txtMenuAide);
		mntmAide.addActionListener(this);
		mnFichier.add(mntmAide);
		
		JMenuItem mntmAPropos = new JMenuItem(txtMenuApropos);
		mntmAPropos.addActionListener(this);
		mnFichier.add(mntmAPropos);
		
		JMenuItem mntmQuitter = new JMenuItem(txtMenuQuitter);
		mntmQuitter.addActionListener(this);
		mnFichier.add(mntmQuitter);
	}
	
	public void actionPerformed(ActionEvent ev)
	{
		// Only the text is compared, so a command that matches none of the labels is ignored.
		if(ev.getActionCommand().equals(txtBtSource) )
		{
			actionBtSource();
		}
		else if(ev.getActionCommand().equals(txtBtDest) )
		{
			actionBtDest();
		}
		else if(ev.getActionCommand().equals(txtBtStart) )
		{
			actionBtStart();
		}
		else if(ev.getActionCommand().equals(txtMenuCharger) )
		{
			actionMenuCharger();
		}
		else if(ev.getActionCommand().equals(txtMenuSauver) )
		{
			actionMenuSauver();
		}
		else if(ev.getActionCommand().equals(txtMenuAide) )
		{
			actionMenuAide();
		}
		else if(ev.getActionCommand().equals(txtMenuApropos) )
		{
			actionMenuApropos();
		}
		else if(ev.getActionCommand().equals(txtMenuQuitter) )
		{
			// Exits at once, even while a copy thread is running, since freezeAppli never disables
			// Quitter.
			System.exit(0);
		}
	}
	
	/**
	 * Disables everything that starts work or replaces a folder while an HDD or ManageHDD thread
	 * runs. Aide, A propos and Quitter stay usable. Only the last running thread unfreezes.
	 */
	public synchronized void freezeAppli()
	{
		// synchronized so that increments and decrements arriving from several worker threads are
		// not lost.
		nbGel++;
		btSelectSOURCE.setEnabled(false);
		btSelectDEST.setEnabled(false);
		btStart.setEnabled(false);
		mntmCharger.setEnabled(false);
		mntmSauver.setEnabled(false);
	}
	public synchronized void unFreezeAppli()
	{
		// With two HDD scans running, nbGel is 2. The first unFreezeAppli drops it to 1 and
		// returns; the second reaches 0 and re-enables the controls.
		if (--nbGel > 0) return;
		btSelectSOURCE.setEnabled(true);
		btSelectDEST.setEnabled(true);
		btStart.setEnabled(true);
		mntmCharger.setEnabled(true);
		mntmSauver.setEnabled(true);
	}
    
    
    /**
     * Leaves lbl01 and lbl02 alone, so the folder summaries survive while older copy results and
     * the log are wiped.
     */
    private void effaceLbl()
    {
        lbl03.setText("");
        lbl04.setText("");
        lbl05.setText("");
        lbl06.setText("");
        lblInfo.setText("");
        zoneTexte.setText("");
    }
	
	/*
	 * CLIC SUR MENU "CHARGER"
	 */
	private void actionMenuCharger() 
	{
		// getString yields null for a key that was never saved, which is how the empty case is
		// detected.
		MyPrefs pref = new MyPrefs();
		
		// Si les params n'existent pas
		String src = pref.getString("SOURCE");
		String dst = pref.getString("DESTINATION");
		// The dialog appears only when both keys are missing.
		if ( (src==null) && (dst==null) )
		{
			JOptionPane.showMessageDialog(null, "Aucune sauvegarde présente.", txtMenuCharger, JOptionPane.INFORMATION_MESSAGE);
			
			return;
		}
		
		//Si le dossier de SOURCE n'est pas valide
		File test = new File(src);
		if ( !test.isDirectory() )
		{
			JOptionPane.showMessageDialog(null, test +" n'est pas un dossier valide.", "ERREUR", JOptionPane.ERROR_MESSAGE);
			
			return;
		}
		lbl01.setText("Chargement de : "+ src);// INFO
		
		// Ajout du dossier SOURCE
		dirSource = new HDD(src, this, "SOURCE");
		
                // Entries are matched as case-insensitive substrings of each full path.
                // ManageHDD.copie reuses this source list, so matching entries are neither counted
                // nor copied. The list must be set before start, because run reads it.
                String[] tab = {"/home/user/.", "/home/user/Téléchargements"};
                dirSource.setExclude(tab);
                
                // The source scan runs in the background while the destination is checked below;
                // if that check fails, dirSource is already replaced but dirDest keeps its
                // previous value.
                dirSource.start();
                
		//Si le dossier DST n'est pas valide
		File test2 = new File(dst);
		if ( !test2.isDirectory() )
		{
			JOptionPane.showMessageDialog(null, test2 +" n'est pas un dossier valide.", "ERREUR", JOptionPane.ERROR_MESSAGE);
			
			return;
		}
		lbl02.setText("Chargement de : "+ dst);// INFO
		
		// Ajout du dossier DST
		dirDest = new HDD(dst, this, "DESTINATION");
		dirDest.start();
		
		effaceLbl();
	}    

	/*
	 * CLIC SUR BOUTON SELECT SOURCE
	 */
	private void actionBtSource()
	{
		// Appli pour naviguer dans fichiers
		JFileChooser chooser = new JFileChooser();
		chooser.setDialogTitle(txtBtSource);
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		chooser.setAcceptAllFileFilterUsed(false);
		// Cancelling keeps the previous dirSource, though the result labels and log are still
		// cleared below.
		if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
		{
			// Ajout du dossier
			dirSource = new HDD(""+ chooser.getSelectedFile(), this, "SOURCE");
                        
                        // Same exclusion list as in Charger. The destination gets none, since its
                        // HDD keeps the empty list set by the constructor.
                        String[] tab = {"/home/user/.", "/home/user/Téléchargements"};
                        dirSource.setExclude(tab);
                        
			dirSource.start();
		}
		
		effaceLbl();
	}
	
	/*
	 * CLIC SUR BOUTON SELECT DST
	 */
	private void actionBtDest()
	{
		// Appli pour naviguer dans fichiers
		JFileChooser chooser = new JFileChooser();
		chooser.setDialogTitle(txtBtDest);
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		chooser.setAcceptAllFileFilterUsed(false);
		if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
		{
			// Ajout du dossier
			dirDest = new HDD(""+ chooser.getSelectedFile(), this, "DESTINATION");
			dirDest.start();
		}
		
		effaceLbl();
	}
        
        /*
         * CLIC SUR A PROPOS
         */
	private void actionMenuApropos()
	{
		JOptionPane.showMessageDialog(null, 
                        txtTitreFen+"\n\n"+
                        "Version: "+ txtNumVersion +"\n\n"+
                        "(c) Copyright ExampleDev 2005-2014. All rights reserved.\n\n"+
                        "Visit http://www.exampledev.example\n\n", 
                    txtMenuApropos, JOptionPane.INFORMATION_MESSAGE);
	}

	/*
	 * CLIC SUR MENU SAUVER
	 */
	private void actionMenuSauver()
	{
		// Both folders must be chosen and must still be directories now, because one may have been
		// removed since it was picked; nothing is stored if either test fails.
		MyPrefs pref = new MyPrefs();
		
		// Si dossiers absents
		if ( (dirSource==null) || (dirDest==null) )
		{
			JOptionPane.showMessageDialog(null, "Pour sauvegarder les dossiers SOURCE et DESTINATION, veuillez d'abord les sélectionner.", "ERREUR", JOptionPane.ERROR_MESSAGE);
			
			return;
		}
		
		// Verifie dossier SRC
		File test = new File(dirSource.getPath());
		if ( !test.isDirectory() )
		{
			JOptionPane.showMessageDialog(null, dirSource.getPath() +" n'est pas un dossier valide.", "ERREUR", JOptionPane.ERROR_MESSAGE);
			
			return;
		}
		
		// Verifie dossier DST
		File test2 = new File(dirDest.getPath());
		if ( !test2.isDirectory() )
		{
			JOptionPane.showMessageDialog(null, dirDest.getPath() +" n'est pas un dossier valide.", "ERREUR", JOptionPane.ERROR_MESSAGE);
			
			return;
		}
		
		// OK, on enregistre dans prefs
		pref.setString("SOURCE", dirSource.getPath());
		pref.setString("DESTINATION", dirDest.getPath());
                
		JOptionPane.showMessageDialog(null, "Options sauvegardées :\nSOURCE : "+ dirSource.getPath() +"\nDESTINATION : "+ dirDest.getPath(), txtMenuSauver, JOptionPane.INFORMATION_MESSAGE);
	}
    
    /*
     * LANCER LE NAVIGATEUR SUR LE SITE WEB
     */
    private void actionMenuAide()
    {
        // A malformed address or a failure to open the browser ends the action without any
        // message.
        Desktop d = Desktop.getDesktop();
        try
        {
            d.browse(new URI("http://www.exampledev.example"));
        }
        catch (IOException|URISyntaxException e) {}                   
    }
	
	/*
	 * QUAND ON CLIC SUR Bouton START
	 */
	private void actionBtStart()
	{
		// Si le dossier SRC n'est pas valide
		if ( dirSource == null )
		{
			JOptionPane.showMessageDialog(null, "Veuillez sélectionner un dossier SOURCE.", "ERREUR", JOptionPane.ERROR_MESSAGE);
			
			return;
		}
		// Paths are checked again at click time, because a chosen folder may have been deleted or
		// moved since its scan.
		File test = new File(dirSource.getPath());
		if ( !test.isDirectory() )
		{
			JOptionPane.showMessageDialog(null, dirSource.getPath() +" n'est pas un dossier valide.", "ERREUR", JOptionPane.ERROR_MESSAGE);
			
			return;
		}
		
		// Si le dossier DST n'est pas valide
		if ( dirDest == null )
		{
			JOptionPane.showMessageDialog(null, "Veuillez sélectionner un dossier de DESTINATION.", "ERREUR", JOptionPane.ERROR_MESSAGE);
			
			return;
		}
		File test2 = new File(dirDest.getPath());
		if ( !test2.isDirectory() )
		{
			JOptionPane.showMessageDialog(null, dirDest.getPath() +" n'est pas un dossier valide.", "ERREUR", JOptionPane.ERROR_MESSAGE);
			
			return;
		}
		
		// Demande de confirmation
		int r = JOptionPane.showConfirmDialog
		(null,
			"Le contenu du dossier :\n"+ dirDest.getPath() +"\n"+
			"sera modifié pour contenir une copie de :\n"+ dirSource.getPath() +"\n"+
			"Voulez-vous continuer ?",
			"Veuillez confirmer",
			JOptionPane.YES_NO_OPTION,
			JOptionPane.WARNING_MESSAGE
		);
		// No, or closing the dialog (CLOSED_OPTION), cancels.
		if(r != JOptionPane.YES_OPTION)
		{
			return;
		}
                
                // On vide zones textes
                effaceLbl();
		
		// OK, on va demarrer la copie
		ManageHDD copier = new ManageHDD(dirSource, dirDest, this);
		copier.start();
	}
}
