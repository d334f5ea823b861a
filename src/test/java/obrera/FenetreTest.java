/*
 * Drives the real window end to end: each test opens it through JeffProdBackup.main, finds buttons
 * and menu items by their exact text, clicks them on the event thread, and answers the JOptionPane
 * or JFileChooser that appears from the test thread. It then checks the labels, the files on disk
 * or the saved preferences. Clicks are posted with invokeLater so that a modal dialog cannot block
 * the test. Helpers poll every 50 ms until a dialog or label appears, and fail after DELAI.
 * Preferences are cleared before each test and each Fenetre is disposed after it, so tests share
 * no saved paths or open windows.
 */
package obrera;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Chaque job de la fenetre, lance comme le fait JeffProdBackup.main, ses dialogues repondus
 * comme le ferait l'utilisateur.
 */
public class FenetreTest
{
	/**
	 * Limit in milliseconds for every poll in attendre. The quitter test allows twice this for the
	 * child JVM, whose main sleeps exactly DELAI before it exits with status 1.
	 */
	private static final long DELAI = 20000;
	/**
	 * Fixed modification time in milliseconds that arbre gives every file it writes, so go can
	 * compare copied timestamps exactly and make one destination file newer by adding 60000.
	 */
	private static final long DATE = 1388534400000L;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private Fenetre fen;

	@Before
	public void viderPrefs() throws Exception
	{
		// Empties the preferences node named after MyPrefs, which sauver and charger rely on to
		// start with no saved paths.
		Preferences.userRoot().node(MyPrefs.class.getName()).clear();
	}

	@After
	public void fermer()
	{
		// A disposed frame no longer reports isShowing, so the next ouvrir cannot return an
		// earlier test's window.
		for (Frame f : Frame.getFrames()) if (f instanceof Fenetre) f.dispose();
	}

	// Ouvre la fenetre comme le programme
	private Fenetre ouvrir()
	{
		// The window must already be showing when main returns; otherwise this fails at once
		// rather than waiting.
		JeffProdBackup.main(new String[0]);
		for (Frame f : Frame.getFrames())
		{
			if (f instanceof Fenetre && f.isShowing()) return (Fenetre) f;
		}
		throw new AssertionError("Aucune fenetre");
	}

	// Tous les composants de ce type sous c, items des menus compris
	private static <T> List<T> trouver(Component c, Class<T> type)
	{
		List<T> liste = new ArrayList<>();
		// The component itself is checked before its children, so results come in depth-first
		// order from c.
		if (type.isInstance(c)) liste.add(type.cast(c));
		// A JMenu keeps its items in a popup rather than as child components, so getMenuComponents
		// is walked instead. Every Swing component extends Container, which makes the cast hold
		// for the rest.
		Component[] fils = (c instanceof JMenu) ? ((JMenu) c).getMenuComponents() : ((Container) c).getComponents();
		for (Component f : fils) liste.addAll(trouver(f, type));
		return liste;
	}

	private static void attendre(BooleanSupplier condition) throws InterruptedException
	{
		// The condition is tested before the deadline, so a condition that is already true never
		// fails. One that is still false after DELAI ms fails the test.
		long fin = System.currentTimeMillis() + DELAI;
		while (!condition.getAsBoolean())
		{
			assertTrue("Délai dépassé", System.currentTimeMillis() < fin);
			Thread.sleep(50);
		}
	}

	// Clique le bouton ou l'item de menu des qu'il est actif, sans attendre les dialogues qu'il ouvre
	private void cliquer(String texte) throws InterruptedException
	{
		// Searching the root pane rather than the content pane also reaches the menu bar items.
		// The first control whose text matches exactly is used.
		for (AbstractButton b : trouver(fen.getRootPane(), AbstractButton.class))
		{
			if (texte.equals(b.getText()))
			{
				// doClick on a disabled button does nothing, so the loop waits up to DELAI for the
				// button to become enabled instead of clicking too early.
				attendre(b::isEnabled);
				// invokeLater rather than invokeAndWait: if doClick opens a modal dialog, the call
				// does not return until the dialog is answered, and only the test thread can
				// answer it.
				SwingUtilities.invokeLater(b::doClick);
				return;
			}
		}
		fail("Pas de controle " + texte);
	}

	// Le composant de ce type dans le dialogue affiche
	private static <T> T dialogue(Class<T> type) throws InterruptedException
	{
		List<T> liste = new ArrayList<>();
		// Each poll rescans every showing JDialog. The list is never cleared, which is harmless
		// because polling stops at the first scan that finds something.
		attendre(() -> {
			for (Window w : Window.getWindows())
			{
				if (w instanceof JDialog && w.isShowing()) liste.addAll(trouver(w, type));
			}
			return !liste.isEmpty();
		});
		// When several showing dialogs hold this type, the first in Window.getWindows order wins.
		return liste.get(0);
	}

	// Repond au message affiche et rend son texte
	private static String repondre(int reponse) throws Exception
	{
		JOptionPane p = dialogue(JOptionPane.class);
		// Setting the value on the event thread closes the pane's dialog, and the window's code
		// receives this value as if that button had been pressed.
		SwingUtilities.invokeAndWait(() -> p.setValue(reponse));
		return p.getMessage().toString();
	}

	private void choisir(String bouton, File dossier) throws Exception
	{
		cliquer(bouton);
		JFileChooser c = dialogue(JFileChooser.class);
		// Both steps run together on the event thread. approveSelection closes the chooser with
		// APPROVE_OPTION, so the window receives dossier as if the user had picked it.
		SwingUtilities.invokeAndWait(() -> { c.setSelectedFile(dossier); c.approveSelection(); });
	}

	private void choisirLesDeux(File src, File dst) throws Exception
	{
		choisir("Select SOURCE...", src);
		// Waits for the source analysis to relabel lbl01 before opening the destination chooser.
		attendre(() -> fen.lbl01.getText().startsWith("SOURCE :"));
		choisir("Select DEST...", dst);
		attendre(() -> fen.lbl02.getText().startsWith("DESTINATION :"));
	}

	// Un dossier neuf avec ces fichiers (ou dossiers, finis par /), tous dates de DATE
	private File arbre(String contenu, String... chemins) throws Exception
	{
		File racine = tmp.newFolder();
		for (String c : chemins)
		{
			File f = new File(racine, c);
			// A trailing slash creates an empty directory along with its parents. Any other path
			// gets its parents created and contenu as its whole text; for example, ("x",
			// "a/trois.txt", "b/") gives directories a and b and one file.
			if (c.endsWith("/")) f.mkdirs();
			else
			{
				f.getParentFile().mkdirs();
				Files.writeString(f.toPath(), contenu);
				// Only files get DATE; directories keep their creation time.
				f.setLastModified(DATE);
			}
		}
		return racine;
	}

	private static String lire(File f) throws Exception
	{
		return Files.readString(f.toPath());
	}

	@Test
	public void demarrage()
	{
		fen = ouvrir();
		assertEquals("ObreRa - Backup tool by @ExampleDev", fen.getTitle());
		assertNotNull(fen.getIconImage());
		List<String> textes = new ArrayList<>();
		for (AbstractButton b : trouver(fen.getContentPane(), AbstractButton.class)) textes.add(b.getText());
		assertTrue(textes.containsAll(List.of("Select SOURCE...", "Select DEST...", "GO >>")));
	}

	@Test
	public void selectSource() throws Exception
	{
		fen = ouvrir();
		// Directories a and b plus files un.txt, deux.txt and a/trois.txt give 2 dossiers and 3
		// fichiers; the root itself is not counted.
		File src = arbre("x", "un.txt", "deux.txt", "a/trois.txt", "b/");
		choisir("Select SOURCE...", src);
		attendre(() -> fen.lbl01.getText().startsWith("SOURCE :"));
		assertEquals("SOURCE : " + src + ", 2 dossiers, 3 fichiers", fen.lbl01.getText());
	}

	@Test
	public void selectDest() throws Exception
	{
		fen = ouvrir();
		File dst = arbre("x", "un.txt", "deux.txt", "a/trois.txt", "b/");
		choisir("Select DEST...", dst);
		attendre(() -> fen.lbl02.getText().startsWith("DESTINATION :"));
		assertEquals("DESTINATION : " + dst + ", 2 dossiers, 3 fichiers", fen.lbl02.getText());
	}

	@Test
	public void go() throws Exception
	{
		fen = ouvrir();
		// Before any folder is chosen, GO only shows a message asking for a SOURCE.
		cliquer("GO >>");
		assertEquals("Veuillez sélectionner un dossier SOURCE.", repondre(JOptionPane.OK_OPTION));

		File src = arbre("source", "a/b/nouveau.txt", "modifie.txt", "egal.txt");
		File dst = arbre("ancien", "modifie.txt", "egal.txt", "obsolete.txt", "vide/sous/");
		// Both trees hold modifie.txt and egal.txt at DATE. Making the destination copy 60 s newer
		// is the only thing that marks modifie.txt as different.
		new File(dst, "modifie.txt").setLastModified(DATE + 60000);
		choisirLesDeux(src, dst);

		cliquer("GO >>");
		// Answering no must leave the destination untouched: nothing is deleted and nothing is
		// copied.
		repondre(JOptionPane.NO_OPTION);
		assertTrue(new File(dst, "obsolete.txt").exists());
		assertFalse(new File(dst, "a").exists());

		cliquer("GO >>");
		repondre(JOptionPane.YES_OPTION);
		// lbl06 shows the duration only when the job ends, so this waits for the whole run.
		attendre(() -> fen.lbl06.getText().startsWith("DUREE"));
		File nouveau = new File(dst, "a/b/nouveau.txt");
		assertEquals("source", lire(nouveau));
		// The copy keeps the source file's modification time.
		assertEquals(DATE, nouveau.lastModified());
		assertEquals("source", lire(new File(dst, "modifie.txt")));
		// egal.txt has the same time and the same length ("source" and "ancien" are 6 bytes each),
		// so it is not copied even though its content differs.
		assertEquals("ancien", lire(new File(dst, "egal.txt")));
		assertFalse(new File(dst, "obsolete.txt").exists());
		assertFalse(new File(dst, "vide").exists());
		assertTrue(dst.isDirectory());
		// 2 copied are nouveau.txt and modifie.txt; 1 deleted is obsolete.txt; 2 empty directories
		// are vide/sous and then vide, which becomes empty once sous is gone.
		assertEquals("Copie des nouveaux fichiers...2 fichier(s) copié(s)", fen.lbl03.getText());
		assertEquals("Suppression des fichiers obsolètes dans DESTINATION...1 fichier(s) supprimés(s)", fen.lbl04.getText());
		assertEquals("Suppression des dossiers vides dans DESTINATION...2 dossier(s) vide(s) supprimé(s)", fen.lbl05.getText());
		// The pattern requires two-digit fields and a run shorter than one minute.
		assertTrue(fen.lbl06.getText().matches("DUREE : 00h00m\\d\\ds"));
	}

	@Test
	public void sauver() throws Exception
	{
		fen = ouvrir();
		MyPrefs prefs = new MyPrefs();
		cliquer("Sauver");
		// With no folders chosen, Sauver only shows this message and saves nothing.
		assertTrue(repondre(JOptionPane.OK_OPTION).startsWith("Pour sauvegarder"));
		assertNull(prefs.getString("SOURCE"));

		File src = arbre("x", "f.txt");
		File dst = arbre("x", "g.txt");
		choisirLesDeux(src, dst);
		cliquer("Sauver");
		repondre(JOptionPane.OK_OPTION);
		// Paths are saved exactly as File.getPath gives them.
		assertEquals(src.getPath(), prefs.getString("SOURCE"));
		assertEquals(dst.getPath(), prefs.getString("DESTINATION"));
	}

	@Test
	public void charger() throws Exception
	{
		fen = ouvrir();
		cliquer("Charger");
		assertEquals("Aucune sauvegarde présente.", repondre(JOptionPane.OK_OPTION));

		File src = arbre("x", "a/f.txt");
		File dst = arbre("x", "g.txt");
		File parti = tmp.newFolder();
		// Creating a temporary folder and then deleting it gives a path that does not exist.
		parti.delete();
		MyPrefs prefs = new MyPrefs();
		prefs.setString("SOURCE", parti.getPath());
		prefs.setString("DESTINATION", dst.getPath());
		cliquer("Charger");
		assertEquals(parti + " n'est pas un dossier valide.", repondre(JOptionPane.OK_OPTION));

		prefs.setString("SOURCE", src.getPath());
		cliquer("Charger");
		// Loading relabels both labels, so the test waits for both.
		attendre(() -> fen.lbl01.getText().startsWith("SOURCE :") && fen.lbl02.getText().startsWith("DESTINATION :"));
		// The source has directory a and file a/f.txt; the destination has only g.txt, hence 0
		// dossiers.
		assertEquals("SOURCE : " + src + ", 1 dossiers, 1 fichiers", fen.lbl01.getText());
		assertEquals("DESTINATION : " + dst + ", 0 dossiers, 1 fichiers", fen.lbl02.getText());
	}

	@Test
	public void aide() throws Exception
	{
		// Le navigateur de remplacement (stubs/) note ici l'URL recue
		File journal = new File(System.getenv("NAVIGATEUR_JOURNAL"));
		// Deleting the log first means any length above zero can only come from this click.
		journal.delete();
		fen = ouvrir();
		cliquer("Aide");
		attendre(() -> journal.length() > 0);
		assertEquals("http://www.exampledev.example\n", lire(journal));
	}

	@Test
	public void aPropos() throws Exception
	{
		fen = ouvrir();
		cliquer("A propos...");
		String message = repondre(JOptionPane.OK_OPTION);
		assertTrue(message.contains(fen.getTitle()));
		assertTrue(message.contains("Version: 2014-02-01"));
	}

	@Test
	public void quitter() throws Exception
	{
		String java = System.getProperty("java.home") + "/bin/java";
		// Runs this class's main in a separate JVM on the same classpath, because a successful
		// Quitter ends its process with status 0.
		Process p = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), getClass().getName())
				.inheritIO().start();
		// The timeout covers the child's startup plus its DELAI sleep. Exit 0 proves that Quitter
		// ended the process, since the fallback exits with 1.
		assertTrue(p.waitFor(2 * DELAI, TimeUnit.MILLISECONDS));
		assertEquals(0, p.exitValue());
	}

	// JVM fille du test quitter : ouvre la fenetre comme le programme et clique Fichier > Quitter
	public static void main(String[] args) throws Exception
	{
		FenetreTest t = new FenetreTest();
		t.fen = t.ouvrir();
		t.cliquer("Quitter");
		// If Quitter has not ended the JVM within DELAI, the child exits with 1 so the parent test
		// fails.
		Thread.sleep(DELAI);
		System.exit(1);
	}
}
