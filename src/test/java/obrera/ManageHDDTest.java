/*
 * Runs ManageHDD directly on two HDD analyses against a Fenetre that is never shown. It checks
 * that the source's exclusions carry into the copy, and that a failed copy is logged but not
 * counted.
 */
package obrera;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ManageHDDTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void sourcesExcluesNonCopiees() throws Exception
	{
		Fenetre fen = new Fenetre();
		File src = tmp.newFolder();
		File dst = tmp.newFolder();
		new File(src, "Cache").mkdir();
		new File(src, "Cache/x.txt").createNewFile();
		new File(src, "garde.txt").createNewFile();
		HDD s = new HDD(src.getPath(), fen, "SOURCE");
		// Lower-case "cache" still excludes the directory Cache.
		s.setExclude(new String[] {"cache"});
		s.run();
		new ManageHDD(s, new HDD(dst.getPath(), fen, "DESTINATION"), fen).run();
		assertTrue(new File(dst, "garde.txt").exists());
		assertFalse(new File(dst, "Cache").exists());
		// During the copy, ManageHDD logs skips as "SKIP : " with a colon.
		assertTrue(fen.zoneTexte.getText().contains("SKIP : " + new File(src, "Cache") + "\r\n"));
	}

	@Test
	public void copieEchoueeNonComptee() throws Exception
	{
		Fenetre fen = new Fenetre();
		File src = tmp.newFolder();
		File dst = tmp.newFolder();
		HDD s = new HDD(src.getPath(), fen, "SOURCE");
		s.run(); // analysee vide, remplie ensuite
		new File(src, "docs").mkdir();
		new File(src, "docs/x.txt").createNewFile();
		// Because the destination has a file named docs, no directory docs can be created there,
		// so copying docs/x.txt must fail.
		new File(dst, "docs").createNewFile(); // un fichier a la place du dossier
		new ManageHDD(s, new HDD(dst.getPath(), fen, "DESTINATION"), fen).run();
		assertEquals("Copie des nouveaux fichiers...0 fichier(s) copié(s)", fen.lbl03.getText());
		assertTrue(fen.zoneTexte.getText().contains("ERREUR DE COPIE : " + new File(src, "docs/x.txt") + "\r\n"));
	}
}
